/*
 * Stand-in (not product code): the in-memory data of the IM server stand-in: accounts (people,
 * devices, applications), friendships with each side's settings, friend requests, groups, offline
 * stanzas, issued codes, stored files, the offered app version and recorded statistics.
 * Starts from accounts.json; every caller synchronizes on the Store.
 */
package standin.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

import com.google.gson.Gson;

final class Store {
    static final int HUMAN = 1;
    static final int DEVICE = 2;
    static final int APPLICATION = 3;
    static final long TOKEN_LIFE = 7L * 24 * 3600 * 1000;

    /** The app's RSA public key (wire decision "loginKey"). */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlEE7w1rakuMWJv166LQkUmf92APzKhNMOrHgtYB6lDrZbx+GEhUCd7EOaCQ1HAZexOcbWbmlXCapQw1o87wZDQSaGFyZ6J9+FZJ6zp5dKKzRJZmdite9c8BRdMcA2g9bkHfBLdRXkX9TRUXrY4T84aKVIN381ebYJsKQokyNnSJORyDHW3Uh89nfmnZM+/oX1Z21pAuaJb/GSaafwxzo86K1SsZLzzYbq1roikyxV5x/zAMBGk2oJeHkSJJXAH8NylGoDGFQwmqIYVTfjGqJL0BAUpNU4yJp9kFL5lT2NixTyyW35E98hsNTr4WULz8lWNYYKYSYwcve9lCvDP8EQQIDAQAB";

    static final class Account {
        long id;
        String sysAccount;
        int type = HUMAN;
        String userName;
        String password;
        String phone;
        String email;
        String nickname;
        String headImg;
        String signature;
        int sex;
        String country;
        String province;
        String city;
        String machineCode;
        String machineType;
        String packageName;
        String device;
        String typeName;
        String appIntroduction;
        String loginToken;
        transient String secret;
        transient String loginKey;
        transient String token;
        transient long tokenExpires;
        transient boolean prohibit;
    }

    /** One side of a friendship: what the owner keeps about the other. */
    static final class Friend {
        String remark;
        int top;
        int disturb;
        int source;
    }

    static final class Request {
        String from;
        String to;
        String text;
        String remark;
        int source;
        long createTime;
        int result;
    }

    static final class Member {
        String occupantName;
        long joinTime;
        int top;
        int disturb;
        int showNames;
    }

    static final class Group {
        String id;
        String name;
        String roomImg;
        String owner;
        LinkedHashMap<String, Member> members = new LinkedHashMap<>();
    }

    static final class Version {
        String version;
        String versionCode;
        int isForce;
        String appName;
        String apk;
        List<String> introductions;
    }

    /** Shape of accounts.json. */
    private static final class Data {
        List<Account> accounts;
        List<FriendData> friends;
        List<GroupData> groups;
        Version version;
    }

    private static final class FriendData {
        String a;
        String b;
        String remarkA;
        String remarkB;
    }

    private static final class GroupData {
        String id;
        String name;
        String roomImg;
        String owner;
        List<String> members;
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Map<String, Friend>> friends = new HashMap<>();
    final List<Request> requests = new ArrayList<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, List<String>> offline = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> issued = new HashMap<>();
    final Set<String> verified = new HashSet<>();
    final List<String> captchas = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<String> statistics = new ArrayList<>();
    final List<String> feedbacks = new ArrayList<>();
    Version version;
    private long nextId = 10000;
    private int nextGroup = 40000;
    private final SecureRandom random = new SecureRandom();
    private final PublicKey publicKey;

    Store(File dataFile) throws Exception {
        publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
        load(dataFile);
    }

    /** Forgets everything and reads the data file again. */
    void load(File dataFile) throws Exception {
        for (Collection<?> c : Arrays.<Collection<?>>asList(accounts.values(), friends.values(), requests, groups.values(),
                offline.values(), codes.values(), issued.values(), verified, captchas, files.values(), statistics, feedbacks)) {
            c.clear();
        }
        nextId = 10000;
        nextGroup = 40000;
        Data data;
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        for (Account a : data.accounts) {
            add(a);
        }
        if (data.friends != null) {
            for (FriendData f : data.friends) {
                makeFriends(f.a, f.b, 0).remark = f.remarkA;
                friend(f.b, f.a).remark = f.remarkB;
            }
        }
        if (data.groups != null) {
            for (GroupData gd : data.groups) {
                Group g = new Group();
                g.id = gd.id;
                g.name = gd.name;
                g.roomImg = gd.roomImg;
                g.owner = gd.owner;
                for (String m : gd.members) {
                    addMember(g, m);
                }
                groups.put(g.id, g);
                nextGroup = Math.max(nextGroup, number(g.id));
            }
        }
        version = data.version;
    }

    void add(Account a) {
        if (a.id == 0) {
            a.id = ++nextId;
        }
        nextId = Math.max(nextId, a.id);
        a.secret = randomHex(16);
        accounts.put(a.sysAccount, a);
    }

    long newId() {
        return ++nextId;
    }

    String newGroupId() {
        String id;
        do {
            id = "g" + (++nextGroup);
        } while (groups.containsKey(id));
        return id;
    }

    private static int number(String id) {
        try {
            return Integer.parseInt(id.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    Account bySys(String sys) {
        return sys == null ? null : accounts.get(sys);
    }

    /** A person by user name, phone, email or sysAccount. */
    Account byLogin(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (a.type == HUMAN && (key.equalsIgnoreCase(a.userName) || key.equals(a.phone)
                    || key.equalsIgnoreCase(a.email) || key.equals(a.sysAccount))) {
                return a;
            }
        }
        return null;
    }

    Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (phone != null && phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (email != null && email.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    Account device(String machineCode) {
        for (Account a : accounts.values()) {
            if (a.type == DEVICE && machineCode != null && machineCode.equals(a.machineCode)) {
                return a;
            }
        }
        return null;
    }

    /** An application by {@code <machineCode>_<packageName>}. */
    Account app(String name) {
        for (Account a : accounts.values()) {
            Account d = a.type == APPLICATION ? bySys(a.device) : null;
            if (d != null && (d.machineCode + "_" + a.packageName).equals(name)) {
                return a;
            }
        }
        return null;
    }

    Account byToken(String token) {
        for (Account a : accounts.values()) {
            if (token != null && token.equals(a.token)) {
                return a;
            }
        }
        return null;
    }

    int appCount(Account device) {
        int n = 0;
        for (Account a : accounts.values()) {
            if (a.type == APPLICATION && device.sysAccount.equals(a.device)) {
                n++;
            }
        }
        return n;
    }

    Friend friend(String owner, String other) {
        Map<String, Friend> map = friends.get(owner);
        return map == null ? null : map.get(other);
    }

    boolean areFriends(String a, String b) {
        return friend(a, b) != null;
    }

    Map<String, Friend> friendsOf(String owner) {
        Map<String, Friend> map = friends.get(owner);
        if (map == null) {
            map = new LinkedHashMap<>();
            friends.put(owner, map);
        }
        return map;
    }

    /** Makes a and b friends (keeping existing sides) and returns a's side; b's side gets the mirrored source. */
    Friend makeFriends(String a, String b, int source) {
        for (String[] pair : new String[][]{{a, b}, {b, a}}) {
            if (friend(pair[0], pair[1]) == null) {
                Friend f = new Friend();
                f.source = pair[0].equals(a) ? source : -source;
                friendsOf(pair[0]).put(pair[1], f);
            }
        }
        return friend(a, b);
    }

    /** Friend sources as the app's Source enum has them: wire code and display text by type; -t is the other side's view of t. */
    private static final String[] SOURCE_CODES = {"NONE", "MOBILENUMBERSEARCH", "MAILBOXSEARCH", "SYSTEMACCOUNTSEARCH",
            "ADDBYMOBILEPHONENUMBER", "ADDVIAMAILBOX", "ADDBYSYSTEMACCOUNT", "ADDBYSCANNINGQRCODE", "ADDTHROUGHGROUPCHAT",
            "ADDTHROUGHBUSINESSCARD"};
    private static final String[] SOURCE_TEXTS = {null, "搜索手机号", "搜索邮箱", "搜索平台账号", "手机号", "邮箱", "平台账号",
            "扫一扫", "群聊", "名片"};

    /** The source type of a wire code (AddFriendIQ sends Source.getValueByType), 0 when unknown. */
    static int source(String code) {
        int type = Arrays.asList(SOURCE_CODES).indexOf(code);
        return Math.max(type, 0);
    }

    static String sourceText(int type) {
        int t = Math.abs(type);
        return t == 0 || t >= SOURCE_TEXTS.length ? null : (type < 0 ? "对方通过" : "通过") + SOURCE_TEXTS[t] + "添加";
    }

    void unfriend(String a, String b) {
        friendsOf(a).remove(b);
        friendsOf(b).remove(a);
    }

    void addMember(Group g, String sys) {
        if (!g.members.containsKey(sys)) {
            Member m = new Member();
            m.joinTime = System.currentTimeMillis();
            g.members.put(sys, m);
        }
    }

    List<String> offline(String sys) {
        List<String> list = offline.get(sys);
        if (list == null) {
            list = new ArrayList<>();
            offline.put(sys, list);
        }
        return list;
    }

    /** Encrypts "sysAccount\nsecret" with the app's public key. */
    String loginKey(Account a) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] plain = (a.sysAccount + "\n" + a.secret).getBytes(StandardCharsets.UTF_8);
            a.loginKey = Base64.getEncoder().encodeToString(cipher.doFinal(plain));
            return a.loginKey;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void newToken(Account a) {
        a.token = randomHex(16);
        a.tokenExpires = System.currentTimeMillis() + TOKEN_LIFE;
    }

    String issueCode(String key) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(key, code);
        issued.put(key, code);
        System.out.println("code for " + key + ": " + code);
        return code;
    }

    /** True when code is the last code issued for key; a matching code is used up. */
    boolean takeCode(String key, String code) {
        if (key == null || code == null || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }

    String randomCaptcha() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            s.append(chars.charAt(random.nextInt(chars.length())));
        }
        return s.toString();
    }
}
