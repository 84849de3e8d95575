/*
 * Checks DeviceLanConfig's JSON round trip and DeviceListStore's persistence under Robolectric.
 * parse must read back what toString writes, and must reject text that lacks either the lanPin key
 * or the protocol key. The store must reload every saved device after the in-memory list has been
 * cleared.
 */
package com.ralvitra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvitra.sdk.core.DeviceListStore;
import com.ralvitra.sdk.util.DeviceLanConfig;
import com.ralvitra.sdk.util.SdkSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanConfigTest {

    /**
     * Builds a config through its setters, so each test starts from a known id, pin and protocol.
     */
    private static DeviceLanConfig config(String id, String pin, String protocol) {
        DeviceLanConfig config = new DeviceLanConfig();
        config.setDeviceId(id);
        config.setLanPin(pin);
        config.setProtocol(protocol);
        return config;
    }

    @Test
    public void parseReadsWhatToStringWritesAndDoublesThePin() {
        // The pin written is 16 characters; parse returns it doubled to 32, the written value
        // followed by itself.
        DeviceLanConfig back = DeviceLanConfig.parse("dev1", config("dev1", "abcdefgh12345678", "1.0").toString());
        assertEquals("dev1", back.getDeviceId());
        assertEquals("abcdefgh12345678abcdefgh12345678", back.getLanPin());
        assertEquals("1.0", back.getProtocol());
    }

    @Test
    public void parseNeedsBothKeysAndKeepsDefaultsForEmptyValues() {
        assertNull(DeviceLanConfig.parse("dev1", "{\"lanPin\":\"1234\"}"));
        assertNull(DeviceLanConfig.parse("dev1", "{\"protocol\":\"1.0\"}"));
        assertNull(DeviceLanConfig.parse("dev1", "not json"));
        // With both keys present but empty, parse still returns an object: the pin stays empty,
        // while an empty protocol leaves the default "2.0".
        DeviceLanConfig empty = DeviceLanConfig.parse("dev1", "{\"lanPin\":\"\",\"protocol\":\"\"}");
        assertEquals("", empty.getLanPin());
        assertEquals("2.0", empty.getProtocol());
    }

    @Test
    public void savedDevicesAllComeBackOnLoad() {
        SdkSession.getInstance().setContext(RuntimeEnvironment.getApplication());
        DeviceListStore store = DeviceListStore.getInstance();
        store.saveDevices(Arrays.asList(config("dev1", "1111222233334444", "1.0"),
                config("dev2", "5555666677778888", "2.0"), config("sub1", "", "2.0")));
        // Emptying the list that getDevices returns means everything checked below has to come
        // back through loadDevices.
        store.getDevices().clear();
        store.loadDevices();

        List<String> ids = new ArrayList<String>();
        for (DeviceLanConfig device : store.getDevices()) {
            ids.add(device.getDeviceId());
        }
        // Sorting keeps the check independent of the order in which loadDevices restores the
        // devices.
        ids.sort(null);
        assertEquals(Arrays.asList("dev1", "dev2", "sub1"), ids);
        // The saved 16-character pin comes back doubled, as with parse above.
        assertEquals("11112222333344441111222233334444", store.findDevice("dev1").getLanPin());
        assertEquals("1.0", store.findDevice("dev1").getProtocol());
        // A sub-device saved with an empty pin reloads with an empty pin, not a doubled one.
        assertEquals("", store.findDevice("sub1").getLanPin());
    }
}
