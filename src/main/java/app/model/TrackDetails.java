/*
 * Holds one track's media and album ids, duration, title, album, artist and file path as public
 * fields, which the constructor stores exactly as passed.
 */
package app.model;

/**
 * Model class for a file.
 */
public class TrackDetails {

    public long mediaId;
    public long albumId;
    public int duration;
    public String title;
    public String album;
    public String artist;
    public String path;

    public TrackDetails(long mediaId, long albumId, int duration, String title, String album, String artist, String path){
        this.mediaId = mediaId;
        this.albumId = albumId;
        this.duration = duration;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.path = path;
    }

}
