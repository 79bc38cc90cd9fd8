package listener;

public interface AlarmDownListener {
    void onDownPos(int pos);
    void onSuc();
    void onFail();
}
