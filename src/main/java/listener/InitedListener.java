package listener;

public interface InitedListener {
    void onInited();
}
