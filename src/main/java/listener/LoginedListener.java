package listener;

public interface LoginedListener {
    void onLogined(String userId, String account);
}
