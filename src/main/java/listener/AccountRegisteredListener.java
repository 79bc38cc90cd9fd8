package listener;

public interface AccountRegisteredListener {
    void onAccountRegistered(String account);
}
