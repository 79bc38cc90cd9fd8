package alexa;

/**
 * Result of the OAuth code request: its code and the authorize info.
 */
public class OAuthSession {
    private int code;
    /**
     * Null until setAuthorizeInfo, so callers of getAuthorizeInfo must allow null.
     */
    private AuthorizeInfo authorizeInfo;

    public void setCode(int code) {
        this.code = code;
    }

    public AuthorizeInfo getAuthorizeInfo() {
        return authorizeInfo;
    }

    public void setAuthorizeInfo(AuthorizeInfo authorizeInfo) {
        this.authorizeInfo = authorizeInfo;
    }
}
