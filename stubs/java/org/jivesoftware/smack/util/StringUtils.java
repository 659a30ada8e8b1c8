// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.util.StringUtils).
package org.jivesoftware.smack.util;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Escapes the five XML special characters, so the result is safe as element text and as an
     * attribute value in either quote style. Null stays null.
     */
    public static CharSequence escapeForXml(CharSequence input) {
        if (input == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(input.length() + 16);
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    public static <CS extends CharSequence> CS requireNotNullOrEmpty(CS cs, String message) {
        if (cs == null || cs.length() == 0) {
            throw new IllegalArgumentException(message);
        }
        return cs;
    }
}
