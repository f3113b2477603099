package com.dranetor.stub;

import com.dranetor.nexusapi.message.JSONSerializer;
import com.dranetor.nexusapi.message.event.EnterpriseEvent;
import com.dranetor.nexusapi.message.event.EventType;
import com.dranetor.nexusapi.message.event.MsgCountEvent;
import com.dranetor.nexusapi.message.event.NewCallEvent;
import com.dranetor.nexusapi.message.event.PhoneStatusEvent;
import com.dranetor.nexusapi.message.event.RegistrationEvent;
import com.dranetor.nexusapi.message.msg.LoginInfo;
import com.dranetor.nexusapi.message.msg.NexusLoginRequest;
import com.dranetor.nexusapi.message.msg.NexusLoginResponse;
import com.dranetor.nexusapi.message.msg.NexusMsgType;
import com.dranetor.nexusapi.message.msg.NexusNotifyRequest;
import com.dranetor.nexusapi.message.msg.NexusNotifyResponse;
import com.dranetor.nexusapi.message.state.PhoneData;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.http.HttpChunkAggregator;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;
import org.jboss.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import org.jboss.netty.handler.ssl.SslHandler;

/**
 * Stand-in for the Nexus server, which can't be had here. It serves the Nexus protocol over ws
 * (or wss with a key store) on localhost with the project's own message classes: it logs in the
 * accounts of its data file, answers pings, and sends the events typed on its standard input to
 * every logged-in client as NOTIFY_REQUESTs, printing the status of each NOTIFY_RESPONSE.
 *
 * Data file (properties): enterprise.leid, enterprise.name, enterprise.message, and phone.1,
 * phone.2, ... each "uid,did,extension,firstName,lastName,model,firmwareVersion,privateAddress,
 * registered,busy,pushUser,pushPassword,pin"; a phone with a PIN is an account (its did logs in).
 */
public class NexusServer {

    static final String USAGE = "commands: reg uid,registered[,privateAddress] | busy uid,busy"
            + " | call uid,number,name,group,termination | mwi uid,unread,read,unreadUrgent,readUrgent";

    final PrintStream out;
    final String leid, name, message;
    final List<PhoneData> phones = new ArrayList<PhoneData>();
    final Map<String, String> pins = new HashMap<String, String>();
    final Map<String, PhoneStatusEvent> statuses = new LinkedHashMap<String, PhoneStatusEvent>();
    final Map<String, RegistrationEvent> registrations = new LinkedHashMap<String, RegistrationEvent>();
    final ChannelGroup channels = new DefaultChannelGroup();
    final ChannelGroup loggedIn = new DefaultChannelGroup();
    ServerBootstrap bootstrap;
    int sequenceNumber, requestCounter;

    public NexusServer(String dataFile, PrintStream out) throws IOException {
        this.out = out;
        Properties data = new Properties();
        try (FileInputStream in = new FileInputStream(dataFile)) {
            data.load(in);
        }
        leid = data.getProperty("enterprise.leid");
        name = data.getProperty("enterprise.name");
        message = data.getProperty("enterprise.message");
        for (int i = 1; data.getProperty("phone." + i) != null; i++) {
            String[] f = data.getProperty("phone." + i).split(",", -1);
            PhoneData phone = new PhoneData();
            phone.setUid(f[0]);
            phone.setDid(f[1]);
            phone.setExtension(f[2]);
            phone.setFirstName(f[3]);
            phone.setLastName(f[4]);
            phone.setModel(f[5]);
            phone.setFirmwareVersion(f[6]);
            phone.setDialData(new PhoneData.DialData(f[10], f[11]));
            phones.add(phone);
            registrations.put(f[0], registration(f[0], Boolean.parseBoolean(f[8]), f[7]));
            statuses.put(f[0], new PhoneStatusEvent(f[0], 0, Boolean.parseBoolean(f[9])));
            if (!f[12].isEmpty()) {
                pins.put(f[1], f[12]);
            }
        }
    }

    RegistrationEvent registration(String uid, boolean registered, String privateAddress) {
        RegistrationEvent event = new RegistrationEvent(uid, sequenceNumber, registered);
        event.setPrivateIp(privateAddress == null || privateAddress.isEmpty() ? null : privateAddress);
        return event;
    }

    /**
     * Listens on localhost; port 0 takes a free one. A key store (JKS) makes it serve wss.
     *
     * @return the port listened on
     */
    public int start(int port, String keyStoreFile, String keyStorePassword) throws Exception {
        final SSLContext sslContext = keyStoreFile == null ? null : serverContext(keyStoreFile, keyStorePassword);
        bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() {
                ChannelPipeline pipeline = Channels.pipeline();
                if (sslContext != null) {
                    SSLEngine engine = sslContext.createSSLEngine();
                    engine.setUseClientMode(false);
                    pipeline.addLast("ssl", new SslHandler(engine));
                }
                pipeline.addLast("decoder", new HttpRequestDecoder());
                pipeline.addLast("aggregator", new HttpChunkAggregator(65536));
                pipeline.addLast("encoder", new HttpResponseEncoder());
                pipeline.addLast("handler", new ClientHandler());
                return pipeline;
            }
        });
        Channel serverChannel = bootstrap.bind(new InetSocketAddress("localhost", port));
        channels.add(serverChannel);
        return ((InetSocketAddress) serverChannel.getLocalAddress()).getPort();
    }

    static SSLContext serverContext(String keyStoreFile, String keyStorePassword) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, keyStorePassword.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, keyStorePassword.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    public void stop() {
        channels.close().awaitUninterruptibly();
        bootstrap.releaseExternalResources();
    }

    synchronized void receive(Channel channel, NexusMsgType msg) {
        if (msg instanceof NexusLoginRequest) {
            NexusLoginRequest request = (NexusLoginRequest) msg;
            LoginInfo loginInfo = request.getLoginInfo();
            String pin = pins.get(loginInfo.getUsername());
            boolean accepted = pin != null && pin.equals(loginInfo.getPassword());
            out.println("LOGIN_REQUEST " + loginInfo.getUsername() + " from " + loginInfo.getAppVersion() + (accepted ? " accepted" : " refused"));
            NexusLoginResponse response;
            if (accepted) {
                EnterpriseEvent enterprise = new EnterpriseEvent(leid, name, message);
                enterprise.getPhoneDataList().addAll(phones);
                enterprise.getPhoneStatusEventList().addAll(statuses.values());
                enterprise.getRegistrationEventList().addAll(registrations.values());
                response = new NexusLoginResponse(request.getTransaction().getId(), "200 OK",
                        request.getTransaction().getVersion(), request.getKeepalive(), enterprise);
                loggedIn.add(channel);
            } else {
                response = new NexusLoginResponse(request.getTransaction().getId(), "403 Forbidden",
                        request.getTransaction().getVersion(), 0, null);
            }
            channel.write(new TextWebSocketFrame(response.serialize()));
        } else if (msg instanceof NexusNotifyResponse) {
            out.println("NOTIFY_RESPONSE " + msg.getTransaction().getId() + " " + msg.getTransaction().getStatus());
        }
    }

    /**
     * Turns one command line (see USAGE) into an event, keeps registration and busy status for
     * later logins, and sends the event to every logged-in client.
     */
    public synchronized void command(String line) {
        String[] words = line.trim().split(" ", 2);
        String[] f = words[1].split(",", -1);
        EventType event;
        sequenceNumber++;
        switch (words[0]) {
            case "reg":
                event = registration(f[0], Boolean.parseBoolean(f[1]), f.length > 2 ? f[2] : null);
                registrations.put(f[0], (RegistrationEvent) event);
                break;
            case "busy":
                event = new PhoneStatusEvent(f[0], sequenceNumber, Boolean.parseBoolean(f[1]));
                statuses.put(f[0], (PhoneStatusEvent) event);
                break;
            case "call":
                event = new NewCallEvent(f[0], sequenceNumber, f[1], f[2], f[3], Boolean.parseBoolean(f[4]), false, false);
                break;
            case "mwi":
                MsgCountEvent count = new MsgCountEvent();
                count.setId(f[0]);
                count.setSequenceNumber(sequenceNumber);
                count.setUnreadVms(Integer.parseInt(f[1]));
                count.setReadVms(Integer.parseInt(f[2]));
                count.setUnreadUrgentVms(Integer.parseInt(f[3]));
                count.setReadUrgentVms(Integer.parseInt(f[4]));
                event = count;
                break;
            default:
                throw new IllegalArgumentException(words[0]);
        }
        String id = "nexus." + (++requestCounter);
        NexusNotifyRequest request = new NexusNotifyRequest(id, Collections.singletonList(event));
        loggedIn.write(new TextWebSocketFrame(request.serialize()));
        out.println("NOTIFY_REQUEST " + id + " sent to " + loggedIn.size() + " client(s)");
    }

    class ClientHandler extends SimpleChannelUpstreamHandler {
        WebSocketServerHandshaker handshaker;
        ChannelFuture upgraded;

        @Override
        public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) {
            channels.add(e.getChannel());
        }

        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
            Object msg = e.getMessage();
            Channel channel = ctx.getChannel();
            if (msg instanceof HttpRequest) {
                HttpRequest request = (HttpRequest) msg;
                String url = "ws://" + request.headers().get(HttpHeaders.Names.HOST) + request.getUri();
                WebSocketServerHandshakerFactory factory = new WebSocketServerHandshakerFactory(url, null, false);
                handshaker = factory.newHandshaker(request);
                if (handshaker == null) {
                    factory.sendUnsupportedWebSocketVersionResponse(channel);
                } else {
                    upgraded = Channels.future(channel);
                    handshaker.handshake(channel, request).addListener(future -> upgraded.setSuccess());
                }
            } else if (msg instanceof PingWebSocketFrame) {
                channel.write(new PongWebSocketFrame(((PingWebSocketFrame) msg).getBinaryData()));
            } else if (msg instanceof CloseWebSocketFrame) {
                handshaker.close(channel, (CloseWebSocketFrame) msg);
            } else if (msg instanceof TextWebSocketFrame) {
                NexusMsgType message = JSONSerializer.deserialize(((TextWebSocketFrame) msg).getText(), NexusMsgType.class);
                // Netty passes on a frame that came with the upgrade request before it writes the
                // upgrade response, so the answer waits for that response.
                upgraded.addListener(future -> receive(channel, message));
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
            out.println("connection error: " + e.getCause());
            ctx.getChannel().close();
        }
    }

    /**
     * Arguments: port, data file, and for wss a key store and its password.
     */
    public static void main(String[] args) throws Exception {
        NexusServer server = new NexusServer(args[1], System.out);
        boolean wss = args.length > 3;
        int port = server.start(Integer.parseInt(args[0]), wss ? args[2] : null, wss ? args[3] : null);
        System.out.println("Nexus stand-in on " + (wss ? "wss" : "ws") + "://localhost:" + port + "/");
        System.out.println(USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.trim().isEmpty()) {
                continue;
            }
            try {
                server.command(line);
            } catch (RuntimeException e) {
                System.out.println("not understood: " + line + "\n" + USAGE);
            }
        }
    }
}
