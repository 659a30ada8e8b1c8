package com.mivato.jmessagemodule.db.bean;

import com.google.gson.Gson;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.CommandBean;
import com.mivato.jmessagemodule.bean.VoiceBean;
import com.mivato.jmessagemodule.enums.MessageContentType;
import com.mivato.jmessagemodule.enums.MessageStatus;
import com.mivato.jmessagemodule.enums.MessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息：message表的一行，也是XMPP消息body的JSON
 */
public class MessageBean {
    /**
     * 本地自增主键
     */
    private int pid;
    private String id;
    private String fromLoginName;
    /**
     * 单聊为对方loginName，群聊为群id
     */
    private String toLoginName;
    /**
     * MessageType
     */
    private int type;
    /**
     * MessageContentType
     */
    private int contentType;
    private String content;
    private long sendTimestamp;
    private long receiveTimestamp;
    /**
     * MessageStatus
     */
    private int status;
    /**
     * 语音为VoiceBean的JSON，命令为CommandBean的JSON
     */
    private String extend;

    public static MessageBean createTextMessage(String to, String text) {
        return createTextMessage(to, MessageType.CHAT, text);
    }

    public static MessageBean createTextMessage(String to, MessageType messageType, String text) {
        MessageBean messageBean = create(to, messageType, MessageContentType.TEXT);
        messageBean.content = text;
        return messageBean;
    }

    /**
     * @param filePath   本地录音文件
     * @param durationMs 时长，毫秒
     */
    public static MessageBean createVoiceMessage(String to, String filePath, long durationMs) {
        MessageBean messageBean = create(to, MessageType.CHAT, MessageContentType.VOICE);
        messageBean.extend = new Gson().toJson(new VoiceBean(filePath, durationMs));
        return messageBean;
    }

    public static MessageBean createCommandMessage(String to, String cmd) {
        return createCommandMessage(to, MessageType.CHAT, cmd);
    }

    /**
     * 命令消息：content为命令文本，extend为解析出的CommandBean的JSON
     */
    public static MessageBean createCommandMessage(String to, MessageType messageType, String cmd) {
        MessageBean messageBean = create(to, messageType, MessageContentType.COMMAND);
        messageBean.content = cmd;
        messageBean.extend = new Gson().toJson(parseCommand(cmd == null ? "" : cmd));
        return messageBean;
    }

    /**
     * 发送前的消息：发送方为当前用户，状态为发送中；会话在发送前按sendTimestamp保存
     */
    private static MessageBean create(String to, MessageType messageType, MessageContentType contentType) {
        MessageBean messageBean = new MessageBean();
        messageBean.fromLoginName = JMClient.SINGLETON.getCurrentUsername();
        messageBean.toLoginName = to;
        messageBean.type = messageType.getValue();
        messageBean.contentType = contentType.getValue();
        messageBean.sendTimestamp = System.currentTimeMillis();
        messageBean.status = MessageStatus.SENDING.getValue();
        return messageBean;
    }

    /**
     * 解析命令文本：
     * 命令 = 关键字 [其他单词...] {选项}
     * 关键字 = JMClient中已注册命令的keyword或别名，按单词匹配(忽略大小写)，取最长者；
     * 无匹配时取第一个选项前的所有单词
     * 选项 = "-"名称 [值] 或 "--"全名 [值]，名称以字母开头；
     * 值 = 直到下一个选项前的文本；以 { 或 [ 开头时为完整的JSON
     */
    private static CommandBean parseCommand(String cmd) {
        List<int[]> words = new ArrayList<>();
        int i = 0;
        while (true) {
            i = skipWhitespace(cmd, i);
            if (i >= cmd.length()) {
                break;
            }
            int end = wordEnd(cmd, i);
            words.add(new int[]{i, end});
            i = end;
        }
        CommandBean commandBean = new CommandBean();
        int matchedWords = 0;
        int matchedLength = 0;
        for (CommandBean registered : JMClient.SINGLETON.mCommandList) {
            String[] names = {registered.getKeyword(), registered.getEnglishAlias(), registered.getChineseAlias(), registered.getLetterAlias()};
            for (String name : names) {
                if (name == null || name.trim().isEmpty()) {
                    continue;
                }
                String[] nameWords = name.trim().split("\\s+");
                if (nameWords.length > words.size()) {
                    continue;
                }
                boolean match = true;
                for (int w = 0; w < nameWords.length && match; w++) {
                    match = nameWords[w].equalsIgnoreCase(cmd.substring(words.get(w)[0], words.get(w)[1]));
                }
                if (match && (nameWords.length > matchedWords || (nameWords.length == matchedWords && name.length() > matchedLength))) {
                    matchedWords = nameWords.length;
                    matchedLength = name.length();
                    commandBean.setKeyword(registered.getKeyword());
                    commandBean.setEnglishAlias(registered.getEnglishAlias());
                    commandBean.setChineseAlias(registered.getChineseAlias());
                    commandBean.setLetterAlias(registered.getLetterAlias());
                    commandBean.setDesc(registered.getDesc());
                }
            }
        }
        if (matchedWords == 0) {
            StringBuilder keyword = new StringBuilder();
            for (int[] word : words) {
                if (isOption(cmd, word[0])) {
                    break;
                }
                if (keyword.length() > 0) {
                    keyword.append(' ');
                }
                keyword.append(cmd, word[0], word[1]);
                matchedWords++;
            }
            commandBean.setKeyword(keyword.toString());
        }
        int start = matchedWords == 0 ? 0 : words.get(matchedWords - 1)[1];
        commandBean.setParameterList(parseParameters(cmd, start));
        return commandBean;
    }

    private static List<CommandBean.ParameterBean> parseParameters(String cmd, int start) {
        List<CommandBean.ParameterBean> parameterList = new ArrayList<>();
        CommandBean.ParameterBean current = null;
        int i = skipWhitespace(cmd, start);
        while (i < cmd.length()) {
            int end = wordEnd(cmd, i);
            if (isOption(cmd, i)) {
                current = new CommandBean.ParameterBean();
                if (cmd.startsWith("--", i)) {
                    current.setFullName(cmd.substring(i + 2, end));
                } else {
                    current.setName(cmd.substring(i + 1, end));
                }
                parameterList.add(current);
            } else if (current != null && current.getValue() == null) {
                //选项的值
                char c = cmd.charAt(i);
                int jsonEnd = c == '{' || c == '[' ? jsonEnd(cmd, i) : -1;
                if (jsonEnd > 0) {
                    end = jsonEnd;
                } else {
                    int next = skipWhitespace(cmd, end);
                    while (next < cmd.length() && !isOption(cmd, next)) {
                        end = wordEnd(cmd, next);
                        next = skipWhitespace(cmd, end);
                    }
                }
                current.setValue(cmd.substring(i, end));
            }
            //其余不属于任何选项的单词忽略
            i = skipWhitespace(cmd, end);
        }
        return parameterList;
    }

    /**
     * "-x" 或 "--x"，x为字母
     */
    private static boolean isOption(String cmd, int i) {
        int letter = cmd.startsWith("--", i) ? i + 2 : cmd.startsWith("-", i) ? i + 1 : -1;
        return letter > 0 && letter < cmd.length() && Character.isLetter(cmd.charAt(letter));
    }

    private static int skipWhitespace(String cmd, int i) {
        while (i < cmd.length() && Character.isWhitespace(cmd.charAt(i))) {
            i++;
        }
        return i;
    }

    private static int wordEnd(String cmd, int i) {
        while (i < cmd.length() && !Character.isWhitespace(cmd.charAt(i))) {
            i++;
        }
        return i;
    }

    /**
     * 从 { 或 [ 开始的JSON的结束位置，不完整时返回-1
     */
    private static int jsonEnd(String cmd, int start) {
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < cmd.length(); i++) {
            char c = cmd.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
                if (depth == 0) {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getFromLoginName() {
        return fromLoginName;
    }

    public void setFromLoginName(String fromLoginName) {
        this.fromLoginName = fromLoginName;
    }

    public String getToLoginName() {
        return toLoginName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSendTimestamp() {
        return sendTimestamp;
    }

    public void setSendTimestamp(long sendTimestamp) {
        this.sendTimestamp = sendTimestamp;
    }

    public long getReceiveTimestamp() {
        return receiveTimestamp;
    }

    public void setReceiveTimestamp(long receiveTimestamp) {
        this.receiveTimestamp = receiveTimestamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}
