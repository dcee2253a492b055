/*
 * Maps emoticon text to drawable resource ids and builds one regular expression that finds any of
 * them in message text. The EMOTICONS table is the single source: the static block copies it into
 * a map for exact lookups, and buildPattern joins each entry's own pattern into one alternation.
 * Java runs static initializers in textual order, so the table is filled before the map and
 * EMOTICON_PATTERN are built from it. Entries whose text begins with ":" also carry a lookbehind
 * so a ":" right after "mailto" is not matched.
 */
package com.ralretra.messages;

import com.ralretra.connect.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Helper class that includes various emoticon icon-related methods.
 */
public final class Emoticons
{
    /**
     * Several texts may share one icon, such as "<lol>" and "<LOL>". Entry order is the order of
     * alternatives in EMOTICON_PATTERN, and if a text appeared twice, the later entry's icon would
     * win in iconsByText.
     */
    private static final EmoticonEntry[] EMOTICONS = 
    { //@formatter:off
        new EmoticonEntry("<lol>", R.drawable.ic_emot_1),
        new EmoticonEntry("<LOL>", R.drawable.ic_emot_1),
        
        new EmoticonEntry(";-)", R.drawable.ic_emot_2), 
        new EmoticonEntry(";)", R.drawable.ic_emot_2),   
        new EmoticonEntry("8-)", R.drawable.ic_emot_3), 
        new EmoticonEntry("8)", R.drawable.ic_emot_3),
        new EmoticonEntry("<bigeyes>", R.drawable.ic_emot_3),

        new EmoticonEntry(";-P", R.drawable.ic_emot_4),
        new EmoticonEntry(";P", R.drawable.ic_emot_4),
        new EmoticonEntry(";-p", R.drawable.ic_emot_4),
        new EmoticonEntry(";p", R.drawable.ic_emot_4),

        new EmoticonEntry(";-D", R.drawable.ic_emot_5),
        new EmoticonEntry(";D", R.drawable.ic_emot_5),
        new EmoticonEntry(";-d", R.drawable.ic_emot_5),
        new EmoticonEntry(";d", R.drawable.ic_emot_5),
        
        new EmoticonEntry("B-|", R.drawable.ic_emot_6),
        new EmoticonEntry("B|", R.drawable.ic_emot_6),

        new EmoticonEntry("B-D", R.drawable.ic_emot_7),
        new EmoticonEntry("BD", R.drawable.ic_emot_7),
        
        new EmoticonEntry(":-o", R.drawable.ic_emot_8),
        new EmoticonEntry(":o", R.drawable.ic_emot_8),
        new EmoticonEntry(":-O", R.drawable.ic_emot_8),
        new EmoticonEntry(":O", R.drawable.ic_emot_8),
        
        new EmoticonEntry("O.o", R.drawable.ic_emot_9),
        new EmoticonEntry("o.O", R.drawable.ic_emot_9),
        
        new EmoticonEntry("X-D", R.drawable.ic_emot_10),
        new EmoticonEntry("XD", R.drawable.ic_emot_10),
        new EmoticonEntry("x-D", R.drawable.ic_emot_10),
        new EmoticonEntry("xD", R.drawable.ic_emot_10),
        
        new EmoticonEntry(":-*", R.drawable.ic_emot_11), 
        new EmoticonEntry(":*", R.drawable.ic_emot_11),
        
        new EmoticonEntry(":-@", R.drawable.ic_emot_12), 
        new EmoticonEntry(":@", R.drawable.ic_emot_12),
        
        new EmoticonEntry("<love>", R.drawable.ic_emot_13),
        
        new EmoticonEntry("($)", R.drawable.ic_emot_14),
        new EmoticonEntry("<dollars>", R.drawable.ic_emot_14),
        
        new EmoticonEntry("(*)", R.drawable.ic_emot_15),
        new EmoticonEntry("<stars>", R.drawable.ic_emot_15),

        new EmoticonEntry(">:o", R.drawable.ic_emot_16),
        new EmoticonEntry(">:-o", R.drawable.ic_emot_16),
        new EmoticonEntry(">:O", R.drawable.ic_emot_16),
        new EmoticonEntry(">:-O", R.drawable.ic_emot_16),
        
        new EmoticonEntry("B->", R.drawable.ic_emot_17),
        new EmoticonEntry("B>", R.drawable.ic_emot_17),

        new EmoticonEntry("=P", R.drawable.ic_emot_18),
        new EmoticonEntry("=p", R.drawable.ic_emot_18),
        
        new EmoticonEntry("<3", R.drawable.ic_emot_19),
        new EmoticonEntry("<hearts>", R.drawable.ic_emot_19),

        new EmoticonEntry(":-)", R.drawable.ic_emot_20),
        new EmoticonEntry(":)", R.drawable.ic_emot_20),

        new EmoticonEntry("<omg>", R.drawable.ic_emot_21),

        new EmoticonEntry(":-(", R.drawable.ic_emot_22),
        new EmoticonEntry(":(", R.drawable.ic_emot_22),

        new EmoticonEntry("<smoking>", R.drawable.ic_emot_23),

        new EmoticonEntry(":'-(", R.drawable.ic_emot_24),
        new EmoticonEntry(":'(", R.drawable.ic_emot_24),

        new EmoticonEntry(":-x", R.drawable.ic_emot_25),
        new EmoticonEntry(":x", R.drawable.ic_emot_25),
        new EmoticonEntry(":-X", R.drawable.ic_emot_25),
        new EmoticonEntry(":X", R.drawable.ic_emot_25),

        new EmoticonEntry("=D", R.drawable.ic_emot_26),
        
        new EmoticonEntry(">:-)", R.drawable.ic_emot_27),
        new EmoticonEntry(">:)", R.drawable.ic_emot_27),

        new EmoticonEntry(":-|", R.drawable.ic_emot_28),
        new EmoticonEntry(":|", R.drawable.ic_emot_28),

        new EmoticonEntry(":-P", R.drawable.ic_emot_29),
        new EmoticonEntry(":P", R.drawable.ic_emot_29),
        new EmoticonEntry(":-p", R.drawable.ic_emot_29),
        new EmoticonEntry(":p", R.drawable.ic_emot_29),

        new EmoticonEntry("8-*", R.drawable.ic_emot_30),
        new EmoticonEntry("8*", R.drawable.ic_emot_30),
        
        new EmoticonEntry("<search>", R.drawable.ic_emot_31),

        new EmoticonEntry("B-)", R.drawable.ic_emot_32),
        new EmoticonEntry("B)", R.drawable.ic_emot_32),

        new EmoticonEntry(":-<", R.drawable.ic_emot_33),
        new EmoticonEntry(":<", R.drawable.ic_emot_33),

        new EmoticonEntry(">:-D", R.drawable.ic_emot_34),
        new EmoticonEntry(">:D", R.drawable.ic_emot_34),

        new EmoticonEntry(":-D", R.drawable.ic_emot_35),
        new EmoticonEntry(":D", R.drawable.ic_emot_35),

        new EmoticonEntry("<ayfkm>", R.drawable.ic_emot_36),
        
        new EmoticonEntry("$-D", R.drawable.ic_emot_37),
        new EmoticonEntry("$D", R.drawable.ic_emot_37),

        new EmoticonEntry("|-O", R.drawable.ic_emot_38),
        new EmoticonEntry("|O", R.drawable.ic_emot_38),
        new EmoticonEntry("<tired>", R.drawable.ic_emot_38),

        new EmoticonEntry(":->", R.drawable.ic_emot_39),
        new EmoticonEntry(":>", R.drawable.ic_emot_39),
        
        new EmoticonEntry("<mustache>", R.drawable.ic_emot_40),
        new EmoticonEntry("<santa>", R.drawable.ic_emot_41),

        new EmoticonEntry("x_x", R.drawable.ic_emot_42),
        new EmoticonEntry("<dead>", R.drawable.ic_emot_42),

        new EmoticonEntry("<reindeer>", R.drawable.ic_emot_43),

        new EmoticonEntry(":-F", R.drawable.ic_emot_44),
        new EmoticonEntry(":F", R.drawable.ic_emot_44),

        new EmoticonEntry("O:-)", R.drawable.ic_emot_45),
        new EmoticonEntry("O:)", R.drawable.ic_emot_45),

        new EmoticonEntry("<sweat>", R.drawable.ic_emot_46),

        new EmoticonEntry(":-]", R.drawable.ic_emot_47),
        new EmoticonEntry(":]", R.drawable.ic_emot_47),

        new EmoticonEntry("<clover>", R.drawable.ic_emot_48),

        new EmoticonEntry("<sun>", R.drawable.ic_emot_49),
        
        new EmoticonEntry("<flower>", R.drawable.ic_emot_50),

        new EmoticonEntry("<bear>", R.drawable.ic_emot_51),

        new EmoticonEntry("<clown>", R.drawable.ic_emot_52)
        //@formatter:on
    };

    /**
     * Exact, case-sensitive keys: "<lol>" and "<LOL>" both resolve, "<Lol>" does not.
     */
    private static final Map<String, Integer> iconsByText;

    static
    {
        HashMap<String, Integer> map = new HashMap<String, Integer>(EMOTICONS.length);
        for (EmoticonEntry entry : EMOTICONS)
        {
            map.put(entry.text, entry.iconRes);
        }
        // Published only after every entry has been put, and never changed afterwards.
        iconsByText = map;
    }

    /**
     * Declared after EMOTICONS so that buildPattern reads a filled table.
     */
    public static final Pattern EMOTICON_PATTERN = buildPattern();

    private static Pattern buildPattern()
    {
        StringBuffer patternGroup = new StringBuffer(512);
        patternGroup.append("(");

        // The bar goes after every entry but the last: for three entries arrLength is 2, c values
        // 0 and 1 add "|" and 2 does not, giving "((?:a)|(?:b)|(?:c))".
        int c = 0;
        int arrLength = EMOTICONS.length - 1;
        for (EmoticonEntry entry : EMOTICONS) 
        {
            // pattern() returns the entry's source text, including its \Q...\E quoting and any
            // lookbehind, and the non-capturing group keeps each part separate, so group 1 of the
            // result is the whole emoticon.
            patternGroup.append(String.format("(?:%s)", entry.pattern.pattern()));
            if (c++ < arrLength)
            {
                patternGroup.append("|");
            }
        }

        patternGroup.append(")");

        // The regex engine tries alternatives left to right at each position, so when two entries
        // match at the same start, the one earlier in EMOTICONS wins.
        return Pattern.compile(patternGroup.toString());
    }

    /**
     * Returns icon resource ID for input emoticon string.
     *
     * @param emot   emoticon string
     *
     * @return used with expression like
     *   <pre>int resourceId = Emoticons.getIconResource(someEmot);</pre>
     *
     *
     * @throws IllegalArgumentException if icon wasn't found by input string.
     */
    public static synchronized int getIconResource(String emot)
    {
        // Only exact keys resolve. Unknown text throws IllegalArgumentException, which
        // EmoticonImageGetter.getDrawable catches and turns into a null drawable.
        if (iconsByText.containsKey(emot))
        {
            return iconsByText.get(emot);
        }
        else
        {
            throw new IllegalArgumentException("Icon not found for emot string: " + emot);
        }
    }

    /**
     * Returns the emoticons array.
     *
     * @return supported emoticons
     */
    public static synchronized EmoticonEntry[] getEmoticons()
    {
        // Returns the class's own array; the map and EMOTICON_PATTERN were built when the class
        // loaded and do not follow later changes to its elements.
        return EMOTICONS;
    }

    /**
     * Emoticon combines string representation of emoticon icon and regexp
     * pattern that allows to find the following emoticon symbols inside text messages.
     */
    public static final class EmoticonEntry
    {
        public int iconRes;
        String text;
        Pattern pattern;

        /**
         * Creates new instance.
         *
         * @param text           emoticon that corresponds with icon
         * @param iconResourceId resource ID with the icon of the emoticon
         */
        public EmoticonEntry(String text, int iconResourceId)
        {
            // \Q...\E makes every character of the text literal, so ":-)" becomes "\Q:-)\E" and
            // ")", "*", "|", "$" or "." are not read as regex syntax.
            this(text, iconResourceId, String.format("\\Q%s\\E", text));
        }

        private EmoticonEntry(String text, int icon, String pattern)
        {
            this.text = text;
            this.iconRes = icon;
            if (text.startsWith(":"))
            {
                // keep "mailto:" from being matched as an emoticon
                int pos = pattern.indexOf(":");
                // In a quoted pattern the first ":" of such text sits at index 2, right after
                // "\Q", so pos becomes 0 and the lookbehind goes in front: "\Q:-)\E" becomes
                // "(?<!mailto)\Q:-)\E".
                pos -= 2;
                // With the "\Q" prefix from the public constructor, pos is never negative; the
                // check only guards patterns where ":" comes within the first two characters.
                if (pos >= 0)
                {
                    StringBuilder builder = new StringBuilder(pattern);
                    builder.insert(pos, "(?<!mailto)");
                    pattern = builder.toString();
                }
            }

            // Compiled here so that a malformed pattern fails when the class loads; buildPattern
            // reuses its source string.
            this.pattern = Pattern.compile(pattern);
        }

        @Override
        public final String toString()
        {
            // Gives the plain emoticon text, without the quoting or lookbehind in the pattern.
            return text;
        }
    }
}
