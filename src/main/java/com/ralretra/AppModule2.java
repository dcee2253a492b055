package com.ralretra;

/**
 * Holds no state. PhoneCallerFactory receives an instance but builds the phone caller itself.
 */
public final class AppModule2 {}
