package com.calterix.ringtonemanagerbyrvsharedv.services;

import android.graphics.Bitmap;
import android.net.Uri;

import b.r.b_2;

import c.f.a.s;

import com.calterix.ringtonemanagerbyrvsharedv.dbhelper.RingtoneManagerDB;

public class MyApplication extends b_2
{
    public s imageLoader;
    public s getImageLoader() {
        // Built once on first use with RGB_565, which uses 2 bytes per pixel instead of 4. Load
        // failures reach the empty listener and are ignored.
        if (imageLoader == null) {
            s.b_2 loaderBuilder = new s.b_2(getApplicationContext());
            loaderBuilder.a(Bitmap.Config.RGB_565);
            loaderBuilder.a(new s.d_2() {
                @Override
                public void a(s loader, Uri uri, Exception ex) {
                }
            });
            imageLoader = loaderBuilder.a();
            s.a(imageLoader);
        }
        return  imageLoader;
    }
    public RingtoneManagerDB database;
    public RingtoneManagerDB getDatabase() {
        // The database handle is fetched on first use and kept for later calls.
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
