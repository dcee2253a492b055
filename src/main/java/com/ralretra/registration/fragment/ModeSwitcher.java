package com.ralretra.registration.fragment;

/**
 * RegistrationActivity ignores the call; SingleActivityRegistration hides a fragment for modes 1
 * and 2.
 */
public interface ModeSwitcher {

  /**
   * Used to communicate with the main activity of the registration.
   * 
   * @param modeId
   *          - the Id of the mode which will be showed.
   */
  public void selectMode(int modeId);
}
