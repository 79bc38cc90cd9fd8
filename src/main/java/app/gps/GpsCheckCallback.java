/*
 * Receives the outcome of a location check: carry on with next, or stop with cancel.
 */
package app.gps;

public interface GpsCheckCallback {
  void next();

  void cancel();
}
