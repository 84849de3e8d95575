/*
 * Gets a device onto Wi-Fi and reports the outcome through the SDK session. startAdd picks a path
 * by product code. Codes starting "101" hand ssid and password to EasyLinkAPI, which calls back
 * over FTC, with a 60-second Timer timeout. Other codes start AddDeviceThread, which binds a
 * random TCP port and a UDP port one above it, starts BroadcastReceiveThread on the UDP socket,
 * and keeps encoding IP, port, password and ssid into broadcast packet lengths and multicast
 * addresses for up to 60 seconds. Alongside it, AcceptThread waits for the TCP listener and reads
 * one JSON line. The volatile stopped flag, serverSocket and the session's settingWiFi flag are
 * the shared state that ends these loops, and the accepting threads report through notifyResult.
 */
package com.ralvitra.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.ralvitra.sdk.command.DeviceAddInfo;
import com.ralvitra.sdk.connect.RalvitraSDK;
import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.SearchedLanDevice;
import com.mxchip.easylink.EasyLinkAPI;
import com.mxchip.easylink.FTCListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAdder {
	
	public DeviceAdder(Context context, String ssid, String password,
			String productCode) {
		this.context = context;
		this.ssid = ssid;
		this.password = password;
		this.productCode = productCode;
	}

	private final static String TAG = DeviceAdder.class.getSimpleName();
	
	private Context context = null;
	
	private String ssid = null;
	
	private String password = null;
	
	private EasyLinkAPI easyLink;
	private Timer timer;
	
	@SuppressWarnings("unused")
	private LogTag callback = null;
	
	private String productCode = null;
	
	/**
	 * Replaced on each startAdd; a thread sets its error code and success before notifyResult
	 * dispatches it.
	 */
	private Result result = null;
	
	/**
	 * Read by the worker threads' loops and set by cancelAdd, timeouts and success; volatile so a
	 * write on one thread is seen by the others.
	 */
	private volatile boolean stopped = false;
	
	/**
	 * Opened by AddDeviceThread; AcceptThread polls until it is non-null, and the threads may
	 * close it from different places.
	 */
	private volatile ServerSocket serverSocket = null;
	
	/**
	 * TCP port the device is told to connect back to; the UDP receive port is port + 1, and 0
	 * means no pair could be bound.
	 */
	private int port = 0;

	/**
	 * 校验设备上报的型号是否与扫描得到的型号一致
	 * @param scanCode 扫描得到的型号码，"noScan" 表示未扫描
	 * @param modelCode 设备上报的型号码
	 * @return 校验通过时的实际型号码，否则为 null
	 */
	public static String resolveRealCode(String scanCode, String modelCode) {
		Log.d(TAG, "Scan code = " + scanCode + "    product code = " + modelCode);
		String realCode = null;
		// Cases are tried in order: "noScan" accepts the device's code, while a 6-character scan
		// code or one starting "300" must match exactly. Otherwise only the first nine characters
		// are compared and the scanned code is returned, e.g. scan "123456789ABC" with device
		// "123456789XYZ" yields "123456789ABC".
		if (scanCode.equals("noScan")) {
			realCode = modelCode;
		} else if (scanCode.length() == 6){
			if (scanCode.equals(modelCode)) {
				realCode = modelCode;
			}
		} else if (scanCode.startsWith("300")) {
			if (scanCode.equals(modelCode)) {
				realCode = modelCode;
			}
		} else {
			// substring throws if either code is shorter than nine characters; the catch leaves
			// realCode null, so the check fails.
			try {
				if (modelCode.substring(0, 9).equals(scanCode.substring(0, 9))) {
					realCode = scanCode;
				}
			} catch (Exception e) {
				Log.e(TAG, "getRealCode exception:"+e.getMessage());
			}
		}
		
		return realCode;
		
	}
	
	public static boolean isValidDeviceCode(String deviceCode) {
		if (TextUtils.isEmpty(deviceCode)) {
			return false;
		}
		// Three alphanumeric groups of 12, 18 and 32 characters joined by hyphens, 64 characters
		// in all.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{12}-[a-zA-Z0-9]{18}-[a-zA-Z0-9]{32}$");
		Matcher matcher = pattern.matcher(deviceCode);
		
		return matcher.matches();
	}
	
	public static boolean isValidModelCode(String modelCode) {
		if (TextUtils.isEmpty(modelCode)) {
			return false;
		}
		// With matches(), this accepts either 12 characters made of a nonzero digit, two digits
		// and nine alphanumerics (e.g. "101ABCDEFGHI"), or exactly six letters.
		Pattern pattern = Pattern.compile("^[1-9][0-9]{2}[a-zA-Z0-9]{9}||[a-zA-Z]{6}$");
		Matcher matcher = pattern.matcher(modelCode);
		
		return matcher.matches();
	}
	
	/**
	 * 取消添加
	 */
	public void cancelAdd() {
		Log.i(TAG, "取消添加");
		// Ends the socket threads' loops; cancelling the timer keeps the 60-second task from
		// reporting a timeout after the cancel.
		stopped = true;
		if (timer != null) {
			timer.cancel();
		}
		
		/* Easy link is only used for product codes starting with 101.*/
		if (productCode != null && productCode.startsWith("101") && easyLink != null) {
			// Clearing easyLink makes the FTC callback's and the timeout task's own cleanup skip
			// the stop calls.
			easyLink.stopFTC();
			easyLink.stopEasyLink();
			easyLink = null;
		}
	}
	
	/**
	 * 开始发现设备
	 */
	public void startAdd() {
		// Reset so that a previous cancel or success does not end the new threads' loops at once.
		stopped = false;
		result = new Result();
		
		/* Check product code to open/invoke easy link.*/
		if (productCode != null && productCode.startsWith("101")) {
			// The timer must exist before the FTC callback runs, since a successful reply cancels
			// it.
			timer = new Timer();
			easyLink = new EasyLinkAPI(context);
			easyLink.startEasyLink_FTC(context, ssid, password, "GPLUS",
					new FTCListener() {

						@Override
						public void onFTCfinished(String ip, String text) {
							Log.d("FTCEnd", ip + " " + text);
							DeviceAddInfo addInfo = new DeviceAddInfo();
							try {
								// handleResponse decides whether the reply is a successful add;
								// only then is the timeout cancelled and success reported. On this
								// path the reported device type is passed on without
								// resolveRealCode.
								if (addInfo.handleResponse(new JSONObject(text))) {
									timer.cancel();
									Log.i(TAG, "Receive add success broadcast.", true);
									if (result != null) {
										result.setErrorCode(SDKErrorCode.SDK_ERROR_NONE);
										result.setSuccess(Result.SUCCESS);
									}
									notifyResult(addInfo);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (easyLink != null) {
									easyLink.stopEasyLink();
									easyLink.stopFTC();
									easyLink = null;
								}
							}
							// Runs after every FTC reply, valid or not, so EasyLink stops once any
							// reply arrives; FTC itself is stopped only on the JSON error and
							// timeout paths.
							if (easyLink != null) {
								easyLink.stopEasyLink();
								easyLink = null;
							}
						}

						@Override
						public void isSmallMTU(int mtu) {
						}

					});
			// Runs after 60 s unless a successful FTC reply or cancelAdd cancels it first, and
			// reports a timeout with an empty device.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					Log.i(TAG, "添加设备超时");
					if (result != null) {
						result.setErrorCode(SDKErrorCode.SDK_ERROR_OPERATION_TIMEOUT);
						result.setSuccess(Result.FAILED);
					}

					notifyResult(null);
					
					if (easyLink != null) {
						easyLink.stopFTC();
						easyLink.stopEasyLink();
						easyLink = null;
					}
				}

			}, 60 * 1000);
		} else {
			// Both threads start together; AcceptThread waits until AddDeviceThread has opened
			// serverSocket.
			Thread add = new AddDeviceThread();
			add.start();
			Thread receive = new AcceptThread();
			receive.start();
		}
	}
	
	private void notifyResult(DeviceAddInfo addInfo) {
		// With addInfo the device is filled from the reply; with null it stays empty and the
		// failure is reported through result.
		SearchedLanDevice device = new SearchedLanDevice();
		if (addInfo != null) {
			int seconds = (int) (System.currentTimeMillis()/1000);
			String timestamp=""+seconds;// 10位时间戳
			device.setDeviceId(addInfo.getDeviceId());
			device.setDevicePin(addInfo.getPin(), timestamp, true);
			device.setDeviceModel(addInfo.getDeviceType());
			device.setCurrentStatus(RalvitraSDKConstant.DEVICE_CURRENT_WORK_STATUS.SETTING_WIFI);
		}
		
		// 先复位标志再通知，应用在回调中立即开始的下一次添加不会被本次复位
		boolean settingWiFi = SdkSession.getInstance().isSettingWiFi();
		SdkSession.getInstance().setSettingWiFi(false);
		// In an add flow, success is handed to bindDevice, and failure ends the add flow and
		// dispatches event 54. Otherwise event 11 is dispatched only if Wi-Fi setup was flagged
		// before the reset. With neither flag set, nothing is dispatched.
		if (SdkSession.getInstance().isAddingDevice()) {
			if (addInfo != null) {
				RalvitraSDK.getInstance().bindDevice(device);
			} else {
				SdkSession.getInstance().setAddingDevice(false);
				SdkSession.getInstance().dispatchEvent(54, result, device.getDeviceId());
			}
		} else if (settingWiFi) {
			SdkSession.getInstance().dispatchEvent(11, result, device);
		}
	}
	
	class AcceptThread extends Thread {
		
		@Override
		public void run() {
			BufferedReader in = null;
			DataOutputStream outToClient = null;
			Socket sock = null;
			try {
				// Polls once a second until serverSocket is bound; if stopped is set while it is
				// still null, the next line throws and the catch logs it.
				while (serverSocket == null && !stopped) {
					Thread.sleep(1000);
				}

				// The device gets 60 s to connect; a timeout throws into the catch, and the thread
				// ends without reporting.
				serverSocket.setSoTimeout(60 * 1000);
				sock = serverSocket.accept();
				Log.i(TAG, "设备连接中", true);
				if (outToClient == null) {
					outToClient = new DataOutputStream(
							sock.getOutputStream());
				}
				if (in == null) {
					in = new BufferedReader(new InputStreamReader(
							sock.getInputStream()));
				}
				// The device sends one line of JSON; text that does not parse throws into the
				// catch.
				String line = in.readLine();
				JSONObject obj = new JSONObject(line);
				DeviceAddInfo addInfo = new DeviceAddInfo();
				if (addInfo.handleResponse(obj)) {
					// The acknowledgement is written before the model check, so the device gets it
					// even when its type is then rejected.
					outToClient.write(addInfo.buildAddOverMessage());
					outToClient.flush();
					
					String realCode = resolveRealCode(productCode, addInfo.getDeviceType());
					if (realCode != null) {
						addInfo.setDeviceType(realCode);
						
						if (result != null) {
							result.setErrorCode(SDKErrorCode.SDK_ERROR_NONE);
							result.setSuccess(Result.SUCCESS);
						}
						notifyResult(addInfo);
						
						// Set after reporting, so the sending and broadcast-receive loops stop.
						stopped = true;
					} else {
						Log.e(TAG, "绑定设备时，校验设备的类型不正确.");
						if (result != null) {
							result.setErrorCode(SDKErrorCode.SDK_ERROR_CHECK_DEVICE_TYPE_FAILED);
							result.setSuccess(Result.FAILED);
						}

						notifyResult(null);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "接收异常" + e.getMessage(), true);
			} finally {
				try {
					if (in != null)
						in.close();
					if (outToClient != null)
						outToClient.close();
					if (sock != null)
						sock.close();
					if (serverSocket != null)
						serverSocket.close();
				} catch (IOException e) {
				}
			}

		}
	};
	
	class BroadcastReceiveThread extends Thread {
		private DatagramSocket socket;
		
		public BroadcastReceiveThread(DatagramSocket socket) {
			this.socket = socket;
		}
		
		@Override
		public void run() {
			if (socket == null) {
				return;
			}
			
			Log.i(TAG, "接收添加设备广播包");
			DeviceAddInfo addInfo = new DeviceAddInfo();
			DatagramPacket packet = null;
			// One 512-byte buffer is reused for each datagram; a longer datagram is cut to the
			// buffer size by receive.
			byte[] receiveData = new byte[512];
			// The 5-second socket timeout set in AddDeviceThread makes receive throw into the
			// catch periodically, so these flags are rechecked even when nothing arrives.
			while (!stopped && SdkSession.getInstance().isSettingWiFi()) {
				packet = new DatagramPacket(receiveData, receiveData.length);
				try {
					socket.receive(packet);
					String text = new String(packet.getData(), 0, packet.getLength());
					Log.i(TAG, text);
					JSONObject obj = new JSONObject(text);
					if (addInfo.handleResponse(obj)) {
						String realCode = resolveRealCode(productCode, addInfo.getDeviceType());
						if (realCode != null) {
							addInfo.setDeviceType(realCode);
							
							if (result != null) {
								result.setErrorCode(SDKErrorCode.SDK_ERROR_NONE);
								result.setSuccess(Result.SUCCESS);
							}
							notifyResult(addInfo);
							
							stopped = true;
							
							// Closing the listener makes a blocked accept in AcceptThread throw,
							// so it stops waiting for a TCP reply.
							if (serverSocket != null) {
								try {
									serverSocket.close();
									serverSocket = null;
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							
							break;
						} else {
							Log.e(TAG, "绑定设备时，校验设备的类型不正确.", true);
							if (result != null) {
								result.setErrorCode(SDKErrorCode.SDK_ERROR_CHECK_DEVICE_TYPE_FAILED);
								result.setSuccess(Result.FAILED);
							}

							notifyResult(null);
							
							// A wrong model ends this receiver at once without setting stopped.
							socket.close();
							return;
						}
						
					}
				} catch (Exception e) {
					Log.i(TAG, "接收异常 " + e.getMessage(), true);
				}
			}
			
			if (socket != null) {
				socket.close();
			}
		}
	};
	
	class AddDeviceThread extends Thread {
		@Override
		public void run() {
			DatagramSocket recvSocket = null;
			// Up to five tries to find a port where both the TCP port and UDP port + 1 can be
			// bound.
			int count = 5;
			while (count-- > 0) {
				try {
					// Math.random() * 40000 truncates to 0..39999, so port is 10000..49999 and
					// port + 1 is at most 50000.
					port = 10000 + (int) (Math.random() * 40000);
					serverSocket = new ServerSocket(port);
					recvSocket = new DatagramSocket(port + 1);
					recvSocket.setSoTimeout(5000);
					break;
				} catch (Exception e) {
					Log.e(TAG, "搜索设备异常" + e);
					// A failed try zeroes port and closes any serverSocket it opened, so a later
					// try starts clean.
					port = 0;
					if (serverSocket != null) {
						try {
							serverSocket.close();
						} catch (IOException e1) {
						}
						serverSocket = null;
					}
				}
			}
			
			// port is 0 here only when the last of the five tries failed.
			if (port == 0) {
				stopped = true;

				if (result != null) {
					result.setErrorCode(SDKErrorCode.SDK_ERROR_ADD_DEVICE_FAILED);
					result.setSuccess(Result.FAILED);
				}
				notifyResult(null);
				return;
			}
			
			BroadcastReceiveThread receiver = new BroadcastReceiveThread(recvSocket);
			receiver.start();

			int ip = NetworkUtil.getIpAddress(context);
			long startTimeMillis = System.currentTimeMillis();
			int[] data = encodeSsidData(ip, port);
			int times = 0;
			// The 60 s limit counts from startTimeMillis; rounds 0, 4, 8 and so on send a
			// broadcast burst, and the other rounds send multicast.
			while (!stopped && SdkSession.getInstance().isSettingWiFi()) {
				long currentTimeMillis = System.currentTimeMillis();
				if (currentTimeMillis - startTimeMillis <= 60 * 1000) {
					if (times % 4 == 0) {
						Log.d(TAG, "添加设备之广", true);
						sendBroadcastPackets(data);
					} else {
						Log.d(TAG, "添加设备之多", true);
						sendMulticastPackets(data);
					}
				} else {
					stopped = true;
					if (result != null) {
						result.setErrorCode(SDKErrorCode.SDK_ERROR_OPERATION_TIMEOUT);
						result.setSuccess(Result.FAILED);
					}

					notifyResult(null);
					break;
				}
				times++;
			}
			
			// Closing the listener once sending ends also aborts AcceptThread if it is still
			// waiting in accept.
			if (serverSocket != null) {
				try {
					serverSocket.close();
					serverSocket = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	};
	
	private int[] encodeSsidData(int ip, int port) {
		int[] ipData = new int[6];
		// IP bytes are taken lowest first, so ip 0x0100A8C0 gives 192, 168, 0, 1. The port follows
		// high byte first, so 12345 gives 48, 57.
		ipData[0] = (ip & 0xFF);
		ipData[1] = ((ip >> 8) & 0xFF);
		ipData[2] = ((ip >> 16) & 0xFF);
		ipData[3] = ((ip >> 24) & 0xFF);
		ipData[4] = ((port >> 8) & 0xFF);
		ipData[5] = (port & 0xFF);

		// Password and ssid joined by a NUL character, encoded with the platform default charset.
		String credentials = password + '\0' + ssid;
		// Six header values, the credential bytes, and one final checksum slot, which starts at 0
		// as new int arrays do.
		int[] data = new int[credentials.getBytes().length + 7];
		for (int i = 0; i < credentials.getBytes().length + 6; i++) {
			if (i < 6)
				data[i] = ipData[i];
			else
				data[i] = credentials.getBytes()[i - 6];

			// Java bytes are signed, so negatives are moved into 0..255, e.g. -61 becomes 195.
			if (data[i] < 0)
				data[i] = data[i] + 256;
		}

		// The last element holds the XOR checksum of all preceding elements.
		for (int i = 0; i < (data.length - 1); i++) {
			data[data.length - 1] = (data[data.length - 1] ^ data[i]);
		}

		return data;
	}
	
	private void sendBroadcastPackets(int[] data) {
		DatagramSocket client = null;
		try {
			client = new DatagramSocket();
			
			// Three empty datagrams are sent before the encoded sequence.
			byte[] sendData = new byte[0];
			DatagramPacket dp = new DatagramPacket(sendData, 0,
					InetAddress.getByName(SdkConfig.broadcastHost), 7683);
			
			client.send(dp);
			client.send(dp);
			client.send(dp);
			
			Thread.sleep(5);
			DatagramPacket[] packets = null;
			// Index 0 sends the element count with sequence 1, and index i sends data[i-1] with
			// sequence i+1; indices above 63 are skipped.
			for (int i = 0; i <= data.length; i++) {
				if (i <= 63) {
					if (i == 0) {
						packets = buildPackets(data.length, 1);
					} else {
						packets = buildPackets(data[i-1], i+1);
					}
					client.send(packets[0]);
					Thread.sleep(5);
					client.send(packets[1]);
					Thread.sleep(5);
					client.send(packets[2]);
					Thread.sleep(5);
				}
			}
			Thread.sleep(100);
		} catch (Exception e) {
			Log.e(TAG,
					"发送广异常" + e.getMessage(), true);
		} finally {
			if (client != null) {
				client.close();
			}
		}
	}
	
	// Data is carried in the lengths of the three broadcast packets.
	private DatagramPacket[] buildPackets(int value, int seqNo)
			throws UnknownHostException {
		DatagramPacket[] packets = new DatagramPacket[3];
		int offset = seqNo;
		// The first packet's length is seqNo, plus 64 when value exceeds 128.
		if (value > 128) {
			offset = offset + 64;
		}

		int dataLen = offset;
		byte[] data = new byte[dataLen];

		DatagramPacket dp = new DatagramPacket(data, data.length,
				InetAddress.getByName(SdkConfig.broadcastHost), 7683);
		packets[0] = dp;

		// The second packet's length is value, raised by 128 when it is below 128; a value of
		// exactly 128 gets neither adjustment.
		if (value < 128) {
			value = value + 128;
		}
		
		dataLen = value;
		byte[] data1 = new byte[dataLen];

		dp = new DatagramPacket(data1, data1.length,
				InetAddress.getByName(SdkConfig.broadcastHost), 7683);
		packets[1] = dp;

		// The third packet's length is the low 7 bits of value XOR offset with the high bit set,
		// e.g. value 65 and seqNo 2 give lengths 2, 193 and 0x80 | (195 & 0x7f) = 195.
		int len = (value ^ offset) & 0x7f;
		len = len | 0x80;
		dataLen = len;
		byte[] data2 = new byte[dataLen];

		dp = new DatagramPacket(data2, data2.length,
				InetAddress.getByName(SdkConfig.broadcastHost), 7683);
		packets[2] = dp;

		return packets;
	}

	// Data is carried in the multicast group addresses.
	private void sendMulticastPackets(int[] data) {
		MulticastSocket client = null;
		try {
			client = new MulticastSocket();
			InetAddress inetAddress = null;
			String ip = null;
			ip = "234.126." + data.length + "." + 170;

			inetAddress = InetAddress.getByName(ip);
			byte[] sendData = " ".getBytes();
			DatagramPacket dp = new DatagramPacket(sendData, 1, inetAddress, 1234);
			// Each further address packs one pair as 234.<i>.<data[i]>.<data[i+1]>, with last
			// octet 0 when the count is odd, e.g. i = 2 with values 1 and 80 gives 234.2.1.80.
			for (int i = 0; i < data.length; i = i + 2) {
				if (i == 0) {
					dp.setAddress(inetAddress);
					client.send(dp);
					Thread.sleep(5);
					client.send(dp);
					Thread.sleep(5);
				}

				if (i + 1 >= data.length)
					ip = "234." + i + "." + data[i] + "." + 0;
				else
					ip = "234." + i + "." + data[i] + "." + data[i + 1];

				inetAddress = InetAddress.getByName(ip);
				dp.setAddress(inetAddress);
				client.send(dp);
				Thread.sleep(5);
			}

			Thread.sleep(100);
		} catch (UnknownHostException e) {
			Log.e(TAG,
					"发送多异常" + e.getMessage(), true);
		} catch (IOException e2) {
			Log.e(TAG,
					"发送多异常" + e2.getMessage(), true);
		} catch (Exception e) {
			Log.e(TAG,
					"发送多异常" + e.getMessage(), true);
		} finally {
			if (client != null) {
				client.close();
			}
		}
	}
}
