/*
 * Opens Help under the en locale with the transition extra off and checks that its WebView last
 * loaded the English help page from assets, then that this asset exists and holds the Help
 * heading.
 */
package com.calterix.ringtonemanagerbyrvsharedv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    @Config(qualifiers = "en")
    public void loadsTheEnglishHelpPageFromAssets() throws Exception {
        Help help = Robolectric.buildActivity(Help.class, new Intent()
                .putExtra("com.calterix.ringtonemanagerbyrvsharedv.transition", false)).setup().get();

        String url = shadowOf(help.webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/help/index_en.html", url);
        try (InputStream page = help.getAssets().open("help/index_en.html")) {
            // The \A delimiter makes the Scanner return the whole stream as one token.
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<h1>Help</h1>"));
        }
    }
}
