/*
 * Stand-in helper (stubs/): the AA BB frame that the SDK's CryptoPacketUtil builds and
 * ConnectionManager reads, written from those two classes for the cloud and device stand-ins.
 */
package com.ralvitra.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Frames {

    /** One frame as read: payload is the plain text after the 2 sequence bytes, null when there is no encrypted part. */
    public static final class Frame {
        public int type;
        public byte[] meta;
        public int seq = -1;
        public byte[] payload;

        public String metaText() {
            return meta == null ? "" : new String(meta, StandardCharsets.UTF_8);
        }

        public String payloadText() {
            return payload == null ? "" : new String(payload, StandardCharsets.UTF_8);
        }
    }

    private Frames() {
    }

    /** A frame with an encrypted part (seq and data); data may be null or empty. */
    public static byte[] build(int type, byte[] meta, byte[] data, int seq, String key32) {
        int dataLen = data == null ? 0 : data.length;
        byte[] plain = new byte[2 + dataLen];
        plain[0] = (byte) (seq >> 8);
        plain[1] = (byte) seq;
        if (dataLen > 0) {
            System.arraycopy(data, 0, plain, 2, dataLen);
        }
        byte[] enc = aes(Cipher.ENCRYPT_MODE, plain, key32);
        return assemble(type, meta, enc, sum(plain));
    }

    /** A frame with no encrypted part: its checksum covers the meta alone. */
    public static byte[] buildPlain(int type, byte[] meta) {
        return assemble(type, meta, new byte[0], 0);
    }

    private static byte[] assemble(int type, byte[] meta, byte[] enc, int plainSum) {
        int metaLen = meta == null ? 0 : meta.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int ck = (enc.length >> 8 & 0xFF) + (enc.length & 0xFF) + (meta == null ? 0 : sum(meta)) + plainSum;
        out.write(0xAA);
        out.write(0xBB);
        out.write(type);
        out.write(metaLen);
        out.write(ck);
        out.write(enc.length >> 8);
        out.write(enc.length);
        if (meta != null) {
            out.write(meta, 0, metaLen);
        }
        out.write(enc, 0, enc.length);
        return out.toByteArray();
    }

    /**
     * Reads the next frame, skipping bytes up to AA BB. A bare heartbeat (AA BB 01) comes back
     * as type 1 with nothing else. Returns null at the end of the stream.
     */
    public static Frame read(InputStream input, String key32) throws IOException {
        DataInputStream in = new DataInputStream(input);
        try {
            int prev = -1;
            while (true) {
                int b = in.readUnsignedByte();
                if (prev == 0xAA && b == 0xBB) {
                    break;
                }
                prev = b;
            }
            Frame frame = new Frame();
            frame.type = in.readUnsignedByte();
            if (frame.type == 0x01) {
                return frame;
            }
            int metaLen = in.readUnsignedByte();
            int ck = in.readUnsignedByte();
            int encLen = in.readUnsignedShort();
            if (metaLen > 0) {
                frame.meta = new byte[metaLen];
                in.readFully(frame.meta);
            }
            int check = (encLen >> 8) + (encLen & 0xFF) + (frame.meta == null ? 0 : sum(frame.meta));
            if (encLen > 0) {
                byte[] enc = new byte[encLen];
                in.readFully(enc);
                byte[] plain = aes(Cipher.DECRYPT_MODE, enc, key32);
                if (plain == null || plain.length < 2) {
                    throw new IOException("frame does not decrypt with this key");
                }
                check += sum(plain);
                frame.seq = ((plain[0] & 0xFF) << 8) | (plain[1] & 0xFF);
                frame.payload = new byte[plain.length - 2];
                System.arraycopy(plain, 2, frame.payload, 0, frame.payload.length);
            }
            if ((check & 0xFF) != ck) {
                throw new IOException("bad checksum");
            }
            return frame;
        } catch (EOFException e) {
            return null;
        }
    }

    /** AES-128-CBC/PKCS5 with the key's first 16 characters as key and the last 16 as IV; null on a bad key. */
    public static byte[] aes(int mode, byte[] data, String key32) {
        if (key32 == null || key32.length() != 32) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key32.substring(0, 16).getBytes(StandardCharsets.US_ASCII), "AES"),
                    new IvParameterSpec(key32.substring(16).getBytes(StandardCharsets.US_ASCII)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static String md5Hex(String text) {
        return md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5Hex(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex text to bytes, as the SDK's ByteCodec writes them; null if it is not hex. */
    public static byte[] fromHex(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }

    static int sum(byte[] bytes) {
        int s = 0;
        for (byte b : bytes) {
            s += b & 0xFF;
        }
        return s;
    }
}
