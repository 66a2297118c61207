/*
 * Empty subclass whose type alone sets listType 2, so the base list queries ringtones.
 */
package app.fragments;

public class RingtoneListFragment extends BaseSongListFragment {
}
