/*
 * Callback reporting whether an asynchronous toggle succeeded.
 */
package app.ringtone.actions;

public interface ToggleCallback {
    void onResult(boolean success);
}
