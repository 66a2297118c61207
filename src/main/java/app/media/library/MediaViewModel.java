/*
 * Holds the paged LiveData lists the UI observes. Each setter hands a SongRepository over and
 * stores the LiveData that repository builds.
 */
package app.media.library;

import androidx.lifecycle.LiveData;

import app.media.ItemEntry;
import app.model.FileEntry;
import app.model.TrackDetails;

import androidx.lifecycle.ViewModel;
import androidx.paging.PagedList;

public class MediaViewModel extends ViewModel {
    public LiveData<PagedList<TrackDetails>> songs;
    public LiveData<PagedList<ItemEntry>> contacts;
    public LiveData<PagedList<FileEntry>> songTitles;


    public void setSongs(SongRepository sourceFactory) {
        songs = sourceFactory.getSongs();
    }

    /**
     * Replaces songs just as setSongs does, so observers of the previous LiveData must attach to
     * the new one.
     */
    public void setSongsByIds(SongRepository sourceFactory){
        songs = sourceFactory.getSongsByIds();
    }

    public void setContacts(SongRepository sourceFactory) {
        contacts = sourceFactory.getContacts();
    }

    public void setSongTitles(SongRepository sourceFactory) {
        songTitles = sourceFactory.getSongTitles();
    }
}
