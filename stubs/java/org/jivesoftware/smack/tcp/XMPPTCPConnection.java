// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.tcp.XMPPTCPConnection, with the
// fork's login(LoginParameter) and getUsedLoginParameter()).
//
// Wire form (TCP, UTF-8, no compression); the server stand-in must match:
//  1. client: <stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' to='DOMAIN' version='1.0'>
//     server: its own <stream:stream ... from='DOMAIN' id='..'> then <stream:features><starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>
//     <mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>JM-LOGIN</mechanism></mechanisms></stream:features>.
//     Unless the security mode is disabled: client <starttls/>, server <proceed/>, a TLS handshake (the server's
//     certificate must be trusted and name the host), then step 1 again over TLS, where the features offer no starttls.
//     A required security mode without a starttls offer fails the connect.
//  2. login: <auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='JM-LOGIN' authType='<AuthType value>' username='..'
//     password='..' random='..' deviceId='..' resource='..'/>  (values XML-escaped, null values left out)
//     failure: <failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><text>shown to the user</text></failure>
//              -> SASLErrorException, getSASLFailure().getMsg() = that text; the stream stays open.
//     success: first <iq type='result' id='..' to='FULLJID'><query xmlns='logininfo'><item .../></query></iq>, then
//              <success xmlns='urn:ietf:params:xml:ns:xmpp-sasl' jid='sysAccount@DOMAIN/resource'/>; the bound JID is
//              that jid. login() returns and authenticated(conn, false) fires only after the IQ went through
//              the async stanza listeners.
//  3. stanzas: <iq>, <message>, <presence> of jabber:client with id/type/to/from; the client writes from only when
//     the app set it. Stanza attributes use single quotes. IQ replies: type='result' (with or without a child) or
//     type='error' with <error type='cancel'><text xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'>why</text></error>.
//     Received IQs: error -> ErrorIQ, result without child -> EmptyResultIQ, else UnparsedIQ (content = child XML).
//     Server requests: <iq type='get'><ping xmlns='urn:xmpp:ping'/></iq> -> <iq type='result' id='..' to='..'/>;
//     other get/set -> type='error' with <feature-not-implemented xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/>.
//  4. presence extras: createTime='<ms>' attribute (friend request); <x xmlns='jm:muc#event' localpart executor
//     target name roomImg><occupant nickNameInGroupChat owner='1|0' joinTime nickname userType remarkName imgUrl
//     friend='1|0' loginName machineLoginName/></x> (group event, status text = event code).
//  5. ping: <iq type='get' to='DOMAIN'><ping xmlns='urn:xmpp:ping'/></iq> every interval while logged in.
//  6. offline prohibit: <iq type='get'><offline xmlns='http://jabber.org/protocol/offline'><prohibit/></offline></iq>
//  7. MUC discovery: disco#items get to DOMAIN -> <item jid='SERVICE'/>; disco#info get to each item ->
//     <feature var='http://jabber.org/protocol/muc'/> marks a MUC service.
//  8. roster (jabber:iq:roster): get -> <item jid name subscription/>...; set <item jid subscription='remove'/>;
//     set <item jid name/>; the client waits for each set's result.
//  9. stream errors, then </stream:stream> and close: <conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/>
//     -> loginConflictError(e); <force-logout xmlns='jm:stream'/> -> connectionClosedOnError(ForceLogoutException);
//     other stream errors, server close or socket loss -> connectionClosedOnError(e); disconnect() ->
//     client sends </stream:stream>, closes, connectionClosed().
// 10. messages: the server answers chat/groupchat with <message type='headline' id='SAME'/> (stored/delivered)
//     or <message type='error' id='SAME'>..</message> (refused); the app matches them by id.
package org.jivesoftware.smack.tcp;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackFuture;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.bean.LoginParameter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StanzaParser;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.sasl.packet.SaslStreamElements;
import org.jivesoftware.smack.util.StringUtils;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.impl.JidCreate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An XMPP client connection over one TCP socket. Threads: connect() and login() run on the caller's
 * thread; one reader thread per connection reads the stream; received stanzas reach reply filters and
 * async listeners in order on a single delivery thread (never the reader thread). Reusable after
 * disconnect(): listeners stay registered.
 */
public class XMPPTCPConnection implements XMPPConnection {

    private static final String STREAM_NS = "http://etherx.jabber.org/streams";
    private static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String TLS_NS = "urn:ietf:params:xml:ns:xmpp-tls";
    private static final String STREAM_OPEN = "<stream:stream xmlns='jabber:client' xmlns:stream='" + STREAM_NS + "'";
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Smack Reply Timeout");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final XMPPTCPConnectionConfiguration mConfig;
    private final long mReplyTimeout = SmackConfiguration.getDefaultReplyTimeout();
    private final List<ConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<>();
    private final Map<StanzaListener, StanzaFilter> mAsyncListeners = new LinkedHashMap<>();
    /** Threads blocked in sendIqRequestAndWaitForResponse; served by the reader thread. */
    private final List<Waiter> mWaiters = new CopyOnWriteArrayList<>();
    /** Pending async replies; their filters run on the delivery thread. */
    private final List<Reply> mReplies = new CopyOnWriteArrayList<>();
    private final ThreadPoolExecutor mDelivery;
    private volatile Thread mDeliveryThread;
    private volatile Session mSession;
    private volatile boolean mAuthenticated;
    private volatile EntityFullJid mUser;
    private volatile LoginParameter mUsedLoginParameter;

    public XMPPTCPConnection(XMPPTCPConnectionConfiguration config) {
        mConfig = config;
        mDelivery = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "Smack Stanza Delivery");
                thread.setDaemon(true);
                mDeliveryThread = thread;
                return thread;
            }
        });
    }

    /** One socket's lifetime. */
    private static final class Session {
        final Socket mSocket;
        final Writer mWriter;
        final XmlSplitter mSplitter;
        /** The login's outcome: a SASL element, or the exception that closed the stream. */
        final BlockingQueue<Object> mSaslOutcome = new LinkedBlockingQueue<>();
        /** Delivery reached the login's success; it waits for mAuthDone, so that what the server sends next meets the listeners that authenticated() adds. */
        final CountDownLatch mDrained = new CountDownLatch(1);
        final CountDownLatch mAuthDone = new CountDownLatch(1);
        volatile boolean mClosed;
        /** disconnect() began: the server's closing of the stream is its answer, not an error. */
        volatile boolean mClosing;

        Session(Socket socket, Writer writer, XmlSplitter splitter) {
            mSocket = socket;
            mWriter = writer;
            mSplitter = splitter;
        }
    }

    private static final class Waiter {
        final String mId;
        final BlockingQueue<Object> mQueue = new LinkedBlockingQueue<>();

        Waiter(String id) {
            mId = id;
        }
    }

    private static final class Reply {
        final StanzaFilter mFilter;
        @SuppressWarnings("rawtypes")
        final SmackFuture mFuture;
        final boolean mErrorFails;

        Reply(StanzaFilter filter, SmackFuture<?, Exception> future, boolean errorFails) {
            mFilter = filter;
            mFuture = future;
            mErrorFails = errorFails;
        }

        @SuppressWarnings("unchecked")
        void complete(Stanza stanza) {
            if (mErrorFails && ((IQ) stanza).getType() == IQ.Type.error) {
                mFuture.setException(new XMPPException.XMPPErrorException(stanza));
            } else {
                mFuture.setResult(stanza);
            }
        }
    }

    public XMPPTCPConnection connect() throws SmackException, IOException, XMPPException, InterruptedException {
        connectSocket();
        for (ConnectionListener listener : mConnectionListeners) {
            try {
                listener.connected(this);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    private synchronized void connectSocket() throws SmackException, IOException, XMPPException {
        if (isConnected()) {
            throw new SmackException.AlreadyConnectedException();
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(mConfig.mHost, mConfig.mPort), mConfig.mConnectTimeout);
            socket.setSoTimeout(mConfig.mConnectTimeout);
            Writer writer = writer(socket);
            XmlSplitter splitter = splitter(socket);
            Element features = openStream(writer, splitter);
            if (features.element("starttls") != null && mConfig.mSecurityMode != ConnectionConfiguration.SecurityMode.disabled) {
                writer.write("<starttls xmlns='" + TLS_NS + "'/>");
                writer.flush();
                Element proceed = parse(splitter.next());
                if (proceed == null || !"proceed".equals(proceed.getName())) {
                    throw new IOException("The server refused TLS");
                }
                SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, mConfig.mHost, mConfig.mPort, true);
                SSLParameters parameters = tls.getSSLParameters();
                parameters.setEndpointIdentificationAlgorithm("HTTPS");
                tls.setSSLParameters(parameters);
                tls.startHandshake();
                socket = tls;
                writer = writer(socket);
                splitter = splitter(socket);
                openStream(writer, splitter);
            } else if (mConfig.mSecurityMode == ConnectionConfiguration.SecurityMode.required) {
                throw new SmackException.SecurityRequiredByClientException();
            }
            socket.setSoTimeout(0);
            final Session session = new Session(socket, writer, splitter);
            mSession = session;
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    readStream(session);
                }
            }, "Smack Reader (" + mConfig.mXmppServiceDomain + ")");
            reader.setDaemon(true);
            reader.start();
        } catch (IOException | SmackException | XMPPException | RuntimeException e) {
            closeQuietly(socket);
            throw e;
        }
    }

    private static Writer writer(Socket socket) throws IOException {
        return new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
    }

    private static XmlSplitter splitter(Socket socket) throws IOException {
        return new XmlSplitter(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)));
    }

    /** Opens the stream and returns the server's features. */
    private Element openStream(Writer writer, XmlSplitter splitter) throws IOException, SmackException, XMPPException {
        writer.write(STREAM_OPEN + " to='" + StringUtils.escapeForXml(mConfig.mXmppServiceDomain.toString()) + "' version='1.0'>");
        writer.flush();
        String header = splitter.next();
        if (header == null || !header.startsWith("<stream:stream")) {
            throw new IOException("The server sent no stream header");
        }
        Element features = parse(splitter.next());
        if (features != null && isStreamError(features)) {
            Exception error = streamError(features);
            if (error instanceof SmackException) {
                throw (SmackException) error;
            }
            throw (XMPPException) error;
        }
        if (features == null || !"features".equals(features.getName())) {
            throw new IOException("The server sent no stream features");
        }
        return features;
    }

    public void login(LoginParameter loginParameter) throws XMPPException, SmackException, IOException, InterruptedException {
        mUsedLoginParameter = loginParameter;
        Session session = mSession;
        if (session == null || session.mClosed) {
            throw new SmackException.NotConnectedException();
        }
        if (mAuthenticated) {
            throw new SmackException.AlreadyLoggedInException();
        }
        session.mSaslOutcome.clear();
        StringBuilder auth = new StringBuilder("<auth xmlns='" + SASL_NS + "' mechanism='JM-LOGIN'");
        if (loginParameter.getAuthType() != null) {
            attribute(auth, "authType", String.valueOf(loginParameter.getAuthType().getValue()));
        }
        attribute(auth, "username", loginParameter.getUsername());
        attribute(auth, "password", loginParameter.getPassword());
        attribute(auth, "random", loginParameter.getRandom());
        attribute(auth, "deviceId", loginParameter.getDeviceId());
        if (loginParameter.getResourcepart() != null) {
            attribute(auth, "resource", loginParameter.getResourcepart().toString());
        }
        write(session, auth.append("/>"));

        Object outcome = session.mSaslOutcome.poll(mReplyTimeout, TimeUnit.MILLISECONDS);
        if (outcome == null) {
            throw new SmackException.NoResponseException("No answer to the login within " + mReplyTimeout + "ms");
        }
        if (outcome instanceof Exception) {
            throw new SmackException.NotConnectedException("Connection closed during login: " + ((Exception) outcome).getMessage());
        }
        Element element = (Element) outcome;
        if (!"success".equals(element.getName())) {
            throw new SASLErrorException("JM-LOGIN", new SaslStreamElements.SASLFailure(element.elementText("text")));
        }
        EntityFullJid user = null;
        if (element.attributeValue("jid") != null) {
            user = JidCreate.entityFullFromOrNull(element.attributeValue("jid"));
        }
        if (user == null && loginParameter.getResourcepart() != null) {
            user = JidCreate.entityFullFromOrNull(loginParameter.getUsername() + "@" + mConfig.mXmppServiceDomain + "/" + loginParameter.getResourcepart());
        }
        mUser = user;
        mAuthenticated = true;
        // Everything received before <success> (the login-info IQ) must have reached the async listeners.
        try {
            if (Thread.currentThread() != mDeliveryThread) {
                session.mDrained.await(mReplyTimeout, TimeUnit.MILLISECONDS);
            }
            for (ConnectionListener listener : mConnectionListeners) {
                try {
                    listener.authenticated(this, false);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            session.mAuthDone.countDown();
        }
    }

    /** The parameter object last passed to login(). */
    public LoginParameter getUsedLoginParameter() {
        return mUsedLoginParameter;
    }

    public void disconnect() {
        Session session = mSession;
        if (session == null || session.mClosed) {
            return;
        }
        session.mClosing = true;
        try {
            write(session, "</stream:stream>");
        } catch (SmackException.NotConnectedException ignored) {
            // closing anyway
        }
        closeSession(session, null, false);
    }

    public boolean isConnected() {
        Session session = mSession;
        return session != null && !session.mClosed;
    }

    @Override
    public boolean isAuthenticated() {
        return mAuthenticated && isConnected();
    }

    /** The JID bound at the last successful login. */
    public EntityFullJid getUser() {
        return mUser;
    }

    @Override
    public DomainBareJid getXMPPServiceDomain() {
        return mConfig.mXmppServiceDomain;
    }

    public long getReplyTimeout() {
        return mReplyTimeout;
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !mConnectionListeners.contains(listener)) {
            mConnectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        mConnectionListeners.remove(listener);
    }

    /** A null filter lets every stanza through. */
    public void addAsyncStanzaListener(StanzaListener listener, StanzaFilter filter) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }
        synchronized (mAsyncListeners) {
            mAsyncListeners.put(listener, filter);
        }
    }

    public boolean removeAsyncStanzaListener(StanzaListener listener) {
        synchronized (mAsyncListeners) {
            if (!mAsyncListeners.containsKey(listener)) {
                return false;
            }
            mAsyncListeners.remove(listener);
            return true;
        }
    }

    public void sendStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException {
        write(mSession, stanza.toXML(null));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <I extends IQ> I sendIqRequestAndWaitForResponse(IQ request) throws SmackException.NoResponseException,
            XMPPException.XMPPErrorException, SmackException.NotConnectedException, InterruptedException {
        Waiter waiter = new Waiter(request.getStanzaId());
        mWaiters.add(waiter);
        Object reply;
        try {
            sendStanza(request);
            reply = waiter.mQueue.poll(mReplyTimeout, TimeUnit.MILLISECONDS);
        } finally {
            mWaiters.remove(waiter);
        }
        if (reply == null) {
            throw new SmackException.NoResponseException("No response received within reply timeout. Timeout was " + mReplyTimeout + "ms");
        }
        if (reply instanceof SmackException.NotConnectedException) {
            throw (SmackException.NotConnectedException) reply;
        }
        IQ iq = (IQ) reply;
        if (iq.getType() == IQ.Type.error) {
            throw new XMPPException.XMPPErrorException(iq);
        }
        return (I) iq;
    }

    @Override
    public SmackFuture<IQ, Exception> sendIqRequestAsync(IQ request) {
        return sendIqRequestAsync(request, mReplyTimeout);
    }

    /** The future fails with XMPPErrorException on an error reply and NoResponseException after the timeout. */
    public SmackFuture<IQ, Exception> sendIqRequestAsync(IQ request, long timeout) {
        final String id = request.getStanzaId();
        StanzaFilter replyFilter = new StanzaFilter() {
            @Override
            public boolean accept(Stanza stanza) {
                if (!(stanza instanceof IQ) || id == null || !id.equals(stanza.getStanzaId())) {
                    return false;
                }
                IQ.Type type = ((IQ) stanza).getType();
                return type == IQ.Type.result || type == IQ.Type.error;
            }
        };
        return send(request, replyFilter, timeout, true);
    }

    /** Sends the stanza; the future gets the first received stanza the filter accepts. */
    public <S extends Stanza> SmackFuture<S, Exception> sendAsync(S stanza, StanzaFilter replyFilter) {
        return send(stanza, replyFilter, mReplyTimeout, false);
    }

    private <S extends Stanza> SmackFuture<S, Exception> send(Stanza stanza, StanzaFilter replyFilter, final long timeout, boolean errorFails) {
        final SmackFuture<S, Exception> future = new SmackFuture<>();
        final Reply reply = new Reply(replyFilter, future, errorFails);
        mReplies.add(reply);
        try {
            sendStanza(stanza);
        } catch (Exception e) {
            mReplies.remove(reply);
            future.setException(e);
            return future;
        }
        TIMER.schedule(new Runnable() {
            @Override
            public void run() {
                if (mReplies.remove(reply)) {
                    mDelivery.execute(new Runnable() {
                        @Override
                        public void run() {
                            future.setException(new SmackException.NoResponseException("No response received within " + timeout + "ms"));
                        }
                    });
                }
            }
        }, timeout, TimeUnit.MILLISECONDS);
        return future;
    }

    private void readStream(Session session) {
        Exception cause;
        boolean conflict = false;
        try {
            while (true) {
                String piece = session.mSplitter.next();
                if (piece == null) {
                    cause = new EOFException("The server closed the connection");
                    break;
                }
                if (piece.startsWith("</")) {
                    cause = new IOException("The server closed the stream");
                    break;
                }
                Element element = parse(piece);
                if (element == null) {
                    continue;
                }
                if (isStreamError(element)) {
                    Element condition = element.elements().isEmpty() ? null : element.elements().get(0);
                    conflict = condition != null && "conflict".equals(condition.getName());
                    cause = streamError(element);
                    break;
                }
                if (SASL_NS.equals(element.getNamespaceURI())) {
                    if ("success".equals(element.getName())) {
                        final Session gated = session;
                        mDelivery.execute(new Runnable() {
                            @Override
                            public void run() {
                                gated.mDrained.countDown();
                                try {
                                    gated.mAuthDone.await(mReplyTimeout, TimeUnit.MILLISECONDS);
                                } catch (InterruptedException ignored) {
                                    // closing
                                }
                            }
                        });
                    }
                    session.mSaslOutcome.offer(element);
                    continue;
                }
                Stanza stanza = StanzaParser.parse(element);
                if (stanza != null) {
                    processStanza(session, stanza);
                }
            }
        } catch (IOException e) {
            cause = e;
        }
        closeSession(session, session.mClosing ? null : cause, conflict);
    }

    private void processStanza(Session session, final Stanza stanza) {
        for (Waiter waiter : mWaiters) {
            if (stanza instanceof IQ && waiter.mId != null && waiter.mId.equals(stanza.getStanzaId())) {
                IQ.Type type = ((IQ) stanza).getType();
                if (type == IQ.Type.result || type == IQ.Type.error) {
                    mWaiters.remove(waiter);
                    waiter.mQueue.offer(stanza);
                }
            }
        }
        if (stanza instanceof IQ && (((IQ) stanza).getType() == IQ.Type.get || ((IQ) stanza).getType() == IQ.Type.set)) {
            answerRequest(session, (IQ) stanza);
        }
        mDelivery.execute(new Runnable() {
            @Override
            public void run() {
                deliver(stanza);
            }
        });
    }

    /** Server requests: ping is answered with a result, anything else with feature-not-implemented. */
    private void answerRequest(Session session, IQ request) {
        StringBuilder sb = new StringBuilder("<iq");
        attribute(sb, "id", request.getStanzaId());
        attribute(sb, "to", request.getFrom() == null ? null : request.getFrom().toString());
        if ("ping".equals(request.getChildElementName()) && "urn:xmpp:ping".equals(request.getChildElementNamespace())) {
            sb.append(" type='result'/>");
        } else {
            sb.append(" type='error'><error type='cancel'><feature-not-implemented xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
        }
        try {
            write(session, sb);
        } catch (SmackException.NotConnectedException ignored) {
            // the connection is going away
        }
    }

    private void deliver(Stanza stanza) {
        for (Reply reply : mReplies) {
            boolean accepted;
            try {
                accepted = reply.mFilter.accept(stanza);
            } catch (RuntimeException e) {
                e.printStackTrace();
                accepted = false;
            }
            if (accepted && mReplies.remove(reply)) {
                reply.complete(stanza);
            }
        }
        List<Map.Entry<StanzaListener, StanzaFilter>> listeners;
        synchronized (mAsyncListeners) {
            listeners = new ArrayList<>(mAsyncListeners.entrySet());
        }
        for (Map.Entry<StanzaListener, StanzaFilter> entry : listeners) {
            try {
                if (entry.getValue() == null || entry.getValue().accept(stanza)) {
                    entry.getKey().processStanza(stanza);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends a session once: closes the socket, fails everything waiting on it and tells the listeners
     * (cause null = closed by disconnect()).
     */
    private void closeSession(Session session, final Exception cause, boolean conflict) {
        synchronized (session) {
            if (session.mClosed) {
                return;
            }
            session.mClosed = true;
        }
        mAuthenticated = false;
        closeQuietly(session.mSocket);
        SmackException.NotConnectedException notConnected = new SmackException.NotConnectedException(
                cause == null ? "The connection was closed" : "The connection was closed: " + cause.getMessage());
        session.mSaslOutcome.offer(notConnected);
        for (Waiter waiter : mWaiters) {
            mWaiters.remove(waiter);
            waiter.mQueue.offer(notConnected);
        }
        for (final Reply reply : mReplies) {
            if (mReplies.remove(reply)) {
                final SmackException.NotConnectedException e = notConnected;
                mDelivery.execute(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        reply.mFuture.setException(e);
                    }
                });
            }
        }
        for (ConnectionListener listener : mConnectionListeners) {
            try {
                if (cause == null) {
                    listener.connectionClosed();
                } else if (conflict) {
                    listener.loginConflictError(cause);
                } else {
                    listener.connectionClosedOnError(cause);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void write(Session session, CharSequence xml) throws SmackException.NotConnectedException {
        if (session == null || session.mClosed) {
            throw new SmackException.NotConnectedException();
        }
        synchronized (session.mWriter) {
            try {
                session.mWriter.write(xml.toString());
                session.mWriter.flush();
            } catch (IOException e) {
                // the reader thread notices the closed socket and reports the loss
                closeQuietly(session.mSocket);
                throw new SmackException.NotConnectedException(e.getMessage());
            }
        }
    }

    /** Parses one top-level piece inside a stream element declaring the stream's namespaces. */
    private static Element parse(String piece) {
        if (piece == null) {
            return null;
        }
        try {
            List<Element> elements = DocumentHelper.parseText(STREAM_OPEN + ">" + piece + "</stream:stream>").getRootElement().elements();
            return elements.isEmpty() ? null : elements.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isStreamError(Element element) {
        return "error".equals(element.getName()) && STREAM_NS.equals(element.getNamespaceURI());
    }

    private static Exception streamError(Element error) {
        String condition = null;
        String text = null;
        for (Element child : error.elements()) {
            if ("text".equals(child.getName())) {
                text = child.getText();
            } else if (condition == null) {
                condition = child.getName();
            }
        }
        if ("force-logout".equals(condition)) {
            return new SmackException.ForceLogoutException(text == null || text.isEmpty() ? "Logged out by the server" : text);
        }
        return new XMPPException.StreamErrorException(condition, text);
    }

    private static void attribute(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append(' ').append(name).append("='").append(StringUtils.escapeForXml(value)).append('\'');
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
