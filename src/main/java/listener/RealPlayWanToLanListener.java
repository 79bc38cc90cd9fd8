package listener;

public interface RealPlayWanToLanListener {
    void onChange();
}
