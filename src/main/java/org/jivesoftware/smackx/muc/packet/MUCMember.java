/*
 * Mutable holder pairing a member's sys account with a join time; both are plain strings, set by
 * the constructor and replaced by the setters with no checks.
 */
package org.jivesoftware.smackx.muc.packet;

public class MUCMember {

    private String mSysAccount;
    private String mJointime;

    public MUCMember(String mSysAccount, String mJointime) {
        this.mSysAccount = mSysAccount;
        this.mJointime = mJointime;
    }

    public String getSysAccount() {
        return mSysAccount;
    }

    public void setSysAccount(String mSysAccount) {
        this.mSysAccount = mSysAccount;
    }

    public String getJointime() {
        return mJointime;
    }

    public void setJointime(String mJointime) {
        this.mJointime = mJointime;
    }

    @Override
    public String toString() {
        // Labels the output GroupChatMemberBean and quotes each field, so a null field prints as
        // 'null'.
        return "GroupChatMemberBean{" +
                "mSysAccount='" + mSysAccount + '\'' +
                ", mJointime='" + mJointime + '\'' +
                '}';
    }
}
