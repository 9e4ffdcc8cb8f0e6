/*
 * Loads the icon theme from the themes "assets/icon" directory and serves per-package icon images
 * from it. loadTheme, run from the ThemeManager constructor, parses config.xml as JSON and copies
 * its switches, scale, padding and colors into IconRenderer's static settings. When square icons
 * are on, it posts creation of a TiltModel to the libGDX render thread; dispose releases that
 * model.
 */
package com.free.launcher3d.services;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.free.launcher3d.bean.IconConfigBean;
import com.free.launcher3d.utils.IconRenderer;
import com.free.launcher3d.workspace.a.TiltModel;
import com.google.gson.Gson;

import java.io.File;

public class IconThemeManager extends ThemeManager<IconConfigBean> {
    public static final File iconDir = new File(getThemesDir(), "assets"
        + File.separator + "icon");
    FileHandle folderAddHandle;
    TiltModel iconModel = null;
    public static File getIconFile(String fileName){
        return new File(iconDir,fileName);
    }
    public TiltModel getIconModel() {
        return iconModel;
    }

    /**
     * Looks up "<pkgName>.png" in the icon directory and returns null when the theme has no image
     * for that package.
     */
    public Drawable getIconDrawable(String pkgName){
        File file = getIconFile(pkgName+".png");
        if(file.exists()){
            return new BitmapDrawable(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }
        return null;
    }

    public FileHandle getFolderAddIcon(){
        // Created once and reused; the file's existence is not checked.
        if(folderAddHandle == null) {
            folderAddHandle = new FileHandle(getIconFile("icon_folder_add.png"));
        }
        return folderAddHandle;
    }
    @Override
    protected void loadTheme() {
        File file = getIconFile("config.xml");
        if(file.exists()){
            String json = Gdx.files.absolute(file.getAbsolutePath()).readString();
            config =  new Gson().fromJson(json, IconConfigBean.class);
        }
        if(config != null) {
            IconRenderer.applyRoundedCorners = config.getEnableIconSketch() == 1;
            // Border and square flags both stay off when IconRenderer.isReady is already true,
            // even if the config enables them.
            IconRenderer.useIconTheme = config.getEnableIconBorder() == 1 && !IconRenderer.isReady;
            IconRenderer.useCustomDrawing = config.getEnableIconFiter() == 1;
            IconRenderer.useSquareIcons = config.getType() == 1 && !IconRenderer.isReady;
            IconRenderer.iconScaleOffset = config.getScaleIconMask();
            IconRenderer.iconPaddingX =   config.getZ_size();
            IconRenderer.usePaletteColor = config.getEnableIconBgFiter() == 1;
            // A missing color string falls back to -1, which as an ARGB int is opaque white;
            // Color.parseColor throws on a malformed string.
            IconRenderer.shadowColor = config.getFiterColors() != null ? Color.parseColor(config.getFiterColors()):-1;
            IconRenderer.shadowRadius = config.getFiterSketchColors() != null ? Color.parseColor(config.getFiterSketchColors()):-1;
            int color = config.getTextColors() != null ? Color.parseColor(config.getTextColors()):-1;
            // The unsigned shift keeps alpha in 0..255, where a signed shift would make any alpha
            // of 0x80 or more negative. For "#80FF0000": a=128, r=255, g=0, b=0, so white.set(1,
            // 0, 0, about 0.5).
            float a = color >>> 24;
            float r = (color & 0xff0000) >> 16;
            float g = (color & 0xff00) >> 8;
            float b = color & 0xff;
            Log.d("color",""+r+","+g+","+b+","+a);
            IconRenderer.white.set(r / 255,g / 255,b / 255,a / 255);

            // Uses the flag just set, so isReady also blocks model creation; the null check avoids
            // a second TiltModel.
            if(IconRenderer.useSquareIcons){
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if(iconModel == null){
                            iconModel = new TiltModel(config,iconDir.getAbsolutePath(),"icon.g3dj");
                        }
                    }
                });
            }
        }
    }
    @Override
    public void dispose() {
        super.dispose();
        if(iconModel != null) {
            iconModel.dispose();
        }
        iconModel = null;
    }
}
