/*
 * Finds the particle theme under the themes "assets/particles" directory and parses its config.xml
 * as JSON into config; a missing file leaves config null.
 */
package com.free.launcher3d.services;

import com.badlogic.gdx.Gdx;
import com.free.launcher3d.bean.ParticleConfigBean;
import com.google.gson.Gson;

import java.io.File;

public class ParticleThemeManager extends ThemeManager<ParticleConfigBean> {
    File particleDir;
    public File getParticleFile(String fileName){
        return new File(particleDir,fileName);
    }
    @Override
    protected void loadTheme() {
        // Set here, not in a field initializer, because loadTheme runs before this class's
        // initializers.
        particleDir = new File(getThemesDir(), "assets"
            + File.separator + "particles");
        File file = getParticleFile("config.xml");
        if(file.exists()){
            String json = Gdx.files.absolute(file.getAbsolutePath()).readString();
            config =  new Gson().fromJson(json, ParticleConfigBean.class);
        }
    }
}
