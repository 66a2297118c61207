/*
 * Stateless static helpers for the app's theme colours, platform version checks, time formatting,
 * dp-to-pixel conversion, hour arithmetic and phone number normalisation. No method keeps state
 * between calls. The colour constants are parsed once when the class loads.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import com.calterix.ringtonemanagerbyrvsharedv.R;

import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings({"unused", "WeakerAccess"})
public class AppUtils {

    // Parsed once at class load into ARGB ints for use in code.
    public static final int primaryColor = Color.parseColor("#4e387e");
    public static final int darkColor = Color.parseColor("#362758");
    public static final int accentColor = Color.parseColor("#B388FF");

    /**
     * @return an item background drawable resource id suited to the device's SDK level
     */
    public static int getItemBackground() {
        // Lollipop and later get the app's own light item background; earlier devices fall back to
        // the AppCompat holo light one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.item_background_light;
        } else {
            return R.drawable.abc_item_background_holo_light;
        }
    }

    /**
     * @return string format of integer value of seconds
     */
    public static String formatSeconds(int milliseconds) {
        // Keeps only the seconds within the current minute: 125000 ms gives 125 s, and 125 % 60 =
        // 5, formatted as "05".
        int seconds = milliseconds / 1000 % 60;
        return String.format(Locale.getDefault(), "%02d", seconds);
    }

    /**
     * @return string format of integer value of minutes
     */
    public static String formatMinutes(int milliseconds) {
        // Gives total minutes with no wrap at the hour: 3725000 ms gives 62, formatted as "62";
        // formatting uses the default locale, so the digits follow that locale.
        int minutes = milliseconds / 1000 / 60;
        return String.format(Locale.getDefault(), "%02d", minutes);
    }

    /**
     * @return this device's SDK is Android L or later
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * @return this device's SDK is Android 4.2 or later
     */
    public static boolean isJellyBeanMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isPieOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * @return this device's SDK is nougat or later
     */
    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * @return this device's SDK is oreo or later
     */
    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static int dpToPx(int dp, Context context) {
        float density = context.getApplicationContext()
                .getResources()
                .getDisplayMetrics()
                .density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
        // density 2.625 gives 7.875 + 0.5 = 8.375, so 8 px.
        return (int) (dp * density + 0.5f);
    }

	
	/*
		Returns the current hour of day moved forward by the given
		number of hours, or 0 when that would pass midnight.
	*/

    public static int getHourOffset(int offset) {
        // Reads the hour, 0 to 23, in the device's default time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Each case adds the offset only while the result stays at most 23; reaching 24 or more
        // yields 0. For example, at hour 21 an offset of 2 gives 23, while at hour 22 it gives 0.
        switch (offset) {
            case 1:
                if (hour == 23) {
                    hour = 0;
                } else {
                    hour += 1;
                }
                break;
            case 2:
                if (hour <= 21) {
                    hour += 2;
                } else {
                    hour = 0;
                }
                break;
            case 3:
                if (hour <= 20) {
                    hour += 3;
                } else {
                    hour = 0;
                }
                break;
            case 4:
                if (hour <= 19) {
                    hour += 4;
                } else {
                    hour = 0;
                }
                break;
            case 5:
                if (hour <= 18) {
                    hour += 5;
                } else {
                    hour = 0;
                }
                break;
            case 6:
                if (hour <= 17) {
                    hour += 6;
                } else {
                    hour = 0;
                }
                break;
            case 7:
                if (hour <= 16) {
                    hour += 7;
                } else {
                    hour = 0;
                }
                break;
            case 8:
                if (hour <= 15) {
                    hour += 8;
                } else {
                    hour = 0;
                }
                break;
            case 9:
                if (hour <= 14) {
                    hour += 9;
                } else {
                    hour = 0;
                }
                break;
            case 10:
                if (hour <= 13) {
                    hour += 10;
                } else {
                    hour = 0;
                }
                break;
            case 11:
                if (hour <= 12) {
                    hour += 11;
                } else {
                    hour = 0;
                }
                break;
            case 12:
                if (hour >= 12) {
                    hour = 0;
                } else {
                    hour += 12;
                }
                break;
            // Any offset outside 1 to 12, including 0 or a negative value, returns 12 whatever the
            // current hour.
            default:
                hour = 12;
                break;
        }//switch
        return hour;
    }//getHourOffset

    public static String toNationalNumber(String number) {
        String nationalNumber = number;
        try {
            // With an empty default region, only numbers written in international form with a
            // leading plus can be parsed; the national number is a long, so leading zeros are
            // dropped.
            nationalNumber = String.valueOf(PhoneNumberUtil.getInstance().parse(nationalNumber, "").getNationalNumber());
        }catch (Exception error) {
        }
        // On any parse failure the input is returned unchanged.
        return nationalNumber;
    }
}
