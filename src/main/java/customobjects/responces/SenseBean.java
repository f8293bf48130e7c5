/*
 * Holds four string values that Gson reads from a JSON response, with keys mapped to fields
 * through SerializedName, and exposes them read-only after construction.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class SenseBean {
    @SerializedName("stargate_keep_alive")
    private String stargateKeepAlive;

    @SerializedName("stargate_endpoint")
    private String stargateEndpoint;

    @SerializedName("stargate_auth")
    private String stargateAuth;

    @SerializedName("ip")
    private String ip;

    /**
     * Sets all four fields at once; there are no setters, so these values change only by building
     * a new instance.
     */
    public SenseBean(String stargateKeepAlive, String stargateEndpoint, String stargateAuth, String ip) {
        this.stargateKeepAlive = stargateKeepAlive;
        this.stargateEndpoint = stargateEndpoint;
        this.stargateAuth = stargateAuth;
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public String getStargateAuth() {
        return stargateAuth;
    }

    public String getStargateEndpoint() {
        return stargateEndpoint;
    }

    public String getStargateKeepAlive() {
        return stargateKeepAlive;
    }

    /**
     * Prints every field, stargateAuth included, in the form name='value'; a null field prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "SenseBean{" +
                "stargateKeepAlive='" + stargateKeepAlive + '\'' +
                ", stargateEndpoint='" + stargateEndpoint + '\'' +
                ", stargateAuth='" + stargateAuth + '\'' +
                ", ip='" + ip + '\'' +
                '}';
    }
}
