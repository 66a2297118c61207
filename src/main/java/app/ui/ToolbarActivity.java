/*
 * Base activity giving subclasses toolbar setup plus helpers for snackbars, permissions,
 * write-settings access and running-service checks. setupToolbar must run after the layout that
 * contains the toolbar has been set. Snackbars appear only once setSnackbarView has supplied a
 * parent view.
 */
package app.ui;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.calterix.ringtonemanagerbyrvsharedv.R;

@SuppressWarnings("unused")
public class ToolbarActivity extends AppCompatActivity {

    static {
        // Runs once when the class loads, before any subclass inflates layouts, so vector
        // drawables referenced from resources can load through AppCompat on older platforms.
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public ViewGroup snackbarView;
    public Toolbar toolbar;

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setupToolbar(
            @DrawableRes int logoResId,
            String title,
            boolean displayHomeAsUp,
            boolean canHomeAsUpToList,
            boolean showListIcon){

        // Needs a content view containing this toolbar id; otherwise findViewById returns null and
        // the next line throws.
        toolbar = findViewById(R.id.RV_Toolbar);
        toolbar.getOverflowIcon().setColorFilter(
                Color.WHITE,
                PorterDuff.Mode.SRC_ATOP);

        // Zero is the no-resource value, so passing 0 leaves the logo unset.
        if (logoResId != 0) {
            toolbar.setLogo(logoResId);
        }
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(displayHomeAsUp);
        // showListIcon overrides displayHomeAsUp: the up button is forced on and its arrow is
        // replaced by the music list icon, whose clicks reach onOptionsItemSelected as
        // android.R.id.home.
        if (showListIcon) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_music_list);
        }
    }

    // Helper methods for subclasses
    public boolean isServiceRunning(String serviceName) {
        // Matches on the fully qualified service class name; since Android O the platform returns
        // only the caller's own services here, so only this app's services can match.
        ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            for (ActivityManager.RunningServiceInfo rsi : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceName.equals(rsi.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * snack bar helper methods
     */
    public void showSnackbar(String message){
        // Does nothing until setSnackbarView has been called; both overloads show a short
        // snackbar.
        if (snackbarView != null){
            Snackbar.make(snackbarView, message, Snackbar.LENGTH_SHORT)
                    .show();
        }
    }
    public void showSnackbar(@StringRes int resId){
        if (snackbarView != null){
            Snackbar.make(snackbarView, resId, Snackbar.LENGTH_SHORT)
                    .show();
        }
    }
    public void setSnackbarView(ViewGroup view) {
        snackbarView = view;
    }

    /**
     * permissions and request helpers
     */
    public boolean hasStoragePermissions(){
        // True only when both read and write external storage permissions are granted.
        return androidx.core.content.ContextCompat.checkSelfPermission(
                this, 
                android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED 
                && androidx.core.content.ContextCompat.checkSelfPermission(
                this, 
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasPermissions(String[] permissions) {
        // Returns false at the first permission not granted; an empty array yields true.
        for (String permission : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestAppPermissions(String[] permissions, int requestCode) {
        // The outcome arrives in onRequestPermissionsResult with the same requestCode.
        androidx.core.app.ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean canWriteSettings(){
        return Settings.System.canWrite(this);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestWriteSettings(){
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package URI opens this app's own write-settings page; the result returns to
        // onActivityResult under request code 14.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 14);
    }

}
