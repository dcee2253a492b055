package com.ralretra.messages;

/**
 * Tilde escaping rules for message bodies.
 */
public final class TildeEscaper {

    /**
     * Escape message: ~ -&gt; ~~.
     *
     * @param message original message content
     * @return escaped content
     */
    public static String escape(String message) {
        // "~" has no special meaning in a regex, so every tilde is doubled: "a~b" gives "a~~b".
        return message.replaceAll("~", "~~");
    }

    /**
     * Unescape message: ~~ -&gt; ~.
     *
     * @param message original message content
     * @return unescaped content
     */
    public static String unescape(String message) {
        // Pairs are replaced left to right: "~~~" gives "~~".
        return message.replaceAll("~~", "~");
    }
}
