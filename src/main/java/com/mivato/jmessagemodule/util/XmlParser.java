/*
 * Turns XML replies from a messaging server into app beans. Every public method parses the text
 * through parseText, takes the root element's direct item children, and walks each item's
 * attributes with a switch on the attribute name. Recognised values are copied into a UserBean,
 * UserDetailBean, RequestHistoryBean or GroupChatBean, or into a list of strings, and names
 * outside the switch are ignored. Methods that return a single record read only the first item
 * child. The methods keep no fields between calls, so no call depends on an earlier one.
 */
package com.mivato.jmessagemodule.util;

import android.text.TextUtils;

import com.mivato.jmessagemodule.bean.RequestHistoryBean;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.UserType;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import org.xml.sax.InputSource;

/**
 * Holds only static methods; each call builds its own reader, document and result objects.
 */
public class XmlParser {

    /**
     * 解析xml文本，不加载外部实体
     */
    private static Document parseText(String text) throws DocumentException {
        // A fresh reader is made on every call, so the public methods, which all parse through
        // here, share no parser state.
        SAXReader reader = new SAXReader();
        // Every external entity the XML refers to by public or system id is answered with empty
        // input, so nothing named inside the document is loaded while parsing.
        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        // The text is read from memory; malformed XML surfaces as a DocumentException thrown to
        // the caller.
        return reader.read(new StringReader(text));
    }

    /**
     * 解析 查看历史加好友请求 返回的xml数据
     */
    public static List<RequestHistoryBean> parseHistoryOfFriendRequest(String xml) throws DocumentException, XmppStringprepException {

        // This list is returned as is for empty input, so callers get an empty list rather than
        // null.
        List<RequestHistoryBean> list = new ArrayList<>();

        // TextUtils.isEmpty covers both null and the empty string; this is the only method that
        // checks its input before parsing.
        if (TextUtils.isEmpty(xml)) {
            return list;
        }

        try {
            Document document = parseText(xml);
            Element rootElement = document.getRootElement();
            // elements("item") returns only the root's direct children named item, in document
            // order; a root without such children gives an empty list.
            List<Element> items = rootElement.elements("item");
            for (Element item : items) {
                List<Attribute> attributes = item.attributes();
                Iterator<Attribute> iterator = attributes.iterator();

                // One bean is added per item even when none of its attributes match, so the list
                // length equals the item count.
                RequestHistoryBean requestHistoryBean = new RequestHistoryBean();

                while (iterator.hasNext()) {
                    Attribute attribute = iterator.next();

                    // Names are matched exactly and case-sensitively; any other name leaves the
                    // bean untouched.
                    switch (attribute.getName()) {
                        case "sourceText":
                            requestHistoryBean.setSourceText(attribute.getValue());
                            break;
                        case "userName":
                            requestHistoryBean.setUserName(attribute.getValue());
                            break;
                        case "sysAccount":
                            requestHistoryBean.setSysAccount(attribute.getValue());
                            break;
                        case "createTime":
                            // createTime must be a decimal long, otherwise Long.valueOf throws
                            // NumberFormatException, which is not caught here and ends the whole
                            // parse.
                            requestHistoryBean.setCreateTime(Long.valueOf(attribute.getValue()));
                            break;
                        case "status":
                            requestHistoryBean.setStatus(attribute.getValue());
                            break;
                        case "result":
                            // result follows the same rule, parsed as an Integer.
                            requestHistoryBean.setResult(Integer.valueOf(attribute.getValue()));
                            break;
                        case "remark":
                            // The XML name remark is stored as the bean's remarkName.
                            requestHistoryBean.setRemarkName(attribute.getValue());
                            break;
                        case "imgUrl":
                            requestHistoryBean.setImgUrl(attribute.getValue());
                            break;
                    }
                }
                list.add(requestHistoryBean);
            }
        } catch (DocumentException e) {
            // The trace is printed and the same exception is rethrown, so the caller sees the
            // failure and gets no partial list.
            e.printStackTrace();
            throw e;
        }

        return list;
    }


    /**
     * 解析iq返回的修改用户信息的结果
     */
    public static boolean parseChangeUserInfoResult(String xml){
        // Only the first item child and its success attribute are read.
        try {
            Document document = parseText(xml);
            Element rootElement = document.getRootElement();
            // Only the exact string "1" counts as success; "0", "true" or an empty value all give
            // false.
            return TextUtils.equals(rootElement.element("item").attribute("success").getValue(), "1") ? true : false;
        } catch (DocumentException e) {
            // A parse failure is printed and then reported as false, so callers cannot tell
            // malformed XML from a refused change.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds one UserDetailBean per item child, one per group chat member. Unlike the history
     * parser, the text goes straight to parseText with no empty check, and a DocumentException is
     * printed and rethrown.
     */
    public static List<UserDetailBean> parseGroupChatOccupants(String groupChatJid, String xml) throws DocumentException {
        ArrayList<UserDetailBean> list = new ArrayList<>();
        try {
            Document document = parseText(xml);
            Element rootElement = document.getRootElement();
            List<Element> items = rootElement.elements("item");
            for (Element item : items) {
                List<Attribute> attributes = item.attributes();
                Iterator<Attribute> iterator = attributes.iterator();

                UserDetailBean userDetailBean = new UserDetailBean();

                while (iterator.hasNext()) {
                    Attribute attribute = iterator.next();
                    // Attributes with an empty name are skipped before matching.
                    if (TextUtils.isEmpty(attribute.getName()))
                        continue;
                    switch (attribute.getName()) {
                        case "nickName":
                            userDetailBean.setNickname(attribute.getValue());
                            break;
                        case "sysAccount":
                            // sysAccount is stored as the member's login name.
                            userDetailBean.setLoginName(attribute.getValue());
                            break;
                        case "imgUrl":
                            userDetailBean.setHeadImg(attribute.getValue());
                            break;
                        case "occupantName":
                            userDetailBean.setNicknameInGroupChat(attribute.getValue());
                            break;
                        case "affiliation":
                            // Only the affiliation value owner marks the member as owner (1); any
                            // other value, such as member, gives 0.
                            userDetailBean.setOwner("owner".equals(attribute.getValue()) ? 1 : 0);
                            break;
                        case "isFriend":
                            try {
                                // A non-numeric isFriend is dropped and the field keeps the value
                                // the new bean started with; the remaining attributes are still
                                // processed.
                                userDetailBean.setIsFriend(Integer.valueOf(attribute.getValue()));
                            } catch (NumberFormatException e) {
                                break;
                            }
                            break;
                        case "remarkName":
                            userDetailBean.setRemark(attribute.getValue());
                            break;
                        case "userType":
                            try {
                                // userType becomes the bean type under the same rule: a
                                // non-numeric value is ignored.
                                userDetailBean.setType(Integer.valueOf(attribute.getValue()));
                            } catch (NumberFormatException e) {
                                break;
                            }
                            break;
                        case "joinTime":
                            userDetailBean.setJoinTime(attribute.getValue());
                            break;
                        case "machineCode":
                            // machineCode fills the machine login name.
                            userDetailBean.setMachineLoginName(attribute.getValue());
                            break;
                    }
                }

                list.add(userDetailBean);
            }
        } catch (DocumentException e) {
            e.printStackTrace();
            // Rethrown after printing, so the caller gets no partial list.
            throw e;
        }
        return list;
    }

    /**
     * 解析联系人列表
     *
     * @param xml xml数据
     * @return 联系人列表
     * @throws DocumentException
     */
    public static List<UserBean> parseContactList(int loginType, String xml) throws DocumentException {
        //存放返回的联系人数据
        ArrayList<UserBean> friends = new ArrayList<>();
        // No empty-input check here: the text goes straight to the parser, and malformed XML
        // throws DocumentException to the caller.
        Document document = parseText(xml);
        //xml格式是：<messageEngine><item..../><item..../><item..../></messageEngine>
        //获得根节点
        Element rootElement = document.getRootElement();
        //获得item节点的集合
        List<Element> items = rootElement.elements("item");
        for (Element item : items) {
            List<Attribute> attributes = item.attributes();
            // Items with exactly two attributes are dropped whatever those attributes are; items
            // with one, three or more are kept.
            if (item.attributeCount() == 2)
                continue;
            UserBean userBean = new UserBean();
            //遍历所有attribute 属性
            for (Attribute attribute : attributes) {
                if (TextUtils.isEmpty(attribute.getName()))
                    continue;
                //把attribute 属性转成javaBean 对象存入列表
                switch (attribute.getName()) {
                    case "nickName":
                        userBean.setUserName(attribute.getValue());
                        break;
                    case "headImg":
                        userBean.setImgUrl(attribute.getValue());
                        break;
                    case "typeName":
                        userBean.setAppType(attribute.getValue());
                        break;
                    // The same loginName attribute fills a different field per loginType: 1 sets
                    // sysAccount, 2 machineCode, 3 loginName. For example, loginType 2 with
                    // loginName="X" sets only machineCode to X. Any other loginType leaves all
                    // three unset.
                    case "loginName":
                        //loginName的含义取决于登录类型
                        switch (loginType) {
                            case 1:
                                userBean.setSysAccount(attribute.getValue());
                                break;
                            case 2:
                                userBean.setMachineCode(attribute.getValue());
                                break;
                            case 3:
                                userBean.setLoginName(attribute.getValue());
                                break;
                        }
                        break;
                    case "machineName":
                        userBean.setDeviceName(attribute.getValue());
                        break;
                    case "remark":
                        // The remark is trimmed, so " A " is stored as "A" and a remark of only
                        // spaces becomes empty.
                        userBean.setRemarkName(attribute.getValue().trim());
                        break;
                    case "online":
                        // online is kept here as the raw string, while parseUserInfo and
                        // parseFriendList convert it to an int.
                        userBean.setOnline(attribute.getValue());
                        break;
                }
            }
            // Every kept item yields a bean, even one whose attributes all went unmatched.
            friends.add(userBean);
        }
        return friends;
    }

    /**
     * 解析用户初始化信息
     *
     * @param xml xml数据
     * @return 用户初始化信息
     * @throws DocumentException
     */
    public static UserDetailBean parseUserInfo(String xml) throws DocumentException {
        UserDetailBean userDetailBean = new UserDetailBean();
        // As in the other parsers, malformed XML throws DocumentException to the caller.
        Document document = parseText(xml);
        //xml格式是：<messageEngine><item..../></messageEngine>
        //获得根节点
        Element rootElement = document.getRootElement();
        //获得item节点
        Element item = rootElement.element("item");
        // Only the first item child is read; any further items are ignored.
        List<Attribute> attributes = item.attributes();
        //遍历所有attribute 属性
        for (Attribute attribute : attributes) {
            // Attributes with an empty name are skipped.
            if (TextUtils.isEmpty(attribute.getName()))
                continue;
            //把attribute 属性转成javaBean 对象
            switch (attribute.getName()) {
                case "id":
                    // id must be a valid long; a bad value throws NumberFormatException out of the
                    // method and no bean is returned.
                    userDetailBean.setId(Long.parseLong(attribute.getValue()));
                    break;
                case "loginName":
                    userDetailBean.setLoginName(attribute.getValue());
                    break;
                // Several XML names feed one field: nickName and userName both set nickname,
                // userEmail and email both set email, and name and remark both set remark.
                // Attributes are applied in document order, so the last match wins; nickName="A"
                // followed by userName="B" leaves B.
                case "nickName":
                    userDetailBean.setNickname(attribute.getValue());
                    break;
                case "headImg":
                    userDetailBean.setHeadImg(attribute.getValue());
                    break;
                case "authType":
                    // authType, sex, isFriend, online and appCount are guarded by JMUtils.isDigit.
                    // When it accepts the value, the value is parsed; otherwise 0 is stored
                    // instead of throwing.
                    userDetailBean.setType(JMUtils.isDigit(attribute.getValue()) ? Integer.valueOf(attribute.getValue()) : 0);
                    break;
                case "userPhone":
                    // userPhone and userEmail are trimmed; the plain email attribute further down
                    // is stored untrimmed.
                    userDetailBean.setPhoneNumber(attribute.getValue().trim());
                    break;
                case "userEmail":
                    userDetailBean.setEmail(attribute.getValue().trim());
                    break;
                case "sex":
                    userDetailBean.setGender(JMUtils.isDigit(attribute.getValue()) ? Integer.valueOf(attribute.getValue()) : 0);
                    break;
                case "country":
                    userDetailBean.setCountry(attribute.getValue());
                    break;
                case "province":
                    userDetailBean.setProvince(attribute.getValue());
                    break;
                case "city":
                    userDetailBean.setCity(attribute.getValue());
                    break;
                case "isFriend":
                    userDetailBean.setIsFriend(JMUtils.isDigit(attribute.getValue()) ? Integer.valueOf(attribute.getValue()) : 0);
                    break;
                case "name":
                    // Both name and remark are trimmed before being stored as the remark.
                    userDetailBean.setRemark(attribute.getValue().trim());
                    break;
                case "machineCode":
                    userDetailBean.setMachineLoginName(attribute.getValue());
                    break;
                case "signature"://签名
                    userDetailBean.setSignature(attribute.getValue());
                    break;
                case "online"://在线状态
                    userDetailBean.setOnline(JMUtils.isDigit(attribute.getValue()) ? Integer.valueOf(attribute.getValue()) : 0);
                    break;
                case "appCount"://对应应用数量
                    userDetailBean.setAppCount(JMUtils.isDigit(attribute.getValue()) ? Integer.valueOf(attribute.getValue()) : 0);
                    break;
                case "source"://加好友来源
                    // source has no guard, so a non-numeric value throws NumberFormatException and
                    // no bean is returned.
                    userDetailBean.setSource(Integer.valueOf(attribute.getValue()));
                    break;
                case "email":
                    userDetailBean.setEmail(attribute.getValue());
                    break;
                case "machineType":
                    userDetailBean.setMachineType(attribute.getValue());
                    break;
                case "userName":
                    userDetailBean.setNickname(attribute.getValue());
                    break;
                case "typeName":
                    userDetailBean.setAppType(attribute.getValue());
                    break;
                case "sourceText":
                    userDetailBean.setSourceText(attribute.getValue());
                    break;
                case "appIntroduction":
                    userDetailBean.setAppIntroduction(attribute.getValue());
                    break;
                case "remark":
                    userDetailBean.setRemark(attribute.getValue().trim());
                    break;
                case "isDisturb"://设置免打扰
                    try {
                        // isDisturb and isTop follow a third rule: a non-numeric value is skipped
                        // and the field keeps the value the bean started with.
                        userDetailBean.setDoNotDisturb(Integer.parseInt(attribute.getValue()));
                    } catch (NumberFormatException e) {
                        break;
                    }
                    break;
                case "isTop"://设置置顶
                    try {
                        userDetailBean.setTop(Integer.parseInt(attribute.getValue()));
                    } catch (NumberFormatException e) {
                        break;
                    }
                    break;
            }
        }
        return userDetailBean;
    }

    /**
     * 解析好友列表
     *
     * @param xml xml数据
     * @return 好友列表
     * @throws DocumentException
     */
    public static List<UserDetailBean> parseFriendList(UserType userType, String xml) throws DocumentException {
        //存放返回的好友数据
        List<UserDetailBean> friends = new ArrayList<>();
        // Malformed XML throws DocumentException to the caller; an empty root yields an empty
        // list.
        Document document = parseText(xml);
        //xml格式是：<messageEngine><item..../><item..../><item..../></messageEngine>
        //获得根节点
        Element rootElement = document.getRootElement();
        //获得item节点的集合
        List<Element> items = rootElement.elements("item");
        for (Element item : items) {
            UserDetailBean dbBean = new UserDetailBean();
            // The type comes from the caller's UserType and is set before the attributes. No case
            // below writes it, so every bean in the list carries that type.
            dbBean.setType(userType.getValue());
            List<Attribute> attributes = item.attributes();
            //遍历所有attribute 属性
            for (Attribute attribute : attributes) {
                // Attributes with an empty name are skipped.
                if (TextUtils.isEmpty(attribute.getName()))
                    continue;
                //把attribute 属性转成javaBean 对象
                String valueStr = attribute.getValue();
                // The value was read once above and is reused by every case.
                switch (attribute.getName()) {
                    case "nickName":
                        dbBean.setNickname(valueStr);
                        break;
                    case "headImg":
                        dbBean.setHeadImg(valueStr);
                        break;
                    case "remark":
                        // Unlike parseUserInfo, the remark is stored untrimmed here.
                        dbBean.setRemark(valueStr);
                        break;
                    case "isTop":
                        try {
                            // A non-numeric isTop, isDisturb or online value is ignored, and the
                            // bean keeps its starting value.
                            dbBean.setTop(Integer.valueOf(valueStr));
                        } catch (NumberFormatException e) {
                            //非数字时忽略
                        }
                        break;
                    case "isDisturb":
                        try {
                            dbBean.setDoNotDisturb(Integer.valueOf(valueStr));
                        } catch (NumberFormatException e) {
                            //非数字时忽略
                        }
                        break;
                    case "online":
                        try {
                            dbBean.setOnline(Integer.valueOf(valueStr));
                        } catch (NumberFormatException e) {
                            //非数字时忽略
                        }
                        break;
                    case "loginName":
                        dbBean.setLoginName(valueStr);
                        break;
                    case "machineCode":
                        dbBean.setMachineLoginName(valueStr);
                        break;
                    case "userPhone":
                        dbBean.setPhoneNumber(valueStr);
                        break;
                    case "userEmail":
                        dbBean.setEmail(valueStr);
                        break;
                }
            }

            // isFriend is set to 1 after the attributes, so every returned bean is marked as a
            // friend whatever the XML says.
            dbBean.setIsFriend(1);
            friends.add(dbBean);
        }
        return friends;
    }

    /**
     * 解析群组列表
     *
     * @param xml xml数据
     * @return 群组列表
     * @throws DocumentException
     */
    public static List<GroupChatBean> parseGroupChatList(String xml) throws DocumentException {
        //存放返回的房间号数据
        List<GroupChatBean> groupChats = new ArrayList<>();
        // Malformed XML throws DocumentException; each item child becomes one group.
        Document document = parseText(xml);
        Element rootElement = document.getRootElement();
        List<Element> items = rootElement.elements("item");
        for (Element item : items) {
            GroupChatBean groupChatBean = new GroupChatBean();
            List<Attribute> attributes = item.attributes();
            for (Attribute attribute : attributes) {
                if (TextUtils.isEmpty(attribute.getName()))
                    continue;
                switch (attribute.getName()) {
                    case "localPart":
                        // localPart becomes the group id.
                        groupChatBean.setId(attribute.getValue());
                        break;
                    case "name":
                        groupChatBean.setNickname(attribute.getValue());
                        break;
                    case "roomImg":
                        groupChatBean.setHeadImg(attribute.getValue());
                        break;
                    case "occupantName":
                        groupChatBean.setNicknameInGroupChat(attribute.getValue());
                        break;
                    case "owner":
                        groupChatBean.setOwnerId(attribute.getValue());
                        break;
                    case "isTop":
                        try {
                            // Here a non-numeric value is replaced by 0 explicitly, so isTop="yes"
                            // stores 0. isDisturb, isDisplayOccupantname and occupantCount follow
                            // the same rule.
                            groupChatBean.setTop(Integer.valueOf(attribute.getValue()));
                        } catch (NumberFormatException e) {
                            groupChatBean.setTop(0);
                        }
                        break;
                    case "isDisturb":
                        try {
                            groupChatBean.setDoNotDisturb(Integer.valueOf(attribute.getValue()));
                        } catch (NumberFormatException e) {
                            groupChatBean.setDoNotDisturb(0);
                        }
                        break;
                    case "isDisplayOccupantname":
                        try {
                            groupChatBean.setShowGroupChatMemberNickname(Integer.valueOf(attribute.getValue()));
                        } catch (NumberFormatException e) {
                            groupChatBean.setShowGroupChatMemberNickname(0);
                        }
                        break;
                    case "occupantCount":
                        try {
                            groupChatBean.setMemberCount(Integer.valueOf(attribute.getValue()));
                        } catch (NumberFormatException e) {
                            groupChatBean.setMemberCount(0);
                        }
                        break;
                }
            }
            // Status 1 is set on every parsed group after its attributes are applied.
            groupChatBean.setStatus(1);
            groupChats.add(groupChatBean);
        }
        return groupChats;
    }

    /**
     * 解析出失效的好友
     *
     * @throws Exception
     */
    public static List<String> parseNonFriends(String xml) throws Exception {
        List<String> nonFriends = new ArrayList<>();
        // Malformed XML throws DocumentException, which passes through the broad throws clause.
        Document document = parseText(xml);
        Element rootElement = document.getRootElement();
        List<Element> items = rootElement.elements("item");
        for (Element item : items) {
            List<Attribute> attributes = item.attributes();
            // Each jid attribute on an item adds one entry, so items without one add nothing and
            // repeated jids across items give repeated entries.
            for (Attribute attribute : attributes) {
                if (TextUtils.equals("jid", attribute.getName())) {
                    //遍历的过程中找到jid attribute
                    String localpartStr = JidCreate.entityBareFrom(attribute.getValue()).getLocalpart().asUnescapedString();
                    nonFriends.add(localpartStr);
                }
            }
        }
        return nonFriends;
    }

    /**
     * 解析登录用户信息
     *
     * @param xml xml数据
     * @return 登录用户信息
     * @throws DocumentException
     */
    public static UserBean parseLoginInfo(String xml) throws DocumentException {
        List<String> head_uuids = new ArrayList<>();
        Document document = parseText(xml);
        //xml格式是：<messageEngine><item..../><item..../><item..../></messageEngine>
        Element rootElement = document.getRootElement();
        // Only the first item child is read.
        Element item = rootElement.element("item");
        UserBean userBean = new UserBean();
        List<Attribute> attributes = item.attributes();
        for (Attribute attribute : attributes) {
            switch (attribute.getName()) {
                //用户ID
                case "userId":
                    // userId must parse as a long; otherwise NumberFormatException escapes and no
                    // bean is returned.
                    userBean.setId(Long.parseLong(attribute.getValue()));
                    break;
                //登录key
                case "loginKey":
                    userBean.setLoginKey(attribute.getValue());
                    break;
                // userName and nickName share one setter, so the later one in document order wins.
                case "userName":
                case "nickName":
                    userBean.setUserName(attribute.getValue());
                    break;
                case "sysAccount":
                    // sysAccount also fills loginName. A loginName attribute placed after it
                    // overrides that copy, and one placed before it is overwritten.
                    userBean.setSysAccount(attribute.getValue());
                    userBean.setLoginName(attribute.getValue());
                    break;
                case "loginName":
                    userBean.setLoginName(attribute.getValue());
                    break;
                case "userPhone":
                    userBean.setUserPhone(attribute.getValue());
                    break;
                case "userEmail":
                    userBean.setUserEmail(attribute.getValue());
                    break;
                case "machineCode":
                    userBean.setMachineCode(attribute.getValue());
                    break;
                case "machineType":
                    userBean.setMachineType(attribute.getValue());
                    break;
                case "appIntroduction":
                    userBean.setAppIntroduction(attribute.getValue());
                    break;
                case "userType":
                    // userType has no guard; a non-numeric value throws NumberFormatException.
                    userBean.setType(Integer.parseInt(attribute.getValue()));
                    break;
                //头像
                case "imgUrl":
                // imgUrl and heagImg both set the image URL, and the later one wins.
                case "heagImg":
                    userBean.setImgUrl(attribute.getValue());
                    break;
                case "tokenExpires"://过期时间
                    // tokenExpires is stored as the raw string, with no conversion.
                    userBean.setTokenExpires(attribute.getValue());
                    break;
                case "token":
                    userBean.setToken(attribute.getValue());
                    break;
            }
        }

        return userBean;
    }

    /**
     * Reads only loginKey, token and tokenExpires from the first item child and ignores every
     * other attribute, so the returned UserBean holds at most these three values; malformed XML
     * throws DocumentException.
     */
    public static UserBean parseLoginData(String xml) throws DocumentException {
        Document document = parseText(xml);
        //xml格式是：<messageEngine><item..../></messageEngine>
        Element rootElement = document.getRootElement();
        Element item = rootElement.element("item");
        UserBean userBean = new UserBean();
        // Attributes are applied in document order, so if a name appears on the item more than
        // once, its last value is the one kept.
        List<Attribute> attributes = item.attributes();
        for (Attribute attribute : attributes) {
            switch (attribute.getName()) {
                //登录key
                case "loginKey":
                    userBean.setLoginKey(attribute.getValue());
                    break;
                case "token":
                    userBean.setToken(attribute.getValue());
                    break;
                case "tokenExpires":
                    userBean.setTokenExpires(attribute.getValue());
                    break;
            }
        }
        return userBean;
    }
}
