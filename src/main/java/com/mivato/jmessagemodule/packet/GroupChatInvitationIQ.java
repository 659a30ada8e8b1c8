/*
 * Builds a "set" IQ to a room that invites several users at once, with an optional reason. The
 * child holds a reason element followed by one item element containing a jid element for each
 * invitee.
 */
package com.mivato.jmessagemodule.packet;

import android.text.TextUtils;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;

/**
 * @description 邀请群成员自定义IQ
 */
public class GroupChatInvitationIQ extends IQ {
    public static final String CHILD_ELEMENT_NAME = "query";
    public static final String CHILD_ELEMENT_NAMESPACE = "jm:querybatchlnvitation";
    private List<EntityBareJid> mInvitees;
    private String mReason;

    public GroupChatInvitationIQ(Jid room, List<EntityBareJid> invitees) {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
        setType(Type.set);
        setTo(room);
        mInvitees = invitees;
    }

    public GroupChatInvitationIQ(Jid room, List<EntityBareJid> invitees, String reason) {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
        setType(Type.set);
        setTo(room);
        mInvitees = invitees;
        mReason = reason;

    }

    public void setReason(String reason) {
        mReason = reason;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // The reason element is always written; a null or empty reason becomes an empty element
        // with the text escaped.
        xml.rightAngleBracket().openElement("reason")
                .escape(TextUtils.isEmpty(mReason) ? "" : mReason)
                .closeElement("reason");

        xml.openElement("item");
        // All invitees share one item element. A null or empty list leaves an empty item element.
        if (null != mInvitees && mInvitees.size() > 0) {
            for (EntityBareJid jid : mInvitees) {
                xml.element("jid", jid.asEntityBareJidString());
            }
        }
        xml.closeElement("item");
        return xml;
    }
}
