package com.velrotro.pke.wheelview;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 */
public interface OnWheelChangedListener {

  // 项目改变

  /**
   * 项目改变
   * 
   * @param oldValue
   *          旧的Value
   * @param newValue
   *          新的Value
   */
  void onChanged(WheelView wheel, int oldValue, int newValue);
}
