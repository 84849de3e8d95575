/*
 * Runs one background worker thread that owns every socket the SDK opens: a login-server
 * connection, a long-lived server connection and per-device LAN connections, all multiplexed on
 * one non-blocking Selector. Each pass of doWork runs a fixed sequence: LAN search, requested
 * closes, moving queued messages into session buffers, opening pending connections, pruning dead
 * sessions, select-driven connect/read/write, expiring unanswered messages, then the network check
 * and reconnect. Login has two stages, IDLE → LOGIN_OPEN → LOGIN_WAIT → LOGIN_DONE, then NIO_OPEN
 * → NIO_WAIT → NIO_DONE; most failures return the state to IDLE, which lets the reconnect check
 * start over. Public methods mostly set flags or append to the synchronized send and
 * connect-request lists, and the worker acts on them in its next pass.
 */
package com.ralvitra.sdk.core;

import com.ralvitra.sdk.connect.ConnectRequest;
import com.ralvitra.sdk.connect.ConnectionSession;
import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.protocol.Message;
import com.ralvitra.sdk.protocol.Request;
import com.ralvitra.sdk.command.DataMessage;
import com.ralvitra.sdk.auth.ModuleUpgradeNotify;
import com.ralvitra.sdk.auth.HeartbeatMessage;
import com.ralvitra.sdk.auth.LanAuthMessage;
import com.ralvitra.sdk.auth.LoginMessage;
import com.ralvitra.sdk.auth.LongConnectMessage;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.DeviceLanConfig;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.NetworkUtil;
import com.ralvitra.sdk.util.SdkConfig;
import com.ralvitra.sdk.util.SdkSession;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ConnectionManager extends LoopThread {
	private static final String TAG = ConnectionManager.class.getSimpleName();
	// 单例实例
	private static volatile ConnectionManager instance = null;
	/**
	 * Time of the last automatic login attempt; checkNetworkAndReconnect retries only after more
	 * than reconnectDelayMs has passed since it.
	 */
	private long lastReconnectTime = 0;
	private long lastSendTime = 0;
	// 局域网搜索的时间间隔10秒
	private int searchIntervalMs = 10000;
	/**
	 * Time the last LAN broadcast thread was started; triggerLanSearch compares it with the
	 * current search interval.
	 */
	private long lastSearchTime = 0;
	// 连接管理链表
	private List<ConnectionSession> connections = null;
	// 待连接请求链表
	private List<ConnectRequest> pendingRequests = null;
	// 选择器
	private Selector selector = null;
	// 是否需要关闭全部连接
	private boolean closeRequested = false;
	// 是否需要断开长连接
	private boolean serverCloseRequested = false;
	/**
	 * Remembers that NETWORK_UNAVAILABLE was already dispatched, so that event and the later
	 * NETWORK_RECOVERY fire once per transition instead of once per pass.
	 */
	private boolean networkUnavailable = false;
	// 登陆用户名
	private String loginUser = null;
	// 登陆密码
	private String loginPassword = null;
	// 用户平台ID
	private Integer userPlatformId = null;
	// 长连接TOKEN
	private String connectToken = null;
	/**
	 * Connection state machine: LOGIN_* covers the login-server handshake, NIO_* the
	 * long-connection handshake, and IDLE means neither is in progress, so login() and the
	 * reconnect check may start again.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_LOGIN_OPEN = 1;
	private static final int STATE_LOGIN_WAIT = 2;
	private static final int STATE_LOGIN_DONE = 3;
	private static final int STATE_NIO_OPEN = 4;
	private static final int STATE_NIO_WAIT = 5;
	private static final int STATE_NIO_DONE = 6;
	/**
	 * Written by login() on the caller's thread and by the worker thread; login() and
	 * connectWithToken check it before starting a stage.
	 */
	private int state = STATE_IDLE;
	/**
	 * A message left in a session's callback list for more than 10,000 ms after its timestamp gets
	 * onTimeout and is removed by removeTimedOutMessages.
	 */
	private final static long REQUEST_TIMEOUT = 10 * 1000;
	// 一帧数据分段到达、或写缓冲区已满时，等待通道可读写的最长时间
	private final static long IO_WAIT = 2 * 1000;
	/**
	 * triggerLanSearch starts no search while this is anything other than -1.
	 */
	private long pendingTaskId = -1;
	/**
	 * When false, periodic LAN search still runs while WiFi setup is in progress, using the
	 * 3-second interval.
	 */
	private boolean autoSearch = true;
	// 消息队列，需要发送的消息缓冲区
	private final List<Message> sendQueue = new ArrayList<Message>();
	// 缺省有重连机制
	private boolean reconnectEnabled = true;
	// 缺省重连时间间隔，20秒
	private int reconnectDelayMs = 20 * 1000;

	// 初始化
	private ConnectionManager() {
		super();
		this.connections = new ArrayList<ConnectionSession>();
		this.pendingRequests = new ArrayList<ConnectRequest>();
		// Sets the inherited sleepMillis field to 50.
		this.sleepMillis = 50;
		// Backdates the reconnect timer so the first automatic login can happen about one second
		// after construction: now − 20000 + 1000 makes timeSpent exceed 20000 once 1000 ms have
		// passed.
		this.lastReconnectTime = System.currentTimeMillis()
				- reconnectDelayMs + 1000;
		// The search timer starts now, so the first LAN broadcast waits a full interval.
		this.lastSearchTime = System.currentTimeMillis();
		this.setName("ConnectionManager");
	}

	// 设置服务器要求的心跳间隔（秒），无效值按5秒处理
	public void setServerHeartbeatInterval(int seconds) {
		// For example, 0 or −3 become 5, which gives a 5000 ms session timeout.
		if (seconds <= 0) {
			seconds = 5;
		}
		Log.i(TAG, "服务器要求的心跳时间间隔是" + seconds + "秒");
		// Applied only if the long-connection session already exists; otherwise the value is
		// discarded.
		ConnectionSession session = getConnection("server");
		if (session != null) {
			session.setTimeout(seconds * 1000);
		}
	}

	// 获得单例
	public static ConnectionManager getInstance() {
		// Double-checked locking on the volatile field, so only one instance is created even when
		// several threads race here.
		if (instance == null) {
			synchronized (ConnectionManager.class) {
				if (instance == null) {
					instance = new ConnectionManager();
				}
			}
			return instance;
		}
		return instance;
	}

	// 重置单例
	public static void resetInstance() {
		// Only clears the reference; it does not touch the old instance's thread or sockets.
		instance = null;
	}

	// 主动注销
	public void logout() {
		// Blanks the stored password and asks the worker to close every connection on its next
		// pass; closeConnections then returns the state to IDLE.
		SdkSession.getInstance().getUser().setPassword("");
		this.closeRequested = true;
	}

	// 结束工作线程，线程结束后关闭剩余的连接
	public void shutdown() {
		// Joins only when called from another thread, because the worker joining itself would
		// never return; after the join, closeConnections runs on the caller with no concurrent
		// selector use.
		stopLoop();
		if (Thread.currentThread() != this) {
			try {
				join();
			} catch (InterruptedException e) {
				Log.e(TAG, e.getMessage());
			}
		}
		// Must be set, because closeConnections returns immediately unless the flag is true.
		this.closeRequested = true;
		closeConnections();
	}

	/**
	 * Runs on the worker and closes the "server" session with reason 1002, removing it. Because
	 * 1002 is neither 1004 nor 1005, closeConnection dispatches CONNECT_BREAK if the handshake had
	 * finished and error "-15" otherwise, then clears the token and sets IDLE.
	 */
	private void closeServerIfRequested() {
		if (!serverCloseRequested) {
			return;
		}
		serverCloseRequested = false;
		closeConnection(getConnection("server"), 1002, true);
	}

	// 请求断开长连接，在工作线程中执行
	public void requestServerClose() {
		serverCloseRequested = true;
	}

	public void setAutoSearch(boolean autoSearch) {
		this.autoSearch = autoSearch;
	}

	public void setSearchInterval(int milliseconds) {
		// Values under 3000 ms are ignored and the previous value is kept; 2000, for example,
		// leaves 10000.
		if (milliseconds >= 3000) {
			searchIntervalMs = milliseconds;
		}
	}

	// 发送消息，加入到队列
	public void enqueueMessage(Message request) {
		// Filled from any thread; sendMessages drains it on the worker under the same lock.
		synchronized (sendQueue) {
			sendQueue.add(request);
		}
	}

	// 关闭连接
	private void closeConnections() {
		// Unlike closeConnection, this dispatches no events and calls no onTimeout on pending
		// messages.
		if (!closeRequested) {
			return;
		}
		closeRequested = false;
		Iterator<ConnectionSession> iter = connections.iterator();
		while (iter.hasNext()) {
			ConnectionSession session = iter.next();
			SocketChannel channel = session.getChannel();
			if (channel == null) {
				continue;
			}
			// The key is cancelled before the channel is closed so the selector stops reporting
			// it; sessions with no channel are skipped here but still cleared from the list.
			SelectionKey key = channel.keyFor(selector);
			if (key != null) {
				key.cancel();
			}
			try {
				channel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		connections.clear();
		// Back to IDLE, which allows login() and the automatic reconnect again.
		state = STATE_IDLE;
	}

	/**
	 * Second login stage, called from dispatchPacket after a successful login reply; it is
	 * accepted only in LOGIN_DONE and stores the token for the LongConnectMessage handshake.
	 */
	private void connectWithToken(String ralvitraCloudHost,
			int serverPort, String token) {
		if (state != STATE_LOGIN_DONE) {
			Log.e(TAG, "当前连接状态有误." + state);
			return;
		}
		this.connectToken = token;
		state = STATE_NIO_OPEN;
		addConnectRequest("server", ralvitraCloudHost,
				serverPort, false);
	}

	// 登陆
	public void login(String user, String password, Integer userPlatformId) {
		// Only accepted from IDLE; a null platform id becomes 1. The login message itself is
		// queued in selectIO once the socket connects.
		if (state != STATE_IDLE) {
			Log.e(TAG, "当前连接状态有误." + state);
			return;
		}
		this.loginUser = user;
		this.loginPassword = password;
		if (userPlatformId == null) {
			this.userPlatformId = 1;
		} else {
			this.userPlatformId = userPlatformId;
		}
		state = STATE_LOGIN_OPEN;
		addConnectRequest("loginServer", SdkConfig.nlsHost,
				SdkConfig.serverPort, false);
	}

	// 添加连接请求到队列，建立局域网连接或服务器连接
	public void addConnectRequest(String deviceId, String host, int port,
			boolean jsonLine) {
		// While a request for the same id is still pending, further requests are ignored; jsonLine
		// selects the newline-delimited JSON text protocol instead of binary frames.
		if (deviceId == null) {
			Log.e(TAG, "无效的设备，建立局域网连接失败");
			return;
		}
		synchronized (pendingRequests) {
			for (ConnectRequest cr : pendingRequests) {
				if (cr.getDeviceId() != null
						&& cr.getDeviceId().equals(deviceId)) {
					Log.e(TAG, "连接正在队列中，不能重复发送." + deviceId);
					return;
				}
			}
			pendingRequests.add(new ConnectRequest(deviceId, host, port,
					jsonLine));
		}
	}

	/**
	 * Linear scan by session name; "loginServer" and "server" are the reserved names of the two
	 * server sessions.
	 */
	public ConnectionSession getConnection(String deviceId) {
		if (deviceId == null) {
			return null;
		}
		Iterator<ConnectionSession> iter = connections.iterator();
		while (iter.hasNext()) {
			ConnectionSession conn = iter.next();
			if (conn.getSessionName().equals(deviceId)) {
				return conn;
			}
		}
		return null;
	}

	// 主要用于发起连接请求,创建Selector和SocketChannel
	private void openConnections() {
		// Runs on the worker; the lock keeps addConnectRequest from changing the list during
		// iteration.
		synchronized (pendingRequests) {
			Iterator<ConnectRequest> iter = pendingRequests.iterator();
			while (iter.hasNext()) {
				ConnectRequest request = iter.next();
				if (getConnection(request.getDeviceId()) != null) {
					Log.e(TAG, "连接已经存在" + request.getDeviceId());
				} else {
					try {
						InetSocketAddress address = new InetSocketAddress(
								request.getHost(), request.getPort());
						SocketChannel channel = SocketChannel.open();
						if (channel != null) {
							if (this.selector == null) {
								this.selector = Selector.open();
							}
							channel.configureBlocking(false);
							// The deviceId is attached to the key, and selectIO, readFrame and
							// writeMessages map keys back to sessions through it.
							channel.register(selector, SelectionKey.OP_CONNECT)
									.attach(request.getDeviceId());
							if (channel.connect(address)) {// 连接
								Log.i(TAG,
										"连接" + request.getDeviceId() + "成功");
							}
							connections.add(new ConnectionSession(request
									.getDeviceId(), channel, request
									.isJsonLine()));
						}
					} catch (Exception e) {
						// For the two server ids, a failure to resolve, open or connect resets the
						// state to IDLE and dispatches event 0 with error "-23"; LAN failures are
						// only printed.
						if ("loginServer".equals(request.getDeviceId())
								|| "server".equals(request.getDeviceId())) {
							state = STATE_IDLE;
							// 登陆失败广播消息
							Result result = new Result();
							result.setSuccess(Result.FAILED);
							result.setErrorCode("-23");
							SdkSession.getInstance().dispatchEvent(
									0, result, loginUser);
						}
						e.printStackTrace();
					}
				}
			}
			// Every request is cleared, including failed ones, so nothing is retried here; retries
			// come from the reconnect check or a new addConnectRequest.
			pendingRequests.clear();
		}
	}

	// 触发局域网搜索线程
	private void triggerLanSearch() {
		// No new search starts while a task id is recorded.
		if (pendingTaskId != -1) {
			return;
		}
		int searchInterval = -1;
		// Searching happens only in LOGIN_DONE or NIO_DONE; WiFi setup forces a 3000 ms interval,
		// otherwise autoSearch uses searchIntervalMs.
		switch (state) {
		case STATE_LOGIN_DONE:
		case STATE_NIO_DONE:
			if (SdkSession.getInstance().isSettingWiFi()) {
				// 正在为设备设置WiFi
				searchInterval = 3000;
			} else if (autoSearch) {
				// 自动搜索
				searchInterval = searchIntervalMs;
			}
			break;
		}
		if (searchInterval != -1) {
			long timeDiff = System.currentTimeMillis() - lastSearchTime;
			// A negative difference means the clock went backwards, and it also triggers a search.
			// With a 10000 ms interval and the last search at t, the next one starts at t+10001.
			if (timeDiff > searchInterval || timeDiff < 0) {
				lastSearchTime = System.currentTimeMillis();
				new BroadcastThread().start();
			}
		}
	}

	@Override
	protected void doWork() throws InterruptedException {
		// Order matters: closes run before sendMessages so nothing is routed to a removed session,
		// and dead sessions are pruned before select. Timeouts are checked after IO so replies
		// that just arrived are handled first, and the network check runs last because it may
		// sleep 1.5 s.
		triggerLanSearch();
		closeServerIfRequested();
		closeConnections();
		sendMessages();
		openConnections();
		checkDeviceConnections();
		selectIO();
		removeTimedOutMessages();
		checkNetworkAndReconnect();
	}

	// 升级和上报消息只走长连接服务器
	private boolean isReportMessage(Message handle) {
		// Upgrade and report requests are always routed through "server", even when a LAN session
		// to the target exists.
		if (handle instanceof Request) {
			Request req = (Request) handle;
			if ("upgrade".equals(req.getCommand())
					|| ("report".equals(req.getCommand()))) {
				return true;
			}
		}
		return false;
	}

	// 主要是指向发送的消息需要根据session的类型添加到响应的发送缓冲区
	private void sendMessages() {
		synchronized (sendQueue) {
			Iterator<Message> iter = sendQueue.iterator();
			while (iter.hasNext()) {
				Message request = iter.next();
				// 遍历待发的消息
				ConnectionSession session = getConnection(request.getTargetId());
				if ((session == null || !session.isReady())
						|| isReportMessage(request)) {
					session = getConnection("server");
				}
				// If neither session is ready, the message fails immediately through onTimeout.
				if ((session != null) && session.isReady()) {
					// A DataMessage with the same target, command and value string as one already
					// in the chosen session's callback list, sent or not, is skipped; the clear
					// below drops it without onTimeout.
					if (request instanceof DataMessage) {
						boolean found = false;
						DataMessage dataMessage = (DataMessage) request;
						List<Message> callbacks = session.getCallbacks();
						String targetId = dataMessage.getTargetId();
						synchronized (callbacks) {
							for (Message queued : callbacks) {
								if (queued instanceof DataMessage) {
									DataMessage queuedData = (DataMessage) queued;
									String queuedTargetId = queuedData.getTargetId();
									if ((queuedTargetId != null)
											&& (queuedData.getCommand() != null)
											&& (queuedData.getValueString() != null)) {
										if (queuedTargetId.equals(targetId)
												&& (queuedData.getCommand()
														.equals(dataMessage
																.getCommand()))
												&& (queuedData.getValueString().equals(dataMessage
														.getValueString()))) {
											Log.e(TAG, "相同的消息已经在发送中，请等待结果后，再尝试发送.");
											found = true;
											break;
										}
									}
								}
							}
						}
						if (found) {
							continue;
						}
					}
					// The timestamp restarts the REQUEST_TIMEOUT clock, and setSent(false) makes
					// writeMessages encode it on the next writable event.
					request.setTimestamp(System.currentTimeMillis());
					request.setSent(false);
					// A session marked ready but not connected drops the message without calling
					// onTimeout.
					if (session.isConnected()) {
						// 登陆后，将当前的Request对象放入Session的发送缓冲区，等待写事件
						// 集中放到发送缓冲区中，统一发送
						session.addCallback(request);
					} else {
						Log.e(TAG, "没有连接，消息丢弃");
					}
				} else {
					Log.e(TAG, "没有有效连接，消息丢弃" + request);
					request.onTimeout();
				}
			}
			// The queue is emptied on every pass, whether or not each message found a session.
			sendQueue.clear();
		}
	}

	private void removeTimedOutMessages() {
		if ((connections == null) || (connections.size() == 0)) {
			return;
		}
		long now = System.currentTimeMillis();
		Iterator<ConnectionSession> it1 = connections.iterator();
		List<Message> toRemove = new ArrayList<Message>();
		while (it1.hasNext()) {
			ConnectionSession session = it1.next();
			List<Message> callbacks = session.getCallbacks();
			if (callbacks != null && callbacks.size() != 0) {
				synchronized (callbacks) {
					Iterator<Message> it = callbacks.iterator();
					while (it.hasNext()) {
						Message handle = it.next();
						// The timestamp is reset when the message is queued and again after it is
						// written, so a message written at t=0 with no reply is expired on the
						// first pass after t=10000.
						if ((now - handle.getTimestamp()) > REQUEST_TIMEOUT) {
							handle.onTimeout();
							toRemove.add(handle);
						}
					}
					callbacks.removeAll(toRemove);
				}
			}
		}
	}

	/***
	 * 检测设备连接是否有效
	 * 
	 */
	private void checkDeviceConnections() {
		// 关闭已超时的连接和设备已不存在的局域网连接
		List<ConnectionSession> remove = new ArrayList<ConnectionSession>();
		Iterator<ConnectionSession> it = connections.iterator();
		while (it.hasNext()) {
			ConnectionSession conn = it.next();
			// Expired sessions close with reason 1004, so a server session whose handshake is
			// unfinished reports CONNECT_TIMEOUT.
			if (conn.isConnectionExpired()) {
				closeConnection(conn, 1004, false);
				remove.add(conn);
			} else if (!conn.isLoginServer() && !conn.isServer()) {
				DeviceLanConfig d = DeviceListStore.getInstance().findDevice(
						conn.getSessionName());
				if (d == null) {
					Log.i(TAG, "judgeConnect 设备不存在：" + conn.getSessionName());
					closeConnection(conn, 1006,
							false);
					remove.add(conn);
				}
			}
		}
		// 被移除连接中的消息全部返回失败
		Iterator<ConnectionSession> iter = remove.iterator();
		while (iter.hasNext()) {
			ConnectionSession conn = iter.next();
			List<Message> callbacks = conn.getCallbacks();
			if (callbacks == null) {
				continue;
			}
			Iterator<Message> it1 = callbacks.iterator();
			while (it1.hasNext()) {
				Message handle = it1.next();
				// Every message of a removed session gets onTimeout, including ones already
				// written and waiting for a reply.
				handle.onTimeout();
			}
		}
		connections.removeAll(remove);
	}

	// 1. 多路复用
	// 2. 关闭连接
	// 3. 服务器连接协议
	// 4. 登录验证结果回包处理
	// 5. 心跳包
	// 6. 读数据包
	// 7. 响应请求消息
	// 8. 写数据包
	private void selectIO() {
		try {
			if ((this.selector == null) || (this.connections == null)) {
				return;
			}
			if (this.connections.size() == 0) {
				return;
			}
			// Waits up to 2000 ms for any ready key; this is where the worker spends most of each
			// pass.
			this.selector.select(2000);
			Set<SelectionKey> keys = this.selector.selectedKeys();
			Iterator<SelectionKey> iter = keys.iterator();
			while (iter.hasNext()) {
				SelectionKey item = iter.next();
				// Removed from the selected set, otherwise the same key would be reported again
				// after the next select.
				iter.remove();
				if (item.isConnectable()) {// 此通道的连接操作操作已准备就绪
					SocketChannel channel = (SocketChannel) item
							.channel();
					if (channel == null) {
						continue;
					}
					String deviceId = (String) item
							.attachment();
					ConnectionSession session = getConnection(deviceId);
					// A refused connection makes finishConnect throw IOException, which the catch
					// at the end logs, and the remaining keys of this select are skipped.
					if (channel.isConnectionPending()) {
						// 如果正在连接，则完成连接
						channel.finishConnect();
					}
					if (channel.isConnected()) {// 连接成功
						// 已经连接
						session.setConnected(true);
						session.setLastActiveTime(System
								.currentTimeMillis());
						// Server sessions queue their handshake message and write it at once; the
						// state moves to the matching WAIT stage until dispatchPacket sees the
						// type 11 reply.
						if (session.isLoginServer()) {
							// to server
							Log.i(TAG,
									"连接到登录服务器，发送登录握手消息！");
							state = STATE_LOGIN_WAIT;
							session.addCallback(new LoginMessage(
									loginUser, loginPassword,
									userPlatformId));
							writeMessages(item);
						} else if (session.isServer()) {
							// to server
							Log.i(TAG,
									"连接到长连接服务器，发送连接握手消息！");
							state = STATE_NIO_WAIT;
							session.addCallback(new LongConnectMessage(
									loginUser, connectToken));
							writeMessages(item);
						} else if (session.isJsonLine()) {
							Log.i(TAG, "select 连接"
									+ item.attachment()
									+ "成功");
							session.setReady(true);
							Result result = new Result();
							result.setSuccess(Result.SUCCESS);
							result.setErrorCode("0");
							SdkSession.getInstance().dispatchEvent(
									15,
									result, deviceId);
							SdkSession
									.getInstance()
									.dispatchEvent(
											16,
											deviceId,
											RalvitraSDKConstant.DeviceOnOffline.DEVICE_LAN_ONLINE);
						}else{
							//lan
							Log.i(TAG,
									"连接"
									+ item.attachment() 
									+ "成功，发送连接鉴权消息！");
							session.addCallback(new LanAuthMessage(deviceId));
							writeMessages(item);
						}
						// Replaces OP_CONNECT interest with read and write; write readiness is
						// reported on almost every select, which is how queued messages and
						// heartbeats get flushed.
						channel.register(this.selector,
								SelectionKey.OP_READ
										| SelectionKey.OP_WRITE).attach(
								deviceId);// 监听读写事件
					}
					// Connect events are not also read or written in the same iteration.
					continue;
				}
				if (item.isReadable()) {// 此通道已准备好读取
					readFrame(item);
				}
				// readFrame may already have closed the channel and cancelled its key, so validity
				// is checked before writing.
				if (!item.isValid()) {
					Log.e(TAG, "Socket通道无效");
					continue;
				}
				if (item.isWritable()) {// 此通道已准备好写入
					writeMessages(item);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * For server sessions whose handshake is unfinished, reason 1004 dispatches CONNECT_TIMEOUT,
	 * 1005 dispatches nothing, and any other code dispatches event 0 with error "-15".
	 */
	private void closeConnection(ConnectionSession session, int reason,
			boolean removeSession) {
		if (session == null) {
			return;
		}
		SocketChannel channel = session.getChannel();
		if (channel == null) {
			return;
		}
		session.setConnected(false);// 关闭当前Session表示状态，等待连接服务器线程重连
		SelectionKey key = channel.keyFor(selector);
		if (key != null) {
			key.cancel();
		}
		try {
			channel.close();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
		Result result = new Result();
		if (session.isLoginServer()) {
			// After a successful login, dispatchPacket sets LOGIN_DONE before closing the login
			// session with 1001, so this branch is skipped: no event, and the state stays
			// LOGIN_DONE for connectWithToken.
			if (state != STATE_LOGIN_DONE) {
				if (reason == 1004) {
					SdkSession
							.getInstance()
							.dispatchEvent(
									17,
									RalvitraSDKConstant.ServerConnStatus.CONNECT_TIMEOUT);
				} else if (reason != 1005) {
					result.setErrorCode("-15");
					SdkSession.getInstance().dispatchEvent(
							0,
							result, this.loginUser);
				}
				state = STATE_IDLE;
			}
		} else if (session.isServer()) {
			// A completed long connection reports CONNECT_BREAK; in every case the state returns
			// to IDLE and the stored token is blanked.
			if (state != STATE_NIO_DONE) {
				if (reason == 1004) {
					SdkSession
							.getInstance()
							.dispatchEvent(
									17,
									RalvitraSDKConstant.ServerConnStatus.CONNECT_TIMEOUT);
				} else if (reason != 1005) {
					result.setErrorCode("-15");
					SdkSession.getInstance().dispatchEvent(
							0,
							result, this.loginUser);
				}
			} else {
				SdkSession
						.getInstance()
						.dispatchEvent(
								17,
								RalvitraSDKConstant.ServerConnStatus.CONNECT_BREAK);
			}
			state = STATE_IDLE;
			SdkSession.getInstance().setToken("");
		}else{
			// Any LAN session close reports the device offline, whatever the reason.
			SdkSession
			.getInstance()
			.dispatchEvent(
					16,
					session.getSessionName(),
					RalvitraSDKConstant.DeviceOnOffline.DEVICE_LAN_OFFLINE);
		}
		// Callers that are iterating connections pass false and remove the session themselves.
		if (removeSession) {
			this.connections.remove(session);
		}
	}

	private void checkNetworkAndReconnect() throws InterruptedException {
		boolean isNetworkAvailable = NetworkUtil
				.isNetworkAvailable(SdkSession.getInstance().getContext());
		// Events fire only on a change: unavailable once when the network drops, recovery once
		// when it returns.
		if (!isNetworkAvailable) {
			if (!networkUnavailable) {
				SdkSession
						.getInstance()
						.dispatchEvent(
								17,
								RalvitraSDKConstant.ServerConnStatus.NETWORK_UNAVAILABLE);
				networkUnavailable = true;
			}
			// While offline, each pass sleeps an extra 1.5 s and skips reconnecting.
			Thread.sleep(1500);
			return;
		} else if (networkUnavailable) {
			networkUnavailable = false;
			SdkSession.getInstance().dispatchEvent(
					17,
					RalvitraSDKConstant.ServerConnStatus.NETWORK_RECOVERY);
		}
		// Reconnects only when enabled and nothing is in progress, that is, in IDLE.
		if ((!reconnectEnabled) || (state != STATE_IDLE)) {
			return;
		}
		long timeSpent = System.currentTimeMillis() - this.lastReconnectTime;
		// With a 20000 ms delay and the last attempt at t, the next login is tried after t+20000,
		// unless WiFi setup is running or no credentials are stored. It uses SdkSession's stored
		// user, not loginUser and loginPassword.
		if (!SdkSession.getInstance().isSettingWiFi()
				&& (timeSpent > reconnectDelayMs) && SdkSession.getInstance().hasCredentials()) {
			Log.i(TAG, "正在重连中..");
			this.lastReconnectTime = System.currentTimeMillis();
			SdkSession
					.getInstance()
					.dispatchEvent(
							17,
							RalvitraSDKConstant.ServerConnStatus.RECONNECTING);
			login(SdkSession.getInstance().getUser().getUsername(),
					SdkSession.getInstance().getUser().getPassword(),
					userPlatformId);
		}
	}

	// 读取并解析一个数据包，文本协议的连接按行读取
	private boolean readFrame(SelectionKey key) {
		if (key == null) {
			return false;
		}
		SocketChannel channel = (SocketChannel) key
				.channel();
		String deviceId = (String) key.attachment();
		ConnectionSession session = getConnection(deviceId);
		if ((session == null) || (channel == null)) {
			return false;
		}
		session.setLastActiveTime(System.currentTimeMillis());
		// Binary frames: 0xAA 0xBB, then type, meta length, checksum, a 2-byte big-endian data
		// length, meta bytes and encrypted data, whose plaintext starts with a 2-byte sequence
		// number.
		if (session.isJsonLine()) {
			readTextLine(session, channel);
			return true;
		} else {
			try {
				int bytesRead = -1;
				// The sync bytes are hunted one byte at a time; at headIdx 0 non-0xAA bytes are
				// skipped, and a non-0xBB byte after 0xAA restarts the search.
				ByteBuffer readBuffer = ByteBuffer.allocate(1);
				readBuffer.clear();
				int headIdx = 0;// 已匹配的包头标志字节数，完整包头长度是7
				boolean hasHead = false;// 是否开始读包头
				byte headerBytes[] = null;
				int retryCount = 0;
				while (true) {
					bytesRead = channel.read(readBuffer); // 看是否还有数据
					if (bytesRead == -1) {
						Log.e(TAG, "读取时Socket错误，删除连接");
						closeConnection(session,
								1000, true);
						return false;
					} else if (bytesRead == 0) {
						return false;
					} else if (bytesRead > 0) {// 读取到的数据大于0
						byte readByte = readBuffer.get(0);
						if (headIdx == 0) {
							if (readByte == (byte) 0xAA) {
								headIdx += 1;
							}
							readBuffer.clear();
							// This continue bypasses the counter, so only bytes read after a 0xAA
							// count toward the 100-byte limit.
							continue;
						} else if (headIdx == 1) {
							if (readByte == (byte) 0xBB) {
								headIdx += 1;
								readBuffer.clear();
								hasHead = true;
								headerBytes = new byte[7];
								if (hasHead) {
									headerBytes[0] = (byte) 0xAA;
									headerBytes[1] = (byte) 0xBB;
								}
								break;
							} else {
								headIdx = 0;
								readBuffer.clear();
							}
						}
						// After 100 failed 0xBB checks without a complete sync pair, the stream is
						// treated as garbage and the session is dropped.
						retryCount++;
						if (retryCount > 100) {
							Log.e(TAG, "无法读取到有效数据.");
							closeConnection(session,
									1000, true);
							return false;
						}
					}
				}
				if (headIdx != 2) {
					return false;
				}
				ByteBuffer headBuff = ByteBuffer.allocate(5);
				// Reads the remaining 5 header bytes; 0 means they did not all arrive within
				// IO_WAIT, and the frame is abandoned.
				bytesRead = readFully(channel, headBuff); // 继续接后面5字节包头数据
				if (bytesRead == -1) {
					Log.e(TAG, "读取时Socket错误，删除连接");
					closeConnection(session,
							1000, true);
					return false;
				} else if (bytesRead == 0) {
					return false;
				}
				// clear() only rewinds the position so the filled buffer can be read from the
				// start; it is rewound again after copying into headerBytes.
				headBuff.clear();
				if (hasHead) {
					headBuff.get(headerBytes, 2, 5);// 填充包头
				}
				headBuff.clear();
				int sum = 0;
				int type = headBuff.get();
				int metaLen = 0xFF & headBuff.get();
				int ckSum = 0xFF & headBuff.get();
				// Masked so the length is unsigned, from 0 to 65535.
				int datalen = 0XFFFF & headBuff.getShort();// 2个字节组成一个负数，所以得0xFFFF
				byte meta[] = null;
				byte payload[] = null;
				byte plainData[] = null;
				// The checksum is the low 8 bits of the sum of both length bytes, every meta byte
				// and every plaintext byte. For length 0x0102, meta {0x05} and plaintext
				// {0x00,0x01,0xFF}: 1+2+5+0+1+255 = 264, and 264 & 0xFF = 8 must equal ckSum.
				sum += (datalen >> 8 & 0xFF);
				sum += (datalen & 0xFF);
				if (metaLen > 0) {
					ByteBuffer metaBuf = ByteBuffer
							.allocate(metaLen);
					bytesRead = readFully(channel, metaBuf);
					if (bytesRead == -1) {
						Log.e(TAG, "读取时Socket错误，删除连接");
						closeConnection(session,
								1000, true);
						return false;
					} else if (bytesRead == 0) {
						return false;
					}
					metaBuf.clear();
					meta = new byte[metaLen];
					metaBuf.get(meta);
					for (int i = 0; i < metaLen; i++) {
						sum += (0xFF & meta[i]);
					}
				}
				if (datalen > 0) {
					ByteBuffer dataBuf = ByteBuffer.allocate(datalen);
					bytesRead = readFully(channel, dataBuf);
					if (bytesRead == -1) {
						Log.e(TAG, "读取时Socket错误，删除连接");
						closeConnection(session,
								1000, true);
						return false;
					} else if (bytesRead == 0) {
						return false;
					}
					dataBuf.clear();
					byte encryptedData[] = new byte[datalen];
					dataBuf.get(encryptedData);// 读完全部数据
					// Key choice: the login session uses the password passed to login(), the long
					// connection uses SdkSession's user password, and LAN sessions use the
					// device's lanPin. An unknown device or missing pin drops the frame after its
					// bytes were consumed.
					if ("loginServer".equals(deviceId)) {
						plainData = CryptoPacketUtil.decrypt(
								encryptedData, loginPassword);
					} else if ("server".equals(deviceId)) {
						plainData = CryptoPacketUtil.decrypt(
								encryptedData, SdkSession
								.getInstance().getUser().getPassword());
					} else {
						DeviceLanConfig device = DeviceListStore.getInstance()
								.findDevice(deviceId);
						if (device == null) {
							Log.e(TAG, "设备不存在" + deviceId);
							return false;
						}
						if (device.getLanPin() == null) {
							Log.e(TAG, "设备lanPin为空" + deviceId);
							return false;
						}
						plainData = CryptoPacketUtil.decrypt(
								encryptedData, device.getLanPin());
					}

					if (plainData == null) {
						Log.i(TAG, "数据解密错误");
						return false;
					}
					for (int i = 0; i < plainData.length; i++) {
						sum += (0xFF & plainData[i]);
					}
					// The first two plaintext bytes are the sequence number; if the session
					// rejects it, the frame is dropped before the checksum is checked.
					if (!session.acceptSeq(CryptoPacketUtil.readUnsignedShort(
							plainData, 0))) {
						Log.e(TAG, "数据包序号错误");
						return false;
					}
					// The payload is the plaintext after the sequence number; it stays null when
					// the plaintext is 2 bytes or shorter, or when there is no data.
					if (plainData.length > 2) {
						payload = new byte[plainData.length - 2];
						System.arraycopy(plainData, 2, payload, 0,
								plainData.length - 2);
					}
				}
				int plainLen = 0;
				if (hasHead) {// 输出收到的数据
					plainLen = (plainData == null) ? 0 : plainData.length;
					byte logData[] = new byte[7 + metaLen + plainLen];
					System.arraycopy(headerBytes, 0, logData, 0, 7);
					if (meta != null) {
						System.arraycopy(meta, 0, logData, 7,
								metaLen);
					}
					if (plainData != null) {
						System.arraycopy(plainData, 0, logData,
								7 + metaLen, plainData.length);
					}
					if (session.isLoginServer() || session.isServer()) {
						Log.i(TAG, "RECV：");
					} else {
						Log.i(TAG, "LOCAL RECV：");
					}
					CryptoPacketUtil.logHex(logData);
				}
				// Only frames whose checksum matches reach dispatchPacket.
				if ((sum & 0xFF) == ckSum) {
					dispatchPacket(session, type, meta, payload);
				} else {
					Log.e(TAG, "数据校验和错误" + (sum & 0xFF) + "  " + ckSum);
					return false;
				}
			}catch (IOException e) {
				Log.e(TAG, "读取时Socket连接异常，删除连接" + e.getMessage());
				closeConnection(session,
						1000, true);
				return false;
			}
		}
		return true;
	}

	// 读满缓冲区：非阻塞通道上一帧可能分几段到达，暂时无数据时稍等再读；
	// 连接断开返回-1，等满IO_WAIT仍未读满返回0
	private int readFully(SocketChannel channel, ByteBuffer buffer) throws IOException {
		// Returns the buffer position, which equals the capacity once the buffer is full. The
		// IO_WAIT limit runs from the start of the call and is not reset by progress, so data
		// trickling in for more than 2000 ms in total gives 0.
		long since = System.currentTimeMillis();
		while (buffer.hasRemaining()) {
			int bytesRead = channel.read(buffer);
			if (bytesRead == -1) {
				return -1;
			} else if (bytesRead == 0 && !waitForChannel(since)) {
				return 0;
			}
		}
		return buffer.position();
	}

	// 通道暂时不可读写时稍等片刻；自since起已等满IO_WAIT则返回false
	private boolean waitForChannel(long since) {
		if (System.currentTimeMillis() - since > IO_WAIT) {
			return false;
		}
		try {
			// Polls every 5 ms; catching InterruptedException clears the thread's interrupt
			// status, and the read or write is abandoned.
			Thread.sleep(5);
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	}

	private void readTextLine(ConnectionSession session, SocketChannel channel) {
		try {
			if (session == null || channel == null) {
				return;
			}
			int bytesRead = -1;
			ByteBuffer readBuffer = ByteBuffer.allocate(1);
			readBuffer.clear();
			// Bytes gather in the session's own buffer across calls, so a line split over several
			// readable events is completed on a later one.
			ArrayList<Byte> buf = session.getBuffer();
			while (true) {
				bytesRead = channel.read(readBuffer);
				if (bytesRead < 0) {
					Log.e(TAG, "读取时Socket错误，删除连接");
					closeConnection(session,
							1000, true);
					return;
				} else if (bytesRead == 0) {
					return;
				}
				if (bytesRead > 0) {
					// At most one line is handled per call; bytes after the newline are read on
					// the next readable event.
					if (readBuffer.get(0) == '\n') {// 处理一行结束标志
						byte lineBytes[] = new byte[buf.size()];
						for (int i = 0; i < buf.size(); i++) {
							lineBytes[i] = buf.get(i);
						}
						String line = new String(lineBytes, "utf-8");
						buf.clear();
						
						if(session.isLoginServer() || session.isServer()){
							Log.i(TAG, "RECV："+line);
						} else {
							Log.i(TAG, "LOCAL RECV："+line);
						}
						if ("{1}".equals(line)) { // 空包
							return;
						}
						CommandDispatcher.getInstance().handleMessage(session,
								new JSONObject(line));
						return;
					}
					// Carriage returns (13) are dropped so CRLF-terminated lines parse the same as
					// LF ones.
					if (readBuffer.get(0) != 13) { // 忽略回车字符
						buf.add(readBuffer.get(0));
					}
					readBuffer.clear();
				}
			}
		} catch (Exception e) {
			// JSON parse errors land here too and also close the connection.
			Log.e(TAG, "读取时Socket连接异常，删除连接" + e.getMessage());
			closeConnection(session, 1000, true);
		}
	}

	private boolean writeMessages(SelectionKey key) {
		SocketChannel channel = (SocketChannel) key
				.channel();
		String deviceId = (String) key.attachment();
		ConnectionSession session = getConnection(deviceId);
		if (session == null || channel == null) {
			Log.e(TAG, "发送消息时，连接为空");
			return false;
		}
		try {
			HeartbeatMessage heartBeatPacket = null;
			// Every session except the login session gets a heartbeat once it reports the
			// heartbeat interval as expired; it is added to the callbacks so this same loop writes
			// it.
			if ((!session.isLoginServer())
					&& (session.isHeartbeatExpired())) {
				if (!(session.isServer())) {
					Log.i(TAG, "向设备 " + deviceId + " 发送心跳包.");
				}
				heartBeatPacket = new HeartbeatMessage();
			}
			List<Message> outgoing = session.getCallbacks();
			if (heartBeatPacket != null) {
				session.addCallback(heartBeatPacket);
			}
			if (outgoing.size() == 0) {
				return true;
			}
			byte[] msgOut = null;
			synchronized (outgoing) {
				Iterator<Message> iter = outgoing.iterator();
				while (iter.hasNext()) {
					Message req = iter.next();// 遍历所有需要发送的消息
					// Written messages stay in the list, waiting for their reply or for
					// REQUEST_TIMEOUT.
					if (req.isSent()) {
						continue;
					}
					msgOut = req.encode(session);
					// A message that cannot be encoded is dropped without onTimeout.
					if (msgOut == null) {
						Log.e(TAG, "数据异常." + req.getClass());
						iter.remove();
						continue;
					}
					if (session.isLoginServer() || session.isServer()){
						Log.i(TAG, "SEND：");
					} else {
						Log.i(TAG, "LOCAL SEND：");
					}
					CryptoPacketUtil.logHex(msgOut);
					ByteBuffer clientBuffer = ByteBuffer.wrap(msgOut);
					clientBuffer.clear();
					long since = System.currentTimeMillis();
					while (true) {
						if (clientBuffer.hasRemaining()) {
							int bytesWrite = channel
									.write(clientBuffer);
							if (bytesWrite < 0) {
								closeConnection(session,
										1000, true);
								Log.e(TAG, "写入时Socket错误，删除连接");
								return false;
							} else if (bytesWrite == 0) {
								// If nothing of this message was written yet, it stays unsent and
								// is retried on the next writable event.
								if (clientBuffer.position() == 0) {
									Log.e(TAG, "写缓冲区不可用,结束本次写操作");
									// 已经填充满,结束本次写操作，消息下次再发
									return false;
								} else if (!waitForChannel(since)) {
									// 消息已写出一部分，下次从头重发会使数据错乱，删除连接
									closeConnection(session,
											1000, true);
									Log.e(TAG, "写缓冲区长时间不可用，删除连接");
									return false;
								}
							}
						} else {
							break;
						}
					}
					// The timestamp is reset so REQUEST_TIMEOUT counts from the actual send.
					req.setTimestamp(System.currentTimeMillis());
					req.setSent(true);
					if (req instanceof HeartbeatMessage) {
						session.setLastPingTime(System.currentTimeMillis());
					}
					// 心跳包发送后不等待回应，直接移出缓冲区
					if (req instanceof HeartbeatMessage) {
						// Heartbeats expect no reply, so they are removed as soon as they are
						// written.
						iter.remove();
					}
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "写入时Socket连接异常，删除连接" + e.getMessage());
			closeConnection(session, 1000, true);
			return false;
		}
		return true;
	}

	private void dispatchPacket(ConnectionSession session, int type,
			byte[] extraBytes, byte[] payload) {
		// Type 11 is a handshake reply, and its meaning depends on the session and the state;
		// server sessions in any other state ignore it.
		switch (type) {
		case 11:
			if (session.isServer() || session.isLoginServer()) {
				if (this.state == STATE_LOGIN_WAIT) {
					if (!session.getSessionName().equals(
							"loginServer")) {
						closeConnection(session, 1000, true);
						Log.e(TAG, "收到登陆包，但当前连接不是登陆连接，系统异常.");
						return;
					} else {
						List<Message> callbacks = session.getCallbacks();
						synchronized (callbacks) {
							if ((callbacks == null)
									|| (callbacks.size() == 0)) {
								Log.e(TAG, "无法在消息发送缓冲区中发现登陆消息.");
								closeConnection(session,
										1000, true);
								return;
							}
							LoginMessage handle = null;
							Iterator<Message> it1 = callbacks
									.iterator();
							while (it1.hasNext()) {
								Message h1 = it1.next();
								if (h1 instanceof LoginMessage) {
									handle = (LoginMessage) h1;
									break;
								}
							}
							if (handle == null) {
								Log.e(TAG, "无法在消息发送缓冲区中发现登陆消息.");
								closeConnection(session, 1000, true);
								return;
							}
							// On success, LOGIN_DONE is set before closing with 1001 so
							// closeConnection stays silent, and then the long connection is opened
							// with the address and uid from the reply. On failure, 1005 suppresses
							// the generic "-15" event.
							boolean result = handle.handleReply(extraBytes,
									payload);
							if (result == true) {
								state = STATE_LOGIN_DONE;
								closeConnection(session,
										1001, true);
								this.connectWithToken(handle.getServerIp(),
										handle.getServerPort(),
										handle.getUid());
							} else {
								closeConnection(session, 1005, true);
							}
						}
					}
				} else if (this.state == STATE_NIO_WAIT) {
					if (!session.getSessionName().equals(
							"server")) {
						closeConnection(session, 1000, true);
						Log.e(TAG, "收到连接包，但当前连接不是到长连接服务器的连接，系统异常.");
						return;
					} else {
						List<Message> callbacks = session.getCallbacks();
						if (callbacks.size() == 0) {
							Log.e(TAG, "无法在消息发送缓冲区中发现连接消息.");
							closeConnection(session, 1000, true);
							return;
						}
						LongConnectMessage handle = null;
						Iterator<Message> it1 = callbacks.iterator();
						while (it1.hasNext()) {
							Message h1 = it1.next();
							if (h1 instanceof LongConnectMessage) {
								handle = (LongConnectMessage) h1;
								break;
							}
						}
						if (handle == null) {
							Log.e(TAG, "无法在消息发送缓冲区中发现连接消息.");
							closeConnection(session, 1000, true);
							return;
						}
						boolean result = handle.handleReply(extraBytes,payload);
						// The handshake message is removed from the callbacks whatever the result,
						// so it never times out later.
						callbacks.remove(handle);
						if (result == true) {
							state = STATE_NIO_DONE;
							// Once ready, sendMessages starts routing queued messages through this
							// session.
							session.setReady(true);
						} else {
							closeConnection(session, 1005, true);
						}
					}
				}
				
			} else {
				// For LAN sessions, a type 11 packet is the reply to the LanAuthMessage queued in
				// selectIO; success makes the session ready for direct device messages.
				List<Message> callbacks = session.getCallbacks();
				if (callbacks.size() == 0) {
					Log.e(TAG, "无法在消息发送缓冲区中发现连接消息.");
					closeConnection(session, 1005, true);
					return;
				}
				LanAuthMessage handle = null;
				Iterator<Message> it1 = callbacks.iterator();
				while (it1.hasNext()) {
					Message h1 = it1.next();
					if (h1 instanceof LanAuthMessage) {
						handle = (LanAuthMessage) h1;
						break;
					}
				}
				if (handle == null) {
					Log.e(TAG, "无法在消息发送缓冲区中发现局域网认证包.");
					closeConnection(session, 1005, true);
					return;
				}
				boolean result = handle.handleReply(extraBytes, payload);
				callbacks.remove(handle);
				if (result == true) {
					session.setReady(true);
				} else {
					closeConnection(session, 1005, true);
				}
			}
			break;
		case 0x10:
					new ModuleUpgradeNotify().handleReply(extraBytes, payload);
			break;
		case 0x02:
			break;
		case 0x03:
			// The connections close on the next worker pass through the logout flag, not
			// immediately.
			SdkSession.getInstance().dispatchEvent(
					17,
					RalvitraSDKConstant.ServerConnStatus.LOGOUT_KICKOFF);
			ConnectionManager. getInstance().logout();
			SdkSession.getInstance().resetUser();
			break;
		case 0x11:
			try {
				// A payload that is missing or not valid JSON only prints the exception; the
				// connection stays open.
				CommandDispatcher.getInstance().handleMessage(session,
						new JSONObject(new String(payload, "utf-8")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			Log.e(TAG,"未识别的包类型" + type);
		}
	}

	// 设置重连机制
	public void setReconnectPolicy(boolean reconnect, int delay) {
		this.reconnectEnabled = reconnect;
		if (reconnect) {
			// Delay is in seconds, and values of 10 or less give 10000 ms: 30 gives 30000, and 5
			// gives 10000. Disabling reconnect leaves the delay unchanged.
			if (delay > 10) {
				this.reconnectDelayMs = delay * 1000;
			} else {
				this.reconnectDelayMs = 10000;
			}
		}
	}
}
