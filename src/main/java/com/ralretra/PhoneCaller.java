package com.ralretra;

/**
 * Places a call over the device's own phone line (emergency numbers, native call mode and
 * call-through numbers).
 */
public interface PhoneCaller {
    void call(String number);
}
