package app.model;

/**
 * Model class for a file.
 */
public class FileEntry {

    public long id;

    public String title;

    /**
     * Stores the id and title exactly as given.
     */
    public FileEntry(long id, String title){
        this.id = id;
        this.title = title;
    }

}
