package event;

/**
 * Posted on the event bus when a sign-in has finished; the login screen then drops its loading
 * dialog.
 */
public class LoginEvent {
}
