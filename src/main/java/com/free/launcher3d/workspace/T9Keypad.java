/*
 * Builds a phone-style numeric keypad that filters the launcher's app list: twelve key images, a
 * text display and an AppGridWidget of results are added as children in that order. Each digit key
 * appends to the display text, after which the whole display text is trimmed and handed to
 * AppListStore as the query, and the result grid is refreshed. The delete key removes the last
 * character and re-queries the same way. show, hide, dismiss and the back key all clear the
 * store's query through reset. layout places the twelve keys in a four-row, three-column grid at
 * the bottom, the display at the top and the grid between them, relying on the children's
 * insertion order.
 */
package com.free.launcher3d.workspace;

import android.text.TextUtils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.SnapshotArray;
import com.free.launcher3d.LauncherGlScreen;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.LayoutMetrics;
import com.free.launcher3d.utils.AppListStore;
import com.free.launcher3d.utils.IconCache;

import java.util.List;

/**
 * The group keeps no query field of its own; the current query lives in the display label's text
 * and in AppListStore.
 */
public class T9Keypad extends WidgetGroup {
    /**
     * Added last in the constructor, after the display; layout gives it the band between the
     * keypad and the display.
     */
    AppGridWidget resultList = new AppGridWidget();
    /**
     * The key images must keep being added before display and resultList, because layout maps
     * child index i to row i / 3 and column i % 3, so key1 at index 0 lands top-left and backKey
     * at index 11 lands bottom-right.
     */
    Image key1;
    Image key2;
    Image key3;
    Image key4;
    Image key5;
    Image key6;
    Image key7;
    Image key8;
    Image key9;
    Image deleteKey;
    Image key0;
    Image backKey;
    /**
     * Shows the digits typed so far and is the only source the query is built from; drawChildren
     * skips it while FocusedGroup.focusActor is set, and hiding the panel empties it.
     */
    UnderlinedLabel display;

    /**
     * Creation order fixes child indices 0 to 11 as 1 2 3 / 4 5 6 / 7 8 9 / delete 0 back, which
     * is the grid that layout draws; every key image is loaded through IconCache by file name.
     */
    public T9Keypad() {
        // keys
        if (key1 == null) {
            key1 = new Image(IconCache.getInstance().loadPathDrawable("t9png01.png"));
            addActor(key1);
            key1.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Each digit key passes its own digit; the handler that follows re-reads the
                    // whole display text rather than using this argument.
                    appendDigit("1");
                }
            });
        }

        if (key2 == null) {
            key2 = new Image(IconCache.getInstance().loadPathDrawable("t9png02.png"));
            addActor(key2);
            key2.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    appendDigit("2");
                }
            });
        }

        if (key3 == null) {
            key3 = new Image(IconCache.getInstance().loadPathDrawable("t9png03.png"));
            addActor(key3);
            key3.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    appendDigit("3");
                }
            });
        }

        if (key4 == null) {
            key4 = new Image(IconCache.getInstance().loadPathDrawable("t9png04.png"));
            addActor(key4);
            key4.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    appendDigit("4");
                }
            });
        }

        if (key5 == null) {
            key5 = new Image(IconCache.getInstance().loadPathDrawable("t9png05.png"));
            addActor(key5);
            key5.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    appendDigit("5");
                }
            });
        }

        if (key6 == null) {
            key6 = new Image(IconCache.getInstance().loadPathDrawable("t9png06.png"));
            addActor(key6);
            key6.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    appendDigit("6");
                }
            });
        }

        if (key7 == null) {
            key7 = new Image(IconCache.getInstance().loadPathDrawable("t9png07.png"));
            addActor(key7);
            key7.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    appendDigit("7");
                }
            });
        }

        if (key8 == null) {
            key8 = new Image(IconCache.getInstance().loadPathDrawable("t9png08.png"));
            addActor(key8);
            key8.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    appendDigit("8");
                }
            });
        }

        if (key9 == null) {
            key9 = new Image(IconCache.getInstance().loadPathDrawable("t9png09.png"));
            addActor(key9);
            key9.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    appendDigit("9");
                }
            });
        }

        if (deleteKey == null) {
            deleteKey = new Image(IconCache.getInstance().loadPathDrawable("t9png_delete.png"));
            addActor(deleteKey);
            deleteKey.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Removes one character and re-runs the search with what remains.
                    deleteLast();
                }
            });
        }

        if (key0 == null) {
            key0 = new Image(IconCache.getInstance().loadPathDrawable("t9png00.png"));
            addActor(key0);
            key0.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    appendDigit("0");
                }
            });
        }

        if (backKey == null) {
            backKey = new Image(IconCache.getInstance().loadPathDrawable("t9png_back.png"));
            addActor(backKey);
            backKey.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Closes the panel first and then clears the shared query, the same steps
                    // dismiss performs.
                    Launcher.getInstance().getWorkspace().closeSearchPanel();
                    reset();
                }
            });
        }

        // display label
        display = new UnderlinedLabel("", LauncherGlScreen.skin);
        // Alignment value 1 is libGDX's Align.center, applied both to the label and to its lines
        // of text.
        display.setAlignment(1, 1);
        addActor(display);

        // result list
        addActor(resultList);
    }

    /**
     * Appends one digit to the display and re-queries; nothing happens before display exists or
     * when the digit is null or empty. For display "4" and digit "2" the text becomes "42" and the
     * query sent to AppListStore is "42".
     */
    private void appendDigit(String digit) {
        if (display == null) {
            return;
        }
        String cur = display.getText().toString();
        if (TextUtils.isEmpty(digit)) {
            return;
        }
        display.setText(cur + digit);
        notifyTextChanged(digit);
    }

    /**
     * Reloads the result grid after AppListStore's query has changed; called after every
     * submitQuery path in this class.
     */
    private void updateResults() {
        resultList.refreshApps();
    }

    /**
     * Public counterpart of the back key: closes the workspace search panel, then clears the query
     * and refreshes the results, while leaving the display text as it is.
     */
    public void dismiss() {
        Launcher.getInstance().getWorkspace().closeSearchPanel();
        reset();
    }

    /**
     * Stores the query in the shared AppListStore after trimming; null, empty or whitespace-only
     * input stores null, so "  " and "" both clear the filter. It does not refresh the grid by
     * itself.
     */
    public void submitQuery(String query) {
        if (query != null) {
            query = query.trim();
        }
        if (TextUtils.isEmpty(query)) {
            AppListStore.getInstance().setQuery(null);
        } else {
            AppListStore.getInstance().setQuery(query);
        }
    }

    /**
     * Only whether results is null matters: a non-null list applies an empty query, clearing the
     * filter and refreshing the grid, and null is ignored.
     */
    public void showResults(List<String> results) {
        if (results == null) {
            return;
        }
        if (resultList != null) {
            applyQuery("");
        }
    }

    /**
     * Drops the last character of the display and re-queries with the rest; an empty display is
     * left alone. For "425" the display becomes "42", "5" is passed on, and the query becomes
     * "42".
     */
    public void deleteLast() {
        String cur = display.getText().toString();
        if (cur.length() <= 0) {
            return;
        }
        String deleted = cur.substring(cur.length() - 1, cur.length());
        String left = cur.substring(0, cur.length() - 1);
        display.setText(left);
        notifyCharDeleted(deleted);
    }

    /**
     * The argument is not used: the query is rebuilt from the full display text, so it matches
     * what the display shows.
     */
    public void notifyTextChanged(String newText) {
        String currentText = display.getText().toString();
        applyQuery(currentText);
    }

    /**
     * Clears the store's query and refreshes the grid but leaves the display text; only
     * setVisible(false) empties the display.
     */
    public void reset() {
        submitQuery("");
        updateResults();
    }

    /**
     * Same as notifyTextChanged: the deleted text is ignored and the remaining display text
     * becomes the query.
     */
    public void notifyCharDeleted(String deletedText) {
        String currentText = display.getText().toString();
        applyQuery(currentText);
    }

    @Override
    public void clear() {
        super.clear();
    }

    /**
     * setVisible(false) runs first so the display is emptied, then the query is cleared and the
     * grid's container is refreshed.
     */
    public void hide() {
        setVisible(false);
        reset();
        resultList.refreshContainer();
    }

    /**
     * Every query change in this class goes through here: store the trimmed text in AppListStore,
     * then refresh the grid.
     */
    public void applyQuery(String text) {
        String cur = text;
        // filter apps
        submitQuery(cur);
        updateResults();
    }

    /**
     * Follows the scene2d Group child-drawing routine with one change: while
     * FocusedGroup.focusActor is non-null, the display label is skipped in all four branches.
     * Alpha is multiplied by this group's alpha before any child draws.
     */
    @Override
    public void drawChildren(Batch batch, float parentAlpha) {
        parentAlpha *= getColor().a;
        // begin() returns a snapshot of the child array, so children added or removed during
        // drawing do not disturb these loops; the matching end() at the bottom releases it.
        SnapshotArray children = this.getChildren();
        Actor[] actors = (Actor[]) children.begin();
        Rectangle cullingArea = this.getCullingArea();
        if (cullingArea != null) {
            // Draw children only if inside cullingArea
            float cullLeft = cullingArea.x;
            float cullRight = cullLeft + cullingArea.width;
            float cullBottom = cullingArea.y;
            float cullTop = cullBottom + cullingArea.height;
            if (isTransform()) {
                for (int i = 0, n = children.size; i < n; i++) {
                    Actor child = actors[i];
                    if (!child.isVisible()) {
                        continue;
                    }
                    if (FocusedGroup.focusActor != null && child == display) {
                        continue;
                    }
                    float cx = child.getX();
                    float cy = child.getY();
                    // A child is drawn only if its rectangle touches the culling area, with edges
                    // counting, so a child whose right edge equals cullLeft is still drawn.
                    if (cx <= cullRight && cy <= cullTop && cx + child.getWidth() >= cullLeft && cy + child.getHeight() >= cullBottom) {
                        child.draw(batch, parentAlpha);
                    }
                }
            } else {
                // No transform for this group, offset each child.
                float offsetX = getX(), offsetY = getY();
                // Without a transform the batch works in parent coordinates, so the group's
                // position is zeroed and added to each child instead, then the child and the group
                // are put back. A child at (10, 20) in a group at (100, 0) is drawn at (110, 20).
                setX(0);
                setY(0);
                for (int i = 0, n = children.size; i < n; i++) {
                    Actor child = actors[i];
                    if (!child.isVisible()) {
                        continue;
                    }
                    if (FocusedGroup.focusActor != null && child == display) {
                        continue;
                    }
                    float cx = child.getX(), cy = child.getY();
                    if (cx <= cullRight && cy <= cullTop && cx + child.getWidth() >= cullLeft && cy + child.getHeight() >= cullBottom) {
                        child.setX(cx + offsetX);
                        child.setY(cy + offsetY);
                        child.draw(batch, parentAlpha);
                        child.setX(cx);
                        child.setY(cy);
                    }
                }
                // Restores the group position saved before the loop.
                setX(offsetX);
                setY(offsetY);
            }
        } else {
            // No culling, draw all children.
            if (isTransform()) {
                for (int i = 0, n = children.size; i < n; i++) {
                    Actor child = actors[i];
                    if (!child.isVisible()) {
                        continue;
                    }
                    if (FocusedGroup.focusActor != null && child == display) {
                        continue;
                    }
                    child.draw(batch, parentAlpha);
                }
            } else {
                // No transform for this group, offset each child.
                float offsetX = getX(), offsetY = getY();
                setX(0);
                setY(0);
                for (int i = 0, n = children.size; i < n; i++) {
                    Actor child = actors[i];
                    if (!child.isVisible()) {
                        continue;
                    }
                    if (FocusedGroup.focusActor != null && child == display) {
                        continue;
                    }
                    float cx = child.getX(), cy = child.getY();
                    child.setX(cx + offsetX);
                    child.setY(cy + offsetY);
                    child.draw(batch, parentAlpha);
                    child.setX(cx);
                    child.setY(cy);
                }
                setX(offsetX);
                setY(offsetY);
            }
        }
        children.end();
    }

    /**
     * Clears any earlier query before making the panel visible, so the results start unfiltered.
     */
    public void show() {
        reset();
        setVisible(true);
    }

    @Override
    public void layout() {
        super.layout();
        // The font scale grows with width at 1/360 per pixel, so a 720-wide keypad gets scale 2.
        display.setFontScale(this.getWidth() * 0.0027777778f);
        // The display is one tenth of the width tall and sits at the top, below extraTopSpace.
        final float displayHeight = this.getWidth() * 0.1f;
        final float displayWidth = this.getWidth();
        final float displayX = 0;
        final float displayY = this.getHeight() - displayHeight - LayoutMetrics.extraTopSpace;
        display.setBounds(displayX, displayY, displayWidth, displayHeight);
        // Keys take the bottom 40% of the height in a grid of three columns and four rows with no
        // padding; for a 720 by 1280 group each key is 240 by 128.
        final float keypadHeight = this.getHeight() * 0.4f;
        final float keypadWidth = this.getWidth();
        final float paddingX = 0;
        final float paddingY = 0;
        final float numKeyWidth = (keypadWidth - paddingX * 2) / 3;
        final float numKeyHeight = (keypadHeight - paddingY * 2) / 4;
        // Children are visited by index, not by key field, so only insertion order ties each Image
        // to its cell. Row 0 is the top row because keyY counts down from keypadHeight: with
        // keypadHeight 512, row 0 gets y 384 and row 3 gets y 0, each raised by extraBottomSpace.
        for (int i = 0; i < getChildren().size; i++) {
            Actor actor = getChildren().get(i);
            if (actor instanceof Image) {
                int row = i / 3;
                int col = i % 3;
                float keyX = paddingX + col * numKeyWidth;
                float keyY = keypadHeight - (paddingY + row * numKeyHeight) - numKeyHeight;
                if (actor != null) {
                    float outX = keyX;
                    float outY = keyY + LayoutMetrics.extraBottomSpace;
                    float outW = numKeyWidth;
                    float outH = numKeyHeight;
                    actor.setBounds(outX, outY, outW, outH);
                }
            }
        }

        // The grid fills the gap between the keypad top and the display bottom: for 720 by 1280
        // with no extra spaces it starts at y 512 and is 1280 - 512 - 72 = 696 tall.
        resultList.setBounds(0, keypadHeight + LayoutMetrics.extraBottomSpace, getWidth(), getHeight() - keypadHeight - LayoutMetrics.extraBottomSpace - displayHeight - LayoutMetrics.extraTopSpace);
    }

    /**
     * Hiding empties the display; the null check lets this run while display is still unset.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (!visible) {
            if (display != null) {
                display.setText("");
            }
        }
    }
}
