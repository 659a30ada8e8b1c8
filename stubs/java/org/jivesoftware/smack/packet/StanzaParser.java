// Part of the stand-in for the maker's modified Smack library: turns a received stanza element into
// Message / Presence / IQ (the stand-in's own parser).
package org.jivesoftware.smack.packet;

import org.dom4j.Element;
import org.jxmpp.jid.impl.JidCreate;

public final class StanzaParser {

    private static final String CLIENT_NS = "jabber:client";
    private static final String MUC_EVENT_NS = "jm:muc#event";

    private StanzaParser() {
    }

    /**
     * Parses an {@code <iq>}, {@code <message>} or {@code <presence>} element of jabber:client;
     * returns null for anything else. IQs: type error gives ErrorIQ, no child element gives
     * EmptyResultIQ, otherwise UnparsedIQ holding the child element's XML.
     */
    public static Stanza parse(Element element) {
        Stanza stanza;
        String type = element.attributeValue("type");
        if ("message".equals(element.getName())) {
            Message message = new Message();
            message.setType(valueOf(Message.Type.class, type, Message.Type.normal));
            message.setBody(element.elementText("body"));
            stanza = message;
        } else if ("presence".equals(element.getName())) {
            stanza = parsePresence(element, valueOf(Presence.Type.class, type, Presence.Type.available));
        } else if ("iq".equals(element.getName())) {
            stanza = parseIQ(element, valueOf(IQ.Type.class, type, IQ.Type.get));
        } else {
            return null;
        }
        stanza.mStanzaId = element.attributeValue("id");
        stanza.setTo(jid(element.attributeValue("to")));
        stanza.setFrom(jid(element.attributeValue("from")));
        for (Element child : element.elements()) {
            String ns = child.getNamespaceURI();
            if (ns != null && !ns.isEmpty() && !CLIENT_NS.equals(ns)) {
                stanza.mExtensionNamespaces.add(ns);
            }
        }
        return stanza;
    }

    private static IQ parseIQ(Element element, IQ.Type type) {
        Element error = null;
        Element child = null;
        for (Element e : element.elements()) {
            if ("error".equals(e.getName()) && CLIENT_NS.equals(e.getNamespaceURI())) {
                error = e;
            } else if (child == null) {
                child = e;
            }
        }
        IQ iq;
        if (type == IQ.Type.error) {
            iq = new ErrorIQ(error == null ? "" : error.asXML());
        } else if (child == null) {
            iq = new EmptyResultIQ();
        } else {
            iq = new UnparsedIQ(child.getName(), child.getNamespaceURI(), child.asXML());
        }
        iq.setType(type);
        return iq;
    }

    private static Presence parsePresence(Element element, Presence.Type type) {
        Presence presence = new Presence(null, type);
        presence.mStatus = element.elementText("status");
        presence.mCreateTime = element.attributeValue("createTime");
        for (Element x : element.elements()) {
            if (!"x".equals(x.getName()) || !MUC_EVENT_NS.equals(x.getNamespaceURI())) {
                continue;
            }
            presence.mLocalpart = x.attributeValue("localpart");
            presence.mExecutor = x.attributeValue("executor");
            presence.mTarget = x.attributeValue("target");
            presence.mName = x.attributeValue("name");
            presence.mRoomImg = x.attributeValue("roomImg");
            Element o = x.element("occupant");
            if (o != null) {
                Presence.Occupant occupant = new Presence.Occupant();
                occupant.mNickNameInGroupChat = o.attributeValue("nickNameInGroupChat");
                occupant.mOwner = flag(o.attributeValue("owner"));
                occupant.mJoinTime = o.attributeValue("joinTime");
                occupant.mNickname = o.attributeValue("nickname");
                try {
                    occupant.mUserType = Integer.parseInt(o.attributeValue("userType"));
                } catch (NumberFormatException e) {
                    occupant.mUserType = 0;
                }
                occupant.mRemarkName = o.attributeValue("remarkName");
                occupant.mImgUrl = o.attributeValue("imgUrl");
                occupant.mFriend = flag(o.attributeValue("friend"));
                occupant.mLoginName = o.attributeValue("loginName");
                occupant.mMachineLoginName = o.attributeValue("machineLoginName");
                presence.mOccupant = occupant;
            }
        }
        return presence;
    }

    private static boolean flag(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    private static org.jxmpp.jid.Jid jid(String value) {
        return value == null ? null : JidCreate.fromOrNull(value);
    }

    private static <T extends Enum<T>> T valueOf(Class<T> type, String name, T fallback) {
        if (name == null) {
            return fallback;
        }
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
