package app.media.library;

import androidx.lifecycle.LiveData;

import app.media.ItemEntry;
import app.model.FileEntry;
import app.model.TrackDetails;

import b.o.y;
import b.s.g_2;

/**
 * Holds the paged lists for the library screens. Each setter replaces its LiveData with a new
 * instance from the repository, so observers attached to the old instance receive nothing further.
 */
public class MediaViewModel extends y {
    public LiveData<g_2<TrackDetails>> songs;
    public LiveData<g_2<ItemEntry>> artists;
    public LiveData<g_2<FileEntry>> albums;


    public void setSongs(SongRepository sourceFactory) {
        songs = sourceFactory.getSongs();
    }

    public void setSongsByIds(SongRepository sourceFactory){
        songs = sourceFactory.getSongsByIds();
    }

    public void setArtists(SongRepository sourceFactory) {
        artists = sourceFactory.getArtists();
    }

    public void setAlbums(SongRepository sourceFactory) {
        albums = sourceFactory.getAlbums();
    }
}
