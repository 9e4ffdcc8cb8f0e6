/*
 * Base for the theme managers: each subclass is a per-class singleton from getInstance, and
 * constructing one first applies any pending theme change saved in launcher preferences, then
 * makes sure the themes directory holds extracted assets, and finally calls the subclass's
 * loadTheme to fill config. A pending change names a type, an MD5 and a file path; the clear types
 * wipe the themes directory and may extract a new zip into it, while the wallpaper type copies an
 * image into the wallpaper directory. Zip extraction keeps only "assets" entries that resolve
 * inside the destination, writing each through a temporary file. disposeAll disposes and forgets
 * every instance.
 */
package com.free.launcher3d.services;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.badlogic.gdx.utils.Disposable;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.bean.CommonConfigBean;
import com.free.launcher3d.LauncherPrefs;
import com.free.launcher3d.utils.BitmapUtils;
import com.free.launcher3d.utils.Md5Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class ThemeManager<T extends CommonConfigBean> implements Disposable{
    /**
     * Keyed by the subclass's class name and guarded by synchronizing on the map itself in both
     * getInstance and disposeAll.
     */
    static final Map<String, ThemeManager> instances = new HashMap<>();
    /**
     * Stays null when a subclass finds no config.xml or Gson returns null.
     */
    protected T config;
    public ThemeManager(){

        // A pending theme change is stored as "type,md5,path"
        String[] setting = getThemeSetting(Launcher.getInstance().getApplicationContext());
        // The setting is consumed by whichever manager is constructed first, because it is cleared
        // at the end of this block.
        if(setting != null) {
            String type = setting[0];
            String md5 = setting[1];
            String path = setting[2];
            // "clearAllOnly" wipes the themes directory without checking the path or MD5.
            if("clearAllOnly".equals(type)){
                clearThemes();
            }else {
                File file = new File(path);
                // Other types act only when the file exists and its MD5 matches the stored one; an
                // unknown type passes this check and does nothing.
                if (file.exists() && md5.equals(Md5Utils.md5File(file))) {
                    switch (type) {
                        case "clearAll":
                            clearThemes();
                            // getThemesDir is evaluated after the wipe, so it recreates the themes
                            // directory before the zip's "assets" entries are extracted into it.
                            unzipFile(path, getThemesDir());
                            break;
                        case "wallpaper":

                            // The copy happens only if Android can decode the file as a bitmap, so
                            // a non-image leaves the current wallpaper untouched.
                            if (BitmapFactory.decodeFile(file.getAbsolutePath()) != null) {
                                WallpaperLoader.resetWallpaperDir();
                                File wall = WallpaperLoader.getWallpaperFile("default_wallpaper.jpg");
                                if(wall.exists()){
                                    wall.delete();
                                }
                                // resetWallpaperDir removed the directory itself.
                                wall.getParentFile().mkdirs();
                                BitmapUtils.copyFile(file.getAbsolutePath(), wall.getAbsolutePath());
                                WallpaperLoader.writeDefaultConfig();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Cleared even when the MD5 check failed, so a bad request is dropped rather than
            // retried on the next start.
            clearThemeSetting(Launcher.getInstance().getApplicationContext());
        }
        File file = new File(getThemesDir(), "assets");
        // Extracts the bundled assets.apk when themes/assets is missing, cannot be listed, or is
        // empty; list() returns null for a non-directory or on an I/O error.
        if(!file.exists() || file.exists() && (file.list() == null || file.list().length <= 0)) {
            unzipFromAssets("assets.apk", getThemesDir());
        }
        // Runs last, from inside this constructor, so subclass field initializers have not yet run
        // when loadTheme executes.
        loadTheme();
    }

    public T getConfig(){
        return config;
    }

    /**
     * Returns the cached instance or creates one under the lock, so construction, including any
     * unzip, blocks other callers. If construction throws, the error is printed, nothing is
     * cached, null is returned and the next call tries again; newInstance needs an accessible
     * no-argument constructor.
     */
    public static <T extends ThemeManager> T getInstance(Class<T> clazz){
        T instance = null;
        synchronized (instances) {
            if(instances.containsKey(clazz.getName())){
                return (T) instances.get(clazz.getName());
            }
            try {
                instance = clazz.newInstance();
                instances.put(clazz.getName(), instance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    protected abstract void loadTheme();


    public static File getFileInFilesDir(Context context, String fileName){
        return new File(context.getFilesDir(),fileName);
    }


    /**
     * The stored value must split on commas into exactly three parts, so a path containing a comma
     * makes it unreadable and null is returned.
     */
    public static String[] getThemeSetting(Context context){
        String path = LauncherPrefs.getPrefs(context.getApplicationContext()).getString("LauncherSettingChageTheme", "");
        if(!TextUtils.isEmpty(path)){
            String[] paths = path.split(",");
            if(paths.length == 3){
                return paths;
            }
        }
        return null;
    }
    public static void clearThemeSetting(Context context){
        LauncherPrefs.getPrefs(context.getApplicationContext()).edit().putString("LauncherSettingChageTheme", "").commit();
    }
    /**
     * Silently stores nothing when any part is empty.
     */
    public static void saveThemeSetting(Context context,String type,String md5,String path){
        if(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(md5) && !TextUtils.isEmpty(path)){
            String value = type+","+md5+","+path;
            LauncherPrefs.getPrefs(context.getApplicationContext()).edit().putString("LauncherSettingChageTheme", value).commit();
        }
    }
    /**
     * Stores the raw value only when it splits into exactly three parts, which is what
     * getThemeSetting accepts.
     */
    public static void saveThemeSettingIfValid(Context context,String value){
        if(TextUtils.isEmpty(value)){
            return;
        }
        String[] paths = value.split(",");
        if(paths.length == 3){
            LauncherPrefs.getPrefs(context.getApplicationContext()).edit().putString("LauncherSettingChageTheme", value).commit();
        }
    }

    public static void deleteIfExists(File dir){
        if(dir.exists()){
            deleteRecursively(dir);
        }
    }


    /**
     * Deletes depth first, children before their directory, since File.delete fails on a non-empty
     * directory; a path that does not exist is neither file nor directory and is left alone.
     */
    static void deleteRecursively(File file){
        if(file.isFile()){
            file.delete();
        }else if(file.isDirectory()){
            File[] files = file.listFiles();
            if(files == null || files.length == 0 ){
                file.delete();
            }else{
                for(File f : files){
                    deleteRecursively(f);
                }
                file.delete();
            }
        }
    }

    /**
     * On a ZipInputStream, read returns -1 at the end of the current entry, so this copies exactly
     * one entry.
     */
    public static void copyStream(InputStream zipStream, OutputStream tmpOutStream, byte[] buffer, int bufferSize) throws IOException {
        int length;

        try {
            while (((length = zipStream.read(buffer, 0, bufferSize)) != -1)) {
                    tmpOutStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            throw e;
        }
    }


    /**
     * Returns true only when every entry was read without an IOException; a failed rename is
     * printed but does not change the result.
     */
    public static boolean unzipFromAssets(final String relativePath,
                                          final String destLocation) {
        // One 8 KB buffer is reused for every entry.
        int bufferSize = 8 * 1024;
        byte[] buffer = new byte[bufferSize];
        InputStream fis = null;
        ZipInputStream zis = null;
        File tmpFile = null;
        boolean sucess = false;
        File dest = new File(destLocation);
        File targetFile;
        OutputStream tmpOutStream = null;

        try {
            AssetManager assetManager = Launcher.getInstance().getApplication().getAssets();
            fis = assetManager.open(relativePath);
            if(fis == null){
                return false;
            }
            zis = new ZipInputStream(fis);
            while (true) {
                ZipEntry entry = zis.getNextEntry();
                if (entry == null) {
                    break;
                }
                Log.d("Decompress", "Unzipping " + entry.getName());
                // Entries whose canonical path leaves dest, such as names with ".." segments, are
                // skipped; a path that cannot be made canonical throws and ends the extraction.
                if (!isInsideDir(dest, new File(dest.getAbsolutePath()+File.separator+entry.getName()))) {
                    Log.w("Decompress", "Skipping " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    ensureSubDirectory(dest.getAbsolutePath(),entry.getName());
                } else {
                    // Only file entries whose names start with "assets" are written; other files
                    // are skipped, though directory entries are still created.
                    if(entry.getName().startsWith("assets")){
                        String fname = entry.getName();
                        // For "assets/clock/config.xml" the parent part is "assets/clock"; the
                        // temp file is created there so the rename stays within the target
                        // directory.
                        fname = fname.substring(0, fname.lastIndexOf(File.separator));
                        File tmpDir = new File(dest.getAbsolutePath()+File.separator+fname);
                        if (!tmpDir.exists()){
                            tmpDir.mkdirs();
                        }
                        tmpFile = File.createTempFile("decomp", ".tmp", tmpDir);
                        tmpOutStream = new BufferedOutputStream(new FileOutputStream(tmpFile));
                        copyStream(zis, tmpOutStream, buffer, bufferSize);

                        zis.closeEntry();
                        tmpOutStream.close();
                        targetFile = new File(dest.getAbsolutePath()+File.separator+entry.getName());
                        boolean success = tmpFile.renameTo(targetFile);
                        System.out.print("success"+success);
                        // Once moved, the temp file is no longer cleaned up on failure
                        tmpFile = null;
                    }

                }
            }
            zis.close();
            sucess = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            // A non-null tmpFile here means an exception struck mid-entry, so the partial temp
            // file is removed.
            if (tmpFile != null) {
                try {
                    tmpFile.delete();
                } catch (Exception e) {

                }
            }
            if (tmpOutStream != null) {
                try {
                    tmpOutStream.close();
                } catch (Exception e) {

                }
            }
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception e) {

                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {

                }

            }
        }
        return sucess;
    }

    /**
     * Same extraction as unzipFromAssets but from a zip on disk; returns false at once when
     * srcLocation does not exist.
     */
    public static boolean unzipFile(final String srcLocation,
                                     final String destLocation) {
        int bufferSize = 8 * 1024;
        byte[] buffer = new byte[bufferSize];
        FileInputStream fis = null;
        ZipInputStream zis = null;
        File tmpFile = null;
        boolean sucess = false;
        File src = new File(srcLocation);
        File dest = new File(destLocation);
        File targetFile;
        OutputStream tmpOutStream = null;

        if (src.exists()) {

            try {
                fis = new FileInputStream(src);
                zis = new ZipInputStream(fis);
                while (true) {
                    ZipEntry entry = zis.getNextEntry();
                    if (entry == null) {
                        break;
                    }
                    Log.d("Decompress", "Unzipping " + entry.getName());
                    if (!isInsideDir(dest, new File(dest.getAbsolutePath()+File.separator+entry.getName()))) {
                        Log.w("Decompress", "Skipping " + entry.getName());
                        continue;
                    }
                    if (entry.isDirectory()) {
                        ensureSubDirectory(dest.getAbsolutePath(),entry.getName());
                    } else {
                        if(entry.getName().startsWith("assets")){
                            String fname = entry.getName();
                            fname = fname.substring(0, fname.lastIndexOf(File.separator));
                            File tmpDir = new File(dest.getAbsolutePath()+File.separator+fname);
                            if (!tmpDir.exists()){
                                tmpDir.mkdirs();
                            }
                            tmpFile = File.createTempFile("decomp", ".tmp", tmpDir);
                            tmpOutStream = new BufferedOutputStream(new FileOutputStream(tmpFile));
                            copyStream(zis, tmpOutStream, buffer, bufferSize);

                            zis.closeEntry();
                            tmpOutStream.close();
                            targetFile = new File(dest.getAbsolutePath()+File.separator+entry.getName());
                            boolean success = tmpFile.renameTo(targetFile);
                            System.out.print("success"+success);
                            // Once moved, the temp file is no longer cleaned up on failure
                            tmpFile = null;
                        }

                    }
                }
                zis.close();
                sucess = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {

                if (tmpFile != null) {
                    try {
                        tmpFile.delete();
                    } catch (Exception e) {

                    }
                }
                if (tmpOutStream != null) {
                    try {
                        tmpOutStream.close();
                    } catch (Exception e) {

                    }
                }
                if (zis != null) {
                    try {
                        zis.close();
                    } catch (Exception e) {

                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {

                    }

                }
            }
        }
        return sucess;
    }

    /**
     * Creates the directory and any missing parents unless it already is a directory.
     */
    static void ensureSubDirectory(String basePath,String fileName) {
        File d = new File(basePath,fileName);
        if (!d.isDirectory()) {
            d.mkdirs();
        }
    }

    /**
     * Compares canonical paths; appending the separator keeps a sibling such as "themes2" from
     * matching base "themes". For dest /x/themes, entry "../a" resolves to /x/a and is rejected.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }
    /**
     * Creates files/themes on first use, so callers get an existing directory path unless mkdirs
     * fails.
     */
    public static String getThemesDir() {
        File dir = getFileInFilesDir(Launcher.getInstance().getApplicationContext(), "themes");
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Removes the whole themes tree, including extracted assets, which the next manager
     * construction re-extracts from assets.apk.
     */
    public static void clearThemes(){
        File dir = getFileInFilesDir(Launcher.getInstance().getApplicationContext(), "themes");
        if(dir.exists()){
            deleteRecursively(dir);
        }
    }
    /**
     * Sends a broadcast with a fixed action string and the given args in the "args" extra.
     */
    public static void broadcastThemeArgs(Context context,String args) {
        Intent intent = new Intent();
        intent.putExtra("args", args);
        intent.setAction("com.free.launcher3d.receivers.WallPaperChangedReceiver");
        context.sendBroadcast(intent);
    }

    /**
     * After clearing, the next getInstance builds a new manager, rerunning the pending-change
     * check, asset extraction and loadTheme.
     */
    public static void disposeAll(){
        synchronized (instances) {
            for (Map.Entry<String, ThemeManager> entry : instances.entrySet()) {
                entry.getValue().dispose();
            }
            instances.clear();
        }
    }

    /**
     * Holds nothing itself; subclasses override it and call super first.
     */
    @Override
    public void dispose() {

    }
}
