// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.packet.Message).
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

public final class Message extends Stanza {

    public enum Type {
        normal,
        chat,
        groupchat,
        headline,
        error
    }

    private Type mType = Type.normal;
    private String mBody;

    public Message() {
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type == null ? Type.normal : type;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    @Override
    public CharSequence toXML(String enclosingNamespace) {
        StringBuilder sb = new StringBuilder("<message");
        appendCommonAttributes(sb);
        attribute(sb, "type", mType == Type.normal ? null : mType.name());
        if (mBody == null) {
            return sb.append("/>");
        }
        return sb.append("><body>").append(StringUtils.escapeForXml(mBody)).append("</body></message>");
    }
}
