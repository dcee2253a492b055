package com.ralretra.util;

import java.util.regex.Pattern;

/**
 * Checks e-mail addresses typed by the user (written from its callers: user search, the profile
 * e-mail dialog, registration and feedback). Sibling of UsernameValidator.
 */
public final class EmailValidator {

    /**
     * A local part, "@", and a domain of dot-separated labels ending in a label of two or more
     * letters, e.g. "ann.lee@mail.example.com".
     */
    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

    private EmailValidator() {
    }

    /**
     * False for null and for text that is not one whole address.
     */
    public static boolean isValid(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
