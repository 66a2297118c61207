/*
 * Callback receiving one untyped result, such as MetadataTask's string array or null.
 */
package app.query;

public interface ResultCallback {
	public void deliver(Object result);
}
