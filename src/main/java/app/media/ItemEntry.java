/*
 * Holds the integer id, title and subtitle of one listed item.
 */
package app.media;

public class ItemEntry {	
	public int id;
	public String title;
	public String subtitle;
	
	public ItemEntry(int id, String title, String subtitle, String path) {
		this.id = id;
		this.title = title;
		this.subtitle = subtitle;
	}
}
