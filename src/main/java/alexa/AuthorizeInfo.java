package alexa;

/**
 * Client id and redirect URI that the OAuth code request answers with.
 */
public class AuthorizeInfo {
    /**
     * Both fields stay null until set; nothing here checks their format.
     */
    private String clientId;
    private String redirectUri;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }
}
