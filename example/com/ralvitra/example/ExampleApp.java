/*
 * The example: an app's use of the SDK, under Robolectric as its Android host, against the
 * stand-in cloud and device from stubs/. It prints each listener callback as it arrives.
 * Run: see README.md.
 */
package com.ralvitra.example;

import android.app.Activity;
import android.os.Environment;

import com.ralvitra.sdk.connect.RalvitraSDK;
import com.ralvitra.sdk.util.SdkConfig;
import com.ralvitra.stub.cloud.CloudStub;
import com.ralvitra.stub.device.DeviceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
	private static final String DEVICE = "dev00000001";

	@Test
	public void run() {
		CloudStub cloud = CloudStub.start("stubs/data", 0, 0, 0);
		DeviceStub device = DeviceStub.start();
		try {
			// The host's part: an Activity, mounted storage; Robolectric's network is connected.
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

			RalvitraSDK sdk = RalvitraSDK.getInstance();
			EventLog log = new EventLog(true);
			sdk.setContext(activity);
			SdkConfig.broadcastHost = "127.0.0.1";
			sdk.setServerAddress(cloud.nlsAddress(), cloud.baseUrl());
			sdk.setSdkListener(log);
			System.out.println("startSDK: " + sdk.startSDK(activity, "100"));

			sdk.userLogin("13800000001", "pass1234", 1);
			log.await("onUserLogin", 15000);
			sdk.queryDeviceList();
			log.await("onQueryDeviceList", 15000);
			sdk.queryDeviceStatus(DEVICE);
			log.await("onQueryDeviceStatus", 15000);
			sdk.operateDevice(DEVICE, new String[] {"1"}, new String[] {"on"});
			log.await("onReceiveDeviceMessage", 15000);

			sdk.startSearchLanDevices(3, false);
			log.await("onSearchLanDevice", 15000);
			sdk.connectLanDevice(DEVICE, "lanpin0123456789", false);
			log.await("onConnectLanDevice", 15000);
			log.await("onDeviceOnOffline", 15000);
			sdk.stopSearchLanDevices();

			sdk.stopSDK();
			System.out.println("stopSDK");
		} finally {
			device.stop();
			cloud.stop();
		}
	}
}
