/*
 * Loads the clock theme from the themes "assets/clock" directory. loadTheme, run by the
 * ThemeManager constructor, parses config.xml as JSON into config, copies two values into
 * IconRenderer's static settings, and builds a ClockFace view, a SlowTiltModel, or both, depending
 * on the config. The model is built later on the libGDX render thread, after which Launcher
 * updates its clock listeners; the getters return null until then.
 */
package com.free.launcher3d.services;

import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.bean.ClockConfigBean;
import com.free.launcher3d.clockview.ClockFace;
import com.free.launcher3d.utils.IconRenderer;
import com.free.launcher3d.workspace.a.SlowTiltModel;
import com.google.gson.Gson;

import java.io.File;

public class ClockThemeManager extends ThemeManager<ClockConfigBean> {
    public static File clockDir = new File(getThemesDir(), "assets"
        + File.separator + "clock");
    /**
     * Set in loadTheme, which runs before this class's field initializers; adding an initializer
     * here would wipe the view after it is built.
     */
    ClockFace clockView;
    SlowTiltModel clockModel = null;
    public static File getClockFile(String fileName){
        return new File(clockDir,fileName);
    }

    public ClockFace getClockView() {
        return clockView;
    }

    public SlowTiltModel getClockModel() {
        return clockModel;
    }
    @Override
    protected void loadTheme() {
        File file = getClockFile("config.xml");
        // Without the file, config stays null and nothing below runs.
        if(file.exists()){
            String json = Gdx.files.absolute(file.getAbsolutePath()).readString();
            config =  new Gson().fromJson(json, ClockConfigBean.class);
        }
        if(config != null){
            IconRenderer.showBadge = config.getType() == 1;
            IconRenderer.iconPaddingY = config.getZ_size();
            // isNewClock 0 selects the ClockFace view; a config lacking timeFace gets the built-in
            // face description below.
            if(config.isNewClock == 0) {
                if (TextUtils.isEmpty(config.timeFace)) {
                    config.timeFace = "<TimeFace\n" +
                            "            name=\"scene_clock_diffuse_face\"\n" +
                            "            bg=\",png,0,0,512,261,flipv=false,fliph=false,\"\n" +
                            "            dot=\"time_,png,207,56,103,92,flipv=false,fliph=false,\"\n" +
                            "            height=\"261\"\n" +
                            "            objectName=\"03 - Default\"\n" +
                            "            time1=\"time_,png,21,56,103,92,flipv=false,fliph=false,\"\n" +
                            "            time2=\"time_,png,125,56,103,92,flipv=false,fliph=false,\"\n" +
                            "            time3=\"time_,png,269,56,103,92,flipv=false,fliph=false,\"\n" +
                            "            time4=\"time_,png,374,56,103,92,flipv=false,fliph=false,\"\n" +
                            "            date=\"MM月dd日|MM/dd|#ffffff,left,90,201,112,25,flipv=false,fliph=false,\"\n" +
                            "            week=\"#ffffff,left,280,201,112,25,flipv=false,fliph=false,\"\n" +
                            "\t\t\tweather=\"temperature|#ffffff||dontStroke|0,left,400,201,112,25,flipv=false,fliph=false,clock/\"\n" +
                            "            width=\"512\" />";
                }
                clockView = new ClockFace(config);
                config.parserFace();
            }

            // Parses the face here too, so type 1 gets a parsed face even when the branch above
            // was skipped; with isNewClock 0 it is parsed twice.
            if(IconRenderer.showBadge) {
                config.parserFace();
                // OpenGL resources must be created on the render thread; the null check skips
                // creation if a model already exists.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if(clockModel == null){
                            clockModel= new SlowTiltModel(config,clockDir.getAbsolutePath(),"clock.g3dj");
                            Launcher.getInstance().updateClockListeners();
                        }
                    }
                });
            }

        }
    }
    @Override
    public void dispose() {
        super.dispose();
        if(clockModel != null)
            clockModel.dispose();
        clockModel = null;
        // References are nulled so the getters report null and a second dispose does nothing.
        if(clockView != null){
            clockView.dispose();
        }
        clockView = null;
    }
}
