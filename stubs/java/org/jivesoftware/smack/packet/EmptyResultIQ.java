// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.packet.EmptyResultIQ).
package org.jivesoftware.smack.packet;

/**
 * A received IQ without a child element (normally type result).
 */
public class EmptyResultIQ extends IQ {

    public EmptyResultIQ() {
        super(null, null);
        setType(Type.result);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        return xml;
    }
}
