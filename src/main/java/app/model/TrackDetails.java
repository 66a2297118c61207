package app.model;

/**
 * Model class for a file.
 */
public class TrackDetails {

    public long mediaId;
    public long lastModified;
    public int kind;
    public String path;
    public String artist;
    public String album;
    public String genre;

    /**
     * Every argument is stored as given with no checks, so any string field may be null.
     */
    public TrackDetails(long mediaId, long lastModified, int kind, String path, String artist, String album, String genre){
        this.mediaId = mediaId;
        this.lastModified = lastModified;
        this.kind = kind;
        this.path = path;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
    }

}
