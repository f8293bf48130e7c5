package utilities.CookieManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

/**
 * This class has to provide the way for implementation of @{@link Serializable} interface. 
 * Main issue is that java.net.HttpCookie is not serializable(JavaDoc) 
 * We can make serializable by implementing the serilizable interface but the cookie instance 
 * inside the interface is final transient data member and cannot be modified.
 * So by passing the instance to the constructor(during the parsing) 
 * and then setting the Cookie's attributes individualy decoded cookie (using the class data member) 
 * will be setup and the returned by getter method.
 */
public class SerializableHttpCookie implements Serializable {
	
	/**
	 * Fixed so that streams written by this class keep reading back after unrelated edits to it.
	 */
	private static final long serialVersionUID = 6374381323722046732L;
	/**
	 * Final and transient, so it is never written and is null in any instance made by
	 * deserialization; such instances use decodedCookie instead.
	 */
	private final transient HttpCookie cookie;	
	
	//Cookie that will be parsed and returned
	private transient HttpCookie decodedCookie 	= null;
	
	public SerializableHttpCookie(HttpCookie cookie) {
		this.cookie = cookie;
	}
	
	/**
	 * Reads fields in exactly the order and types writeObject writes them; changing one side
	 * without the other corrupts every field after the change.
	 */
	private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		//Serilizable way of creation of cookie instance
		String name = (String) inputStream.readObject();
		String rawValue = (String) inputStream.readObject();
		//Creating cookie
		decodedCookie = new HttpCookie(name,rawValue);

		//Setting attributes
		decodedCookie.setComment((String) inputStream.readObject());
		decodedCookie.setCommentURL((String) inputStream.readObject());
		decodedCookie.setDomain((String) inputStream.readObject());
		decodedCookie.setMaxAge(inputStream.readLong());
		decodedCookie.setPath((String) inputStream.readObject());
		decodedCookie.setPortlist((String) inputStream.readObject());
		decodedCookie.setVersion(inputStream.readInt());
		decodedCookie.setSecure(inputStream.readBoolean());
		decodedCookie.setDiscard(inputStream.readBoolean());
		
	}
	
	/**
	 * Requires cookie to be non-null. Null string attributes are written as null objects and read
	 * back as null.
	 */
	private void writeObject(ObjectOutputStream outputStream) throws IOException {
		outputStream.writeObject(cookie.getName());
		outputStream.writeObject(cookie.getValue());
		outputStream.writeObject(cookie.getComment());
		outputStream.writeObject(cookie.getCommentURL());
		outputStream.writeObject(cookie.getDomain());
		outputStream.writeLong(cookie.getMaxAge());
		outputStream.writeObject(cookie.getPath());
		outputStream.writeObject(cookie.getPortlist());
		outputStream.writeInt(cookie.getVersion());
		outputStream.writeBoolean(cookie.getSecure());
		outputStream.writeBoolean(cookie.getDiscard());
	}
	
	/**
	 * Prefers the deserialized cookie, so this works both for instances built by the constructor
	 * and for those read from a stream.
	 */
	public HttpCookie getCookie() {
		HttpCookie bestCookie = cookie;
		if(decodedCookie != null) bestCookie = decodedCookie;
		return bestCookie;
	}

}
