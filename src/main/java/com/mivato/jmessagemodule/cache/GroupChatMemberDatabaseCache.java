/*
 * Stores a group member's details under a composite key "groupChatId__userId", split with
 * GroupChatMemberDoubleCache.analyzeKey. put records the membership row with the member's group
 * nickname and adds user and app rows only if they are absent. get requires the membership row and
 * then assembles user, friend and app data for the user id in the key. remove deletes only the
 * membership row. The four DAOs come once from the DatabaseManager singleton. A key that is empty
 * or does not split into exactly two parts makes put, get and remove return early.
 */
package com.mivato.jmessagemodule.cache;

import android.text.TextUtils;

import com.mivato.jmessagemodule.db.bean.AppBean;
import com.mivato.jmessagemodule.db.bean.FriendBean;
import com.mivato.jmessagemodule.db.bean.GroupChatMemberBean;
import com.mivato.jmessagemodule.db.bean.UserBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.db.dbmodule.DatabaseManager;
import com.mivato.jmessagemodule.db.dbmodule.condition.QueryCondition;
import com.mivato.jmessagemodule.db.dbmodule.condition.Where;
import com.mivato.jmessagemodule.db.dbmodule.dao.IBaseDao;
import com.mivato.jmessagemodule.enums.UserType;

import java.util.Collection;

public class GroupChatMemberDatabaseCache extends AbsDatabaseCache<String, UserDetailBean>  {
    private final IBaseDao<GroupChatMemberBean> mGroupChatMemberDao;
    private final IBaseDao<UserBean> mUserDao;
    private final IBaseDao<FriendBean> mFriendDao;
    private final IBaseDao<AppBean> mAppDao;
    public GroupChatMemberDatabaseCache() {
        mGroupChatMemberDao = DatabaseManager.getInstance().getDaoByClass(GroupChatMemberBean.class);
        mUserDao = DatabaseManager.getInstance().getDaoByClass(UserBean.class);
        mFriendDao = DatabaseManager.getInstance().getDaoByClass(FriendBean.class);
        mAppDao = DatabaseManager.getInstance().getDaoByClass(AppBean.class);
    }

    @Override
    public synchronized void put(String s, UserDetailBean userDetailBean) {
        if (userDetailBean == null || TextUtils.isEmpty(s)) {
            return;
        }
        String[] keys = GroupChatMemberDoubleCache.analyzeKey(s);
        if (keys == null)
            return;
        String groupChatId = keys[0];
        String userId = keys[1];
        // Looks up an existing membership for this group and user so that its id can be reused.
        GroupChatMemberBean memberBean = mGroupChatMemberDao.select(
                new Where.Builder()
                        .equal("groupChatId", groupChatId)
                        .and()
                        .equal("userId", userId)
                        .build()
        );
        // A fresh bean is built each time; copying the existing row's nonzero id lets save target
        // that row, and without a match the id keeps its default.
        GroupChatMemberBean bean = new GroupChatMemberBean();
        bean.setUserId(userId);
        bean.setGroupChatId(groupChatId);
        if (memberBean != null && memberBean.getId() != 0)
            bean.setId(memberBean.getId());
        // Only the group nickname goes into the membership row; the other fields go to the user
        // and app tables.
        bean.setNicknameInGroupChat(userDetailBean.getNicknameInGroupChat());
        mGroupChatMemberDao.save(bean);

        //user
        if (!mUserDao.existsById(userDetailBean.getLoginName())){
            UserBean userBean = new UserBean(userDetailBean.getLoginName(),
                    userDetailBean.getType(),
                    userDetailBean.getNickname(),
                    userDetailBean.getHeadImg(),
                    userDetailBean.getGender(),
                    userDetailBean.getPhoneNumber(),
                    userDetailBean.getEmail());
            mUserDao.insert(userBean);
        }

        //App
        if (UserType.getByValue(userDetailBean.getType()) == UserType.APPLICATION && !mAppDao.existsById(userDetailBean.getLoginName())){
            AppBean appBean = new AppBean(userDetailBean.getLoginName(),userDetailBean.getMachineLoginName());
            mAppDao.save(appBean);
        }

    }

    @Override
    public UserDetailBean get(String key) {
        if (TextUtils.isEmpty(key))
            return null;
        String[] keys = GroupChatMemberDoubleCache.analyzeKey(key);
        if (keys == null)
            return null;
        String groupChatId = keys[0];
        String userId = keys[1];
        GroupChatMemberBean memberBean = mGroupChatMemberDao.select(
                new Where.Builder()
                        .equal("groupChatId", groupChatId)
                        .and()
                        .equal("userId", userId)
                        .build()
        );
        if (memberBean == null)
            return null;
        UserDetailBean userDetailBean = new UserDetailBean();
        UserBean userBean = mUserDao.selectById(userId);
        if (userBean != null){
            userDetailBean.setLoginName(userBean.getLoginName());
            userDetailBean.setType(userBean.getType());
            userDetailBean.setNickname(userBean.getNickname());
            userDetailBean.setHeadImg(userBean.getHeadImg());
            userDetailBean.setPhoneNumber(userBean.getPhoneNumber());
            userDetailBean.setEmail(userBean.getEmail());
            userDetailBean.setGender(userBean.getGender());
        }

        //查询是否为好友 将结果返回给详情
        FriendBean friendBean = mFriendDao.selectById(userId);
        if (friendBean!=null){
            userDetailBean.setRemark(friendBean.getRemark());
            userDetailBean.setTop(friendBean.getTop());
            userDetailBean.setDoNotDisturb(friendBean.getDoNotDisturb());
            userDetailBean.setIsFriend(1);
        }

        AppBean appBean = mAppDao.selectById(userId);
        if (appBean != null){
            userDetailBean.setMachineLoginName(appBean.getMachineLoginName());
        }
        userDetailBean.setNicknameInGroupChat(memberBean.getNicknameInGroupChat());
        return userDetailBean;
    }

    @Override
    public UserDetailBean remove(String key) {
        String[] keys = GroupChatMemberDoubleCache.analyzeKey(key);
        if (keys == null)
            return null;
        String groupChatId = keys[0];
        String userId = keys[1];
        mGroupChatMemberDao.delete(new QueryCondition[]{
                new Where.Builder()
                        .equal("groupChatId", groupChatId)
                        .and()
                        .equal("userId", userId)
                        .build()
        });
        return null;
    }

    @Override
    public Collection<UserDetailBean> getValues() {
        return null;
    }
}
