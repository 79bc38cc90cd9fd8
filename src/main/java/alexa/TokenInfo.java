package alexa;

/**
 * The access token that the OAuth code was exchanged for.
 */
public class TokenInfo {
    private String accessToken;
    private String refreshToken;
    private String tokenType;
    private int expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    @Override
    public String toString() {
        // Leaves out the access token and shows only whether a refresh token is present, so the
        // string can be logged without either token.
        return "TokenInfo{tokenType=" + tokenType + ", expiresIn=" + expiresIn + ", refreshToken set=" + (refreshToken != null) + "}";
    }
}
