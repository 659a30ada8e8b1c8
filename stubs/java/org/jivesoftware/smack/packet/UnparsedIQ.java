// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.packet.UnparsedIQ, with the fork's 5-argument constructor).
package org.jivesoftware.smack.packet;

import org.jxmpp.jid.Jid;

/**
 * An IQ whose child element is kept as XML text: getContent() is the whole child element,
 * e.g. {@code <query xmlns="ns"><item .../></query>}. Also used to send a prepared child element.
 */
public class UnparsedIQ extends IQ {

    private final CharSequence mContent;

    public UnparsedIQ(String childElementName, String childElementNamespace, CharSequence content) {
        super(childElementName, childElementNamespace);
        mContent = content == null ? "" : content;
    }

    public UnparsedIQ(String childElementName, String childElementNamespace, String content, IQ.Type type, Jid from) {
        this(childElementName, childElementNamespace, content);
        setType(type);
        setFrom(from);
    }

    public CharSequence getContent() {
        return mContent;
    }

    @Override
    public CharSequence getChildElementXML() {
        return mContent;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        return xml.rightAngleBracket();
    }
}
