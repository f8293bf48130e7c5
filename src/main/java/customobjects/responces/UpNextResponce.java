/*
 * Gson model of an up-next response: a "resp_code" string and a "data" object held in the inner
 * Results class. Results carries a list of EpisodeBean, an end-of-page int, a version string and a
 * string-to-string config map. The outer getters reach into Results for these values.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class UpNextResponce {
    public class Results {

        @SerializedName("results")
        ArrayList<EpisodeBean> listOfBeans;

        @SerializedName("end_of_page")
        int endOfPage;

        @SerializedName("up_next_version")
        String upnextVersion;

        @SerializedName("config")
        HashMap<String, String> upnextConfig;

        Results() {
        }

        public HashMap<String, String> getUpnextConfig() {
            return upnextConfig;
        }

        public String getUpnextVersion() {
            return upnextVersion;
        }

        public void setUpnextConfig(HashMap<String, String> upnextConfig) {
            this.upnextConfig = upnextConfig;
        }
    }

    @SerializedName("resp_code")
    String resp_code;

    @SerializedName("data")
    Results episodeBeans;

    /**
     * Returns null when "data" was absent instead of failing.
     */
    public ArrayList<EpisodeBean> getBeans() {
        if (this.episodeBeans != null) {
            return this.episodeBeans.listOfBeans;
        }
        return null;
    }

    /**
     * Unlike getBeans, this getter and the ones below dereference episodeBeans directly, so they
     * need "data" to have been present.
     */
    public HashMap<String, String> getConfig() {
        return this.episodeBeans.getUpnextConfig();
    }

    public int getEndOfPage() {
        return episodeBeans.endOfPage;
    }

    public String getResp_code() {
        return resp_code;
    }

    public Results getResults() {
        return episodeBeans;
    }

    public String getUpnextVersion() {
        return this.episodeBeans.getUpnextVersion();
    }

    public void setResp_code(String resp_code) {
        this.resp_code = resp_code;
    }
}
