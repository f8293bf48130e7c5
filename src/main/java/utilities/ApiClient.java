package utilities;

/**
 * The older screens' API session state: the source (the page or campaign that sent the user) that
 * the next requests are made for. A player screen clears it when it opens.
 */
public final class ApiClient {

    private static final ApiClient INSTANCE = new ApiClient();

    private String source = "";

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public void setSource(String source) {
        this.source = source == null ? "" : source;
    }
}
