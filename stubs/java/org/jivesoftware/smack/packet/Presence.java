// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.packet.Presence, with the fork's
// friend-request time and group-event getters and Presence.Occupant).
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;
import org.jxmpp.jid.Jid;

/**
 * A presence. Received ones may carry the fork's data: the friend request's createTime attribute,
 * and the group event extension {@code <x xmlns='jm:muc#event' localpart executor target name roomImg>}
 * with an optional {@code <occupant .../>} child. Absent values are null.
 */
public final class Presence extends Stanza {

    public enum Type {
        available,
        unavailable,
        subscribe,
        subscribed,
        unsubscribe,
        unsubscribed,
        probe,
        error
    }

    private Type mType;
    String mStatus;
    String mCreateTime;
    String mLocalpart;
    String mExecutor;
    String mTarget;
    String mName;
    String mRoomImg;
    Occupant mOccupant;

    public Presence(Jid to, Type type) {
        setTo(to);
        setType(type);
    }

    public Type getType() {
        return mType;
    }

    void setType(Type type) {
        mType = type == null ? Type.available : type;
    }

    public String getStatus() {
        return mStatus;
    }

    /** Friend request time (epoch ms as text). */
    public String getCreateTime() {
        return mCreateTime;
    }

    /** Group event: the group id. */
    public String getLocalpart() {
        return mLocalpart;
    }

    public String getExecutor() {
        return mExecutor;
    }

    public String getTarget() {
        return mTarget;
    }

    public String getName() {
        return mName;
    }

    public String getRoomImg() {
        return mRoomImg;
    }

    public Occupant getOccupant() {
        return mOccupant;
    }

    @Override
    public CharSequence toXML(String enclosingNamespace) {
        StringBuilder sb = new StringBuilder("<presence");
        appendCommonAttributes(sb);
        attribute(sb, "type", mType == Type.available ? null : mType.name());
        if (mStatus == null) {
            return sb.append("/>");
        }
        return sb.append("><status>").append(StringUtils.escapeForXml(mStatus)).append("</status></presence>");
    }

    /**
     * The member described by a group event's occupant element.
     */
    public static class Occupant {
        String mNickNameInGroupChat;
        boolean mOwner;
        String mJoinTime;
        String mNickname;
        int mUserType;
        String mRemarkName;
        String mImgUrl;
        boolean mFriend;
        String mLoginName;
        String mMachineLoginName;

        Occupant() {
        }

        public String getNickNameInGroupChat() {
            return mNickNameInGroupChat;
        }

        public boolean isOwner() {
            return mOwner;
        }

        public String getJoinTime() {
            return mJoinTime;
        }

        public String getNickname() {
            return mNickname;
        }

        public int getUserType() {
            return mUserType;
        }

        public String getRemarkName() {
            return mRemarkName;
        }

        public String getImgUrl() {
            return mImgUrl;
        }

        public boolean isFriend() {
            return mFriend;
        }

        public String getLoginName() {
            return mLoginName;
        }

        public String getMachineLoginName() {
            return mMachineLoginName;
        }
    }
}
