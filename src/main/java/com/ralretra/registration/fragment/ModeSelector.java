package com.ralretra.registration.fragment;

/**
 * In the shown activities, mode 1 hides the id fragment and mode 2 the number fragment.
 */
public interface ModeSelector {

  /**
   * Called when a new mode is entered, so the activity can switch its
   * child fragments or do other things as needed.
   * 
   * @param modeId
   *          the mode which was entered
   */
  public void selectMode(int modeId);
}
