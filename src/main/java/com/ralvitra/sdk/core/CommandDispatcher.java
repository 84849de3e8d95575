/*
 * Routes each JSON message that arrives on a ConnectionSession to a Request object that handles
 * it, and passes outgoing messages on to ConnectionManager's queue. handleMessage first tries to
 * pair a reply carrying "mid" with a pending request in the session's callback list, which is
 * removed once handled. Otherwise it picks a handler type by "cmd" and drops some commands. It
 * then sets the long-connection flag and sender id before calling handleResponse. One shared
 * instance is created lazily by getInstance().
 */
package com.ralvitra.sdk.core;

import com.ralvitra.sdk.protocol.Message;
import com.ralvitra.sdk.protocol.Request;
import com.ralvitra.sdk.auth.PushRomRequest;
import com.ralvitra.sdk.command.DataMessage;
import com.ralvitra.sdk.event.AlarmNotice;
import com.ralvitra.sdk.event.FaultNotice;
import com.ralvitra.sdk.event.MessageNotice;
import com.ralvitra.sdk.event.NotifyNotice;
import com.ralvitra.sdk.event.OfflineNotice;
import com.ralvitra.sdk.event.OnlineNotice;
import com.ralvitra.sdk.connect.ConnectionSession;
import com.ralvitra.sdk.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandDispatcher {
    private static final String TAG = CommandDispatcher.class.getSimpleName();

    /**
     * volatile, so a thread that sees a non-null instance in the unlocked check also sees it fully
     * constructed.
     */
    private static volatile CommandDispatcher instance = null;

    private CommandDispatcher() {
    }

    /**
     * The first check skips the lock once the instance exists; the second, inside the lock, stops
     * two racing first callers from each creating an instance.
     */
    public static CommandDispatcher getInstance() {
        if (instance == null) {
            synchronized (CommandDispatcher.class) {
                if (instance == null) {
                    instance = new CommandDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Only queues the message with ConnectionManager; this method does not send it itself.
     */
    public void dispatchMessage(Message message) {
        ConnectionManager.getInstance().enqueueMessage(message);
    }

    public void handleMessage(ConnectionSession session, JSONObject json) throws JSONException {
        Request request = null;

        // A reply whose mid matches a pending request goes only to that request. A mid with no
        // match falls through and is routed by cmd like any other message.
        if (json.has("mid") && matchPendingRequest(session, json)) {
            return;
        }

        if (json.has("cmd")) {
            String command = json.getString("cmd");
            if (command.equals("post")) {
                // On the "server" session a post must name its sender in "from"; without it
                // request stays null and the message is dropped. On any other session the session
                // name is used as the DataMessage sender.
                if ("server".equals(session.getSessionName())) {
                    if (json.has("from")) {
                        request = new DataMessage(json.getString("from"));
                        ((DataMessage) request).setRespMsg(false);
                    }
                } else {
                    request = new DataMessage(session.getSessionName());
                    ((DataMessage) request).setRespMsg(false);
                }
            } else if (command.equals("online")) {
                request = new OnlineNotice();
            } else if (command.equals("offline")) {
                request = new OfflineNotice();
            } else if (!command.equals("addDev")) {
                if ("alarm".equals(command)) {
                    request = new AlarmNotice();
                } else if (command.equals("message")) {
                    request = new MessageNotice();
                } else if (command.equals("pushrom")) {
                    request = new PushRomRequest();
                } else if (command.equals("fault")) {
                    request = new FaultNotice();
                } else if (command.equals("report")) {

                } else if (command.equals("notify")) {
                    request = new NotifyNotice();
                } else if (command.equals("acts")) {
                } else {
                    request = new Request();
                }
            }
        } else {
            // A message with no cmd and no matching mid also goes to a plain Request.
            request = new Request();
        }

        // 无需处理的命令直接忽略
        if (request == null) {
            return;
        }

        // Only the session named "server" sets long-connection here, while matched replies use
        // isServer() or isLoginServer() instead.
        if (session.getSessionName().equals("server")) {
            request.setLongConnection(true);
        }

        // A "from" field always wins. Otherwise the session name becomes the sender, except on
        // server or login-server sessions, where fromId is left unset.
        if (json.has("from")) {
            request.setFromId(json.getString("from"));
        } else if (!(session.isServer() || session.isLoginServer())) {
            request.setFromId(session.getSessionName());
        }

        request.handleResponse(json);
    }

    /**
     * Returns true only when a Request in the session's callback list has the reply's mid; that
     * request then handles the reply and is removed from the list.
     */
    private boolean matchPendingRequest(ConnectionSession session, JSONObject json) throws JSONException {
        List<Message> messages = session.getCallbacks();
        if (messages == null || messages.size() == 0) {
            return false;
        }

        Message message = null;
        // The callback list is locked for the search and again for the removal; handleResponse
        // runs between the two without holding the lock.
        synchronized (messages) {
            for (Message msg : messages) {
                if ((msg instanceof Request) && ((Request) msg).getMessageId().equals(json.getString("mid"))) {
                    message = msg;
                    break;
                }
            }
        }

        if (message == null || !(message instanceof Request)) {
            return false;
        }

        // 找到匹配的请求
        Request request = (Request) message;

        // Time is measured from the request's own timestamp; for example, a request stamped 1000
        // ms and answered at 1350 ms logs 350.
        long timePassed = System.currentTimeMillis() - request.getTimestamp();
        Log.i(TAG, "收发指令耗时：" + timePassed + "毫秒");

        if (json.has("from")) {
            request.setFromId(json.getString("from"));
        } else if (!(session.isServer() || session.isLoginServer())) {
            request.setFromId(session.getSessionName());
        }

        if ((session.isServer() || session.isLoginServer())) {
            request.setLongConnection(true);
        }

        request.handleResponse(json);

        // Because removal follows handling, a later second reply with the same mid finds no match
        // and is routed by cmd instead.
        synchronized (messages) {
            messages.remove(request);
        }
        return true;
    }
}
