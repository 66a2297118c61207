/*
 * Empty subclass whose type alone makes the base list load alarm tones (listType 0).
 */
package app.fragments;

public class AlarmListFragment extends BaseSongListFragment {
}
