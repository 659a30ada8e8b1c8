/*
 * Stand-in (not product code): the XMPP side of the vendor IM server stand-in. Plain TCP stream
 * in the wire form written at the top of stubs/java/org/jivesoftware/smack/tcp/XMPPTCPConnection.java:
 * JM-LOGIN auth of every AuthType, the logininfo push, the custom jm:* IQs, roster, disco, ping,
 * offline prohibit, friend requests, group events, message routing with acknowledgements, offline
 * storage and the conflict / force-logout stream errors.
 */
package standin.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import standin.server.Store.Account;
import standin.server.Store.Friend;
import standin.server.Store.Group;
import standin.server.Store.Member;
import standin.server.Store.Request;

final class XmppService {
    private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
    private static final String TLS = "urn:ietf:params:xml:ns:xmpp-tls";
    static final String CONFLICT = "<conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/>";
    static final String FORCE_LOGOUT = "<force-logout xmlns='jm:stream'/>";

    private final Store store;
    private final String domain;
    private final String muc;
    private final ServerSocket serverSocket;
    private final SSLContext ssl;
    /** Logged-in sessions by sysAccount; guarded by the store. */
    private final Map<String, Session> sessions = new HashMap<>();
    private final Set<Session> open = Collections.synchronizedSet(new HashSet<Session>());
    private final XMLInputFactory factory = XMLInputFactory.newFactory();
    private volatile boolean stopped;
    private int infoId;

    XmppService(Store store, int port, String domain, String muc, SSLContext ssl) throws IOException {
        this.store = store;
        this.ssl = ssl;
        this.domain = domain;
        this.muc = muc;
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_COALESCING, true);
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "standin-xmpp");
        thread.setDaemon(true);
        thread.start();
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        while (!stopped) {
            try {
                Session session = new Session(serverSocket.accept());
                open.add(session);
                Thread thread = new Thread(session, "standin-xmpp-session");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (stopped) {
                    return;
                }
            }
        }
    }

    void stop() {
        stopped = true;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        endAll();
    }

    /** Closes every open session. */
    void endAll() {
        List<Session> list;
        synchronized (open) {
            list = new ArrayList<>(open);
        }
        for (Session s : list) {
            s.close();
        }
    }

    /** Ends the user's session, with the given stream error first (null: the socket just drops). */
    boolean endSession(String sys, String streamError) {
        synchronized (store) {
            Session s = sessions.get(sys);
            if (s == null) {
                return false;
            }
            if (streamError != null) {
                s.send("<stream:error>" + streamError + "</stream:error></stream:stream>");
            }
            s.close();
            ended(s);
            return true;
        }
    }

    /** An administrator dissolves the group: it is gone and its members get the 202 event. */
    boolean destroyGroup(String id) {
        synchronized (store) {
            Group g = store.groups.remove(id);
            if (g != null) {
                event(g, "202", g.members.keySet(), g.owner, null, null, null, null);
            }
            return g != null;
        }
    }

    /** Whether the user's logged-in session runs over TLS. */
    boolean secure(String sys) {
        synchronized (store) {
            Session s = sessions.get(sys);
            return s != null && s.tls;
        }
    }

    private final class Session implements Runnable {
        volatile Socket socket;
        volatile OutputStream out;
        volatile boolean tls;
        Account account;
        String jid;
        boolean ended;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(Object xml) {
            byte[] bytes = xml.toString().getBytes(StandardCharsets.UTF_8);
            synchronized (out) {
                try {
                    out.write(bytes);
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try {
                XMLStreamReader r = factory.createXMLStreamReader(socket.getInputStream(), "UTF-8");
                while (r.hasNext()) {
                    int event = r.next();
                    if (event == XMLStreamConstants.START_ELEMENT) {
                        if ("stream".equals(r.getLocalName())) {
                            send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                                    + " from='" + Xml.esc(domain) + "' id='" + store.randomHex(6) + "' version='1.0'>"
                                    + "<stream:features>" + (tls ? "" : "<starttls xmlns='" + TLS + "'/>")
                                    + "<mechanisms xmlns='" + SASL + "'><mechanism>JM-LOGIN</mechanism></mechanisms></stream:features>");
                        } else if ("starttls".equals(r.getLocalName()) && !tls && account == null) {
                            // The client waits for proceed, so nothing of the handshake is read ahead.
                            send("<proceed xmlns='" + TLS + "'/>");
                            SSLSocket secure = (SSLSocket) ssl.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
                            secure.setUseClientMode(false);
                            secure.startHandshake();
                            socket = secure;
                            out = secure.getOutputStream();
                            tls = true;
                            r = factory.createXMLStreamReader(secure.getInputStream(), "UTF-8");
                        } else {
                            handle(this, Xml.read(r));
                        }
                    } else if (event == XMLStreamConstants.END_ELEMENT) {
                        send("</stream:stream>");
                        break;
                    }
                }
            } catch (Exception ignored) {
                // socket closed or not well-formed: the session ends
            } finally {
                close();
                open.remove(this);
                synchronized (store) {
                    ended(this);
                }
            }
        }
    }

    private void handle(Session s, Xml x) {
        synchronized (store) {
            if (s.ended) {
                return;
            }
            if (s.account == null) {
                if ("auth".equals(x.name)) {
                    auth(s, x);
                }
            } else if ("iq".equals(x.name)) {
                iq(s, x);
            } else if ("message".equals(x.name)) {
                message(s, x);
            } else if ("presence".equals(x.name)) {
                presence(s, x);
            }
        }
    }

    private void ended(Session s) {
        if (s.ended) {
            return;
        }
        s.ended = true;
        if (s.account != null && sessions.get(s.account.sysAccount) == s) {
            sessions.remove(s.account.sysAccount);
            for (String f : store.friendsOf(s.account.sysAccount).keySet()) {
                deliver(f, presence(s.jid, "unavailable"), false);
            }
        }
    }

    // ---------------------------------------------------------------- login

    private void auth(Session s, Xml a) {
        String user = a.attr("username");
        String pass = a.attr("password");
        String type = String.valueOf(a.attr("authType"));
        Account acc = null;
        String why;
        switch (type) {
            case "1":
                acc = store.byLogin(user);
                why = acc == null ? "账号不存在" : !eq(pass, acc.password) ? "密码错误" : null;
                break;
            case "2":
                acc = store.byPhone(user);
                why = acc == null || acc.type != Store.HUMAN ? "账号不存在" : !store.takeCode(user, pass) ? "验证码错误" : null;
                break;
            case "3":
                acc = store.device(user);
                why = acc == null ? "设备不存在" : !eq(pass, acc.loginToken) ? "设备令牌无效" : null;
                break;
            case "4":
                acc = store.app(user);
                // the token comes from the jm_auth service of the device the application runs on
                why = acc == null ? "应用不存在" : !eq(pass, store.bySys(acc.device).loginToken) ? "应用令牌无效" : null;
                break;
            case "6":
                acc = store.bySys(user);
                why = acc == null ? "账号不存在" : !eq(pass, acc.secret) ? "登录信息已失效，请重新登录" : null;
                break;
            default:
                why = "不支持的登录方式";
        }
        if (why != null) {
            System.out.println("xmpp: login refused (authType " + type + ", " + user + "): " + why);
            s.send(new Xml("failure", SASL).add(new Xml("text").text(why)));
            return;
        }
        Session old = sessions.get(acc.sysAccount);
        if (old != null) {
            old.ended = true;
            old.send("<stream:error>" + CONFLICT + "</stream:error></stream:stream>");
            old.close();
        }
        String resource = a.attr("resource");
        s.account = acc;
        s.jid = acc.sysAccount + "@" + domain + "/" + (resource == null || resource.isEmpty() ? "android" : resource);
        store.newToken(acc);
        Xml info = new Xml("iq").attr("type", "result").attr("id", "logininfo-" + (++infoId)).attr("to", s.jid);
        info.add(new Xml("query", "logininfo").add(new Xml("item")
                .attr("userId", acc.id)
                .attr("loginKey", store.loginKey(acc))
                .attr("userName", acc.nickname)
                .attr("sysAccount", acc.sysAccount)
                .attr("loginName", acc.sysAccount)
                .attr("userPhone", acc.phone)
                .attr("userEmail", acc.email)
                .attr("machineCode", acc.machineCode)
                .attr("machineType", acc.machineType)
                .attr("appIntroduction", acc.appIntroduction)
                .attr("userType", acc.type)
                .attr("imgUrl", acc.headImg)
                .attr("token", acc.token)
                .attr("tokenExpires", acc.tokenExpires)));
        s.send(info);
        s.send(new Xml("success", SASL).attr("jid", s.jid));
        sessions.put(acc.sysAccount, s);
        System.out.println("xmpp: " + s.jid + " logged in (authType " + type + ")");
        for (String f : store.friendsOf(acc.sysAccount).keySet()) {
            Session fs = sessions.get(f);
            if (fs != null) {
                s.send(presence(fs.jid, null).attr("to", s.jid));
                fs.send(presence(s.jid, null).attr("to", fs.jid));
            }
        }
        List<String> queued = store.offline.remove(acc.sysAccount);
        if (queued != null && !acc.prohibit) {
            for (String stanza : queued) {
                s.send(stanza);
            }
        }
    }

    // ---------------------------------------------------------------- iq

    private void iq(Session s, Xml iq) {
        String type = iq.attr("type");
        if ("result".equals(type) || "error".equals(type)) {
            return;
        }
        Xml q = iq.kids.isEmpty() ? null : iq.kids.get(0);
        String ns = q == null || q.ns == null ? "" : q.ns;
        Account me = s.account;
        String to = iq.attr("to");
        switch (ns) {
            case "urn:xmpp:ping":
                reply(s, iq, null);
                break;
            case "http://jabber.org/protocol/offline":
                if (q.child("prohibit") != null) {
                    me.prohibit = true;
                    store.offline.remove(me.sysAccount);
                }
                reply(s, iq, null);
                break;
            case "http://jabber.org/protocol/disco#items": {
                Xml r = new Xml("query", ns);
                if (to == null || domain.equals(to)) {
                    r.el("item").attr("jid", muc);
                }
                reply(s, iq, r);
                break;
            }
            case "http://jabber.org/protocol/disco#info": {
                Xml r = new Xml("query", ns);
                if (muc.equals(to)) {
                    r.el("identity").attr("category", "conference").attr("type", "text");
                    r.el("feature").attr("var", "http://jabber.org/protocol/muc");
                } else {
                    r.el("identity").attr("category", "server").attr("type", "im");
                    r.el("feature").attr("var", "urn:xmpp:ping");
                }
                reply(s, iq, r);
                break;
            }
            case "jabber:iq:roster":
                roster(s, iq, q);
                break;
            case "jabber:iq:customizationroster":
                addFriend(s, iq, q);
                break;
            case "jm:rosteritem":
                rosterItem(s, iq, q);
                break;
            case "jm:iqsearchuserhandler":
            case "jm:searchparticipanthandler": {
                String keyword = q.childText("keyword");
                Account a = store.bySys(keyword) != null ? store.bySys(keyword) : store.byLogin(keyword);
                if (a == null) {
                    error(s, iq, "用户不存在");
                } else if (store.areFriends(me.sysAccount, a.sysAccount)) {
                    reply(s, iq, new Xml("query", ns).add(userItem(me, a)));
                } else {
                    // a stranger's source is how the search found them (Source 1 phone, 2 email, 3 account)
                    int how = keyword.equals(a.phone) ? 1 : keyword.equalsIgnoreCase(a.email) ? 2 : 3;
                    reply(s, iq, new Xml("query", ns).add(userItem(me, a).attr("source", how).attr("sourceText", Store.sourceText(how))));
                }
                break;
            }
            case "jm:updateuserinfo": {
                String value = q.childText("keyword");
                int index = toInt(q.childText("type"));
                if (index == 1) {
                    me.nickname = value;
                } else if (index == 2) {
                    me.headImg = value;
                } else if (index == 3) {
                    me.signature = value;
                }
                reply(s, iq, new Xml("query", ns).add(new Xml("item").attr("success", index >= 1 && index <= 3 ? 1 : 0)));
                break;
            }
            case "jm:iqgettokenhandler": {
                String key = q.childText("loginKey");
                if (!me.sysAccount.equals(q.childText("publicText")) || !(eq(key, me.secret) || eq(key, me.loginKey))) {
                    error(s, iq, "登录信息无效");
                    break;
                }
                store.newToken(me);
                reply(s, iq, new Xml("query", ns).add(new Xml("item").attr("loginKey", store.loginKey(me))
                        .attr("token", me.token).attr("tokenExpires", me.tokenExpires)));
                break;
            }
            case "jm:queryhistoryoffriendrequest":
                history(s, iq, q);
                break;
            case "jm:top":
            case "jm:disturb": {
                Friend f = store.friend(me.sysAccount, local(to));
                boolean top = "jm:top".equals(ns);
                if (f == null) {
                    error(s, iq, "不是好友");
                } else if ("set".equals(type)) {
                    if (top) {
                        f.top = toInt(q.text().trim());
                    } else {
                        f.disturb = toInt(q.text().trim());
                    }
                    reply(s, iq, null);
                } else {
                    reply(s, iq, new Xml("query", ns).text(String.valueOf(top ? f.top : f.disturb)));
                }
                break;
            }
            default:
                if (ns.startsWith("jm:")) {
                    groupIq(s, iq, q, ns);
                } else {
                    error(s, iq, "unsupported: " + ns);
                }
        }
    }

    private void roster(Session s, Xml iq, Xml q) {
        String me = s.account.sysAccount;
        if ("get".equals(iq.attr("type"))) {
            Xml r = new Xml("query", "jabber:iq:roster");
            for (Map.Entry<String, Friend> e : store.friendsOf(me).entrySet()) {
                r.el("item").attr("jid", e.getKey() + "@" + domain).attr("name", e.getValue().remark).attr("subscription", "both");
            }
            reply(s, iq, r);
            return;
        }
        Xml item = q.child("item");
        String other = item == null ? null : local(item.attr("jid"));
        if (other == null || !store.areFriends(me, other)) {
            error(s, iq, "没有对应的好友关系");
            return;
        }
        if ("remove".equals(item.attr("subscription"))) {
            List<String> gone = new ArrayList<>();
            gone.add(other);
            for (Account app : store.accounts.values()) {
                if (app.type == Store.APPLICATION && other.equals(app.device) && store.areFriends(me, app.sysAccount)) {
                    gone.add(app.sysAccount);
                }
            }
            for (String g : gone) {
                store.unfriend(me, g);
            }
            reply(s, iq, null);
            for (String g : gone) {
                deliver(g, presence(me + "@" + domain, "unsubscribe"), false);
            }
        } else {
            store.friend(me, other).remark = item.attr("name");
            reply(s, iq, null);
        }
    }

    private void addFriend(Session s, Xml iq, Xml q) {
        Account me = s.account;
        Xml item = q.child("item");
        Account target = item == null ? null : store.bySys(local(item.attr("jid")));
        if (target == null) {
            error(s, iq, "用户不存在");
            return;
        }
        if (target == me) {
            error(s, iq, "不能添加自己为好友");
            return;
        }
        if (store.areFriends(me.sysAccount, target.sysAccount)) {
            error(s, iq, "已经是好友");
            return;
        }
        Request req = new Request();
        req.from = me.sysAccount;
        req.to = target.sysAccount;
        req.text = item.attr("invitationMessage");
        req.remark = item.attr("name");
        req.source = Store.source(item.attr("source"));
        req.createTime = System.currentTimeMillis();
        for (Iterator<Request> it = store.requests.iterator(); it.hasNext(); ) {
            Request r = it.next();
            if (r.result == 0 && r.from.equals(req.from) && r.to.equals(req.to)) {
                it.remove();
            }
        }
        store.requests.add(req);
        reply(s, iq, null);
        Xml p = presence(me.sysAccount + "@" + domain, "subscribe").attr("createTime", req.createTime);
        if (req.text != null) {
            p.el("status").text(req.text);
        }
        deliver(target.sysAccount, p, true);
    }

    private void rosterItem(Session s, Xml iq, Xml q) {
        String me = s.account.sysAccount;
        Xml item = q.child("item");
        if (item == null) {
            error(s, iq, "bad request");
            return;
        }
        if ("1".equals(item.attr("items"))) {
            int userType = toInt(item.attr("userType"));
            Xml r = new Xml("query", "jm:rosteritem");
            for (Map.Entry<String, Friend> e : store.friendsOf(me).entrySet()) {
                Account a = store.bySys(e.getKey());
                if (a == null || a.type != userType) {
                    continue;
                }
                Friend f = e.getValue();
                r.el("item").attr("loginName", a.sysAccount).attr("nickName", a.nickname).attr("headImg", a.headImg)
                        .attr("remark", f.remark).attr("isTop", f.top).attr("isDisturb", f.disturb)
                        .attr("online", sessions.containsKey(a.sysAccount) ? 1 : 0)
                        .attr("machineCode", a.type == Store.APPLICATION ? a.device : null)
                        .attr("userPhone", a.phone).attr("userEmail", a.email);
            }
            reply(s, iq, r);
        } else {
            Account a = store.bySys(item.attr("userName"));
            if (a == null || !store.areFriends(me, a.sysAccount)) {
                error(s, iq, "不是好友");
            } else {
                reply(s, iq, new Xml("query", "jm:rosteritem").add(userItem(s.account, a)));
            }
        }
    }

    private Xml userItem(Account viewer, Account a) {
        Friend f = store.friend(viewer.sysAccount, a.sysAccount);
        Xml x = new Xml("item").attr("id", a.id).attr("loginName", a.sysAccount).attr("nickName", a.nickname)
                .attr("headImg", a.headImg).attr("authType", a.type).attr("userPhone", a.phone).attr("userEmail", a.email)
                .attr("sex", a.sex).attr("country", a.country).attr("province", a.province).attr("city", a.city)
                .attr("signature", a.signature).attr("online", sessions.containsKey(a.sysAccount) ? 1 : 0)
                .attr("isFriend", f == null ? 0 : 1).attr("remark", f == null ? null : f.remark)
                .attr("source", f == null ? 0 : f.source).attr("sourceText", f == null ? null : Store.sourceText(f.source))
                .attr("isTop", f == null ? 0 : f.top).attr("isDisturb", f == null ? 0 : f.disturb);
        if (a.type == Store.DEVICE) {
            x.attr("machineType", a.machineType).attr("appCount", store.appCount(a));
        } else if (a.type == Store.APPLICATION) {
            x.attr("machineCode", a.device).attr("typeName", a.typeName).attr("appIntroduction", a.appIntroduction);
        }
        return x;
    }

    private void history(Session s, Xml iq, Xml q) {
        String me = s.account.sysAccount;
        Xml c = q.child("condition");
        int pageNo = Math.max(1, c == null ? 1 : toInt(c.attr("pageNo")));
        int pageSize = c == null || toInt(c.attr("pageSize")) <= 0 ? 20 : toInt(c.attr("pageSize"));
        List<Request> list = new ArrayList<>();
        for (Request r : store.requests) {
            if (r.from.equals(me) || r.to.equals(me)) {
                list.add(r);
            }
        }
        Collections.sort(list, new Comparator<Request>() {
            @Override
            public int compare(Request a, Request b) {
                return Long.compare(b.createTime, a.createTime);
            }
        });
        Xml res = new Xml("query", "jm:queryhistoryoffriendrequest");
        for (int i = (pageNo - 1) * pageSize; i < list.size() && i < pageNo * pageSize; i++) {
            Request r = list.get(i);
            boolean sent = r.from.equals(me);
            Account other = store.bySys(sent ? r.to : r.from);
            Friend f = store.friend(me, other.sysAccount);
            String status = r.text != null && !r.text.isEmpty() ? r.text : sent ? "已发送好友请求" : "请求添加你为好友";
            res.el("item").attr("sysAccount", other.sysAccount).attr("userName", other.nickname).attr("imgUrl", other.headImg)
                    .attr("remark", f != null ? f.remark : sent ? r.remark : null).attr("createTime", r.createTime)
                    .attr("status", status).attr("sourceText", Store.sourceText(sent ? r.source : -r.source)).attr("result", r.result);
        }
        reply(s, iq, res);
    }

    // ---------------------------------------------------------------- groups

    private void groupIq(Session s, Xml iq, Xml q, String ns) {
        String me = s.account.sysAccount;
        if ("jm:querymygroupchat".equals(ns)) {
            Xml r = new Xml("query", ns);
            for (Group g : store.groups.values()) {
                if (g.members.containsKey(me)) {
                    r.add(groupItem(g, me));
                }
            }
            reply(s, iq, r);
            return;
        }
        if ("jm:createroom".equals(ns)) {
            create(s, iq, q);
            return;
        }
        Group g = store.groups.get(local(iq.attr("to")));
        if (g == null) {
            error(s, iq, "群聊不存在");
            return;
        }
        if ("jm:querygroupchatinfo".equals(ns)) {
            reply(s, iq, new Xml("query", ns).add(groupItem(g, me)));
            return;
        }
        Member mine = g.members.get(me);
        if (mine == null) {
            error(s, iq, "你不是群成员");
            return;
        }
        List<String> members = new ArrayList<>(g.members.keySet());
        switch (ns) {
            case "jm:querygroupchatoccupantsinfo": {
                Xml r = new Xml("query", ns);
                for (Map.Entry<String, Member> e : g.members.entrySet()) {
                    r.add(occupantItem(g, e.getKey(), e.getValue(), me));
                }
                reply(s, iq, r);
                break;
            }
            case "jm:querybatchlnvitation": {
                List<String> added = new ArrayList<>();
                for (String w : jids(q)) {
                    if (store.bySys(w) != null && !g.members.containsKey(w)) {
                        store.addMember(g, w);
                        added.add(w);
                    }
                }
                reply(s, iq, null);
                for (String w : added) {
                    event(g, "305", g.members.keySet(), me, w, null, null, w);
                }
                break;
            }
            case "jm:querybatchkick": {
                if (!me.equals(g.owner)) {
                    error(s, iq, "只有群主可以移除群成员");
                    break;
                }
                reply(s, iq, null);
                for (String w : jids(q)) {
                    if (g.members.containsKey(w) && !w.equals(me)) {
                        List<String> receivers = new ArrayList<>(g.members.keySet());
                        g.members.remove(w);
                        event(g, "307", receivers, me, w, null, null, null);
                    }
                }
                break;
            }
            case "jm:mucleaveroom": {
                g.members.remove(me);
                reply(s, iq, null);
                event(g, "308", members, me, null, null, null, null);
                String heir = null;
                for (String m : g.members.keySet()) {
                    if (heir == null && store.bySys(m).type == Store.HUMAN) {
                        heir = m;
                    }
                }
                if (heir == null) {
                    store.groups.remove(g.id);
                    event(g, "202", g.members.keySet(), me, null, null, null, null);
                } else if (me.equals(g.owner)) {
                    g.owner = heir;
                    event(g, "309", g.members.keySet(), me, heir, null, null, null);
                }
                break;
            }
            case "jm:mucroominfochange": {
                Xml item = q.child("item");
                int updateType = item == null ? 0 : toInt(item.attr("updateType"));
                String name = item == null ? null : item.attr("roomName");
                if (updateType == 1 && name != null && !name.trim().isEmpty()) {
                    g.name = name;
                    reply(s, iq, null);
                    event(g, "310", members, me, null, g.name, null, null);
                } else if (updateType == 2) {
                    g.roomImg = item.attr("roomImg");
                    reply(s, iq, null);
                    event(g, "311", members, me, null, null, g.roomImg, null);
                } else {
                    error(s, iq, "bad request");
                }
                break;
            }
            case "jm:mucoccupantname":
                mine.occupantName = q.childText("occupantName");
                reply(s, iq, null);
                event(g, "304", members, me, null, mine.occupantName, null, null);
                break;
            case "jm:mucdisplayoccupantname":
                mine.showNames = toInt(q.childText("isMUCDisplayOccupantName"));
                reply(s, iq, null);
                break;
            case "jm:mucdisturb":
                mine.disturb = toInt(q.childText("isMUCDisturb"));
                reply(s, iq, null);
                break;
            case "jm:muctop":
                mine.top = toInt(q.childText("isMUCTop"));
                reply(s, iq, null);
                break;
            case "jm:querygroupchatownerchange": {
                Xml c = q.child("condition");
                String next = c == null ? null : local(c.attr("owner"));
                if (!me.equals(g.owner) || next == null || next.equals(me) || !g.members.containsKey(next)) {
                    error(s, iq, "不能转让群主");
                    break;
                }
                g.owner = next;
                reply(s, iq, null);
                event(g, "309", members, me, next, null, null, null);
                break;
            }
            default:
                error(s, iq, "unsupported: " + ns);
        }
    }

    private void create(Session s, Xml iq, Xml q) {
        String me = s.account.sysAccount;
        String name = null;
        String img = null;
        List<String> wanted = new ArrayList<>();
        Xml form = q.child("x");
        for (Xml field : form == null ? new ArrayList<Xml>() : form.children("field")) {
            List<Xml> values = field.children("value");
            String first = values.isEmpty() ? "" : values.get(0).text().trim();
            if ("muc#roomconfig_roomname".equals(field.attr("var"))) {
                name = first;
            } else if ("muc#roomconfig_roomimg".equals(field.attr("var"))) {
                img = first;
            } else if ("muc#roomconfig_roommembers".equals(field.attr("var"))) {
                for (Xml v : values) {
                    wanted.add(local(v.text().trim()));
                }
            }
        }
        Group g = new Group();
        g.id = store.newGroupId();
        g.owner = me;
        g.roomImg = img == null || img.isEmpty() ? null : img;
        store.addMember(g, me);
        Xml r = new Xml("query", "jm:createroom");
        for (String w : wanted) {
            if (w == null || w.equals(me)) {
                continue;
            }
            if (store.areFriends(me, w)) {
                store.addMember(g, w);
            } else {
                r.el("item").attr("jid", w + "@" + domain);
            }
        }
        if (name == null || name.isEmpty()) {
            StringBuilder b = new StringBuilder();
            for (String m : g.members.keySet()) {
                if (b.length() < 20) {
                    b.append(b.length() > 0 ? "、" : "").append(store.bySys(m).nickname);
                }
            }
            name = b.toString();
        }
        g.name = name;
        store.groups.put(g.id, g);
        s.send(result(s, iq, g.id + "@" + muc).add(r));
        event(g, "306", g.members.keySet(), me, null, g.name, g.roomImg, null);
    }

    private List<String> jids(Xml q) {
        List<String> list = new ArrayList<>();
        Xml item = q.child("item");
        for (Xml j : item == null ? new ArrayList<Xml>() : item.children("jid")) {
            String w = local(j.text().trim());
            if (w != null) {
                list.add(w);
            }
        }
        return list;
    }

    private Xml groupItem(Group g, String viewer) {
        Member m = g.members.get(viewer);
        return new Xml("item").attr("localPart", g.id).attr("name", g.name).attr("roomImg", g.roomImg)
                .attr("occupantName", m == null ? null : m.occupantName).attr("owner", g.owner)
                .attr("isTop", m == null ? 0 : m.top).attr("isDisturb", m == null ? 0 : m.disturb)
                .attr("isDisplayOccupantname", m == null ? 0 : m.showNames).attr("occupantCount", g.members.size());
    }

    private Xml occupantItem(Group g, String sys, Member m, String viewer) {
        Account a = store.bySys(sys);
        Friend f = store.friend(viewer, sys);
        return new Xml("item").attr("sysAccount", sys).attr("nickName", a.nickname).attr("imgUrl", a.headImg)
                .attr("occupantName", m.occupantName).attr("affiliation", sys.equals(g.owner) ? "owner" : "member")
                .attr("isFriend", f == null ? 0 : 1).attr("remarkName", f == null ? null : f.remark)
                .attr("userType", a.type).attr("joinTime", m.joinTime)
                .attr("machineCode", a.type == Store.APPLICATION ? a.device : null);
    }

    /** Pushes a group event presence to each receiver (not kept for offline users). */
    private void event(Group g, String code, Collection<String> receivers, String executor, String target,
                       String name, String roomImg, String occupant) {
        for (String r : new ArrayList<>(receivers)) {
            Xml x = new Xml("x", "jm:muc#event").attr("localpart", g.id).attr("executor", executor)
                    .attr("target", target).attr("name", name).attr("roomImg", roomImg);
            if (occupant != null) {
                Account a = store.bySys(occupant);
                Member m = g.members.get(occupant);
                Friend f = store.friend(r, occupant);
                x.add(new Xml("occupant").attr("nickNameInGroupChat", m.occupantName)
                        .attr("owner", occupant.equals(g.owner) ? 1 : 0).attr("joinTime", m.joinTime)
                        .attr("nickname", a.nickname).attr("userType", a.type).attr("remarkName", f == null ? null : f.remark)
                        .attr("imgUrl", a.headImg).attr("friend", f == null ? 0 : 1).attr("loginName", a.sysAccount)
                        .attr("machineLoginName", a.type == Store.APPLICATION ? a.device : null));
            }
            Xml p = new Xml("presence").attr("from", g.id + "@" + muc);
            p.el("status").text(code);
            deliver(r, p.add(x), false);
        }
    }

    // ---------------------------------------------------------------- messages and presences

    private void message(Session s, Xml m) {
        String type = m.attr("type");
        String id = m.attr("id");
        String me = s.account.sysAccount;
        String to = local(m.attr("to"));
        if ("chat".equals(type)) {
            if (to == null || store.bySys(to) == null || !store.areFriends(me, to)) {
                ack(s, id, "对方不是您的好友");
                return;
            }
            deliver(to, m.copy().attr("from", s.jid), true);
            ack(s, id, null);
        } else if ("groupchat".equals(type)) {
            Group g = store.groups.get(to);
            if (g == null || !g.members.containsKey(me)) {
                ack(s, id, "你不是群成员");
                return;
            }
            // the acknowledgement goes first: the sender's own copy carries the same id
            ack(s, id, null);
            for (String member : g.members.keySet()) {
                deliver(member, m.copy().attr("from", g.id + "@" + muc + "/" + me), true);
            }
        }
    }

    private void presence(Session s, Xml p) {
        String me = s.account.sysAccount;
        String other = local(p.attr("to"));
        if (!"subscribed".equals(p.attr("type")) || other == null) {
            return;
        }
        Request pending = null;
        for (Request r : store.requests) {
            if (r.result == 0 && r.from.equals(other) && r.to.equals(me)) {
                pending = r;
            }
        }
        if (pending == null) {
            return;
        }
        for (Request r : store.requests) {
            if (r.result == 0 && (r.from.equals(other) && r.to.equals(me) || r.from.equals(me) && r.to.equals(other))) {
                r.result = 1;
            }
        }
        store.makeFriends(other, me, pending.source).remark = pending.remark;
        deliver(other, presence(me + "@" + domain, "subscribed"), false);
        Session os = sessions.get(other);
        if (os != null) {
            os.send(presence(s.jid, null).attr("to", os.jid));
            s.send(presence(os.jid, null).attr("to", s.jid));
        }
    }

    /** Sends to the user's session, or keeps it for the next login when keep is set. */
    private void deliver(String sys, Xml stanza, boolean keep) {
        Session t = sessions.get(sys);
        if (t != null) {
            t.send(stanza.attr("to", t.jid));
            return;
        }
        Account a = store.bySys(sys);
        if (keep && a != null && !a.prohibit) {
            store.offline(sys).add(stanza.attr("to", sys + "@" + domain).toString());
        }
    }

    private static Xml presence(String from, String type) {
        return new Xml("presence").attr("from", from).attr("type", type);
    }

    private void ack(Session s, String id, String why) {
        Xml m = new Xml("message").attr("type", why == null ? "headline" : "error").attr("id", id)
                .attr("from", domain).attr("to", s.jid);
        if (why != null) {
            m.add(errorElement(why));
        }
        s.send(m);
    }

    private Xml result(Session s, Xml iq, String from) {
        return new Xml("iq").attr("type", "result").attr("id", iq.attr("id")).attr("to", s.jid).attr("from", from);
    }

    private void reply(Session s, Xml iq, Xml child) {
        Xml r = result(s, iq, iq.attr("to"));
        if (child != null) {
            r.add(child);
        }
        s.send(r);
    }

    private void error(Session s, Xml iq, String why) {
        s.send(new Xml("iq").attr("type", "error").attr("id", iq.attr("id")).attr("to", s.jid)
                .attr("from", iq.attr("to")).add(errorElement(why)));
    }

    private static Xml errorElement(String why) {
        return new Xml("error").attr("type", "cancel").add(new Xml("text", STANZAS).text(why));
    }

    /** The localpart of a JID, or null when it has none. */
    static String local(String jid) {
        if (jid == null) {
            return null;
        }
        int slash = jid.indexOf('/');
        String bare = slash < 0 ? jid : jid.substring(0, slash);
        int at = bare.indexOf('@');
        return at <= 0 ? null : bare.substring(0, at);
    }

    private static boolean eq(String a, String b) {
        return a != null && a.equals(b);
    }

    private static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
