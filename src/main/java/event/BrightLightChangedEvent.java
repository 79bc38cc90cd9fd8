package event;

/** Posted on EventBus after a camera's bright-light mode has been changed. */
public class BrightLightChangedEvent {
}
