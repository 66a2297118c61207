/*
 * Application subclass that lazily builds two shared objects on first request: a Picasso image
 * loader and the RingtoneManagerDB instance that the service reaches through getDatabase.
 */
package com.calterix.ringtonemanagerbyrvsharedv.services;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.multidex.MultiDexApplication;

import com.squareup.picasso.Picasso;

import com.calterix.ringtonemanagerbyrvsharedv.dbhelper.RingtoneManagerDB;

public class MyApplication extends MultiDexApplication
{
    public Picasso imageLoader;
    /**
     * Built once with RGB_565 bitmaps and installed as Picasso's singleton, which Picasso accepts
     * only once per process. The failure listener is empty, so load errors are dropped.
     */
    public Picasso getImageLoader() {
        if (imageLoader == null) {
            Picasso.Builder loaderBuilder = new Picasso.Builder(getApplicationContext());
            loaderBuilder.defaultBitmapConfig(Bitmap.Config.RGB_565);
            loaderBuilder.listener(new Picasso.Listener() {
                @Override
                public void onImageLoadFailed(Picasso loader, Uri uri, Exception ex) {
                }
            });
            imageLoader = loaderBuilder.build();
            Picasso.setSingletonInstance(imageLoader);
        }
        return  imageLoader;
    }
    public RingtoneManagerDB database;
    /**
     * The first call opens the database, and later calls reuse the cached instance.
     */
    public RingtoneManagerDB getDatabase() {
        if (database == null) {
            database = RingtoneManagerDB.getDatabase(getApplicationContext());
        }
        return database;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
