package privacy;

/**
 * Whether the user has accepted the privacy terms in this process.
 */
public class PrivacyState {
    /**
     * volatile, so a change on one thread is seen by the others; starts false.
     */
    public static volatile boolean privacyAccepted;

    public static void setPrivacyAccepted(boolean accepted) {
        privacyAccepted = accepted;
    }
}
