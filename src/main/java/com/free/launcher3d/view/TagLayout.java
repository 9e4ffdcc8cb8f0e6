/*
 * Shows a full-screen overlay with a cloud of folder-name tags from R.array.folderNames. Tapping a
 * tag adds a text widget with that text to the workspace's bottom panel and then dismisses the
 * overlay; tapping elsewhere only dismisses it. The widget is added through Gdx.app.postRunnable,
 * so it runs on the libGDX render thread on a later frame, while the dismissal happens at once on
 * the calling thread. hide() clears the workspace edit mode, then fades the view out over 250 ms
 * and removes it from its parent.
 */
package com.free.launcher3d.view;

import android.animation.Animator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;

import com.badlogic.gdx.Gdx;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.R;
import com.free.launcher3d.tags.TagContainerLayout;
import com.free.launcher3d.tags.TagView;
import com.free.launcher3d.workspace.DragWorkspace;

public class TagLayout extends LinearLayout {

    /**
     * Set in onFinishInflate, so it is only non-null for instances created by layout inflation.
     */
    TagContainerLayout tagContainer;
    /**
     * The fade currently running, if any. It is kept so a second hide can cancel the first.
     */
    ViewPropertyAnimator animator;
    boolean visible = true;

    public TagLayout(@NonNull Context context) {
        super(context);
    }

    public TagLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TagLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Inflates with attachToRoot set to false, so the parent only supplies layout params and the
     * caller must add the view itself.
     */
    public static TagLayout inflate(ViewGroup vg) {
        return (TagLayout) LayoutInflater.from(vg.getContext()).inflate(R.layout.cloud_tag_layout, vg, false);
    }

    public void hide() {
        // Edit mode ends as soon as hiding begins, not when the fade finishes.
        DragWorkspace.sEditMode = false;
        if (animator != null) {
            animator.cancel();
        }
        animator = null;
        animator = animate().alpha(0f).setDuration(250).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Removal waits for the fade to end so the fade stays visible. The parent check
                // covers a view that was already detached.
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(TagLayout.this);
                }
                TagLayout.this.animator.cancel();
                TagLayout.this.animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Launcher.getInstance().dismissTagLayout();
            }
        });

        tagContainer = (TagContainerLayout) findViewById(R.id.tag_cloud);
        String[] tags = getResources().getStringArray(R.array.folderNames);
        tagContainer.setTags(tags);
        tagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagPositionClick(int position) {

            }

            @Override
            public void onTagClick(int position, final String text) {
                // The panel is part of the libGDX scene, so the change is queued to its render
                // thread instead of running on the UI thread.
                Gdx.app.postRunnable(
                        new Runnable() {
                            @Override
                            public void run() {
                                Launcher.getInstance().getWorkspace().getBottomPanel().addTextWidget(text);
                            }
                        }
                );
                Launcher.getInstance().dismissTagLayout();
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
