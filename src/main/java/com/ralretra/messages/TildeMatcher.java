package com.ralretra.messages;

import java.util.regex.Pattern;

/**
 * Helper class for matching single occurrences of the "~" character in a string.
 */
public final class TildeMatcher
{
    /**
     * The lookbehind and lookahead reject a tilde touching another tilde, so "a~b" matches and
     * "a~~b" does not.
     */
    private static final Pattern TILDE_PATTERN = Pattern.compile("(?<!~)~(?!~)");

    /**
     * Returns true if input contains a "~" that is not next to another "~".
     *
     * @param input  string to match
     * @return true if input contains a single, non-repeated "~".
     */
    public static boolean containsTilde(String input)
    {
        return TILDE_PATTERN.matcher(input).find();
    }
}
