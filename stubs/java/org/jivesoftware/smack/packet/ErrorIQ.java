// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.packet.ErrorIQ).
package org.jivesoftware.smack.packet;

/**
 * A received IQ of type error; its child element XML is the {@code <error>} element.
 */
public class ErrorIQ extends IQ {

    private final String mErrorXml;

    ErrorIQ(String errorXml) {
        super("error", null);
        mErrorXml = errorXml == null ? "" : errorXml;
        setType(Type.error);
    }

    @Override
    public CharSequence getChildElementXML() {
        return mErrorXml;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        return xml.rightAngleBracket();
    }
}
