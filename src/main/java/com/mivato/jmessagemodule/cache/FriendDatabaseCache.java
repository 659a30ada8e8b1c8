/*
 * Splits a UserDetailBean over three tables and joins it back: the user row, a friend row present
 * only for friends, and an app row for application users, all keyed by login name. put writes
 * those rows, get reassembles one user with one lookup per table, and getValues performs the same
 * join in a single SQL query. The DAOs are fetched once from the DatabaseManager singleton and
 * shared by all calls, and the key given to put is ignored in favour of the bean's login name.
 */
package com.mivato.jmessagemodule.cache;

import com.mivato.jmessagemodule.db.bean.AppBean;
import com.mivato.jmessagemodule.db.bean.FriendBean;
import com.mivato.jmessagemodule.db.bean.UserBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.db.dbmodule.DatabaseManager;
import com.mivato.jmessagemodule.db.dbmodule.dao.IBaseDao;
import com.mivato.jmessagemodule.enums.UserType;

import java.util.Collection;
import java.util.List;

public class FriendDatabaseCache extends AbsDatabaseCache<String, UserDetailBean> implements ICache<String,UserDetailBean> {
    private IBaseDao<UserBean> mUserDao;
    private IBaseDao<FriendBean> mFriendDao;
    private final IBaseDao<AppBean> mAppDao;
    private List<UserDetailBean> mAllFriends;
    public FriendDatabaseCache(){
        mUserDao = DatabaseManager.getInstance().getDaoByClass(UserBean.class);
        mFriendDao = DatabaseManager.getInstance().getDaoByClass(FriendBean.class);
        mAppDao = DatabaseManager.getInstance().getDaoByClass(AppBean.class);
    }

    @Override
    public void put(String s, UserDetailBean userDetailBean) {
        //若数据为null 不接受
        if (userDetailBean == null){
            return;
        }
        //User  数据库中不存在时才插入，已存在则不更新
        if (!mUserDao.existsById(userDetailBean.getLoginName())) {
            UserBean userBean = new UserBean(userDetailBean.getLoginName(),
                    userDetailBean.getType(),
                    userDetailBean.getNickname(),
                    userDetailBean.getHeadImg(),
                    userDetailBean.getGender(),
                    userDetailBean.getPhoneNumber(),
                    userDetailBean.getEmail());
            mUserDao.insert(userBean);
        }
        //Friend表
        if (userDetailBean.isFriend()){
            // Friend fields are written only for friends, so a non-friend bean leaves any existing
            // friend row as it is.
            FriendBean friendBean = new FriendBean(userDetailBean.getLoginName(),
                    userDetailBean.getRemark(),
                    userDetailBean.getTop(),
                    userDetailBean.getDoNotDisturb());
            mFriendDao.save(friendBean);
        }
        //App
        if (UserType.getByValue(userDetailBean.getType()) == UserType.APPLICATION){
            AppBean appBean = new AppBean(userDetailBean.getLoginName(),userDetailBean.getMachineLoginName());
            mAppDao.save(appBean);
        }
    }

    /**
     * Returns null when the key has no user row, even if friend or app rows exist for it. isFriend
     * is set to 1 only when a friend row is found.
     */
    @Override
    public UserDetailBean get(String key) {
        UserDetailBean userDetailBean = new UserDetailBean();
        UserBean userBean = mUserDao.selectById(key);
        if (userBean != null){
            userDetailBean.setLoginName(userBean.getLoginName());
            userDetailBean.setType(userBean.getType());
            userDetailBean.setNickname(userBean.getNickname());
            userDetailBean.setHeadImg(userBean.getHeadImg());
            userDetailBean.setPhoneNumber(userBean.getPhoneNumber());
            userDetailBean.setEmail(userBean.getEmail());
            userDetailBean.setGender(userBean.getGender());

            FriendBean friendBean = mFriendDao.selectById(key);
            if (friendBean != null){//不为空是 为好友
                userDetailBean.setRemark(friendBean.getRemark());
                userDetailBean.setTop(friendBean.getTop());
                userDetailBean.setDoNotDisturb(friendBean.getDoNotDisturb());
                userDetailBean.setIsFriend(1);
            }
            AppBean appBean = mAppDao.selectById(key);
            if (appBean != null){
                userDetailBean.setMachineLoginName(appBean.getMachineLoginName());
            }
            return userDetailBean;
        }
        return null;
    }

    /**
     * Deletes only the friend row, so a later get still finds the user, now without friend fields;
     * returns null either way.
     */
    @Override
    public UserDetailBean remove(String key) {
        mFriendDao.deleteById(key);
        return null;
    }

    /**
     * INNER JOIN on friend limits the result to friends, while LEFT OUTER JOIN on app keeps
     * friends that are not apps, with a null machineLoginName.
     */
    @Override
    public Collection<UserDetailBean> getValues() {
        //获取所有好友 结果不加入缓存
        String sql = "SELECT u.loginName,u.type,u.nickname,u.headImg,u.phoneNumber,u.email,u.gender,a.machineLoginName,f.remark,f.top,f.doNotDisturb " +
                "FROM user AS u " +
                "LEFT OUTER JOIN app AS a ON a.loginName = u.loginName " +
                "INNER JOIN friend AS f ON f.loginName = u.loginName";
        return DatabaseManager.getInstance().rawQueryList(sql,UserDetailBean.class);
    }


    public List<UserDetailBean> getAllFriends() {
        return mAllFriends;
    }

}
