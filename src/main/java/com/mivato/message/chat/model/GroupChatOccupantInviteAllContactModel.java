/*
 * Builds the contact list used to invite people into a group chat. Friends of one user type are
 * wrapped as MivatoUserBean, tagged with an index letter and sorted by pinyin. In the member mode,
 * contacts who already belong to the group are also annotated with their join time. setFlag, and
 * setLocalpart for the member mode, must be called before getContacts, because the branch and the
 * group id come from these fields and not from the flag argument. Members fetched once are kept in
 * mGroupChatMembers and reused by later calls on the same instance.
 */
package com.mivato.message.chat.model;

import android.text.TextUtils;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.chat.contract.IGroupChatOccupantInviteAllContactContract;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 创建并邀请联系人Model
 */
public class GroupChatOccupantInviteAllContactModel implements IGroupChatOccupantInviteAllContactContract.IModel {
    /**
     * Group id whose members are fetched in the 1005 mode; it must be set through setLocalpart
     * beforehand.
     */
    private String mLocalpart;
    /**
     * Members from the first successful fetch. The field stays null after a failed fetch, so the
     * next call fetches again.
     */
    private List<UserDetailBean> mGroupChatMembers;
    /**
     * Chooses how getContacts finishes: 1006 delivers the sorted list, and 1005 adds join times
     * first. The flag argument of getContacts only selects the UserType.
     */
    private int mFlag;

    public void setFlag(int flag) {
        this.mFlag = flag;
    }

    public void setLocalpart(String localpart) {
        this.mLocalpart = localpart;
    }

    @Override
    public void getContacts(int flag, final JMCallback<List<MivatoUserBean>> jmCallback) {
        // Before login the friend manager is null; this is reported through the callback instead
        // of throwing.
        if (JMClient.SINGLETON.getFriendManager() == null) {
            jmCallback.onFailure(new NullPointerException("ContactManager is null,please login first!"));
            return;
        }
        // UserType.getByValue maps the int argument to the friend category to load. The list
        // arrives later in onSuccess.
        JMClient.SINGLETON.getFriendManager().getList(UserType.getByValue(flag), new JMCallback<List<UserDetailBean>>() {
            @Override
            public void onSuccess(List<UserDetailBean> mivatoUserBeanList) {

                final List<MivatoUserBean> contactsList = new ArrayList<MivatoUserBean>();
                for (int i = 0; i < mivatoUserBeanList.size(); i++) {
                    UserDetailBean userDetailBean = mivatoUserBeanList.get(i);
                    MivatoUserBean mivatoUserBean = new MivatoUserBean(userDetailBean);
                    // The index letter is the upper-cased first character of the name's pinyin. A
                    // pinyin of "li" gives "L", while one starting with a digit or a symbol, such
                    // as "3d", falls outside A to Z and gets "#".
                    String rem = PinyinUtil.getPingYin(mivatoUserBean.getDisplayName());
                    String head = rem.substring(0, 1).toUpperCase();
                    if (head.matches("[A-Z]")) {
                        mivatoUserBean.setPt(head);
                    } else {
                        mivatoUserBean.setPt("#");
                    }
                    contactsList.add(mivatoUserBean);
                }
                // Sorted by the pinyin of the display name, using MivatoUtil.compare.
                Collections.sort(contactsList, new Comparator<MivatoUserBean>() {
                    @Override
                    public int compare(MivatoUserBean o1, MivatoUserBean o2) {
                        String str1 = PinyinUtil.getPingYin(o1.getDisplayName());
                        String str2 = PinyinUtil.getPingYin(o2.getDisplayName());
                        return MivatoUtil.compare(str1, str2);
                    }
                });
                // The 1006 mode needs no membership data, so the sorted list is delivered at once.
                if (mFlag == 1006) {
                    jmCallback.onSuccess(contactsList);
                } else if (mFlag == 1005) {
                    // Without the group chat manager the list is still returned as a success, only
                    // without join times.
                    if (JMClient.SINGLETON.getGroupChatManager() == null) {
                        jmCallback.onSuccess(contactsList);
                        return;
                    }
                    if (mGroupChatMembers == null) {
                        // The first call on this instance fetches the members of mLocalpart from
                        // the server and caches them before matching.
                        JMClient.SINGLETON.getGroupChatMemberManager().getOccupantsFromServer(mLocalpart, new JMCallback<List<UserDetailBean>>() {
                            @Override
                            public void onSuccess(List<UserDetailBean> userDetailBeans) {
                                mGroupChatMembers = userDetailBeans;
                                // Each contact takes the join time of the first member with the
                                // same login name, and contacts with no matching member are left
                                // unchanged. The cost grows as contacts times members.
                                for (int i = 0; i < contactsList.size(); i++) {
                                    MivatoUserBean contact = contactsList.get(i);
                                    for (int j = 0; j < userDetailBeans.size(); j++) {
                                        UserDetailBean groupChatOccupant = userDetailBeans.get(j);
                                        if (TextUtils.equals(groupChatOccupant.getLoginName(), contact.getLoginName())) {
                                            contact.setJoinTime(groupChatOccupant.getJoinTime());
                                            break;
                                        }
                                    }
                                }
                                jmCallback.onSuccess(contactsList);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                // A failed member fetch still counts as success for the caller:
                                // the sorted list goes back without join times, and the cache
                                // stays null.
                                jmCallback.onSuccess(contactsList);
                            }
                        });
                    } else {
                        // Cached members are matched the same way, so no server request is made.
                        // The cache is never refreshed, so later membership changes are not seen
                        // by this instance.
                        for (int i = 0; i < contactsList.size(); i++) {
                            MivatoUserBean contact = contactsList.get(i);
                            for (int j = 0; j < mGroupChatMembers.size(); j++) {
                                UserDetailBean groupChatOccupant = mGroupChatMembers.get(j);
                                if (TextUtils.equals(groupChatOccupant.getLoginName(), contact.getLoginName())) {
                                    contact.setJoinTime(groupChatOccupant.getJoinTime());
                                    break;
                                }
                            }
                        }
                        jmCallback.onSuccess(contactsList);
                    }

                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failure to load the friend list is passed straight to the caller.
                jmCallback.onFailure(e);
            }
        });
    }
}
