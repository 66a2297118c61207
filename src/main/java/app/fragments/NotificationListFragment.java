/*
 * Empty subclass whose type alone sets listType 1, so the base list queries notification sounds.
 */
package app.fragments;

public class NotificationListFragment extends BaseSongListFragment {
}
