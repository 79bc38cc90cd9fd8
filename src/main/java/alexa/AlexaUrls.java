package alexa;

/**
 * The two pages that account linking opens: the Alexa app's page and the Login with Amazon page.
 */
public class AlexaUrls {
    /**
     * Both URLs stay null until set; nothing here checks them.
     */
    private String alexUrl;
    private String lwaUrl;

    public String getAlexUrl() {
        return alexUrl;
    }

    public void setAlexUrl(String alexUrl) {
        this.alexUrl = alexUrl;
    }

    public String getLwaUrl() {
        return lwaUrl;
    }

    public void setLwaUrl(String lwaUrl) {
        this.lwaUrl = lwaUrl;
    }
}
