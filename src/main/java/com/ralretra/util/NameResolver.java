/*
 * Maps a given name to a resolved name and can be reset.
 */
package com.ralretra.util;

public interface NameResolver
{
    String resolveName(String name);

    void reset();
}
