/*
 * Wraps a UserDetailBean as a contact entry by copying each field through the parent constructor,
 * and adds a string field pt. The copy is taken once, so reassigning fields on the source bean
 * later does not change this object. pt stays null until setPt is called.
 */
package com.mivato.message.contact.bean;

import com.mivato.jmessagemodule.db.bean.UserDetailBean;

public class SortedUserDetailBeanContactBean extends UserDetailBean {

    private String pt;

    public SortedUserDetailBeanContactBean(UserDetailBean userDetailBean) {
        // The arguments must follow the order of the parent constructor's parameters, so adding or
        // reordering a UserDetailBean field means editing this list. A null userDetailBean throws
        // NullPointerException at the first getter.
        super(userDetailBean.getLoginName(),
                userDetailBean.getId(),
                userDetailBean.getType(),
                userDetailBean.getNickname(),
                userDetailBean.getHeadImg(),
                userDetailBean.getPhoneNumber(),
                userDetailBean.getEmail(),
                userDetailBean.getMachineLoginName(),
                userDetailBean.getOnline(),
                userDetailBean.getRemark(),
                userDetailBean.getTop(),
                userDetailBean.getDoNotDisturb(),
                userDetailBean.getNicknameInGroupChat(),
                userDetailBean.getGender(),
                userDetailBean.getCountry(),
                userDetailBean.getProvince(),
                userDetailBean.getCity(),
                userDetailBean.getSignature(),
                userDetailBean.getSource(),
                userDetailBean.getSourceText(),
                userDetailBean.getMachineType(),
                userDetailBean.getAppCount(),
                userDetailBean.getAppType(),
                userDetailBean.getAppIntroduction(),
                userDetailBean.getLoginKey(),
                userDetailBean.getIsFriend(),
                userDetailBean.getOwner(),
                userDetailBean.getJoinTime());

    }

    /**
     * Reports only pt, not the inherited fields.
     */
    @Override
    public String toString() {
        return "SortedUserDetailBeanContactBean{" +
                "pt='" + pt + '\'' +
                '}';
    }

    public String getPt() {
        return pt;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }
}
