/*
 * Checks the code-format rules used when adding a device: RalvitraSDK's canAddDirect and
 * isDeviceCode, and DeviceAdder.resolveRealCode. Every case is a fixed string, and its expected
 * verdict is asserted directly. Runs under Robolectric with the application context set on
 * SdkSession first.
 */
package com.ralvitra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvitra.sdk.connect.RalvitraSDK;
import com.ralvitra.sdk.util.DeviceAdder;

import com.ralvitra.sdk.util.SdkSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdderRulesTest {
    private final RalvitraSDK sdk = RalvitraSDK.getInstance();

    @Before
    public void setContext() {
        SdkSession.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void deviceCodeIsTwelveEighteenAndThirtyTwoAlphanumericsJoinedByDashes() {
        String a = "A1b2C3d4E5f6", b = "123456789012345678", c = "0123456789abcdef0123456789ABCDEF";
        assertTrue(sdk.canAddDirect(a + "-" + b + "-" + c));
        assertFalse(sdk.canAddDirect(a + "1-" + b + "-" + c));
        assertFalse(sdk.canAddDirect(a + "-" + b + "-" + c.substring(1) + "_"));
        assertFalse(sdk.canAddDirect(a + b + c));
        assertFalse(sdk.canAddDirect(""));
        assertFalse(sdk.canAddDirect(null));
    }

    @Test
    public void modelCodeIsTwelveCharsFromANonZeroDigitOrSixLetters() {
        assertTrue(sdk.isDeviceCode("101ABCdef789"));
        assertTrue(sdk.isDeviceCode("abcDEF"));
        assertFalse(sdk.isDeviceCode("012ABCdef789"));
        assertFalse(sdk.isDeviceCode("1A1ABCdef789"));
        assertFalse(sdk.isDeviceCode("101ABCdef7890"));
        assertFalse(sdk.isDeviceCode("abcDE1"));
        assertFalse(sdk.isDeviceCode(""));
        assertFalse(sdk.isDeviceCode(null));
    }

    @Test
    public void realCodeIsExactForSixCharsAnd300ElseFirstNineKeepingTheScannedCode() {
        assertEquals("20120230301", DeviceAdder.resolveRealCode("noScan", "20120230301"));
        assertEquals("abcdef", DeviceAdder.resolveRealCode("abcdef", "abcdef"));
        assertNull(DeviceAdder.resolveRealCode("abcdef", "abcdeg"));
        assertEquals("300123456789", DeviceAdder.resolveRealCode("300123456789", "300123456789"));
        assertNull(DeviceAdder.resolveRealCode("300123456789", "300123456780"));
        assertEquals("201202303AAA", DeviceAdder.resolveRealCode("201202303AAA", "201202303BB"));
        assertNull(DeviceAdder.resolveRealCode("201202303AAA", "201202304AAA"));
        assertNull(DeviceAdder.resolveRealCode("201202303AAA", "2012023"));
    }
}
