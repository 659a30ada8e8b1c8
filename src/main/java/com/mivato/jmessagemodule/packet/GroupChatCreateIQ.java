/*
 * Builds a "set" IQ to a room JID that creates a group chat. The room is described as a submitted
 * jabber:x:data form with three fields: room name, room image URL and member list. Three
 * constructors fill in progressively more fields, and setters can change them before sending.
 * getIQChildElementBuilder serializes whatever is set at that moment.
 */
package com.mivato.jmessagemodule.packet;

import android.text.TextUtils;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;

/**
 * @description 群聊创建自定义IQ
 */
public class GroupChatCreateIQ extends IQ {
    public static final String CHILD_ELEMENT_NAME = "query";
    public static final String CHILD_ELEMENT_NAMESPACE = "jm:createroom";
    private String mName;
    private String mImgUrl;
    private List<EntityBareJid> mOccupants;

    /**
     * Name and image stay null here. They are sent as empty values, not left out.
     */
    public GroupChatCreateIQ(Jid room, List<EntityBareJid> occupants) {
        super(CHILD_ELEMENT_NAME,CHILD_ELEMENT_NAMESPACE);
        mOccupants = occupants;
        setType(Type.set);
        setTo(room);
    }

    public GroupChatCreateIQ(Jid room, List<EntityBareJid> occupants, String name) {
        super(CHILD_ELEMENT_NAME,CHILD_ELEMENT_NAMESPACE);
        mOccupants = occupants;
        mName = name;
        setType(Type.set);
        setTo(room);
    }
    public GroupChatCreateIQ(Jid room, List<EntityBareJid> occupants, String name,String imgUrl) {
        super(CHILD_ELEMENT_NAME,CHILD_ELEMENT_NAMESPACE);
        mOccupants = occupants;
        mName = name;
        mImgUrl = imgUrl;
        setType(Type.set);
        setTo(room);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public List<EntityBareJid> getOccupants() {
        return mOccupants;
    }

    public void setOccupants(List<EntityBareJid> occupants) {
        mOccupants = occupants;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Wraps the fields in a form of type "submit", so the server reads them as filled-in
        // configuration.
        xml.rightAngleBracket()
                .halfOpenElement("x")
                .xmlnsAttribute("jabber:x:data")
                .attribute("type", "submit")
                .rightAngleBracket();
        // Name and image are escaped. An empty or null value still produces the field with an
        // empty value element.
        xml.halfOpenElement("field")
                .attribute("var", "muc#roomconfig_roomname")
                .attribute("type", "text-single")
                .rightAngleBracket()
                .openElement("value")
                .escape(TextUtils.isEmpty(mName) ? "" : mName)
                .closeElement("value")
                .closeElement("field");

        xml.halfOpenElement("field")
                .attribute("var", "muc#roomconfig_roomimg")
                .attribute("type", "text-single")
                .rightAngleBracket()
                .openElement("value")
                .escape(TextUtils.isEmpty(mImgUrl) ? "" : mImgUrl)
                .closeElement("value")
                .closeElement("field");

        // Member list field of type jid-multi. Each occupant becomes one value element holding its
        // bare JID.
        xml.halfOpenElement("field")
                .attribute("var", "muc#roomconfig_roommembers")
                .attribute("type", "jid-multi")
                .rightAngleBracket();
        // A null or empty list produces the field with no value elements, and the field is still
        // closed.
        if (null != mOccupants && mOccupants.size() > 0) {
            for (EntityBareJid jid : mOccupants) {
                xml.element("value", jid.asEntityBareJidString());
            }
        }
        xml.closeElement("field");
        xml.closeElement("x");
        return xml;
    }
}
