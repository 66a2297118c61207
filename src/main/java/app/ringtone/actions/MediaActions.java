/*
 * Callback contract for row actions: the set methods take a String id and an add flag, while the
 * default setters and delete take an int id.
 */
package app.ringtone.actions;

/**
 * The row actions of the song lists, carried out by RingtoneActions.
 */
public interface MediaActions {

    void showDeleteConfirm(String path, int id);

    void setRingtone(String id, boolean add);

    void setAlarm(String id, boolean add);

    void setNotification(String id, boolean add);

    void setAsDefaultRingtone(int id);

    void setAsDefaultAlarm(int id);

    void setAsDefaultNotification(int id);
}
