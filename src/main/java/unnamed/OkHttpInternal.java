/*
 * Abstract bridge to OkHttp internals: lenient header parsing, applying a connection spec to an
 * SSL socket, finding, taking and releasing pooled connections, comparing addresses, reaching the
 * route database, call timeouts and reading a response builder's code. Callers reach the
 * implementation through the public static instance.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.RouteDatabase;
import okhttp3.internal.connection.StreamAllocation;

public abstract class OkHttpInternal {

    /**
     * Null until an implementation is assigned, and every use goes through it, so it must be set
     * before the first call.
     */
    public static OkHttpInternal instance;

    public abstract void addLenient(Headers.Builder builder, String name, String value);
    public abstract void addLine(Headers.Builder builder, String line);
    public abstract void applyConnectionSpec(ConnectionSpec connectionSpec, SSLSocket sslSocket, boolean isFallback);
    public abstract Socket takeSocketFromPool(ConnectionPool connectionPool, Address address,
                                              StreamAllocation streamAllocation);
    public abstract RealConnection findConnection(ConnectionPool connectionPool,
                                                   Address address, StreamAllocation streamAllocation, Route route);
    public abstract void releaseConnection(ConnectionPool connectionPool, RealConnection connection);
    public abstract boolean tryAcquireConnection(ConnectionPool connectionPool, RealConnection connection);
    public abstract boolean equalsAddress(Address first, Address second);
    public abstract RouteDatabase getRouteDatabase(ConnectionPool connectionPool);

    public abstract IOException callTimeout(Call call, IOException e);

    public abstract int getCodeFromBuilder(Response.Builder builder);
}
