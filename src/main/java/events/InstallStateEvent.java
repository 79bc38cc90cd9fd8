package events;

/** Posted on EventBus when a camera's install (mounting) state has been changed. */
public class InstallStateEvent {
}
