// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.packet.IQ).
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

/**
 * An IQ with one child element. Subclasses write the child through getIQChildElementBuilder: the
 * builder arrives holding {@code <name xmlns='ns'}; the IQ then closes it with {@code </name>}, or
 * with {@code />} when the subclass never closed the start tag.
 */
public abstract class IQ extends Stanza {

    public enum Type {
        get,
        set,
        result,
        error
    }

    private final String mChildElementName;
    private final String mChildElementNamespace;
    private Type mType = Type.get;

    protected IQ(String childElementName, String childElementNamespace) {
        mChildElementName = childElementName;
        mChildElementNamespace = childElementNamespace;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type == null ? Type.get : type;
    }

    public final String getChildElementName() {
        return mChildElementName;
    }

    public final String getChildElementNamespace() {
        return mChildElementNamespace;
    }

    /**
     * The child element's XML, empty when the IQ has none.
     */
    public CharSequence getChildElementXML() {
        if (mChildElementName == null) {
            return "";
        }
        IQChildElementXmlStringBuilder xml = new IQChildElementXmlStringBuilder(mChildElementName, mChildElementNamespace);
        getIQChildElementBuilder(xml);
        if (xml.mStartTagClosed) {
            xml.closeElement(mChildElementName);
        } else {
            xml.closeEmptyElement();
        }
        return xml.toString();
    }

    protected abstract IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml);

    @Override
    public final CharSequence toXML(String enclosingNamespace) {
        StringBuilder sb = new StringBuilder("<iq");
        appendCommonAttributes(sb);
        attribute(sb, "type", mType.name());
        CharSequence child = getChildElementXML();
        if (child.length() == 0) {
            return sb.append("/>");
        }
        return sb.append('>').append(child).append("</iq>");
    }

    /**
     * Plain XML text builder; every method appends and returns this builder. Attribute values and
     * element texts are escaped, null attribute values are left out.
     */
    public static class IQChildElementXmlStringBuilder {
        private final StringBuilder mSb = new StringBuilder();
        boolean mStartTagClosed;

        IQChildElementXmlStringBuilder(String element, String namespace) {
            halfOpenElement(element);
            xmlnsAttribute(namespace);
        }

        public IQChildElementXmlStringBuilder rightAngleBracket() {
            mStartTagClosed = true;
            mSb.append('>');
            return this;
        }

        public IQChildElementXmlStringBuilder halfOpenElement(String name) {
            mSb.append('<').append(name);
            return this;
        }

        public IQChildElementXmlStringBuilder attribute(String name, String value) {
            if (value != null) {
                mSb.append(' ').append(name).append("='").append(StringUtils.escapeForXml(value)).append('\'');
            }
            return this;
        }

        public IQChildElementXmlStringBuilder attribute(String name, int value) {
            return attribute(name, String.valueOf(value));
        }

        public IQChildElementXmlStringBuilder xmlnsAttribute(String namespace) {
            return attribute("xmlns", namespace);
        }

        public IQChildElementXmlStringBuilder closeEmptyElement() {
            mSb.append("/>");
            return this;
        }

        public IQChildElementXmlStringBuilder openElement(String name) {
            return halfOpenElement(name).append(">");
        }

        public IQChildElementXmlStringBuilder closeElement(String name) {
            mSb.append("</").append(name).append('>');
            return this;
        }

        public IQChildElementXmlStringBuilder element(String name, String text) {
            return openElement(name).escape(text).closeElement(name);
        }

        public IQChildElementXmlStringBuilder escape(String text) {
            if (text != null) {
                mSb.append(StringUtils.escapeForXml(text));
            }
            return this;
        }

        public IQChildElementXmlStringBuilder append(CharSequence text) {
            mSb.append(text);
            return this;
        }

        @Override
        public String toString() {
            return mSb.toString();
        }
    }
}
