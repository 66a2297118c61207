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

import b.b.k.d_2;

import com.google.android.material.snackbar.Snackbar;
import com.calterix.ringtonemanagerbyrvsharedv.R;

@SuppressWarnings("unused")
public class ToolbarActivity extends d_2 {

    static {
        b.b.k.f_2.a(true);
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

        toolbar = findViewById(R.id.RV_Toolbar);
        toolbar.getOverflowIcon().setColorFilter(
                Color.WHITE,
                PorterDuff.Mode.SRC_ATOP);

        if (logoResId != 0) {
            toolbar.setLogo(logoResId);
        }
        toolbar.setTitle(title);
        a(toolbar);

        r().d(displayHomeAsUp);
        if (showListIcon) {
            r().d(true);
            r().a(R.drawable.ic_music_list);
        }
    }

    // Helper methods for subclasses
    public boolean isServiceRunning(String serviceName) {
        ActivityManager activityList_helper =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityList_helper != null) {
            for (ActivityManager.RunningServiceInfo rsi : activityList_helper.getRunningServices(Integer.MAX_VALUE)) {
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
        if (snackbarView != null){
            // -1 is the short snackbar duration
            Snackbar.a(snackbarView, message, -1)
                    .q();
        }
    }
    public void showSnackbar(@StringRes int resId){
        if (snackbarView != null){
            Snackbar.a(snackbarView, resId, -1)
                    .q();
        }
    }
    public void setSnackbarView(ViewGroup view) {
        snackbarView = view;
    }

    /**
     * permissions and request helpers
     */
    public boolean hasStoragePermissions(){
        return b.i.i.a_2.a(
                this, 
                android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED 
                && b.i.i.a_2.a(
                this, 
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (b.i.i.a_2.a(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestAppPermissions(String[] permissions, int requestCode) {
        b.i.h.a_2.a(this, permissions, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean canWriteSettings(){
        return Settings.System.canWrite(this);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestWriteSettings(){
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 14);
    }

}
