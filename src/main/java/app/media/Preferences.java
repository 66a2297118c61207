/*
 * Reads and writes the app's settings in one private SharedPreferences file: waveform paint
 * colors, music player repeat, shuffle, theme and played-back time, per-list sort orders, tab
 * visibility and several startup flags. Every method reopens the file by the same name, and
 * getters return a fixed default when the key has never been written. Setters write one key and
 * call commit, which writes synchronously, so the new value is visible to the next getter. Some
 * methods open the file through getApplicationContext and some through the given context; both
 * reach the same file by name.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class Preferences {
	/**
	 * Shared static handle overwritten by every call, so it holds whatever the last call fetched;
	 * no method reads it before reassigning it.
	 */
	public static SharedPreferences prefs;

	/**
	 * Editor from the most recent setter; each setter creates a fresh one and commits it before
	 * returning.
	 */
	public static SharedPreferences.Editor editor;

	/**
	 * Returns the stored color int for background lines, or Color.GRAY if unset.
	 */
	public static int getBackgroundLinePaint(Context context) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getInt("backgroundline_paint", Color.GRAY);
	}

	/**
	 * Defaults to a color parsed from a six-digit hex string, which parseColor makes fully opaque.
	 */
	public static int getBorderLinePaint(Context context) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getInt("borderline_paint", Color.parseColor("#01579b"));
	}

	/**
	 * Shares its default hex color with the border line, so both look alike until one is changed.
	 */
	public static int getPlaybackLinePaint(Context context) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getInt("playbackline_paint", Color.parseColor("#01579b"));
	}

	/**
	 * Grid color int; an unset key yields the parsed default, not zero.
	 */
	public static int getGridPaint(Context context) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getInt("grid_paint", Color.parseColor("#009688"));
	}

	/**
	 * Selected and unselected lines keep separate keys and separate defaults.
	 */
	public static int getSelectedLinePaint(Context context) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getInt("selectedline_paint", Color.parseColor("#00b8d4"));
	}

	public static int getUnselectedLinePaint(Context context) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getInt("unselectedline_paint", Color.parseColor("#006064"));
	}

	/**
	 * Timecode color; like the other paint getters it returns a packed ARGB int.
	 */
	public static int getTimecodePaint(Context context) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getInt("timecode_paint", Color.parseColor("#03a9f4"));
	}

	/**
	 * Repeat mode is stored as a plain int with default 0; this class gives no meaning to its
	 * values.
	 */
	public static int getRepeatMode(Context context) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getInt("rv_music_player_repeat", 0);
	}

	/**
	 * Shuffle is off unless it was saved as true.
	 */
	public static boolean isPlayerShuffle(Context context) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getBoolean("rv_music_player_shuffle", false);
	}

	/**
	 * Saved played-back time as an int, 0 when nothing has been saved.
	 */
	public static int getPlayedBackTime(Context context) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getInt("rv_music_player_played_back_time", 0);
	}

	/**
	 * Player theme defaults to 2 when unset.
	 */
	public static int getPlayerTheme(Context context) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getInt("rv_music_player_theme", 2);
	}

	/**
	 * Sort strings default to "title ASC" and are returned as stored, with no check of their
	 * contents; the notification, songs and alarm getters follow the same pattern with their own
	 * keys.
	 */
	public static String getRingtoneSortBy(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getString("rv_shared_ringtone_sort_by", "title ASC");
	}

	public static String getNotificationSortBy(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getString("rv_shared_notification_sort_by", "title ASC");
	}

	public static String getSongsSortBy(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getString("rv_shared_songs_sort_by", "title ASC");
	}

	public static String getAlarmSortBy(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getString("rv_shared_alarm_sort_by", "title ASC");
	}

	/**
	 * Both recreate flags default to true, so a fresh install reads them as set until a setter
	 * stores false.
	 */
	public static boolean isActivityRecreate(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getBoolean("rv_activity_recreate", true);
	}

	public static boolean isActivityRecreate2(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getBoolean("rv_activity_recreate2", true);
	}

	/**
	 * Access reads false until setAllowAccess stores true.
	 */
	public static boolean isAllowAccess(Context context) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getBoolean("rv_allow_access", false);
	}

	/**
	 * Each tab flag defaults to true, so every tab reads as enabled on a fresh install.
	 */
	public static boolean isRingtoneTab(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getBoolean("rv_tab_ringtone", true);
	}

	public static boolean isNotificationTab(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getBoolean("rv_tab_notification", true);
	}

	public static boolean isAlarmTab(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getBoolean("rv_tab_alarm", true);
	}

	/**
	 * False until setDbInitialized has committed true.
	 */
	public static boolean isDbInitialized(Context context) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getBoolean("rv_i_db", false);
	}

	/**
	 * Returns -1 when no timestamp has been stored.
	 */
	public static long getRingtoneTimestamp(Context context) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		return prefs.getLong("rv_ringtone_timestamp", -1L);
	}

	/**
	 * Writes the background line color; commit blocks the calling thread until the file is
	 * written.
	 */
	public static void setBackgroundLinePaint(Context context, int value) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putInt("backgroundline_paint", value);
		editor.commit();
	}

	public static void setBorderLinePaint(Context context, int value) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putInt("borderline_paint", value);
		editor.commit();
	}

	public static void setPlaybackLinePaint(Context context, int value) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putInt("playbackline_paint", value);
		editor.commit();
	}

	public static void setGridPaint(Context context, int value) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putInt("grid_paint", value);
		editor.commit();
	}

	public static void setSelectedLinePaint(Context context, int value) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putInt("selectedline_paint", value);
		editor.commit();
	}

	public static void setUnselectedLinePaint(Context context, int value) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putInt("unselectedline_paint", value);
		editor.commit();
	}

	public static void setTimecodePaint(Context context, int value) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putInt("timecode_paint", value);
		editor.commit();
	}

	/**
	 * Stores any int as the repeat mode without a range check; getRepeatMode returns it unchanged.
	 */
	public static void setRepeatMode(Context context, int value) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putInt("rv_music_player_repeat", value);
		editor.commit();
	}

	/**
	 * Stores the shuffle flag that isPlayerShuffle reads.
	 */
	public static void setPlayerShuffle(Context context, boolean value) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putBoolean("rv_music_player_shuffle", value);
		editor.commit();
	}

	/**
	 * Overwrites the saved played-back time; each call replaces the previous value.
	 */
	public static void setPlayedBackTime(Context context, int value) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putInt("rv_music_player_played_back_time", value);
		editor.commit();
	}

	public static void setPlayerTheme(Context context, int value) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putInt("rv_music_player_theme", value);
		editor.commit();
	}

	/**
	 * Stores the ringtone sort string as given; putString with null acts as a removal, so the
	 * getter then falls back to "title ASC".
	 */
	public static void setRingtoneSortBy(Context context, String value) {
		prefs = context.getApplicationContext().getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putString("rv_shared_ringtone_sort_by", value);
		editor.commit();
	}

	public static void setNotificationSortBy(Context context, String value) {
		prefs = context.getApplicationContext().getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putString("rv_shared_notification_sort_by", value);
		editor.commit();
	}

	public static void setSongsSortBy(Context context, String value) {
		prefs = context.getApplicationContext().getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putString("rv_shared_songs_sort_by", value);
		editor.commit();
	}

	public static void setAlarmSortBy(Context context, String value) {
		prefs = context.getApplicationContext().getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putString("rv_shared_alarm_sort_by", value);
		editor.commit();
	}

	/**
	 * Storing false is the only way to make isActivityRecreate return false, since its default is
	 * true.
	 */
	public static void setActivityRecreate(Context context, boolean value) {
		prefs = context.getApplicationContext().getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putBoolean("rv_activity_recreate", value);
		editor.commit();
	}

	public static void setActivityRecreate2(Context context, boolean value) {
		prefs = context.getApplicationContext().getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putBoolean("rv_activity_recreate2", value);
		editor.commit();
	}

	public static void setAllowAccess(Context context, boolean value) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putBoolean("rv_allow_access", value);
		editor.commit();
	}

	/**
	 * Tab setters write one flag each; the getters default to true when a flag is absent.
	 */
	public static void setRingtoneTab(Context context, boolean value) {
		prefs = context.getApplicationContext().getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putBoolean("rv_tab_ringtone", value);
		editor.commit();
	}

	public static void setNotificationTab(Context context, boolean value) {
		prefs = context.getApplicationContext().getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putBoolean("rv_tab_notification", value);
		editor.commit();
	}

	public static void setAlarmTab(Context context, boolean value) {
		prefs = context.getApplicationContext().getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putBoolean("rv_tab_alarm", value);
		editor.commit();
	}

	/**
	 * Sets the database flag that isDbInitialized reads.
	 */
	public static void setDbInitialized(Context context, boolean value) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putBoolean("rv_i_db", value);
		editor.commit();
	}

	/**
	 * Stores a long timestamp; storing -1 reads back the same as never having stored one.
	 */
	public static void setRingtoneTimestamp(Context context, long value) {
		prefs = context.getSharedPreferences("rv_ringtone_manager_sharedpref", Context.MODE_PRIVATE);

		editor = prefs.edit();
		editor.putLong("rv_ringtone_timestamp", value);
		editor.commit();
	}
}
