/*
 * Sends and receives chat messages over one XMPP connection, stores them in the local database and
 * links each stored message to a conversation. On the receive path, the constructor registers a
 * filtered async stanza listener. It parses each JSON body into a MessageBean and drops spoofed or
 * duplicate messages. Command messages then go through handleCommand, which finds a registered
 * handler method and invokes it by reflection; other messages go through dealMessage. Accepted
 * messages are passed to every IChatListener on the handler thread. On the send path, sendMessage
 * optionally records the message through dealMessage and uploads voice files first; doSend then
 * builds the stanza with convertMessageBean and settles the message status from the server's reply
 * or a 60-second timeout.
 */
package com.mivato.jmessagemodule.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.CommandBean;
import com.mivato.jmessagemodule.bean.VoiceBean;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.command.Error;
import com.mivato.jmessagemodule.constant.Constant;
import com.mivato.jmessagemodule.db.DaoHelperManager;
import com.mivato.jmessagemodule.db.bean.ConversationBean;
import com.mivato.jmessagemodule.db.bean.ConversationMessageRelBean;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.db.daohelper.ConversationDaoHelper;
import com.mivato.jmessagemodule.db.daohelper.ConversationMessageRelDaoHelper;
import com.mivato.jmessagemodule.db.daohelper.MessageDaoHelper;
import com.mivato.jmessagemodule.db.dbmodule.DatabaseManager;
import com.mivato.jmessagemodule.db.dbmodule.dao.IBaseDao;
import com.mivato.jmessagemodule.enums.MessageContentType;
import com.mivato.jmessagemodule.enums.MessageStatus;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.jmessagemodule.listener.IChatListener;
import com.mivato.jmessagemodule.util.FailureRunnable;
import com.mivato.jmessagemodule.util.OssHelper;
import com.mivato.jmessagemodule.util.SuccessRunnable;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.ExceptionCallback;
import org.jivesoftware.smack.util.SuccessCallback;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Domainpart;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Uses getHandler, getExecutorService and getXMPPTCPConnection from the base class, and passes
 * null as its second constructor argument.
 */
public class MessageManager extends AbsManager<Integer, ConversationBean> {
    private static final String TAG = "MessageManager";
    private ConversationBean conversationBean;
    /**
     * The for-each loops in the receive path iterate this ArrayList directly. Adding or removing a
     * listener from inside onReceive would throw ConcurrentModificationException.
     */
    private List<IChatListener> mChatListenerList = new ArrayList<>();
    /**
     * Raw-typed DAOs. insertOrUpdate uses mMessageDao's existsById on the message pid to choose
     * between update and insert.
     */
    private IBaseDao mMessageDao;
    private IBaseDao mConversationDao;
    private final IBaseDao<ConversationMessageRelBean> mConversationMessageRelDao;
    /**
     * The helpers supply the lookups the DAOs lack: duplicate detection, conversation by type and
     * peer, link existence and paged message lists.
     */
    private final ConversationDaoHelper mCoversationDaoHelper;
    private final ConversationMessageRelDaoHelper mConversationMessageDaoHelper;
    private final MessageDaoHelper mMessageDaoHelper;

    /**
     * DatabaseManager and DaoHelperManager must already have entries for the three bean classes.
     * The casts below throw ClassCastException if a registered helper has another type.
     */
    public MessageManager(final XMPPTCPConnection connection) {
        super(connection, null);

        mMessageDao = DatabaseManager.getInstance().getDaoByClass(MessageBean.class);
        mConversationDao = DatabaseManager.getInstance().getDaoByClass(ConversationBean.class);
        mConversationMessageRelDao = DatabaseManager.getInstance().getDaoByClass(ConversationMessageRelBean.class);
        mCoversationDaoHelper = (ConversationDaoHelper) DaoHelperManager.getInstance().getDaoHelper(ConversationBean.class);
        mConversationMessageDaoHelper = (ConversationMessageRelDaoHelper) DaoHelperManager.getInstance().getDaoHelper(ConversationMessageRelBean.class);
        mMessageDaoHelper = (MessageDaoHelper) DaoHelperManager.getInstance().getDaoHelper(MessageBean.class);
        XMPPTCPConnection xmppTcpConnection = connection;
        //接收消息监听者
        xmppTcpConnection.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
                // The filter has already parsed this body and rejected anything Gson couldn't
                // read, so the parse here is not guarded. A null or empty body gives null and ends
                // processing.
                final MessageBean messageBean = new Gson().fromJson(((Message) stanza).getBody(), MessageBean.class);
                if (messageBean == null) {
                    return;
                }
                //单聊消息的发送方必须与连接上的发送者一致
                if (((Message) stanza).getType() == Message.Type.chat && stanza.getFrom() != null) {
                    Localpart senderLocalpart = stanza.getFrom().getLocalpartOrNull();
                    // Compared case-insensitively. For example, a stanza from alice@domain/res
                    // whose body says fromLoginName "Alice" passes, while one whose body says
                    // "bob" is dropped without any reply.
                    if (senderLocalpart != null && !senderLocalpart.toString().equalsIgnoreCase(messageBean.getFromLoginName())) {
                        return;
                    }
                }
                //校验重复消息
                if (mMessageDaoHelper.existsByFromLoginNameAndToLoginNameAndTypeAndSendTimestamp(messageBean.getFromLoginName(), messageBean.getToLoginName(), messageBean.getType(), messageBean.getSendTimestamp()) != 0) {
                    return;
                }
                // The pid in the body comes from the sender's side. Zeroing it keeps
                // insertOrUpdate from matching, and then overwriting, a local row that happens to
                // have the same id.
                messageBean.setPid(0);
                // dealMessage uses this receive time, not the sender's clock, as the
                // conversation's last-message time.
                messageBean.setReceiveTimestamp(System.currentTimeMillis());
                if (messageBean.getContentType() == MessageContentType.COMMAND.getValue()) {
                    //命令行消息
                    try {
                        // handleCommand either returns or throws. True stores the message and
                        // notifies listeners; false drops it silently.
                        boolean success = handleCommand(messageBean);
                        if (success) {
                            dealMessage(messageBean, false);
                            // The executor hop followed by a handler post means listeners always
                            // run on the handler's thread, never on Smack's listener thread.
                            getExecutorService().submit(new Runnable() {
                                @Override
                                public void run() {
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (IChatListener iChatListener : mChatListenerList) {
                                                iChatListener.onReceive(messageBean);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Every exception message that handleCommand raises itself is an Error
                        // description, and it is sent back as plain text. A JsonParseException
                        // from a malformed command body also lands here, with Gson's message.
                        MessageBean replyMessageBean = null;
                        if (messageBean.getType() == MessageType.CHAT.getValue()) {
                            // Single chat: the error text goes back to the sender.
                            replyMessageBean = MessageBean.createTextMessage(messageBean.getFromLoginName(), e.getMessage());
                        } else if (messageBean.getType() == MessageType.GROUP_CHAT.getValue()) {
                            // In a group, unsupported-command and parse errors get no reply, so
                            // ordinary chat text is never answered. A client whose user type is
                            // HUMAN never replies in groups at all. Other errors, such as a
                            // missing required value, are posted to the group named by
                            // toLoginName.
                            if (e.getMessage().equals(Error.COMMAND_NOT_SUPPORT.getDesc()) || e.getMessage().equals(Error.PARSE_ERROR.getDesc())
                                    || JMClient.SINGLETON.getUserBean().getType() == UserType.HUMAN.getValue()) {
                                return;
                            }
                            replyMessageBean = MessageBean.createTextMessage(messageBean.getToLoginName(), MessageType.GROUP_CHAT, e.getMessage());
                        }
                        if (replyMessageBean == null) {
                            return;
                        }
                        // The reply goes straight to doSend. It gets a message row with a status,
                        // but no conversation entry and no callback.
                        doSend(replyMessageBean, null);
                    }
                } else {
                    //普通消息
                    dealMessage(messageBean, false);
                    getExecutorService().submit(new Runnable() {
                        @Override
                        public void run() {
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    for (IChatListener iChatListener : mChatListenerList) {
                                        iChatListener.onReceive(messageBean);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }, new StanzaFilter() {
            @Override
            public boolean accept(Stanza stanza) {
                if (!(stanza instanceof Message)) {
                    return false;
                }
                Message message = (Message) stanza;
                if (message.getType() == Message.Type.chat || message.getType() == Message.Type.groupchat) {
                    MessageBean messageBean;
                    try {
                        // Bodies that aren't JSON are rejected here. A null body parses to null
                        // and is accepted, then discarded by the listener.
                        messageBean = new Gson().fromJson(message.getBody(), MessageBean.class);
                    } catch (JsonParseException e) {
                        return false;
                    }
                    //忽略群组消息中自己所发的消息
                    if (message.getType() == Message.Type.groupchat &&
                            messageBean != null && TextUtils.equals(messageBean.getFromLoginName(), JMClient.SINGLETON.getUserBean().getLoginName())) {
                        return false;
                    }
                    return true;
                }
                // Only chat and groupchat stanzas reach the listener. Headline and error replies
                // to sent messages are left to the StanzaIdFilter in doSend.
                return false;
            }
        });
    }

    //返回true，保存消息并通知监听者；返回false，不处理
    private boolean handleCommand(final MessageBean messageBean) {
        // With no handlers registered, every command is answered as unsupported before its body is
        // even parsed.
        if (JMClient.SINGLETON.mCommandHandlerMap.size() == 0) {
            throw new IllegalArgumentException(Error.COMMAND_NOT_SUPPORT.getDesc());
        }
        // The command is carried as JSON in the extend field. An empty extend gives null and a
        // parse error.
        CommandBean commandBeanReceived = new Gson().fromJson(messageBean.getExtend(), CommandBean.class);
        if (commandBeanReceived == null) {
            throw new IllegalArgumentException(Error.PARSE_ERROR.getDesc());
        }
        //依次匹配
        for (CommandBean commandBean : JMClient.SINGLETON.mCommandList) {
            if (commandMatch(commandBean, commandBeanReceived)) {
                //parameter检查
                for (CommandBean.ParameterBean parameterBean : commandBeanReceived.getParameterList()) {
                    if (TextUtils.isEmpty(parameterBean.getName()) && TextUtils.isEmpty(parameterBean.getFullName())) {
                        throw new IllegalArgumentException(Error.PARAMETER_NAME_ERROR.getDesc());
                    }
                }
                //匹配成功
                commandBeanReceived.setKeyword(commandBean.getKeyword());
                commandBeanReceived.setEnglishAlias(commandBean.getEnglishAlias());
                commandBeanReceived.setChineseAlias(commandBean.getChineseAlias());
                commandBeanReceived.setLetterAlias(commandBean.getLetterAlias());
                // Handlers are keyed by the definition's keyword. A command sent only by an alias,
                // for example its letter alias, still reaches the same method.
                Method method = JMClient.SINGLETON.mCommandHandleMethodMap.get(commandBean.getKeyword());
                if (method == null) {
                    throw new IllegalArgumentException(Error.PARSE_ERROR.getDesc());
                }

                //返回值判断
                if (!boolean.class.getSimpleName().equals(method.getReturnType().getSimpleName()) && method.getReturnType() != void.class) {
                    return false;
                }

                // Handler parameters are assumed to follow the order of the definition's parameter
                // list. args[i] is converted to parameterClasses[i].
                Class[] parameterClasses = method.getParameterTypes();

                Object[] args = new Object[commandBean.getParameterList().size()];
                // A received parameter that the definition doesn't declare rejects the whole
                // command.
                if (!checkParameter(commandBean, commandBeanReceived)) {
                    throw new IllegalArgumentException(Error.PARAMETER_NAME_ERROR.getDesc());
                }

                // For each defined parameter, the received ones are searched by short or full
                // name. A defined parameter that wasn't sent leaves args[i] null. A primitive
                // handler parameter then fails at invoke and is reported as a parse error.
                for (int i = 0; i < commandBean.getParameterList().size(); i++) {
                    CommandBean.ParameterBean parameterBean = commandBean.getParameterList().get(i);
                    for (CommandBean.ParameterBean parameterBeanReceived : commandBeanReceived.getParameterList()) {
                        // TextUtils.equals treats two nulls as equal. A definition without a short
                        // name therefore matches any received parameter that also lacks one.
                        if (TextUtils.equals(parameterBean.getName(), parameterBeanReceived.getName()) || TextUtils.equals(parameterBean.getFullName(), parameterBeanReceived.getFullName())) {
                            String value = parameterBeanReceived.getValue();
                            try {
                                // An empty value is an error when required; otherwise the
                                // definition's default is used. If the default is empty too, the
                                // converters below fall back to the type's zero.
                                if (TextUtils.isEmpty(value)) {
                                    if (parameterBean.isRequireValue()) {
                                        throw new IllegalArgumentException(Error.PARAMETER_VALUE_REQUIRED.getDesc());
                                    }
                                    value = parameterBean.getDefaultValue();
                                }

                                // Conversion is chosen by the handler's declared type. For
                                // example, an int parameter with value "12" becomes 12, an empty
                                // value with no default becomes 0, and "abc" throws
                                // NumberFormatException, reported as a type error.
                                if (parameterClasses[i] == Byte.class || parameterClasses[i] == byte.class) {
                                    if (TextUtils.isEmpty(value)) {
                                        args[i] = (byte) 0;
                                        continue;
                                    }
                                    args[i] = Byte.valueOf(value);
                                    continue;
                                }

                                if (parameterClasses[i] == Short.class || parameterClasses[i] == short.class) {
                                    if (TextUtils.isEmpty(value)) {
                                        args[i] = (short) 0;
                                        continue;
                                    }
                                    args[i] = Short.valueOf(value);
                                    continue;
                                }

                                if (parameterClasses[i] == Integer.class || parameterClasses[i] == int.class) {
                                    if (TextUtils.isEmpty(value)) {
                                        args[i] = 0;
                                        continue;
                                    }
                                    args[i] = Integer.valueOf(value);
                                    continue;
                                }

                                if (parameterClasses[i] == Long.class || parameterClasses[i] == long.class) {
                                    if (TextUtils.isEmpty(value)) {
                                        args[i] = (long) 0;
                                        continue;
                                    }
                                    args[i] = Long.valueOf(value);
                                    continue;
                                }

                                if (parameterClasses[i] == Float.class || parameterClasses[i] == float.class) {
                                    if (TextUtils.isEmpty(value)) {
                                        args[i] = (float) 0;
                                        continue;
                                    }
                                    args[i] = Float.valueOf(value);
                                    continue;
                                }

                                if (parameterClasses[i] == Double.class || parameterClasses[i] == double.class) {
                                    if (TextUtils.isEmpty(value)) {
                                        args[i] = (double) 0;
                                        continue;
                                    }
                                    args[i] = Double.valueOf(value);
                                    continue;
                                }

                                if (parameterClasses[i] == Character.class || parameterClasses[i] == char.class) {
                                    if (TextUtils.isEmpty(value)) {
                                        args[i] = (char) 0;
                                        continue;
                                    }
                                    // Only the first character is kept, so "yes" becomes 'y'.
                                    args[i] = value.charAt(0);
                                    continue;
                                }

                                if (parameterClasses[i] == Boolean.class || parameterClasses[i] == boolean.class) {
                                    if (TextUtils.isEmpty(value)) {
                                        args[i] = false;
                                        continue;
                                    }
                                    // Boolean.valueOf never throws: only "true", in any case,
                                    // gives true, and every other value gives false.
                                    args[i] = Boolean.valueOf(value);
                                    continue;
                                }

                                // Any other declared type receives the raw string. A handler
                                // parameter that isn't a String therefore fails at invoke.
                                args[i] = value;
                            } catch (NumberFormatException e) {
                                throw new IllegalArgumentException(Error.PARAMETER_VALUE_TYPE_ERROR.getDesc());
                            }
                        }
                    }
                }

                try {
                    // Example: a definition with two parameters and a handler taking (int, String,
                    // MessageBean). args has length 2, so newArgs has length 3 and carries the
                    // incoming message last.
                    if (parameterClasses.length > 0 && parameterClasses[parameterClasses.length - 1] == MessageBean.class) { //最后一个参数为MessageBean对象，把此messageBean传递给动态调用的方法
                        Object[] newArgs = Arrays.copyOf(args, args.length + 1);
                        newArgs[newArgs.length - 1] = messageBean;
                        // Only a Boolean.TRUE result counts as success. A void handler returns
                        // null, so its command runs but the message is neither stored nor shown to
                        // listeners.
                        return Boolean.TRUE.equals(method.invoke(JMClient.SINGLETON.mCommandHandlerMap.get(commandBean.getKeyword()), newArgs));
                    } else {//最后一个参数为普通数据类型
                        return Boolean.TRUE.equals(method.invoke(JMClient.SINGLETON.mCommandHandlerMap.get(commandBean.getKeyword()), args));
                    }
                } catch (Exception e) {
                    // Every reflective failure, including an exception thrown inside the handler
                    // itself, is reported to the sender as a parse error.
                    throw new IllegalArgumentException(Error.PARSE_ERROR.getDesc());
                }
            }
        }
        throw new IllegalArgumentException(Error.COMMAND_NOT_SUPPORT.getDesc());
    }

    //收到的每个parameter都必须在命令定义中存在
    private boolean checkParameter(CommandBean oriCommandBean, CommandBean otherCommandBean) {
        // Returns false at the first received parameter that matches no defined parameter by short
        // or full name. An empty received list passes, and repeated names pass too.
        for (CommandBean.ParameterBean otherParameterBean : otherCommandBean.getParameterList()) {
            boolean bExist = false;
            List<CommandBean.ParameterBean> oriCopyParamList = new ArrayList<>(oriCommandBean.getParameterList().size());
            Collections.copy(oriCommandBean.getParameterList(), oriCopyParamList);
            for (CommandBean.ParameterBean oriParameterBean : oriCommandBean.getParameterList()) {
                if (TextUtils.equals(otherParameterBean.getName(), oriParameterBean.getName()) || TextUtils.equals(otherParameterBean.getFullName(), oriParameterBean.getFullName())) {
                    oriCopyParamList.remove(oriParameterBean);
                    bExist = true;
                    break;
                }
            }
            if (bExist == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Two commands match when any one of keyword, English, Chinese or letter alias is non-empty in
     * both and equal. For example, received englishAlias "status" matches a definition with
     * englishAlias "status" even if no keyword was sent.
     */
    private boolean commandMatch(CommandBean commandBean1, CommandBean commandBean2) {
        if (!TextUtils.isEmpty(commandBean1.getKeyword()) && !TextUtils.isEmpty(commandBean2.getKeyword()) && TextUtils.equals(commandBean1.getKeyword(), commandBean2.getKeyword())) {
            return true;
        }
        if (!TextUtils.isEmpty(commandBean1.getEnglishAlias()) && !TextUtils.isEmpty(commandBean2.getEnglishAlias()) && TextUtils.equals(commandBean1.getEnglishAlias(), commandBean2.getEnglishAlias())) {
            return true;
        }
        if (!TextUtils.isEmpty(commandBean1.getChineseAlias()) && !TextUtils.isEmpty(commandBean2.getChineseAlias()) && TextUtils.equals(commandBean1.getChineseAlias(), commandBean2.getChineseAlias())) {
            return true;
        }
        if (!TextUtils.isEmpty(commandBean1.getLetterAlias()) && !TextUtils.isEmpty(commandBean2.getLetterAlias()) && TextUtils.equals(commandBean1.getLetterAlias(), commandBean2.getLetterAlias())) {
            return true;
        }
        return false;
    }

    /**
     * Mutates the bean: the sender becomes the current user and the send timestamp becomes now.
     * Because doSend calls this after any voice upload, the timestamp records the actual send
     * time, which receivers use for duplicate detection.
     */
    private Message convertMessageBean(MessageBean messageBean) {
        messageBean.setFromLoginName(JMClient.SINGLETON.getCurrentUsername());
        messageBean.setSendTimestamp(System.currentTimeMillis());
        // A type of 0 is treated as unset and defaults to single chat.
        if (messageBean.getType() == 0) {
            messageBean.setType(MessageType.CHAT.getValue());
        }
        BareJid bareJid = null;
        try {
            if (messageBean.getType() == MessageType.CHAT.getValue()) {
                // Single chat addresses toLoginName on the fixed XMPP domain. Any other type
                // addresses it on the group chat service domain.
                bareJid = JidCreate.bareFrom(Localpart.from(messageBean.getToLoginName()), Domainpart.from(Constant.XMPP_DOMAIN));
            } else {
                bareJid = JidCreate.bareFrom(Localpart.from(messageBean.getToLoginName()), Domainpart.from(JMClient.SINGLETON.getGroupChatManager().getGroupChatService()));
            }
        } catch (XmppStringprepException e) {
            // A recipient name that fails XMPP string preparation yields null, which doSend
            // records as a failed send.
            return null;
        }
        Message message = new Message();
        if (messageBean.getType() == MessageType.CHAT.getValue()) {
            message.setType(Message.Type.chat);
        } else {
            message.setType(Message.Type.groupchat);
        }
        message.setTo(bareJid);
        // The whole bean, including pid and status, travels as the JSON body. Receivers reset the
        // pid on arrival.
        message.setBody(new Gson().toJson(messageBean));
        return message;
    }

    /**
     * Settles every send as SENDED or FAILURE, stores that status through insertOrUpdate and
     * reports the outcome to jmCallback on the handler thread. A null callback is passed through
     * to the runnables as it is.
     */
    private void doSend(final MessageBean messageBean, final JMCallback<MessageBean> jmCallback) {
        Message message = convertMessageBean(messageBean);
        if (message == null) {
            messageBean.setStatus(MessageStatus.FAILURE.getValue());
            insertOrUpdate(messageBean, true);
            getHandler().post(new FailureRunnable<>(jmCallback, new Exception("send message failed")));
            return;
        }
        // Fallback failure used when no usable reply arrives. Every other outcome removes it
        // first, so the callback hears once.
        Runnable error = new Runnable() {
            @Override
            public void run() {
                //消息发送失败
                messageBean.setStatus(MessageStatus.FAILURE.getValue());
                insertOrUpdate(messageBean, true);
                getHandler().post(new FailureRunnable<>(jmCallback, new Exception("send message failed")));
            }
        };
        // Scheduled before sendAsync, so even an immediate reply finds it and can cancel it.
        getHandler().postDelayed(error, 60 * 1000);
        // StanzaIdFilter waits for the server's stanza carrying this message's id. A headline
        // reply is read as delivered and an error reply as refused. Any other reply type leaves
        // the 60000 ms timeout to mark the message failed.
        getXMPPTCPConnection().sendAsync(message,
                new StanzaIdFilter(message)).onSuccess(new SuccessCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                Log.e(TAG, "onSuccess: " + message.getType());
                Message.Type type = message.getType();
                if (type == Message.Type.headline) {
                    getHandler().removeCallbacks(error);
                    //消息发送成功
                    Log.e(TAG, "onSuccess: 消息发送成功");
                    messageBean.setStatus(MessageStatus.SENDED.getValue());
                    insertOrUpdate(messageBean, true);
                    getHandler().post(new SuccessRunnable<>(jmCallback, messageBean));
                } else if (type == Message.Type.error) {
                    getHandler().removeCallbacks(error);
                    Log.e(TAG, "onSuccess: 消息发送失败");
                    //消息发送失败
                    messageBean.setStatus(MessageStatus.FAILURE.getValue());
                    insertOrUpdate(messageBean, true);
                    // An error reply is reported to the callback with a fixed text, not the
                    // server's error details.
                    getHandler().post(new FailureRunnable<>(jmCallback, new Exception("对方不是您的好友")));
                }
            }
        }).onError(new ExceptionCallback<Exception>() {
            @Override
            public void processException(Exception e) {
                // Reached when Smack reports an exception, such as no reply within its own
                // timeout. The callback receives that exception.
                getHandler().removeCallbacks(error);
                //消息发送失败
                messageBean.setStatus(MessageStatus.FAILURE.getValue());
                insertOrUpdate(messageBean, true);
                getHandler().post(new FailureRunnable<>(jmCallback, e));
            }
        });
    }

    /**
     * Runs under the manager's lock. Concurrent sends and receives for the same peer therefore
     * can't both miss the conversation and create two.
     */
    private synchronized void dealMessage(final MessageBean messageBean, boolean isSend) {
        // The message is saved first. The conversation then records the pid that insertOrUpdate
        // leaves on the bean.
        insertOrUpdate(messageBean, isSend);
        String otherChattingLoginName;
        // Example: on user alice, an incoming single message from bob files under bob. Outgoing
        // messages and all group messages file under toLoginName, which for groups is the group.
        if (!isSend && messageBean.getType() != MessageType.GROUP_CHAT.getValue()) {
            otherChattingLoginName = messageBean.getFromLoginName();
        } else {
            otherChattingLoginName = messageBean.getToLoginName();
        }
        long timestamp;
        if (isSend) {
            timestamp = messageBean.getSendTimestamp();
        } else {
            timestamp = messageBean.getReceiveTimestamp();
        }

        // Conversations are identified by message type plus peer name, so the same name in single
        // and group chat gives two conversations.
        ConversationBean conversationBean = JMClient.SINGLETON.getConversationManager().getByTypeAndToUserId(messageBean.getType(), otherChattingLoginName);

        if (conversationBean == null) {
            conversationBean = new ConversationBean();
        }
        conversationBean.setToUserId(otherChattingLoginName); //非群聊，最近消息是别人对我发的，则此时toUserName为发送方
        conversationBean.setLastMsgTimestamp(timestamp);
        conversationBean.setType(messageBean.getType());
        conversationBean.setLastMsgPid(messageBean.getPid());
        if (!isSend) {
            // An unread count of -1 is treated as empty and becomes 1. Otherwise the count goes up
            // by one, for example 3 to 4. Outgoing messages leave the count unchanged.
            if (conversationBean.getUnreadCount() == -1) {
                conversationBean.setUnreadCount(1);
            } else {
                conversationBean.setUnreadCount(conversationBean.getUnreadCount() + 1);
            }
        }

        // The conversation must be saved before the link is built, since the link takes its id.
        JMClient.SINGLETON.getConversationManager().insertOrUpdate(conversationBean);
        insertConversationMessageRelBean(new ConversationMessageRelBean(conversationBean.getId(), messageBean.getPid()));
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect who is notified.
     */
    public List<IChatListener> getChatListenerList() {
        return mChatListenerList;
    }

    /**
     * No duplicate check is made: a listener added twice receives each message twice. remove drops
     * one occurrence.
     */
    public void addChatListener(IChatListener iChatListener) {
        mChatListenerList.add(iChatListener);
    }

    public void removeChatListener(IChatListener iChatListener) {
        mChatListenerList.remove(iChatListener);
    }

    /**
     * Chains to sendMessage(bean, true, null), so the message is recorded in its conversation and
     * the result goes unreported.
     */
    public void sendMessage(MessageBean messageBean) {
        sendMessage(messageBean, null);
    }

    /**
     * With isSend false, the conversation is left untouched. doSend still stores the message's
     * final status.
     */
    public void sendMessage(final MessageBean messageBean, final boolean isSend, final JMCallback<MessageBean> jmCallback) {
        if (isSend) {
            dealMessage(messageBean, true);
        }
        if (messageBean.getContentType() == MessageContentType.VOICE.getValue()) {
            // A voice message's extend must be VoiceBean JSON that names a local file path.
            final VoiceBean voiceBean = new Gson().fromJson(messageBean.getExtend(), VoiceBean.class);
            File file = new File(voiceBean.getFilePath());
            if (!file.exists()) {
                // A missing file only reaches the callback; the stored status is left as it was.
                getHandler().post(new FailureRunnable<>(jmCallback, new Exception("file is noe exists")));
                return;
            } else {
                // The message is sent only after the upload succeeds. The returned object key is
                // written into extend first, so the recipient receives the key inside the body.
                OssHelper.SINGLETON.uploadVoice(file, new OssHelper.IOnOSSAsyncTaskListener() {
                    @Override
                    public void onPutSuccess(String objectKey) {
                        //上传成功
                        voiceBean.setObjectKey(objectKey);
                        messageBean.setExtend(new Gson().toJson(voiceBean));
                        insertOrUpdate(messageBean, true);
                        doSend(messageBean, jmCallback);
                    }

                    @Override
                    public void onGetSuccess(File file) {
                    }

                    @Override
                    public void onFailure(Exception e) {
                        //上传失败
                        voiceBean.setObjectKey("");
                        messageBean.setExtend(new Gson().toJson(voiceBean));
                        messageBean.setStatus(MessageStatus.FAILURE.getValue());
                        insertOrUpdate(messageBean, true);
                        getHandler().post(new FailureRunnable<>(jmCallback, e));
                    }

                    @Override
                    public void onProgress(long currentSize, long totalSize) {
                    }
                });
            }
        } else {
            doSend(messageBean, jmCallback);
        }
    }

    public void sendMessage(final MessageBean messageBean, final JMCallback<MessageBean> jmCallback) {
        sendMessage(messageBean, true, jmCallback);
    }

    /**
     * Incoming messages are always stored as SENDED; outgoing ones keep the status the caller set.
     * The row is updated when one with this pid exists and inserted otherwise.
     */
    public MessageBean insertOrUpdate(MessageBean messageBean, boolean isSend) {
        if (!isSend) {
            messageBean.setStatus(MessageStatus.SENDED.getValue());
        }
        if (mMessageDao.existsById(messageBean.getPid())) {
            mMessageDao.update(messageBean);
        } else {
            mMessageDao.insert(messageBean);
        }
        return messageBean;
    }

    public ConversationMessageRelBean insertConversationMessageRelBean(ConversationMessageRelBean conversationMessageRelBean) {
        // The link is inserted only if the same conversation-and-message pair isn't stored yet,
        // and the argument is returned either way.
        if (!mConversationMessageDaoHelper.existsByConversationIdAndMessagePid(conversationMessageRelBean)) {
            mConversationMessageRelDao.insert(conversationMessageRelBean);
        }
        return conversationMessageRelBean;
    }

    /**
     * Looks up the conversation by type and peer, then pages its messages by startPos and count.
     * An unknown conversation gives an empty list rather than null.
     */
    public List<MessageBean> getList(int type, String toLoginName, int startPos, int count) {
        ConversationBean conversationBean = mCoversationDaoHelper.selectByTypeAndToUserId(type, toLoginName);
        if (conversationBean == null) {
            return new ArrayList<>();
        } else {
            return mMessageDaoHelper.selectList(conversationBean.getId(), startPos, count);
        }
    }
}
