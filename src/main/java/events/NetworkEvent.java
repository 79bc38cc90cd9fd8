package events;

/**
 * Posted on the event bus when the app has gone to the background (one second after a screen
 * stopped), so network users can let go of their connections.
 */
public class NetworkEvent {
}
