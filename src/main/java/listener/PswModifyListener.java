package listener;

public interface PswModifyListener {
    void onPswModify(String account);
}
