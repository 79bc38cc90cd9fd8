package bus;

/** Base of the objects registered on EventBus; the subclass declares the @Subscribe handlers. */
public class EventSubscriber {
}
