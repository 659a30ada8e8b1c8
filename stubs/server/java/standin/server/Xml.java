/*
 * Stand-in (not product code): a tiny XML element tree for the in-memory IM server stand-in.
 * Stanzas read from a client are turned into these elements, and replies are built and written
 * with them.
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

final class Xml {
    static final String CLIENT_NS = "jabber:client";

    final String name;
    final String ns;
    final Map<String, String> attrs = new LinkedHashMap<>();
    final List<Xml> kids = new ArrayList<>();
    final StringBuilder text = new StringBuilder();

    Xml(String name) {
        this(name, null);
    }

    Xml(String name, String ns) {
        this.name = name;
        this.ns = ns;
    }

    /** Sets an attribute; a null value leaves it out. */
    Xml attr(String key, Object value) {
        if (value != null) {
            attrs.put(key, String.valueOf(value));
        }
        return this;
    }

    String attr(String key) {
        return attrs.get(key);
    }

    Xml text(String value) {
        if (value != null) {
            text.append(value);
        }
        return this;
    }

    String text() {
        return text.toString();
    }

    /** Adds a child and returns this element. */
    Xml add(Xml kid) {
        kids.add(kid);
        return this;
    }

    /** Adds a new child and returns the child. */
    Xml el(String childName) {
        Xml kid = new Xml(childName);
        kids.add(kid);
        return kid;
    }

    Xml child(String childName) {
        for (Xml kid : kids) {
            if (kid.name.equals(childName)) {
                return kid;
            }
        }
        return null;
    }

    List<Xml> children(String childName) {
        List<Xml> list = new ArrayList<>();
        for (Xml kid : kids) {
            if (kid.name.equals(childName)) {
                list.add(kid);
            }
        }
        return list;
    }

    String childText(String childName) {
        Xml kid = child(childName);
        return kid == null ? null : kid.text().trim();
    }

    /** A copy of this element whose attributes may be changed without touching the original. */
    Xml copy() {
        Xml c = new Xml(name, ns);
        c.attrs.putAll(attrs);
        c.kids.addAll(kids);
        c.text.append(text);
        return c;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        write(b, CLIENT_NS);
        return b.toString();
    }

    private void write(StringBuilder b, String parentNs) {
        b.append('<').append(name);
        if (ns != null && !ns.equals(parentNs)) {
            b.append(" xmlns='").append(esc(ns)).append('\'');
        }
        for (Map.Entry<String, String> e : attrs.entrySet()) {
            b.append(' ').append(e.getKey()).append("='").append(esc(e.getValue())).append('\'');
        }
        boolean hasText = kids.isEmpty() ? text.length() > 0 : text.toString().trim().length() > 0;
        if (kids.isEmpty() && !hasText) {
            b.append("/>");
            return;
        }
        b.append('>');
        if (hasText) {
            b.append(esc(text.toString()));
        }
        for (Xml kid : kids) {
            kid.write(b, ns == null ? parentNs : ns);
        }
        b.append("</").append(name).append('>');
    }

    static String esc(String s) {
        StringBuilder b = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '\'': b.append("&apos;"); break;
                case '"': b.append("&quot;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /** Reads the element whose start tag the reader is on, up to and including its end tag. */
    static Xml read(XMLStreamReader r) throws XMLStreamException {
        String uri = r.getNamespaceURI();
        Xml x = new Xml(r.getLocalName(), uri == null || uri.isEmpty() ? null : uri);
        for (int i = 0; i < r.getAttributeCount(); i++) {
            x.attrs.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
        }
        while (true) {
            int event = r.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                x.kids.add(read(r));
            } else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA
                    || event == XMLStreamConstants.SPACE) {
                x.text.append(r.getText());
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                return x;
            }
        }
    }
}
