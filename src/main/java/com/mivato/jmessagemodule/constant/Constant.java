package com.mivato.jmessagemodule.constant;

/**
 * XMPP 服务地址，由系统属性配置
 */
public class Constant {
    /**
     * XMPP 服务器主机 (mivato.xmpp.host)
     */
    public static final String OPEN_FIRE_HOST = System.getProperty("mivato.xmpp.host", "groupchat.example");
    /**
     * XMPP 服务器端口 (mivato.xmpp.port)
     */
    public static final int OPEN_FIRE_PORT = Integer.getInteger("mivato.xmpp.port", 5222);
    /**
     * XMPP 域名 (mivato.xmpp.domain)
     */
    public static final String XMPP_DOMAIN = System.getProperty("mivato.xmpp.domain", "groupchat.example");
    /**
     * 群聊服务域名 (mivato.xmpp.groupchat)
     */
    public static final String GROUP_CHAT_SERVICE = System.getProperty("mivato.xmpp.groupchat", "conference.groupchat.example");
}
