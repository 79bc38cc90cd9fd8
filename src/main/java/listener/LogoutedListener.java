package listener;

public interface LogoutedListener {
    void onLogouted(String userId, String account);
}
