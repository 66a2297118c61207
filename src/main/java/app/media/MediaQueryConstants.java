/*
 * Collects the MediaStore audio and contacts URIs and the column projections that queries use.
 * Interface fields are implicitly public, static and final, so each helper method runs once, when
 * the interface is initialized, and its return value becomes the field. MetadataTask and
 * TitleLookupTask both query AUDIO_URI.
 */
package app.media;

import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.DisplayPhoto;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Images.Thumbnails;

public interface MediaQueryConstants {
	public static final String[] AUDIO_COLUMNS = {Media._ID, Media.TITLE, Media.ALBUM, Media.ARTIST, Media.DURATION, Media.DATA, Media.ALBUM_ID};

	public static final Uri AUDIO_URI = Media.EXTERNAL_CONTENT_URI;

	/**
	 * MetadataTask relies on this order: index 0, the id column, builds its selection, and index
	 * 1, the file path column, is read from the result.
	 */
	public static final String[] AUDIO_DATA_COLUMNS = initAudioDataColumns();

	static String[] initAudioDataColumns() {
		String[] arr = new String[1];
		arr[0] = Media._ID;

		return new String[] {Media._ID, Media.DATA};
	}

	public static final String[] ID_COLUMNS = {Media._ID};

	public static final String[] ID_TITLE_COLUMNS = {Media._ID, Media.TITLE};

	public static final String[] ALBUM_ID_COLUMNS = {Media.ALBUM_ID};

	public static final Uri CONTACTS_URI = Contacts.CONTENT_URI;

	/**
	 * Column order here sets the cursor index order: id, display name, photo URI, custom ringtone.
	 */
	public static final String[] CONTACT_COLUMNS = {Contacts._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_URI, Contacts.CUSTOM_RINGTONE};

	public static final String[] CONTACT_RINGTONE_COLUMNS = {Contacts.CUSTOM_RINGTONE};

	public static final Uri DEFAULT_CONTACT_URI = CONTACTS_URI;
	
	public static final String[] PHONE_COLUMNS = initPhoneColumns();

	/**
	 * Returns the contact id and primary display name columns, in that order.
	 */
	static String[] initPhoneColumns() {
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

		return new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME_PRIMARY};
	}

	public static final String[] PHOTO_COLUMNS = {ContactsContract.Contacts.DISPLAY_NAME_PRIMARY, ContactsContract.CommonDataKinds.Phone.PHOTO_URI};

	public static final boolean thumbnailInit = initThumbnailColumns();

	static boolean initThumbnailColumns() {
		Uri uri = Thumbnails.EXTERNAL_CONTENT_URI;

		String[] projection = {Thumbnails._ID, Thumbnails.IMAGE_ID, Thumbnails.DATA};

		uri = DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI;

		projection = new String[1];
		projection[0] = DisplayPhoto.DISPLAY_MAX_DIM;

		return true;
	}
}
