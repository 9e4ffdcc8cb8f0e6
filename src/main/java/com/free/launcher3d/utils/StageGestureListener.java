/*
 * Bridges scene2d input events to a libGDX GestureDetector and turns the detector's callbacks into
 * overridable hooks. handle feeds touch down, drag and up to the detector in stage coordinates,
 * and the detector's adapter then calls onTap, onLongPress, onPinch and the other hooks. The
 * listener and target actors come from the latest touch event. lastEvent holds the latest up or
 * drag event, so callbacks fired during those calls receive the event that caused them.
 */
package com.free.launcher3d.utils;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

/**
 * 舞台的基本手势监听类。
 * 输入事件交给GestureDetector识别，点击、长按、捏合等的坐标从舞台坐标转换到监听演员的坐标系后，
 * 分发给{@link #onTap(InputEvent, float, float, int, int)}、
 * {@link #onLongPress(Actor, float, float)}等方法，供子类进行实现。
 */
public class StageGestureListener implements EventListener {
    /**
     * Shared by every instance; each conversion overwrites it, so its values are only good until
     * the next call.
     */
    static final Vector2 tempCoords = new Vector2();
    static final Vector2 tempPinchCoords = new Vector2();
    private final GestureDetector gestureDetector;
    /**
     * Set on touch up and drag but not on touch down, so it stays null until the first of those.
     */
    InputEvent lastEvent;
    Actor listenerActor, targetActor;

    public StageGestureListener() {
        // Defaults: a 20-unit half tap square, 0.4 s between taps of one multi-tap, 0.3 s for a
        // long press, and 0.15 s maximum fling delay.
        this(20, 0.4f, 0.3f, 0.15f);
    }

    public StageGestureListener(float halfTapSquareSize, float tapCountInterval, float longPressSeconds, float maxFlingDelay) {
        gestureDetector = new GestureDetector(halfTapSquareSize, tapCountInterval, longPressSeconds, maxFlingDelay, new GestureDetector.GestureAdapter() {
            @Override    //当手势是快速滑动的时候就会调用
            public boolean fling(float velocityX, float velocityY, int button) {
                StageGestureListener.this.onFling(lastEvent, velocityX, velocityY, button);
                return true;
            }

            @Override     //长按触发这个事件
            public boolean longPress(float x, float y) {
                // Long press fires from the detector's timer rather than from within handle, so it
                // converts with listenerActor from the latest touch and passes no event.
                listenerActor.stageToLocalCoordinates(tempCoords.set(x, y));
                return StageGestureListener.this.onLongPress(listenerActor, tempCoords.x, tempCoords.y);
            }

            @Override     //当手势是滑动或者说是滚动的时候触发这个事件
            public boolean pan(float x, float y, float deltaX, float deltaY) {
                // Unlike tap, long press and pinch, the pan, fling and zoom hooks get the
                // detector's values unconverted.
                onPan(lastEvent, x, y, deltaX, deltaY);
                return true;
            }

            // Four separate vectors, so the converted start and current points of both fingers all
            // survive until onPinch reads them.
            private final Vector2 pinchPoint1 = new Vector2(), pinchPoint2 = new Vector2(), pinchPoint3 = new Vector2(), pinchPoint4 = new Vector2();

            @Override //当与舞台有双指交互的时候会调用这个事件，其中分别表示两个手指的开始点和当前点
            public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
                listenerActor.stageToLocalCoordinates(pinchPoint1.set(initialPointer1));
                listenerActor.stageToLocalCoordinates(pinchPoint2.set(initialPointer2));
                listenerActor.stageToLocalCoordinates(pinchPoint3.set(pointer1));
                listenerActor.stageToLocalCoordinates(pinchPoint4.set(pointer2));
                onPinch(lastEvent, pinchPoint1, pinchPoint2, pinchPoint3, pinchPoint4);
                return true;
            }

            @Override
            public boolean tap(float x, float y, int count, int button) {
               listenerActor.stageToLocalCoordinates(tempCoords.set(x, y));
               onTap(lastEvent, tempCoords.x, tempCoords.y,count,button);
                return true;
            }

            @Override
            public boolean zoom(float initialDistance, float distance) {
                onZoom(lastEvent, initialDistance, distance);
                return true;
            }
        });
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public void onZoom(InputEvent event, float initialDistance, float distance) {

    }

    public void onFling(InputEvent event, float velocityX, float velocityY, int button) {

    }

    public void onPan(InputEvent event, float x, float y, float deltaX, float deltaY) {

    }

    public void onTouchDown(InputEvent event, float x, float y, int pointer, int button) {

    }

    public void onPinch(InputEvent event, Vector2 initPoint1, Vector2 initPoint2, Vector2 point1, Vector2 point2) {

    }

    public boolean onLongPress(Actor listenerActor, float x, float y) {
        return false;
    }

    public void onTap(InputEvent event, float x, float y,int count,int button) {

    }

    public void onTouchUp(InputEvent event, float x, float y, int pointer, int button) {

    }

    @Override
    public boolean handle(Event e) {
        // Non-input events and input types other than the three below, such as enter, exit, scroll
        // or keys, fall through to return false.
        if (!(e instanceof InputEvent)) return false;
        InputEvent event = (InputEvent) e;
        switch (event.getType()) {
            case touchDown: {
                listenerActor = event.getListenerActor();
                targetActor = event.getTarget();
                // The detector is fed stage coordinates; only the hook receives the listener-local
                // point.
                gestureDetector.touchDown(event.getStageX(), event.getStageY(), event.getPointer(), event.getButton());
                listenerActor.stageToLocalCoordinates(tempCoords.set(event.getStageX(), event.getStageY()));
                onTouchDown(event, tempCoords.x, tempCoords.y, event.getPointer(), event.getButton());
                // Touch focus is how the later touchUp and touchDragged events reach this
                // listener; scene2d leaves it to the listener to take it.
                event.getStage().addTouchFocus(this, listenerActor, targetActor, event.getPointer(), event.getButton());
                return true;
            }
            case touchUp: {
                // A cancelled touch focus resets the detector and does not reach onTouchUp.
                if (event.isTouchFocusCancel()) {
                    gestureDetector.cancel();
                    gestureDetector.reset();
                    return false;
                }
                // Must be set before gestureDetector.touchUp, because a tap or fling detected
                // inside that call reads it.
                lastEvent = event;
                listenerActor = event.getListenerActor();
                gestureDetector.touchUp(event.getStageX(), event.getStageY(), event.getPointer(), event.getButton());
                listenerActor.stageToLocalCoordinates(tempCoords.set(event.getStageX(), event.getStageY()));
                onTouchUp(event, tempCoords.x, tempCoords.y, event.getPointer(), event.getButton());
                return true;
            }
            case touchDragged: {
                // Set before touchDragged for the same reason: pan, pinch and zoom fire inside
                // that call.
                lastEvent = event;
                listenerActor = event.getListenerActor();
                gestureDetector.touchDragged(event.getStageX(), event.getStageY(), event.getPointer());
                return true;
            }
        }
        return false;
    }
}
