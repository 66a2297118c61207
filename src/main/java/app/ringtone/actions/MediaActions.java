package app.ringtone.actions;

/**
 * The row actions of the song lists, carried out by RingtoneActions.
 */
public interface MediaActions {

    void showDeleteConfirm(String path, int id);

    void setRingtone(String path, boolean success);

    void setAlarm(String path, boolean success);

    void setNotification(String path, boolean success);

    void playShuffle(int id);

    void playInOrder(int id);

    void playRepeatOne(int id);
}
