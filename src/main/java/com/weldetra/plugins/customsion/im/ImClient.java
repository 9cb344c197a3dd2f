/*
 * Keeps one WebSocket client connected and passes its open, message, close and error events to an
 * ImHandlerIfc. setConfig must run before connect. connect() starts a fresh session; onOpen
 * cancels reconnection and starts a heartbeat on pingPool; onClose stops the heartbeat and, unless
 * close() caused it, starts a fixed-rate reconnect loop on reconnPool using reconnUrl. Both pools
 * are replaced after shutdown so they can be scheduled again. logined, forcedClose, reconnCount
 * and lastInteractionTime are shared between the socket's callback thread and the pool threads.
 */
package com.weldetra.plugins.customsion.im;

import com.weldetra.plugins.customsion.util.CustomJackson;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImClient {

    private WebSocketClient client;
    /**
     * websocket初始连接地址
     */
    String url;
    /**
     * 客户端传参
     */
    String params;
    /**
     * 重连地址，一般比websocket url多一个参数
     */
    String reconnUrl;
    /**
     * Set in onOpen and cleared in onClose. onClose reconnects only if a session had opened.
     */
    boolean logined;
    /**
     * 强制关闭连接
     */
    boolean forcedClose;
    /**
     * 重连间隔时间
     */
    int reconnInterval = 3;
    /**
     * 重连次数
     */
    int reconnCount;

    /**
     * At the default 3-second interval, 12000 attempts span 36000 s, about 10 hours.
     */
    int reconnCountMax = 12000;
    /**
     * Refreshed on open, each send, each received message and each ping, so ping can tell how long
     * the line has been quiet.
     */
    long lastInteractionTime = System.currentTimeMillis();
    /**
     * 心跳间隔（秒）
     */
    int heartbeatTimeout = 10;
    Logger log = LoggerFactory.getLogger(ImClient.class);
    ScheduledExecutorService pingPool = Executors.newScheduledThreadPool(3);
    ScheduledExecutorService reconnPool = Executors.newScheduledThreadPool(3);
    ImHandlerIfc imHandlerIfc;
    CustomJackson jackson = new CustomJackson();

    /**
     * With url "u" and params "a=1", url becomes "u?a=1" and reconnUrl becomes
     * "u?a=1&tiows_reconnect=true". With null params, reconnUrl is "u?tiows_reconnect=true".
     */
    public void setConfig(String url, String params, int reconnInterval, ImHandlerIfc imHandlerIfc){
        this.url = url;
        this.params = params;
        this.reconnInterval = reconnInterval;
        this.imHandlerIfc = imHandlerIfc;
        if (params != null){
            this.url = this.url + "?" + params;
            this.reconnUrl = this.url + "&";
        }else{
            this.reconnUrl = this.url + "?";
        }
        this.reconnUrl = this.reconnUrl + "tiows_reconnect=true";
    }

    /**
     * Clears the session flags and the attempt counter. Only a fresh connect calls it.
     */
    public void init(){
        logined = false;
        forcedClose = false;
        reconnCount = 0;
    }

    /**
     * Calls connect(true) every reconnInterval seconds, starting at once, up to reconnCountMax
     * times. Each attempt closes the previous client first.
     */
    public void reconnection() {
        reconnPool.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Shutting the pool stops further runs. shutDownReconnect later swaps in a new
                // pool, so the schedule can start again.
                if (reconnCount >= reconnCountMax) {
                    reconnPool.shutdown();
                    return;
                }
                log.debug("重连开始了");
                connect(true);
                reconnCount++;
            }
        }, 0, reconnInterval, TimeUnit.SECONDS);
    }

    /**
     * Reads the socket state rather than logined; false while client is null, before the first
     * connect.
     */
    public boolean isLogin(){
        return client != null && client.isOpen();
    }

    /**
     * Silently drops the message while the socket isn't open. A send also counts as interaction
     * and delays the next ping.
     */
    public void sendMsg(String msg){
        if (!isLogin()){
            log.debug("连接未建立，还不能发送消息");
            return;
        }
        log.debug(msg);
        client.send(msg);
        setLastInteractionTime();
    }

    public void connect() {
        connect(false);
    }

    /**
     * forcedClose stops onClose from scheduling a reconnect.
     */
    public  void close(){
        forcedClose = true;
        if (client != null) client.closeConnection(CloseFrame.NORMAL,"");
        shutDownReconnect();
    }

    private void connect(boolean reconn){
        if (client !=null){
            // A reconnect closes only the old socket, leaving the schedule running. A fresh
            // connect calls close(), which also sets forcedClose and stops the reconnect pool, and
            // then init clears forcedClose again.
            if (reconn) client.closeConnection(CloseFrame.NORMAL,""); else close();
        }
        try {
            // If a URI fails to parse, the exception is printed and client keeps its old, closed
            // instance.
            URI toConn = new URI(url);
            if (reconn){
                toConn = new URI(reconnUrl);
            }else {
                init();
            }
            client = new WebSocketClient(toConn) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    logined = true;
                    shutDownReconnect();
                    imHandlerIfc.onOpen(String.valueOf(handshakedata.getHttpStatus()), handshakedata.getHttpStatusMessage());
                    setLastInteractionTime();
                    // Heartbeat checks start at once and repeat every heartbeatTimeout seconds
                    // until onClose calls shutDownPing.
                    pingPool.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            ping();
                        }
                    },0, heartbeatTimeout, TimeUnit.SECONDS);
                }

                @Override
                public void onMessage(String message) {
                    setLastInteractionTime();
                    imHandlerIfc.onMessage(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // Handler exceptions are caught so the reconnect decision in finally still
                    // runs. It reconnects only if the close wasn't forced and the socket had
                    // opened; a failed reconnect attempt leaves the running schedule alone.
                    shutDownPing();
                    try {
                        imHandlerIfc.onClose(code, reason, remote);
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        if (!forcedClose && logined) {
                            logined = false;
                            if (reconnCount <= reconnCountMax) {
                                reconnection();
                            }
                        } else {
                            logined = false;
                        }
                    }
                }

                @Override
                public void onError(Exception ex) {
                    imHandlerIfc.onError(ex);
                }
            };
            // WebSocketClient.connect() starts its own thread and returns at once, so the
            // callbacks above run on that thread.
            client.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private void ping() {
        long now = System.currentTimeMillis();
        long timeout = TimeUnit.SECONDS.toMillis(heartbeatTimeout);
        // This reduces to elapsed time ≥ timeout/2. With heartbeatTimeout 10, the 10000 ms timeout
        // pings once 5000 ms pass with no traffic, so a tick that follows recent traffic is
        // skipped.
        if ((now - lastInteractionTime) + timeout/2 >= timeout){
            System.out.println(Thread.currentThread().getName() + "心跳了");
            // The handler gets the current client as an Object. ImHandler casts it back to send
            // the ping.
            imHandlerIfc.ping(client);
            setLastInteractionTime();
        }
    }

    private void setLastInteractionTime(){
        lastInteractionTime = System.currentTimeMillis();
    }

    private void shutDownReconnect(){
        // A shut-down executor rejects new tasks, so a fresh pool replaces it and the attempt
        // counter restarts at 0.
        reconnPool.shutdown();
        reconnPool = Executors.newScheduledThreadPool(3);
        reconnCount = 0;
    }

    private void shutDownPing(){
        pingPool.shutdown();
        pingPool = Executors.newScheduledThreadPool(3);
    }

    /**
     * Empty nested class with no members.
     */
    public static class HandlerFunc{

    }
}
