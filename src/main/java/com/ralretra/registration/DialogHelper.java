/*
 * Declares an empty final class with no members or behaviour.
 */
package com.ralretra.registration;

public final class DialogHelper {
}
