package events;

/**
 * Posted on the event bus once a device was added and set up, so that the lists showing devices
 * reload.
 */
public class DeviceAddedEvent {
}
