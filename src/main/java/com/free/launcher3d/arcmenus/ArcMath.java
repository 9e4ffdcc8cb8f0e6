package com.free.launcher3d.arcmenus;

import android.graphics.PointF;

class ArcMath {
  /**
   * 获取圆弧上所有点中某个点的位置
   *
   * @param point 圆心的位置
   * @param radius 圆弧半径
   * @param gradient 圆弧上某个点与圆心的连线的弧度
   * @return 点的位置
   */
  static PointF pointOnArc(PointF point, float radius, double gradient) {
    PointF endPointF = new PointF();
    // Screen y grows downward, so a larger angle turns clockwise. Example: π/2 puts the point one
    // radius below the centre.
    endPointF.x = point.x + ((float) (radius * Math.cos(gradient)));
    endPointF.y = point.y + ((float) (radius * Math.sin(gradient)));
    return endPointF;
  }
}
