/*
 * Builds the candidate list for an invite search by loading users once and filtering them on each
 * query. searchContact stores the query and, for search type 1005, first makes sure group
 * occupants are loaded. initContactsListAndSearch then loads human, device and application friends
 * one after another on first use. search filters the cached lists and sends the matches to the
 * view. The five fields are shared between calls on the same presenter, so after the first
 * completed search later ones filter in memory without new requests. When occupants are checked,
 * each match is stamped with the join time of the occupant who has the same login name.
 */
package com.mivato.message.chat.presenter;

import android.text.TextUtils;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.chat.contract.IGroupChatOccupantInviteSearchContract;
import com.mivato.message.chat.model.GroupChatOccupantInviteSearchModel;

import java.util.ArrayList;
import java.util.List;

public class GroupChatOccupantInviteSearchPresenter extends AbsPresenter<IGroupChatOccupantInviteSearchContract.IView,
        IGroupChatOccupantInviteSearchContract.IModel> implements IGroupChatOccupantInviteSearchContract.IPresenter {
    /**
     * Group occupants, loaded only for occupant-checking searches; null means not yet loaded, and
     * a failed load leaves an empty list so it is not tried again.
     */
    private List<MivatoUserBean> mOccupants;
    /**
     * Human friends. initContactsListAndSearch checks only this field, so once it is set the
     * device and application lists are never requested again either.
     */
    private List<MivatoUserBean> mContacts;
    /**
     * Device friends; set to an empty list when its load fails.
     */
    private List<MivatoUserBean> mDevices;
    /**
     * Application friends; may still be null when search runs, and search skips any null list.
     */
    private List<MivatoUserBean> mApps;
    // The text of the most recent searchContact call; searches always filter by this text.
    private String mSearchStr;

    @Override
    public IGroupChatOccupantInviteSearchContract.IModel initModel() {
        return new GroupChatOccupantInviteSearchModel();
    }

    @Override
    public void searchContact(String searchStr, String groupId, int searchType) {
        // Stored before any asynchronous load starts, so a search that completes later uses
        // whichever query was set last.
        mSearchStr = searchStr;
        // search type 1005: inviting into a group chat, so occupants' join times are needed
        boolean checkOccupants = searchType == 1005;
        if (checkOccupants) {
            // Occupants from an earlier call are reused, so membership changes after the first
            // load are not seen by this presenter.
            if (mOccupants != null) {
                initContactsListAndSearch(searchStr, true);
            } else {
                // Occupants must be in memory before the friend lists are filtered, because search
                // looks up join times in mOccupants; the contact load starts only from inside this
                // callback.
                getModel().getGroupChatOccupants(groupId, new JMCallback<List<UserDetailBean>>() {
                    @Override
                    public void onSuccess(List<UserDetailBean> userDetailBeans) {
                        List<MivatoUserBean> users = new ArrayList<>();
                        // Each detail is wrapped in a MivatoUserBean, whose login name and join
                        // time the later lookup reads.
                        for (UserDetailBean userDetailBean : userDetailBeans) {
                            users.add(new MivatoUserBean(userDetailBean));
                        }
                        mOccupants = users;
                        initContactsListAndSearch(searchStr, checkOccupants);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // An empty list lets the search go on, and every join time lookup then
                        // returns null.
                        mOccupants = new ArrayList<>();
                        initContactsListAndSearch(searchStr, checkOccupants);
                    }
                });
            }
        } else {
            // Other search types skip occupants entirely and never set join times.
            initContactsListAndSearch(searchStr, checkOccupants);
        }
    }

    private void initContactsListAndSearch(String searchStr, boolean checkOccupants) {
        // Cached friends are filtered at once; otherwise the three lists are loaded first.
        if (mContacts != null) {
            search(searchStr, checkOccupants);
        } else {
            // The loads are chained: human, then device, then application, each started from the
            // previous callback, so search runs once after the last one finishes, and a failure at
            // any step still lets the chain go on to the next list.
            JMClient.SINGLETON.getFriendManager().getList(UserType.HUMAN,
                    new JMCallback<List<UserDetailBean>>() {
                        @Override
                        public void onSuccess(List<UserDetailBean> userDetailBeans) {
                            List<MivatoUserBean> users = new ArrayList<>();
                            for (UserDetailBean userDetailBean : userDetailBeans) {
                                users.add(new MivatoUserBean(userDetailBean));
                            }
                            mContacts = users;
                            JMClient.SINGLETON.getFriendManager().getList(UserType.DEVICE,
                                    new JMCallback<List<UserDetailBean>>() {
                                        @Override
                                        public void onSuccess(List<UserDetailBean> userDetailBeans) {
                                            List<MivatoUserBean> users = new ArrayList<>();
                                            for (UserDetailBean userDetailBean : userDetailBeans) {
                                                users.add(new MivatoUserBean(userDetailBean));
                                            }
                                            mDevices = users;
                                            JMClient.SINGLETON.getFriendManager().getList(UserType.APPLICATION,
                                                    new JMCallback<List<UserDetailBean>>() {
                                                        @Override
                                                        public void onSuccess(List<UserDetailBean> userDetailBeans) {
                                                            List<MivatoUserBean> users = new ArrayList<>();
                                                            for (UserDetailBean userDetailBean : userDetailBeans) {
                                                                users.add(new MivatoUserBean(userDetailBean));
                                                            }
                                                            // Each successful load replaces its list with new
                                                            // beans built from the returned details.
                                                            mApps = users;
                                                            search(searchStr, checkOccupants);
                                                        }

                                                        @Override
                                                        public void onFailure(Exception e) {
                                                            // A failed application load leaves mApps unchanged,
                                                            // null on a first load, and search simply omits it.
                                                            search(searchStr,checkOccupants);
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onFailure(Exception e) {
                                            // A failed device load still moves on to applications,
                                            // with an empty device list.
                                            mDevices = new ArrayList<>();
                                            JMClient.SINGLETON.getFriendManager().getList(UserType.APPLICATION,
                                                    new JMCallback<List<UserDetailBean>>() {
                                                        @Override
                                                        public void onSuccess(List<UserDetailBean> userDetailBeans) {
                                                            List<MivatoUserBean> users = new ArrayList<>();
                                                            for (UserDetailBean userDetailBean : userDetailBeans) {
                                                                users.add(new MivatoUserBean(userDetailBean));
                                                            }
                                                            mApps = users;
                                                            search(searchStr, checkOccupants);
                                                        }

                                                        @Override
                                                        public void onFailure(Exception e) {
                                                            mApps = new ArrayList<>();
                                                            search(searchStr, checkOccupants);
                                                        }
                                                    });
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // A failed human load still caches an empty list, so devices and
                            // applications are loaded and later searches do not retry humans.
                            mContacts = new ArrayList<>();
                            JMClient.SINGLETON.getFriendManager().getList(UserType.DEVICE,
                                    new JMCallback<List<UserDetailBean>>() {
                                        @Override
                                        public void onSuccess(List<UserDetailBean> userDetailBeans) {
                                            List<MivatoUserBean> users = new ArrayList<>();
                                            for (UserDetailBean userDetailBean : userDetailBeans) {
                                                users.add(new MivatoUserBean(userDetailBean));
                                            }
                                            mDevices = users;
                                            JMClient.SINGLETON.getFriendManager().getList(UserType.APPLICATION,
                                                    new JMCallback<List<UserDetailBean>>() {
                                                        @Override
                                                        public void onSuccess(List<UserDetailBean> userDetailBeans) {
                                                            List<MivatoUserBean> users = new ArrayList<>();
                                                            for (UserDetailBean userDetailBean : userDetailBeans) {
                                                                users.add(new MivatoUserBean(userDetailBean));
                                                            }
                                                            mApps = users;
                                                            search(searchStr, checkOccupants);
                                                        }

                                                        @Override
                                                        public void onFailure(Exception e) {
                                                            search(searchStr,checkOccupants);
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onFailure(Exception e) {
                                            mDevices = new ArrayList<>();
                                            JMClient.SINGLETON.getFriendManager().getList(UserType.APPLICATION,
                                                    new JMCallback<List<UserDetailBean>>() {
                                                        @Override
                                                        public void onSuccess(List<UserDetailBean> userDetailBeans) {
                                                            List<MivatoUserBean> users = new ArrayList<>();
                                                            for (UserDetailBean userDetailBean : userDetailBeans) {
                                                                users.add(new MivatoUserBean(userDetailBean));
                                                            }
                                                            mApps = users;
                                                            search(searchStr, checkOccupants);
                                                        }

                                                        @Override
                                                        public void onFailure(Exception e) {
                                                            mApps = new ArrayList<>();
                                                            search(searchStr, checkOccupants);
                                                        }
                                                    });
                                        }
                                    });
                        }
                    });
        }
    }

    private void search(String searchStr, boolean checkOccupants) {
        // A load that finishes late still filters by the newest query text.
        searchStr = mSearchStr;
        // Results keep list order: humans first, then devices, then applications, each in the
        // order the friend manager returned them.
        List<MivatoUserBean> result = new ArrayList<>();
        if (mContacts != null) {
            for (MivatoUserBean contact : mContacts) {
                // An empty query keeps every entry; otherwise one of five fields must contain it.
                // For the query "li", a nickname of "Alice" matches while "Lily" does not, since
                // the test is case-sensitive.
                if (!TextUtils.isEmpty(searchStr) && !contains(searchStr,
                        contact.getRemark(), contact.getNickname(), contact.getLoginName(), contact.getPhoneNumber(), contact.getEmail())) {
                    continue;
                }
                if (checkOccupants) {
                    // setJoinTime changes the cached bean itself, so the time stays on it for
                    // later searches, including ones of other types; a user who is not an occupant
                    // gets null.
                    contact.setJoinTime(getGroupChatJoinTime(contact.getLoginName()));
                }
                result.add(contact);
            }
        }
        if (mDevices != null) {
            // Devices and applications go through the same filter and join time step as humans.
            for (MivatoUserBean contact : mDevices) {
                if (!TextUtils.isEmpty(searchStr) && !contains(searchStr,
                        contact.getRemark(), contact.getNickname(), contact.getLoginName(), contact.getPhoneNumber(), contact.getEmail())) {
                    continue;
                }
                if (checkOccupants) {
                    contact.setJoinTime(getGroupChatJoinTime(contact.getLoginName()));
                }
                result.add(contact);
            }
        }
        if (mApps != null) {
            for (MivatoUserBean contact : mApps) {
                if (!TextUtils.isEmpty(searchStr) && !contains(searchStr,
                        contact.getRemark(), contact.getNickname(), contact.getLoginName(), contact.getPhoneNumber(), contact.getEmail())) {
                    continue;
                }
                if (checkOccupants) {
                    contact.setJoinTime(getGroupChatJoinTime(contact.getLoginName()));
                }
                result.add(contact);
            }
        }
        // The loaded lists stay cached even when the view has gone, so the next search filters at
        // once.
        if (!isViewAttached()) {
            return;
        }
        getView().searchContactSuccess(result);
    }

    /**
     * Returns true when any non-empty field contains searchStr as an exact, case-sensitive
     * substring; an empty query or no fields gives false, and null fields are skipped.
     */
    private boolean contains(String searchStr, String... str) {
        if (TextUtils.isEmpty(searchStr) || str == null || str.length == 0) {
            return false;
        }
        for (int i = 0; i < str.length; i++) {
            if (!TextUtils.isEmpty(str[i]) && str[i].contains(searchStr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans occupants for the first one with the same login name and returns its join time; null
     * when occupants are not loaded, the name is empty, or the user is not an occupant.
     */
    private String getGroupChatJoinTime(String loginName) {
        if (mOccupants == null || TextUtils.isEmpty(loginName)) {
            return null;
        }
        for (MivatoUserBean occupant : mOccupants) {
            if (TextUtils.equals(loginName, occupant.getLoginName())) {
                return occupant.getJoinTime();
            }
        }
        return null;
    }
}
