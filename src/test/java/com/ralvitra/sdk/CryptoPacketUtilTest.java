/*
 * Checks CryptoPacketUtil's packet layout, AES helpers, MD5 helper and JSON builder. Where the
 * utility encrypts, its output is checked against an independent javax.crypto decryption rather
 * than against fixed bytes. Tests run under Robolectric, and the application context is set on
 * SdkSession before each test.
 */
package com.ralvitra.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvitra.sdk.util.CryptoPacketUtil;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import com.ralvitra.sdk.util.SdkSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CryptoPacketUtilTest {
    /**
     * A 32-character key; the packet tests use its first 16 characters as the AES key and its last
     * 16 as the IV.
     */
    private static final String KEY = "0123456789abcdefFEDCBA9876543210";

    @Before
    public void setContext() {
        SdkSession.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Independent AES/CBC/PKCS5Padding decryption using the raw bytes of the key and IV strings,
     * used to verify what the utility produced.
     */
    private static byte[] aesDecrypt(byte[] data, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
        return cipher.doFinal(data);
    }

    /**
     * Writes two lower-case hex digits per byte; the mask stops negative bytes from
     * sign-extending, so (byte) 0xAA gives "aa".
     */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    @Test
    public void packetCarriesHeaderChecksumMetaAndSeqPlusDataEncryptedWithKeyAndIvHalves() throws Exception {
        byte[] meta = "{\"cmd\":\"query\"}".getBytes();
        byte[] data = {(byte) 0x90, 0x01, 0x7F};
        byte[] packet = CryptoPacketUtil.buildPacket((byte) 17, 0x1234, meta, data, KEY);

        assertArrayEquals(new byte[] {(byte) 0xAA, (byte) 0xBB, 17, (byte) meta.length}, Arrays.copyOf(packet, 4));
        int encLen = ((packet[5] & 0xFF) << 8) | (packet[6] & 0xFF);
        assertEquals(packet.length, 7 + meta.length + encLen);
        assertArrayEquals(meta, Arrays.copyOfRange(packet, 7, 7 + meta.length));
        byte[] plain = aesDecrypt(Arrays.copyOfRange(packet, 7 + meta.length, packet.length),
                KEY.substring(0, 16), KEY.substring(16));
        assertArrayEquals(new byte[] {0x12, 0x34, (byte) 0x90, 0x01, 0x7F}, plain);
        // The checksum is the low byte of the sum of both length bytes, every meta byte and every
        // plaintext byte.
        int sum = (packet[5] & 0xFF) + (packet[6] & 0xFF);
        for (byte b : meta) sum += b & 0xFF;
        for (byte b : plain) sum += b & 0xFF;
        assertEquals(sum & 0xFF, packet[4] & 0xFF);

        // A 31-character key makes buildPacket return null.
        assertNull(CryptoPacketUtil.buildPacket((byte) 17, 1, meta, data, KEY.substring(1)));
    }

    @Test
    public void plainPacketHasNoEncryptedPartAndSumsOnlyMeta() {
        // Worked example: type 6, meta length 5, length bytes 00 00. The checksum is
        // 0x6b+0x25+0x0b+0x0e = 169 = 0xa9, followed by the meta bytes unchanged.
        byte[] packet = CryptoPacketUtil.buildPlainPacket((byte) 6, new byte[] {0, 0x6b, 0x25, 0x0b, 0x0e});
        assertEquals("aabb0605a90000006b250b0e", hex(packet));
    }

    @Test
    public void encryptAndDecryptNeedA32CharKey() {
        byte[] data = "seq+data".getBytes();
        assertArrayEquals(data, CryptoPacketUtil.decrypt(CryptoPacketUtil.encrypt(data, KEY), KEY));
        assertNull(CryptoPacketUtil.encrypt(data, KEY + "x"));
        assertNull(CryptoPacketUtil.encrypt(data, null));
        assertNull(CryptoPacketUtil.decrypt(CryptoPacketUtil.encrypt(data, KEY), KEY.substring(16)));
    }

    @Test
    public void encryptToTextUsesTheSecondKeyHalfAsKeyAndIv() throws Exception {
        String text = CryptoPacketUtil.encryptToText("1700000000".getBytes(), KEY);
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        assertEquals(text.toLowerCase(), text);
        assertEquals("1700000000", new String(aesDecrypt(bytes, KEY.substring(16), KEY.substring(16))));
        assertNull(CryptoPacketUtil.encryptToText("1700000000".getBytes(), "short"));
    }

    @Test
    public void md5HexGives32Or16CharsElseNull() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoPacketUtil.md5Hex("abc", 32));
        assertEquals("3cd24fb0d6963f7d", CryptoPacketUtil.md5Hex("abc", 16));
        assertNull(CryptoPacketUtil.md5Hex("abc", 8));
    }

    @Test
    public void buildJsonDropsNullsAndRejectsMismatchedArrays() throws Exception {
        JSONObject json = new JSONObject(CryptoPacketUtil.buildJson(
                new String[] {"to", "sid", "count"}, new Object[] {"dev1", null, 3}));
        assertEquals(2, json.length());
        assertEquals("dev1", json.getString("to"));
        assertEquals(3, json.getInt("count"));
        assertNull(CryptoPacketUtil.buildJson(new String[] {"to", "sid"}, new Object[] {"dev1"}));
    }
}
