package listener;

public interface FrameDateLengthListener {
    void onFrameDateLength(int length);
}
