/*
 * Builds a set-type jm query that asks the room at the given address to remove a batch of members,
 * optionally with a reason. MivatoIQ places the string from toXML inside the query element.
 */
package com.mivato.jmessagemodule.packet;

import android.text.TextUtils;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;

/**
 * 踢人
 */
public class GroupChatOccupantsKickIQ extends MivatoIQ {
    /**
     * MivatoIQ prefixes "jm:", so the namespace sent is "jm:querybatchkick".
     */
    public static final String CHILD_ELEMENT_NAMESPACE = "querybatchkick";
    private List<EntityBareJid> mOccupants;
    private String reason;

    /**
     * Leaves reason null, and toXML writes that as an empty reason element.
     */
    public GroupChatOccupantsKickIQ(Jid to, List<EntityBareJid> occupants ) {
        super(CHILD_ELEMENT_NAMESPACE);
        setType(Type.set);
        setTo(to);
        mOccupants = occupants;
    }

    public GroupChatOccupantsKickIQ(Jid to, List<EntityBareJid> occupants, String reason) {
        super(CHILD_ELEMENT_NAMESPACE);
        setType(Type.set);
        setTo(to);
        mOccupants = occupants;
        this.reason = reason;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<reason>");
        // A null or empty reason gives "<reason></reason>"; any other text is escaped, so
        // characters such as < or & cannot break the stanza.
        sb.append(TextUtils.isEmpty(reason) ? "" : StringUtils.escapeForXml(reason));
        sb.append("</reason>");
        sb.append("<item>");
        // A null or empty list still emits "<item></item>"; two members give
        // "<item><jid>a@d</jid><jid>b@d</jid></item>".
        if (mOccupants != null && mOccupants.size() > 0) {
            for (EntityBareJid occupantJid : mOccupants) {
                sb.append("<jid>");
                sb.append(occupantJid.asEntityBareJidString());
                sb.append("</jid>");
            }
        }
        sb.append("</item>");
        return sb.toString();
    }
}
