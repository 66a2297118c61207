/*
 * Empty subclass whose type alone sets listType 3, so the base list queries music.
 */
package app.fragments;

public class MusicListFragment extends BaseSongListFragment {
}
