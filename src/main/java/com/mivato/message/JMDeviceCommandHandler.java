/*
 * Answers device-control commands that arrive as chat messages, each handler building one reply
 * and sending it back through JMClient.SINGLETON's message manager with a null second argument.
 * Options reach each @Command method as @Param-annotated arguments, followed by the incoming
 * MessageBean, which every path that sends a reply reads for the recipient. A reply is either a
 * command message, such as "app list installable result -s -pagenum 1 -result {json}", or a plain
 * text message whose type copies the incoming one (CHAT, or GROUP_CHAT for any other type). The
 * only helper, totalParamNum, counts the non-null options so conflicting flag combinations can be
 * turned into an error reply.
 */
package com.mivato.message;

import android.text.TextUtils;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.command.Command;
import com.mivato.jmessagemodule.command.Param;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.message.util.ShowLogUtil;

/**
 * Declares no fields, so the handlers share no state and the result of one call never depends on
 * an earlier call.
 */
public class JMDeviceCommandHandler {

    /**
     * Replies to "app list running" with a command message built from the chosen detail flag, an
     * optional page number and a fixed JSON body. The detail level depends only on l, and the
     * reply always goes to the sender's login name.
     */
    @Command(chineseAlias = "正在运行应用",
            desc = "查看设备应用相关信息",
            keyword = "app list running")
    public void appListRunning(@Param(desc = "展示正在运行应用信息(更详细信息)", fullName = "long", name = "l", requireValue = false) Boolean l,
                               @Param(desc = "展示正在运行应用信息(缩减)", fullName = "short", name = "s", requireValue = false) Boolean s,
                               @Param(desc = "当前展示的页数", name = "pagenum", requireValue = false) Integer pagenum, MessageBean fromMessage) {
        // Collects the reply command. The JSON is appended last, so any receiver can treat
        // everything after " -result " as the body.
        StringBuilder result = new StringBuilder();
        // A null pagenum leaves " -pagenum" out. Any other value is sent one higher than received,
        // so a pagenum of 2 goes out as " -pagenum 3".
        if (pagenum == null) {
            // -l is chosen only when l is present and false. A null or true l falls to -s, so
            // l=true produces "app list running return -s".
            if (l != null && !l) {
                result.append("app list running return -l");
            } else {
                result.append("app list running return -s");
            }
        } else {
            if (l != null && !l) {
                // Worked case: l=false and pagenum=0 give "app list running return -l -pagenum 1".
                // Because the addition is int arithmetic, a pagenum of Integer.MAX_VALUE wraps to
                // Integer.MIN_VALUE.
                result.append("app list running return -l").append(" -pagenum ").append((pagenum + 1));
            } else {
                result.append("app list running return -s").append(" -pagenum ").append((pagenum + 1));
            }
        }
        // The JSON body is a literal with a single entry in resultList, so the reply is the same
        // whatever page or level was asked for.
        String test = "{\n" +
                "    \"statusCode\": 200, \n" +
                "    \"success\": 1, \n" +
                "    \"resultList\": [\n" +
                "        {\n" +
                "            \"appId\": 201912041460, \n" +
                "            \"appName\": \"43545646546\", \n" +
                "            \"enName\": \"d456546575\", \n" +
                "            \"appTitle\": \"546757567\", \n" +
                "            \"version\": \"1.0\", \n" +
                "            \"appSize\": 1661527, \n" +
                "            \"appSizeValue\": \"1.58MB\", \n" +
                "            \"publishTime\": \"2019-12-04T02:48:59.666+0000\", \n" +
                "            \"appIntroduction\": \"同仁堂3\", \n" +
                "            \"updateContent\": \"德丰\", \n" +
                "            \"developerId\": 201911281620, \n" +
                "            \"developerName\": \"dev01\", \n" +
                "            \"smallImgUrl\": \"https://appstore-images.example/qa/201910111910/appstore/2019-12-04/59b01a38e3fe4523a76c8010701a9b42.png\"\n" +
                "        }\n" +
                "    ]\n" +
                "}";
        // The JSON keeps its embedded newlines, so the outgoing command spans several lines after
        // the " -result " marker.
        result.append(" -result ").append(test);
        // The two-argument createCommandMessage takes no chat type. The reply goes to
        // getFromLoginName even when the request came from a group chat.
        MessageBean toMessage = MessageBean.createCommandMessage(fromMessage.getFromLoginName(), result.toString());
        // Logs at error level through loge, while the stopped-list handler logs the same kind of
        // line at info level.
        ShowLogUtil.loge("appListRunning设备发送数据为：" + toMessage);
        // No callback is passed, so this method does nothing further once the send call returns.
        JMClient.SINGLETON.getMessageManager().sendMessage(toMessage, null);
    }

    /**
     * Replies to "app list stopped" the same way as the running list. The differences are the word
     * "result" after the keyword, a JSON entry without appIntroduction and info-level logging.
     */
    @Command(chineseAlias = "未运行应用",
            desc = "查看设备应用相关信息",
            keyword = "app list stopped")
    public void appListStopped(@Param(desc = "展示未运行应用信息(更详细信息)", fullName = "long", name = "l", requireValue = false) Boolean l,
                               @Param(desc = "展示未在运行应用信息(缩减)", fullName = "short", name = "s", requireValue = false) Boolean s,
                               @Param(desc = "当前展示的页数", name = "pagenum", requireValue = false) Integer pagenum, MessageBean fromMessage) {
        // Builds the same shape of command as the running-list handler: keyword, detail flag,
        // optional page, then " -result " and the body.
        StringBuilder result = new StringBuilder();
        // As in the running list, a null pagenum leaves the page out and any other value is
        // increased by one before it is appended.
        if (pagenum == null) {
            // Again -l is sent only for an explicit false l, so a missing l and l=true both
            // produce -s.
            if (l != null && !l) {
                result.append("app list stopped result -l");
            } else {
                result.append("app list stopped result -s");
            }
        } else {
            if (l != null && !l) {
                // Worked case: l=false and pagenum=4 give "app list stopped result -l -pagenum 5".
                result.append("app list stopped result -l").append(" -pagenum ").append((pagenum + 1));
            } else {
                result.append("app list stopped result -s").append(" -pagenum ").append((pagenum + 1));
            }
        }
        // A single-entry literal that is attached unchanged whatever the options are.
        String test = "{\n" +
                "    \"statusCode\": 200, \n" +
                "    \"success\": 1, \n" +
                "    \"resultList\": [\n" +
                "        {\n" +
                "            \"appId\": 201912041460, \n" +
                "            \"appName\": \"43545646546\", \n" +
                "            \"enName\": \"d456546575\", \n" +
                "            \"appTitle\": \"546757567\", \n" +
                "            \"version\": \"1.0\", \n" +
                "            \"appSize\": 1661527, \n" +
                "            \"appSizeValue\": \"1.58MB\", \n" +
                "            \"publishTime\": \"2019-12-04T02:48:59.666+0000\", \n" +
                "            \"updateContent\": \"德丰\", \n" +
                "            \"developerId\": 201911281620, \n" +
                "            \"developerName\": \"dev01\", \n" +
                "            \"smallImgUrl\": \"https://appstore-images.example/qa/201910111910/appstore/2019-12-04/59b01a38e3fe4523a76c8010701a9b42.png\"\n" +
                "        }\n" +
                "    ]\n" +
                "}";
        result.append(" -result ").append(test);
        // The reply goes to the sender's login name as a command message, with no chat type
        // chosen.
        MessageBean toMessage = MessageBean.createCommandMessage(fromMessage.getFromLoginName(), result.toString());
        ShowLogUtil.logi("appListStopped设备发送数据为：" + toMessage);
        JMClient.SINGLETON.getMessageManager().sendMessage(toMessage, null);
    }

    /**
     * Handles "app install" in one of two modes. With both confirm and name2 non-empty it
     * acknowledges with text and stops. Otherwise it validates an id or an n lookup plus at most
     * one of q, l and s, and replies with either a command carrying a JSON result or a text error.
     * name2 is the option registered under the name "name", which is separate from n.
     */
    @Command(chineseAlias = "安装应用",
            desc = "给指定设备安装应用市场中已存在的应用",
            keyword = "app install")
    public void appInstall(@Param(desc = "根据id查询", fullName = "id", name = "id", requireValue = false) String id,
                           @Param(desc = "根据应用名查询", fullName = "name", name = "n", requireValue = false) String name,
                           @Param(desc = "不需要用户确认强行安装", fullName = "quiet", name = "q", requireValue = false) Boolean q,
                           @Param(desc = "给出详细信息", fullName = "long", name = "l", requireValue = false) Boolean l,
                           @Param(desc = "给出简要信息", fullName = "short", name = "s", requireValue = false) Boolean s,
                           @Param(desc = "当前页数", name = "pagenum", requireValue = false) Integer pagenum,
                           @Param(desc = "当前页数", name = "confirm", requireValue = false) String confirm,
                           @Param(desc = "当前页数", name = "name", requireValue = false) String name2, MessageBean fromMessage) {
        // Logs the lookup and flag options before any validation. confirm and name2 are not
        // logged.
        ShowLogUtil.loge("id--->" + id);
        ShowLogUtil.loge("n--->" + name);
        ShowLogUtil.loge("q--->" + q);
        ShowLogUtil.loge("l--->" + l);
        ShowLogUtil.loge("s--->" + s);
        ShowLogUtil.loge("pagenum--->" + pagenum);
        ShowLogUtil.loge("MessageBean--->" + fromMessage);
        // TextUtils.isEmpty is true for both null and "", so both values must hold text. When they
        // do, this branch wins over every other option, and id, n, q, l, s and pagenum are
        // ignored.
        if (!TextUtils.isEmpty(confirm) && !TextUtils.isEmpty(name2)) {
            // The acknowledgement is fixed Chinese text followed directly by name2, with no
            // separator.
            String content = "正在为您安装" + name2;
            // Only an exact match with CHAT's value gives CHAT. Every other incoming type, not
            // just group chat, is answered as GROUP_CHAT.
            MessageType type = fromMessage.getType() == MessageType.CHAT.getValue() ? MessageType.CHAT : MessageType.GROUP_CHAT;
            MessageBean messageBean = MessageBean.createTextMessage(fromMessage.getFromLoginName(), type, content);
            JMClient.SINGLETON.getMessageManager().sendMessage(messageBean, null);
            return;
        }
        // The command starts as "app install result", and each accepted option is appended in a
        // fixed order: lookup, mode flag, page, then result.
        StringBuilder result = new StringBuilder();
        result.append("app install result");
        String test = "";
        String testError = "";
        // testType is 1 when a command reply is to be sent and 0 when testError is sent instead.
        // Every branch below assigns it, which the compiler requires before the check at the end.
        int testType;
        // id takes priority. When id is non-empty, the n branch is never reached, even if n also
        // holds text.
        if (!TextUtils.isEmpty(id)) {
            result.append(" --id ").append(id);
            // An id lookup is valid only without n and with at most one of q, l and s. For
            // example, id="7" with l=true and s=false counts two present flags, because false
            // still counts, and so becomes an error.
            boolean checkIdParam = (TextUtils.isEmpty(name) && totalParamNum(q, l, s) <= 1);
            if (checkIdParam) {
                // Once the check has passed, at most one flag is non-null, so the q, l, s order
                // never has to break a tie. With no flag at all, the last branch defaults to -s.
                if (q != null) {
                    result.append(" -q");
                } else if (l != null) {
                    result.append(" -l");
                } else if (s != null) {
                    result.append(" -s");
                } else {
                    result.append(" -s");
                }
                // Marks the id lookup as a command reply. The JSON body is attached further down.
                testType = 1;
            } else {
                testType = 0;
                testError = "请输入正确命令";
            }
        } else if (!TextUtils.isEmpty(name)) {
            // A name lookup is appended as " -n " plus the value. Example: n="abc" with q set
            // gives "app install result -n abc -q".
            result.append(" -n ").append(name);
            // Applies the same single-flag rule as the id branch. Here n is the only lookup, since
            // id was already found empty.
            if (totalParamNum(q, l, s) <= 1) {
                if (q != null) {
                    result.append(" -q");
                } else if (l != null) {
                    result.append(" -l");
                } else if (s != null) {
                    result.append(" -s");
                } else {
                    // Again no flag means -s, so "app install result -n abc" with no flags becomes
                    // "... -n abc -s".
                    result.append(" -s");
                }
                testType = 1;
            } else {
                testType = 0;
                testError = "请输入正确命令";
            }
        } else {
            // With neither id nor n given, there is nothing to install, and the reply becomes the
            // error text.
            testType = 0;
            testError = "请输入正确命令";
        }

        // Unlike the list commands, the page number goes out exactly as received, so pagenum=2
        // appends " -pagenum 2". It is appended after the mode flag and before " -result ".
        if (pagenum != null) {
            result.append(" -pagenum ").append(pagenum);
        }

        // The JSON body is chosen by the lookup kind, not by testType. An invalid id request still
        // builds this string, but the final check sends testError instead. With no lookup at all,
        // test stays "".
        if (!TextUtils.isEmpty(id)) {
            // The append chain returns the builder, so test holds the whole command, for example
            // "app install result --id 5 -s -result {...}". The id lookup answers with one object
            // under resultValue.
            test = result.append(" -result ").append("{\"pageNum\":0,\"resultValue\":{\"appId\":2019120616400,\"appIntroduction\":\"放沙发斯蒂芬大萨达\",\"appName\":\"球球0006\",\"appSize\":1645505,\"appSizeValue\":\"1.57MB\",\"appTitle\":\"是打算分手的\",\"developerId\":201911283250,\"developerName\":\"测试账号\",\"publishTime\":\"2019-12-06T14:02:45.397+0000\",\"smallImgUrl\":\"https://appstore-images.example/qa/201910301012/appstore/2019-12-06/9cecf7cffee34ebbb6d2d4081e7465e6.png\",\"version\":\"3.3.3\"},\"statusCode\":200,\"success\":1}").toString();
        } else if (!TextUtils.isEmpty(name)) {
            // A name lookup answers with a resultList literal of five entries, again as the tail
            // of the full command string.
            test = result.append(" -result ").append("{\n" +
                    "    \"statusCode\": 200,\n" +
                    "    \"success\": 1,\n" +
                    "    \"resultList\": [\n" +
                    "        {\n" +
                    "            \"id\": 2019120610150,\n" +
                    "            \"appId\": 2019120610150,\n" +
                    "            \"appIntroduction\": \"UI安徽对啊肯定会sad\\nOA四段搜ID以撒倒萨大\\n；破道具搜啊哦独家撒旦撒旦\\n破损答卷死哦杜鹃是独家撒旦\\n啊【是的披萨店\",\n" +
                    "            \"appName\": \"贪吃蛇\",\n" +
                    "            \"enName\": \"tanchishe\",\n" +
                    "            \"appLevel\": 5,\n" +
                    "            \"appTypeCode\": \"system_management\",\n" +
                    "            \"appTypeName\": \"系统管理\",\n" +
                    "            \"appTitle\": \"dsugfisd咯为和快递费斯柯达粉红色的\",\n" +
                    "            \"state\": 1,\n" +
                    "            \"version\": \"14.1\",\n" +
                    "            \"appSize\": 1645505,\n" +
                    "            \"appSizeValue\": \"1.57MB\",\n" +
                    "            \"publishTime\": \"2019-12-06T07:14:15.760+0000\",\n" +
                    "            \"downloadAmount\": 2,\n" +
                    "            \"collectionAmount\": 0,\n" +
                    "            \"viewAmount\": 12,\n" +
                    "            \"smallImgUrl\": \"https://appstore-images.example/qa/201912033324/appstore/2019-12-06/4f64382c85d24202abe44eb1535aa504.png\",\n" +
                    "            \"smallImgUrls\": \"qa/201912033324/appstore/2019-12-06/4f64382c85d24202abe44eb1535aa504.png\",\n" +
                    "            \"status\": 0,\n" +
                    "            \"machineCodeNum\": 0,\n" +
                    "            \"colltect\": 0,\n" +
                    "            \"isQuoteJmSdk\": 1,\n" +
                    "            \"isQuoteJosSdk\": 1,\n" +
                    "            \"developerName\": \"示例开发者\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 201912069320,\n" +
                    "            \"appId\": 201912069320,\n" +
                    "            \"appIntroduction\": \"\u4e5f\u5c31\u662f\u5149\u6ed1\u5ea6\u5565\u6837\u7684\\n\u5965\u6570\u7684\u6325\u6d12\u7684\\n\u56dbU\u76fesad\\n\u6734\u7d20\u7684\u4e09\u5927\\n\u541e\u541e\u5410\u5410\u901a\u5929\u5854\u5929\u5929\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u4e00\u6708\u53c8\u4e00\u6708YY\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\\n\u54e6IEuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuu\",\n" +
                    "            \"appName\": \"都市牧场\",\n" +
                    "            \"enName\": \"dou123\",\n" +
                    "            \"appLevel\": 5,\n" +
                    "            \"appTypeCode\": \"video_music\",\n" +
                    "            \"appTypeName\": \"视频音乐\",\n" +
                    "            \"appTitle\": \"无IE伊瑞尔英文UR额我\",\n" +
                    "            \"state\": 1,\n" +
                    "            \"version\": \"1.0\",\n" +
                    "            \"appSize\": 2405100,\n" +
                    "            \"appSizeValue\": \"2.29MB\",\n" +
                    "            \"publishTime\": \"2019-12-06T06:53:06.263+0000\",\n" +
                    "            \"downloadAmount\": 1,\n" +
                    "            \"collectionAmount\": 0,\n" +
                    "            \"viewAmount\": 9,\n" +
                    "            \"smallImgUrl\": \"https://appstore-images.example/qa/201912033324/appstore/2019-12-06/53c79a48218c4f58a26c01c2b5a729be.png\",\n" +
                    "            \"smallImgUrls\": \"qa/201912033324/appstore/2019-12-06/53c79a48218c4f58a26c01c2b5a729be.png\",\n" +
                    "            \"status\": 0,\n" +
                    "            \"machineCodeNum\": 0,\n" +
                    "            \"colltect\": 0,\n" +
                    "            \"isQuoteJmSdk\": 1,\n" +
                    "            \"isQuoteJosSdk\": 1,\n" +
                    "            \"developerName\": \"示例开发者\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 201912066038,\n" +
                    "            \"appId\": 201912066038,\n" +
                    "            \"appIntroduction\": \"日上映\",\n" +
                    "            \"appName\": \"吃药app\",\n" +
                    "            \"enName\": \"tackmedici\",\n" +
                    "            \"appLevel\": 3,\n" +
                    "            \"appTypeCode\": \"utilities\",\n" +
                    "            \"appTypeName\": \"实用工具\",\n" +
                    "            \"appTitle\": \"个人\",\n" +
                    "            \"state\": 1,\n" +
                    "            \"version\": \"1.1\",\n" +
                    "            \"appSize\": 10377309,\n" +
                    "            \"appSizeValue\": \"9.9MB\",\n" +
                    "            \"publishTime\": \"2019-12-06T06:29:13.098+0000\",\n" +
                    "            \"downloadAmount\": 2,\n" +
                    "            \"collectionAmount\": 0,\n" +
                    "            \"viewAmount\": 14,\n" +
                    "            \"status\": 0,\n" +
                    "            \"machineCodeNum\": 0,\n" +
                    "            \"colltect\": 0,\n" +
                    "            \"isQuoteJmSdk\": 0,\n" +
                    "            \"isQuoteJosSdk\": 0,\n" +
                    "            \"developerName\": \"开发者名称\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 201912062750,\n" +
                    "            \"appId\": 201912062750,\n" +
                    "            \"appIntroduction\": \"\",\n" +
                    "            \"appName\": \"威尔\",\n" +
                    "            \"enName\": \"fgdfg54565\",\n" +
                    "            \"appLevel\": 3,\n" +
                    "            \"appTypeCode\": \"entertainment\",\n" +
                    "            \"appTypeName\": \"娱乐消遣\",\n" +
                    "            \"appTitle\": \"对方水电费\",\n" +
                    "            \"state\": 1,\n" +
                    "            \"version\": \"23.0\",\n" +
                    "            \"appSize\": 3422573,\n" +
                    "            \"appSizeValue\": \"3.26MB\",\n" +
                    "            \"publishTime\": \"2019-12-06T02:39:28.493+0000\",\n" +
                    "            \"downloadAmount\": 3,\n" +
                    "            \"collectionAmount\": 0,\n" +
                    "            \"viewAmount\": 16,\n" +
                    "            \"smallImgUrl\": \"https://appstore-images.example/qa/20190919784/appstore/2019-12-06/c7bcb2c9baa84005b419a46dfd550b2e.png\",\n" +
                    "            \"smallImgUrls\": \"qa/20190919784/appstore/2019-12-06/c7bcb2c9baa84005b419a46dfd550b2e.png\",\n" +
                    "            \"status\": 0,\n" +
                    "            \"machineCodeNum\": 0,\n" +
                    "            \"colltect\": 0,\n" +
                    "            \"isQuoteJmSdk\": 1,\n" +
                    "            \"isQuoteJosSdk\": 1,\n" +
                    "            \"developerName\": \"dev01\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 2019120520046,\n" +
                    "            \"appId\": 2019120520046,\n" +
                    "            \"appIntroduction\": \"\u662f\u5927\u6cd5\u5b98\u662f\u5927\u6cd5\u5b98\u7535\u98ce\u6247\uff0c\u7684\u548c\u7535\u996d\u9505\u548c\u5730\u65b9\u4e2a\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\uff0c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\uff0c\u53d1\u8fc7\u7684\u548c\u7535\u996d\u9505\u548c\\n\\n\u53d1\u8fc7\u706b\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\uff0c\u597d\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\uff0c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\uff0c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505h\\n\\n\\n\u98ce\u683c\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\\n\\n\\n\\n\u70e6\u5f97\u5f88\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548cdfg\u597ddfg\u597d\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u5f88\",\n" +
                    "            \"appName\": \"的涣发大号个电饭锅和电饭锅回复的\",\n" +
                    "            \"enName\": \"t532452345\",\n" +
                    "            \"appLevel\": 5,\n" +
                    "            \"appTypeCode\": \"app_class_whole\",\n" +
                    "            \"appTypeName\": \"其他\",\n" +
                    "            \"appTitle\": \"的申达股份撒的该死的风格的双方各dsf\",\n" +
                    "            \"state\": 1,\n" +
                    "            \"version\": \"1.2\",\n" +
                    "            \"appSize\": 1645613,\n" +
                    "            \"appSizeValue\": \"1.57MB\",\n" +
                    "            \"publishTime\": \"2019-12-05T12:35:45.316+0000\",\n" +
                    "            \"downloadAmount\": 5,\n" +
                    "            \"collectionAmount\": 0,\n" +
                    "            \"viewAmount\": 342,\n" +
                    "            \"smallImgUrl\": \"https://appstore-images.example/qa/2019120423046/appstore/2019-12-05/c705bf49a9fa40e98002ee467a05973b.png\",\n" +
                    "            \"smallImgUrls\": \"qa/2019120423046/appstore/2019-12-05/c705bf49a9fa40e98002ee467a05973b.png\",\n" +
                    "            \"status\": 0,\n" +
                    "            \"machineCodeNum\": 0,\n" +
                    "            \"colltect\": 0,\n" +
                    "            \"isQuoteJmSdk\": 0,\n" +
                    "            \"isQuoteJosSdk\": 1,\n" +
                    "            \"developerName\": \"%&\uffe5%\u2026\u2026&\uffe5&\u2026\u20260923840237  2734897234GKU\u5f88\u987a\u5229\u633a\u597d\u7684\u4e2afd sga\"\n" +
                    "        }\n" +
                    "    ]\n" +
                    "}").toString();
        }
        // This reads getFromLoginName unconditionally, so fromMessage must be non-null whenever
        // the confirm shortcut is not taken.
        ShowLogUtil.logi("当前消息来自。。。。。" + fromMessage.getFromLoginName());
        ShowLogUtil.logi("appInstall --->发送命令为：" + test);

        // A valid request sends the full command string built above as a command message to the
        // sender.
        if (testType == 1) {
            MessageBean toMessage = MessageBean.createCommandMessage(fromMessage.getFromLoginName(), test);
            JMClient.SINGLETON.getMessageManager().sendMessage(toMessage, null);
        } else {
            // Any validation failure sends the error text as a chat message, with its type copied
            // from the request.
            MessageType type = fromMessage.getType() == MessageType.CHAT.getValue() ? MessageType.CHAT : MessageType.GROUP_CHAT;
            MessageBean messageBean = MessageBean.createTextMessage(fromMessage.getFromLoginName(), type, testError);
            JMClient.SINGLETON.getMessageManager().sendMessage(messageBean, null);
        }

    }

    /**
     * Counts how many arguments are non-null. The handlers use it to detect mutually exclusive
     * options given together. Example: (null, Boolean.TRUE, Boolean.FALSE) returns 2.
     */
    private int totalParamNum(Object... params) {
        // A varargs call with listed arguments always creates an array. This guard only applies
        // when a null Object[] is passed explicitly, and it returns 0.
        if (params == null) {
            return 0;
        }
        int num = 0;
        for (int i = 0; i < params.length; i++) {
            // Counts presence, not value, so Boolean false, Integer 0 and an empty String each add
            // one.
            if (params[i] != null) {
                num++;
            }
        }
        return num;
    }

    /**
     * Replies to "app list installable" with a page of installable apps, or with a text error when
     * both s and l are given. pagenum is a String with a declared default of "1", and it is passed
     * through without being parsed.
     */
    @Command(chineseAlias = "可安装应用",
            desc = "显示可以安装到当前设备上的应用列表",
            keyword = "app list installable")
    public void appInstallable(@Param(desc = "展示较为简单的应用介绍", fullName = "short", name = "s", requireValue = false) Boolean s,
                               @Param(desc = "展示较为全面的应用介绍", fullName = "long", name = "l", requireValue = false) Boolean l,
                               @Param(defaultValue = "1", desc = "请求页码", name = "pagenum", requireValue = false) String pagenum, MessageBean fromMessage) {
        int paramType; // 1:参数冲突   2:发送结果
        StringBuilder result = new StringBuilder();
        // Decision table: s null and l null gives -s; s null and l present gives -l; s present and
        // l null gives -s; both present gives the conflict and nothing is appended. Only presence
        // matters, so s=false still counts as given.
        if (s == null) {
            if (l != null) {
                paramType = 2;
                result.append("app list installable result -l");
            } else {
                paramType = 2;
                result.append("app list installable result -s");
            }
        } else {
            if (l != null) {
                paramType = 1;
            } else {
                paramType = 2;
                result.append("app list installable result -s");
            }
        }
        // Covers a null or empty pagenum reaching the method, so the command always carries a
        // page. Any other text, including a non-number, is sent as it is.
        if (TextUtils.isEmpty(pagenum)) {
            pagenum = "1";
        }

        if (paramType == 2) {
            // The same five-entry literal used for the name lookup in appInstall, attached
            // unchanged whatever the page.
            String test = "{\n" +
                    "    \"statusCode\": 200,\n" +
                    "    \"success\": 1,\n" +
                    "    \"resultList\": [\n" +
                    "        {\n" +
                    "            \"id\": 2019120610150,\n" +
                    "            \"appId\": 2019120610150,\n" +
                    "            \"appIntroduction\": \"UI安徽对啊肯定会sad\\nOA四段搜ID以撒倒萨大\\n；破道具搜啊哦独家撒旦撒旦\\n破损答卷死哦杜鹃是独家撒旦\\n啊【是的披萨店\",\n" +
                    "            \"appName\": \"贪吃蛇\",\n" +
                    "            \"enName\": \"tanchishe\",\n" +
                    "            \"appLevel\": 5,\n" +
                    "            \"appTypeCode\": \"system_management\",\n" +
                    "            \"appTypeName\": \"系统管理\",\n" +
                    "            \"appTitle\": \"dsugfisd咯为和快递费斯柯达粉红色的\",\n" +
                    "            \"state\": 1,\n" +
                    "            \"version\": \"14.1\",\n" +
                    "            \"appSize\": 1645505,\n" +
                    "            \"appSizeValue\": \"1.57MB\",\n" +
                    "            \"publishTime\": \"2019-12-06T07:14:15.760+0000\",\n" +
                    "            \"downloadAmount\": 2,\n" +
                    "            \"collectionAmount\": 0,\n" +
                    "            \"viewAmount\": 12,\n" +
                    "            \"smallImgUrl\": \"https://appstore-images.example/qa/201912033324/appstore/2019-12-06/4f64382c85d24202abe44eb1535aa504.png\",\n" +
                    "            \"smallImgUrls\": \"qa/201912033324/appstore/2019-12-06/4f64382c85d24202abe44eb1535aa504.png\",\n" +
                    "            \"status\": 0,\n" +
                    "            \"machineCodeNum\": 0,\n" +
                    "            \"colltect\": 0,\n" +
                    "            \"isQuoteJmSdk\": 1,\n" +
                    "            \"isQuoteJosSdk\": 1,\n" +
                    "            \"developerName\": \"示例开发者\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 201912069320,\n" +
                    "            \"appId\": 201912069320,\n" +
                    "            \"appIntroduction\": \"\u4e5f\u5c31\u662f\u5149\u6ed1\u5ea6\u5565\u6837\u7684\\n\u5965\u6570\u7684\u6325\u6d12\u7684\\n\u56dbU\u76fesad\\n\u6734\u7d20\u7684\u4e09\u5927\\n\u541e\u541e\u5410\u5410\u901a\u5929\u5854\u5929\u5929\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u62d6\u4e00\u6708\u53c8\u4e00\u6708YY\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\u6655\\n\u54e6IEuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuu\",\n" +
                    "            \"appName\": \"都市牧场\",\n" +
                    "            \"enName\": \"dou123\",\n" +
                    "            \"appLevel\": 5,\n" +
                    "            \"appTypeCode\": \"video_music\",\n" +
                    "            \"appTypeName\": \"视频音乐\",\n" +
                    "            \"appTitle\": \"无IE伊瑞尔英文UR额我\",\n" +
                    "            \"state\": 1,\n" +
                    "            \"version\": \"1.0\",\n" +
                    "            \"appSize\": 2405100,\n" +
                    "            \"appSizeValue\": \"2.29MB\",\n" +
                    "            \"publishTime\": \"2019-12-06T06:53:06.263+0000\",\n" +
                    "            \"downloadAmount\": 1,\n" +
                    "            \"collectionAmount\": 0,\n" +
                    "            \"viewAmount\": 9,\n" +
                    "            \"smallImgUrl\": \"https://appstore-images.example/qa/201912033324/appstore/2019-12-06/53c79a48218c4f58a26c01c2b5a729be.png\",\n" +
                    "            \"smallImgUrls\": \"qa/201912033324/appstore/2019-12-06/53c79a48218c4f58a26c01c2b5a729be.png\",\n" +
                    "            \"status\": 0,\n" +
                    "            \"machineCodeNum\": 0,\n" +
                    "            \"colltect\": 0,\n" +
                    "            \"isQuoteJmSdk\": 1,\n" +
                    "            \"isQuoteJosSdk\": 1,\n" +
                    "            \"developerName\": \"示例开发者\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 201912066038,\n" +
                    "            \"appId\": 201912066038,\n" +
                    "            \"appIntroduction\": \"日上映\",\n" +
                    "            \"appName\": \"吃药app\",\n" +
                    "            \"enName\": \"tackmedici\",\n" +
                    "            \"appLevel\": 3,\n" +
                    "            \"appTypeCode\": \"utilities\",\n" +
                    "            \"appTypeName\": \"实用工具\",\n" +
                    "            \"appTitle\": \"个人\",\n" +
                    "            \"state\": 1,\n" +
                    "            \"version\": \"1.1\",\n" +
                    "            \"appSize\": 10377309,\n" +
                    "            \"appSizeValue\": \"9.9MB\",\n" +
                    "            \"publishTime\": \"2019-12-06T06:29:13.098+0000\",\n" +
                    "            \"downloadAmount\": 2,\n" +
                    "            \"collectionAmount\": 0,\n" +
                    "            \"viewAmount\": 14,\n" +
                    "            \"status\": 0,\n" +
                    "            \"machineCodeNum\": 0,\n" +
                    "            \"colltect\": 0,\n" +
                    "            \"isQuoteJmSdk\": 0,\n" +
                    "            \"isQuoteJosSdk\": 0,\n" +
                    "            \"developerName\": \"开发者名称\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 201912062750,\n" +
                    "            \"appId\": 201912062750,\n" +
                    "            \"appIntroduction\": \"\",\n" +
                    "            \"appName\": \"威尔\",\n" +
                    "            \"enName\": \"fgdfg54565\",\n" +
                    "            \"appLevel\": 3,\n" +
                    "            \"appTypeCode\": \"entertainment\",\n" +
                    "            \"appTypeName\": \"娱乐消遣\",\n" +
                    "            \"appTitle\": \"对方水电费\",\n" +
                    "            \"state\": 1,\n" +
                    "            \"version\": \"23.0\",\n" +
                    "            \"appSize\": 3422573,\n" +
                    "            \"appSizeValue\": \"3.26MB\",\n" +
                    "            \"publishTime\": \"2019-12-06T02:39:28.493+0000\",\n" +
                    "            \"downloadAmount\": 3,\n" +
                    "            \"collectionAmount\": 0,\n" +
                    "            \"viewAmount\": 16,\n" +
                    "            \"smallImgUrl\": \"https://appstore-images.example/qa/20190919784/appstore/2019-12-06/c7bcb2c9baa84005b419a46dfd550b2e.png\",\n" +
                    "            \"smallImgUrls\": \"qa/20190919784/appstore/2019-12-06/c7bcb2c9baa84005b419a46dfd550b2e.png\",\n" +
                    "            \"status\": 0,\n" +
                    "            \"machineCodeNum\": 0,\n" +
                    "            \"colltect\": 0,\n" +
                    "            \"isQuoteJmSdk\": 1,\n" +
                    "            \"isQuoteJosSdk\": 1,\n" +
                    "            \"developerName\": \"dev01\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 2019120520046,\n" +
                    "            \"appId\": 2019120520046,\n" +
                    "            \"appIntroduction\": \"\u662f\u5927\u6cd5\u5b98\u662f\u5927\u6cd5\u5b98\u7535\u98ce\u6247\uff0c\u7684\u548c\u7535\u996d\u9505\u548c\u5730\u65b9\u4e2a\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\uff0c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\uff0c\u53d1\u8fc7\u7684\u548c\u7535\u996d\u9505\u548c\\n\\n\u53d1\u8fc7\u706b\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\uff0c\u597d\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\uff0c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\uff0c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505h\\n\\n\\n\u98ce\u683c\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\\n\\n\\n\\n\u70e6\u5f97\u5f88\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548cdfg\u597ddfg\u597d\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u548c\u7535\u996d\u9505\u5f88\",\n" +
                    "            \"appName\": \"的涣发大号个电饭锅和电饭锅回复的\",\n" +
                    "            \"enName\": \"t532452345\",\n" +
                    "            \"appLevel\": 5,\n" +
                    "            \"appTypeCode\": \"app_class_whole\",\n" +
                    "            \"appTypeName\": \"其他\",\n" +
                    "            \"appTitle\": \"的申达股份撒的该死的风格的双方各dsf\",\n" +
                    "            \"state\": 1,\n" +
                    "            \"version\": \"1.2\",\n" +
                    "            \"appSize\": 1645613,\n" +
                    "            \"appSizeValue\": \"1.57MB\",\n" +
                    "            \"publishTime\": \"2019-12-05T12:35:45.316+0000\",\n" +
                    "            \"downloadAmount\": 5,\n" +
                    "            \"collectionAmount\": 0,\n" +
                    "            \"viewAmount\": 342,\n" +
                    "            \"smallImgUrl\": \"https://appstore-images.example/qa/2019120423046/appstore/2019-12-05/c705bf49a9fa40e98002ee467a05973b.png\",\n" +
                    "            \"smallImgUrls\": \"qa/2019120423046/appstore/2019-12-05/c705bf49a9fa40e98002ee467a05973b.png\",\n" +
                    "            \"status\": 0,\n" +
                    "            \"machineCodeNum\": 0,\n" +
                    "            \"colltect\": 0,\n" +
                    "            \"isQuoteJmSdk\": 0,\n" +
                    "            \"isQuoteJosSdk\": 1,\n" +
                    "            \"developerName\": \"%&\uffe5%\u2026\u2026&\uffe5&\u2026\u20260923840237  2734897234GKU\u5f88\u987a\u5229\u633a\u597d\u7684\u4e2afd sga\"\n" +
                    "        }\n" +
                    "    ]\n" +
                    "}";
            // Worked case: s=true with no pagenum gives "app list installable result -s -pagenum 1
            // -result {...}". The page goes out as received, with no increment.
            result.append(" -pagenum ").append(pagenum).append(" -result ").append(test);
            // Unlike the other handlers, this uses the three-argument createCommandMessage with a
            // chat type. A CHAT request is answered to the sender's login name, and any other type
            // to the request's getToLoginName.
            MessageBean toMessage = MessageBean.createCommandMessage(fromMessage.getType() == MessageType.CHAT.getValue() ? fromMessage.getFromLoginName() : fromMessage.getToLoginName(), fromMessage.getType() == MessageType.CHAT.getValue() ? MessageType.CHAT : MessageType.GROUP_CHAT, result.toString());
            JMClient.SINGLETON.getMessageManager().sendMessage(toMessage, null);
        } else {
            // The conflict reply goes to getFromLoginName even for group requests, unlike the
            // success path above, which uses getToLoginName for non-CHAT messages.
            MessageType type = fromMessage.getType() == MessageType.CHAT.getValue() ? MessageType.CHAT : MessageType.GROUP_CHAT;
            MessageBean messageBean = MessageBean.createTextMessage(fromMessage.getFromLoginName(), type, "命令格式错误，请输入正确的命令");
            JMClient.SINGLETON.getMessageManager().sendMessage(messageBean, null);
        }
    }

    /**
     * Handles "volume", accepting at most one of up, down, adjust, mute, max and min, and replies
     * with a text message describing the result. This method itself does nothing else but build
     * and send that text.
     */
    @Command(chineseAlias = "音量",
            desc = "调借音量",
            keyword = "volume")
    public void updateVolume(@Param(desc = "增加音量", name = "up", requireValue = false) Integer up,
                             @Param(desc = "减小音量", name = "down", requireValue = false) Integer down,
                             @Param(desc = "调节音量至某一个值", name = "adjust", requireValue = false) Integer adjust,
                             @Param(desc = "静音", name = "mute", requireValue = false) String mute,
                             @Param(desc = "最大值", name = "max", requireValue = false) String max,
                             @Param(desc = "最小值", name = "min", requireValue = false) String min, MessageBean fromMessage) {
        ShowLogUtil.loge("up----》" + up);
        ShowLogUtil.loge("down----》" + down);
        ShowLogUtil.loge("adjust----》" + adjust);
        ShowLogUtil.loge("mute----》" + mute);
        ShowLogUtil.loge("max----》" + max);
        ShowLogUtil.loge("min----》" + min);
        // content stays empty only when options conflict. The emptiness check below turns that
        // case into the error text.
        String content = "";
        // Presence is what counts here, so mute="" with up=5 is still two options and is rejected.
        // up=5 with down=3 is also rejected.
        if (totalParamNum(up, down, adjust, mute, max, min) > 1) {
            content = "";
        } else {
            // After the conflict check, at most one option is non-null, and the first non-null one
            // picks the text. Numeric options are echoed after the fixed text, so up=10 ends in
            // "10".
            if (up != null) {
                content = "已增添音量" + up;
            } else if (down != null) {
                content = "已减小音量" + down;
            } else if (adjust != null) {
                content = "已调节音量至" + adjust;
            } else if (mute != null) {
                content = "已静音";
            } else if (max != null) {
                content = "最大音量为100";
            } else if (min != null) {
                content = "最小音量为20";
            } else {
                // With no options at all, the reply reports a fixed volume number. The +
                // concatenates it onto the string rather than adding to it.
                content = "当前设备音量为：" + 60;
            }
        }
        // Every single-option branch sets non-empty text, so only the conflict branch reaches this
        // replacement.
        if (TextUtils.isEmpty(content)) {
            content = "参数错误，请输入正确参数";
        }
        ShowLogUtil.loge("updateVolume 命令为：" + content);
        // The chat type copies the incoming message, with any non-CHAT value treated as
        // GROUP_CHAT. The text always goes to the sender's login name.
        MessageType type = fromMessage.getType() == MessageType.CHAT.getValue() ? MessageType.CHAT : MessageType.GROUP_CHAT;
        MessageBean messageBean = MessageBean.createTextMessage(fromMessage.getFromLoginName(), type, content);
        JMClient.SINGLETON.getMessageManager().sendMessage(messageBean, null);
    }

    /**
     * Replies only when a confirmation is needed. With confirm or q present nothing is sent;
     * otherwise a "shutdown result -result confirmShutdown" command goes back to the sender.
     */
    @Command(chineseAlias = "关机",
            desc = "将开机设备进行关机操作",
            keyword = "shutdown")
    public void shutDownDevice(@Param(desc = "不需要用户确认强行关机", fullName = "quiet", name = "q", requireValue = false) Boolean q,
                               @Param(desc = "设备关机，需用户确认", name = "i", requireValue = false) Boolean i,
                               @Param(desc = "设备关机，需用户确认", name = "confirm", requireValue = false) Boolean shutdown,
                               MessageBean fromMessage) {
        int type = 0;// 1:不回复  2:发送"confirmShutdown"信息
        // This fixed command string is built on every call but sent only when type ends up as 2.
        String result = "shutdown result -result confirmShutdown";
        // confirm is checked before q, but both lead to no reply, so swapping the order does not
        // change the outcome.
        if (shutdown != null) {
            type = 1;
        } else {
            if (q != null) {
                type = 1;
            } else {
                // This is reached only when neither confirm nor q is present, which is the one
                // case that asks the sender to confirm.
                type = 2;
            }
        }
        if (type == 2) {
            // fromMessage is read only on this path, so a call with confirm or q set never touches
            // it.
            MessageBean toMessage = MessageBean.createCommandMessage(fromMessage.getFromLoginName(), result);
            JMClient.SINGLETON.getMessageManager().sendMessage(toMessage, null);
        }
    }


}
