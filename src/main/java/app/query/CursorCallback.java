/*
 * Callback receiving an async result along with the integer token of its request.
 */
package app.query;

public interface CursorCallback {
	public void deliver(Object result, int token);
}
