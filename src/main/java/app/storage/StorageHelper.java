package app.storage;

import android.os.Environment;

import java.io.File;

public class StorageHelper {

    /**
     * Resolved once when the class loads; every app folder below is built from this root.
     */
    public static final String externalRootPath = Environment.getExternalStorageDirectory().getPath();

    // Checks if a volume containing external storage is available for read and write
    // to be used only if isStorageWritable fails
    public static boolean isExternalMounted(){
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        return state.equals(Environment.MEDIA_MOUNTED);

    }

    // Checks if preferred External Storage is avaialable for read and write.
    // if fails, uses isExternalMounted.
    public static boolean ensureAppFolder(){
        // Both branches create the same folder. True means storage looked usable, not that the
        // folder now exists, because mkdir's result is not checked.
        if(isStorageWritable()) {
            File appFolder = new File(externalRootPath, "Ringtone Manager By Acme");
            if(!appFolder.exists())
                appFolder.mkdir();
            return true;
        }
        else if(isExternalMounted()){
            File appFolder = new File(externalRootPath, "Ringtone Manager By Acme");
            if(!appFolder.exists())
                appFolder.mkdir();
            return true;
        }
        else {
            return false;
        }
    }

    // ensures all required sub directory in app folder
    public static void ensureSubFolders(){
        // mkdir creates one level only, so the app folder must exist before these subfolders.
        if(ensureAppFolder()){
            File alarmsFolder = new File(externalRootPath, "Ringtone Manager By Acme/alarms/");
            File notificationsFolder = new File(externalRootPath, "Ringtone Manager By Acme/notications/");
            File ringtonesFolder = new File(externalRootPath, "Ringtone Manager By Acme/ringtones/");
            File musicFolder = new File(externalRootPath, "Ringtone Manager By Acme/music/");
            File tempFolder = new File(externalRootPath, "Ringtone Manager By Acme/.temp/");

            if(!alarmsFolder.exists())
                alarmsFolder.mkdir();

            if(!notificationsFolder.exists())
                notificationsFolder.mkdir();

            if(!ringtonesFolder.exists())
                ringtonesFolder.mkdir();

            if(!musicFolder.exists())
                musicFolder.mkdir();

            if(!tempFolder.exists())
                tempFolder.mkdir();
        }
    }

    public static void clearTempFiles(){
        // Only direct children are deleted. A non-empty subfolder stays, since File.delete fails
        // on it, and the .temp folder itself is kept.
        File tempFolder = new File(externalRootPath + "/Ringtone Manager By Acme/.temp/");
        File[] tempFiles = tempFolder.listFiles();
        // Null when the folder is missing or cannot be listed.
        if(tempFiles != null){
            for (File file:
                    tempFiles) {
                file.delete();
            }
        }
    }

    // Checks if External Storage is available for read and write
    public static boolean isStorageWritable(){
        File dir = new File(externalRootPath);
        // Needs both existence and write permission on the root; either missing gives false.
        if(dir.exists() && dir.canWrite()) {
            return true;
        }
        return false;
    }
}
