/*
 * A vertical letter index over the app drawer. Touching or dragging maps the touch y to an entry
 * of SideBar.letters, stores it in the static selectedIndex and scrolls the drawer to that letter.
 * layout builds the letter strip bitmap once on the Android UI thread and turns it into a texture
 * on the GL thread. draw slices the texture into one row per letter, slides the rows out while
 * touched and back after release, and draws a full-screen shade behind them. clear releases the
 * texture so the next layout rebuilds it.
 */
package com.free.launcher3d.workspace;

import android.graphics.Bitmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.allapp.SideBar;
import com.free.launcher3d.utils.IconCache;
import com.free.launcher3d.utils.TextBitmapFactory;

public class SideBarWidget extends Widget {
    /**
     * Static, so it is shared by every instance; -1 means no letter is selected.
     */
    public static int selectedIndex = -1;
    Texture texture = null;
    /**
     * Keeps layout from scheduling more than one bitmap build.
     */
    boolean needsLoad = true;
    TextureRegion region = new TextureRegion();
    /**
     * animProgress counts seconds and is kept within 0 to animDuration.
     */
    float animProgress = 0, animDuration = 0.3f;
    boolean touching = false;
    float animScale = 0;
    boolean visible = false;
    TextureRegionDrawable background;

    public SideBarWidget() {
        background = (TextureRegionDrawable) IconCache.getInstance().loadPathDrawable("yinying.png");

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // y counts up from the bottom, so it is flipped and shifted by one row. With
                // height 540 and 27 letters (20 px rows), y 540 gives 1, and y 300 gives (240 +
                // 20) / 540 * 27 = 13.
                int index = (int) (((getHeight() - y + getHeight() / SideBar.letters.length) / getHeight()) * SideBar.letters.length);

                // Unchanged or out-of-range indexes are ignored, so the drawer scrolls only when
                // the letter changes.
                if (SideBarWidget.selectedIndex != index
                        && index >= 0 && index < SideBar.letters.length) {
                    SideBarWidget.selectedIndex = index;
                    Launcher.getInstance().getWorkspace().getDrawer().scrollToLetter(SideBar.letters[SideBarWidget.selectedIndex].charAt(0));
                }
                touching = true;

                visible = true;
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);

                int index = (int) (((getHeight() - y + getHeight() / SideBar.letters.length) / getHeight()) * SideBar.letters.length);
                if (SideBarWidget.selectedIndex != index
                        && index >= 0 && index < SideBar.letters.length) {
                    SideBarWidget.selectedIndex = index;
                    Launcher.getInstance().getWorkspace().getDrawer().scrollToLetter(SideBar.letters[SideBarWidget.selectedIndex].charAt(0));
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // Releasing clears the selection, and touching false makes draw run the slide back
                // in.
                SideBarWidget.selectedIndex = -1;
                touching = false;
            }
        });
    }

    @Override
    public void clear() {
        super.clear();

        // The texture is detached from the region before disposal. needsLoad is set again so
        // layout rebuilds it, while background stays null and is not reloaded.
        if (region != null)
            region.setTexture(null);
        if (texture != null)
            texture.dispose();
        region = new TextureRegion();
        texture = null;
        needsLoad = true;
        background = null;
    }

    public void draw(Batch batch, float parentAlpha) {
        // Widget.draw validates, which runs layout and so schedules the texture build.
        super.draw(batch, parentAlpha);

        if (texture != null && visible) {
            Color color = getColor();
            this.region.setTexture(texture);

            int len = SideBar.letters.length;
            float x;
            // At 60 fps each frame adds about 0.0167 s, so the 0.3 s slide takes about 18 frames.
            // x is the progress from 0 to 1.
            if (touching) {
                animProgress += Gdx.graphics.getDeltaTime();
                animProgress = Math.min(animDuration, Math.max(animProgress, 0));
                x = animProgress / animDuration;
                animScale = x;
            } else {
                animProgress -= Gdx.graphics.getDeltaTime();
                animProgress = Math.min(animDuration, Math.max(animProgress, 0));
                x = animProgress / animDuration;
                animScale = x;
                if (x <= 0)
                    visible = false;
            }
            // Alpha is scaled by progress so the shade and letters fade with the slide.
            parentAlpha *= animScale;

            if (background != null) {
                batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
                // The shade covers the whole screen from the origin, not just the widget.
                background.draw(batch, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            }
            // x becomes the slide distance in pixels, reaching the full width when fully out.
            x *= getWidth();
            float height = 0;
            for (int i = 0; i < SideBar.letters.length; i++) {
                // Row i takes v from i/len to (i+1)/len, so the texture's letter rows run top to
                // bottom.
                float y = (i) * (1f / len);
                // The bulge factor is 0 at row 0 and 1 at x1 = 0.5. At full slide with width 40,
                // the middle row moves 1 * 40 * 1.5 = 60 px left.
                float x1 = (float) i / len;
                // parabolic bulge: letters in the middle move out the most
                float offset = (-4 * x1 * x1 + 4 * x1) * x * 1.5f;
                this.region.setRegion(0, y, 1, y + 1f / len);
                if (i == selectedIndex) {
                    // The selected letter is red, placed one widget width further left and drawn
                    // at twice its size around its origin.
                    batch.setColor(Color.RED.r, Color.RED.g, Color.RED.b, Color.RED.a * parentAlpha);
                    batch.draw(this.region, getX() - ((i == selectedIndex) ? getWidth() : 0) - offset, getY() + getHeight() - height,
                            getWidth() / 2f, getHeight() / len, getWidth(), getHeight() / len, 2, 2, 0);
                } else {
                    batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
                    // Other rows are drawn at the region's own pixel size, which matches one row
                    // of the bitmap built at the widget's size.
                    batch.draw(this.region, getX() - ((i == selectedIndex) ? getWidth() : 0) - offset, getY() + getHeight() - height);
                }
                // height is a float, so rows advance by the exact share. With height 500 and 27
                // letters, every row advances about 18.5 px.
                height += getHeight() / len;
            }
        }
    }

    @Override
    public void layout() {
        super.layout();
        // Checked again on the UI thread, because layout can run several times before the runnable
        // does.
        if (needsLoad && texture == null) {
            Launcher.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (needsLoad && texture == null) {
                        needsLoad = false;
                        // The bitmap uses the widget's size at this moment, so a later resize does
                        // not rebuild it unless clear runs first.
                        final Bitmap bitmap = TextBitmapFactory.createSideBarBitmap(SideBarWidget.this.getWidth(), SideBarWidget.this.getHeight(), -1);
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // Texture creation is posted to the libGDX render thread, which
                                // owns the GL context.
                                texture = IconCache.bitmapToTexture(bitmap);
                            }
                        });
                    }
                }
            });
        }
    }
}
