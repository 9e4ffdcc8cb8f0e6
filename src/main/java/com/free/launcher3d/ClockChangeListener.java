/*
 * Callback contract for clock start, stop and swapping in a new clock face.
 */
package com.free.launcher3d;

import com.free.launcher3d.clockview.ClockFace2;

public interface ClockChangeListener {
    void onStart();

    void setClockFace(ClockFace2 newClock);

    void onStop();
}
