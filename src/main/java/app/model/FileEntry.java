package app.model;

/**
 * Model class for a file.
 */
public class FileEntry {

    public long dateAdded;

    public String displayName;

    /**
     * Stores the add time and display name exactly as given.
     */
    public FileEntry(long dateAdded, String displayName){
        this.dateAdded = dateAdded;
        this.displayName = displayName;
    }

}
