/*
 * An empty final class that declares no constants or members.
 */
package com.ralretra.util;

public final class UtilityConstants
{
}
