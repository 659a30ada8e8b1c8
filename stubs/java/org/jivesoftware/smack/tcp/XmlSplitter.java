// Part of the stand-in for the maker's modified Smack library: cuts the incoming XML stream into
// top-level pieces (the stand-in's own tokenizer).
package org.jivesoftware.smack.tcp;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the server's stream and returns, one per call: the opening {@code <stream:stream ...>} tag,
 * each complete top-level element as text, the closing {@code </stream:stream>}, or null at the end
 * of input. Text between top-level elements, XML declarations and comments are skipped.
 */
final class XmlSplitter {

    private final Reader mReader;

    XmlSplitter(Reader reader) {
        mReader = reader;
    }

    String next() throws IOException {
        StringBuilder element = new StringBuilder();
        int depth = 0;
        while (true) {
            int c = mReader.read();
            if (c < 0) {
                return null;
            }
            if (c != '<') {
                if (depth > 0) {
                    element.append((char) c);
                }
                continue;
            }
            String tag = readMarkup();
            if (tag == null) {
                return null;
            }
            if (tag.startsWith("<?") || tag.startsWith("<!--")) {
                continue;
            }
            if (tag.startsWith("<![CDATA[")) {
                element.append(tag);
            } else if (tag.startsWith("</")) {
                if (depth == 0) {
                    return tag;
                }
                element.append(tag);
                if (--depth == 0) {
                    return element.toString();
                }
            } else if (depth == 0 && tag.startsWith("<stream:stream")) {
                return tag;
            } else {
                element.append(tag);
                if (!tag.endsWith("/>")) {
                    depth++;
                } else if (depth == 0) {
                    return element.toString();
                }
            }
        }
    }

    /** Reads one piece of markup after its '<': a tag (quotes respected), comment, CDATA or declaration. */
    private String readMarkup() throws IOException {
        StringBuilder sb = new StringBuilder("<");
        char quote = 0;
        while (true) {
            int c = mReader.read();
            if (c < 0) {
                return null;
            }
            sb.append((char) c);
            boolean special = sb.length() > 1 && sb.charAt(1) == '!';
            if (!special && quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (!special && (c == '\'' || c == '"')) {
                quote = (char) c;
            } else if (c == '>') {
                String s = sb.toString();
                if (s.startsWith("<!--") && !s.endsWith("-->")) {
                    continue;
                }
                if (s.startsWith("<![CDATA[") && !s.endsWith("]]>")) {
                    continue;
                }
                return s;
            }
        }
    }
}
