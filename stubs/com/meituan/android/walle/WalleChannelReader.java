// Replacement for Walle's channel reader (Walle is not served here). It reads the installed APK's
// signing block, found by apksig, for the pair with id 0x71777777: a UTF-8 JSON object whose
// "channel" is the channel and whose other keys are the extra info.
package com.meituan.android.walle;

import android.content.Context;

import com.android.apksig.apk.ApkUtils;
import com.android.apksig.util.DataSource;
import com.android.apksig.util.DataSources;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    public static ChannelInfo getChannelInfo(Context context) {
        JSONObject json = readChannelJson(context);
        if (json == null) {
            return null;
        }
        String channel = (String) json.remove("channel");
        return new ChannelInfo(channel, json.toString());
    }

    /** The value of key in the channel's JSON, or "" when there is none. */
    public static String get(Context context, String key) {
        JSONObject json = readChannelJson(context);
        return json == null ? "" : json.optString(key);
    }

    private static JSONObject readChannelJson(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            DataSource contents = ApkUtils.findApkSigningBlock(DataSources.asDataSource(apk)).getContents();
            ByteBuffer block = contents.getByteBuffer(0, (int) contents.size()).order(ByteOrder.LITTLE_ENDIAN);
            // size (8), then the id-value pairs, then size (8) and the magic (16)
            block.position(8);
            block.limit(block.limit() - 24);
            while (block.remaining() >= 12) {
                int length = (int) block.getLong();
                int next = block.position() + length;
                if (block.getInt() == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[length - 4];
                    block.get(value);
                    return new JSONObject(new String(value, StandardCharsets.UTF_8));
                }
                block.position(next);
            }
        } catch (Exception e) {
            // no APK, no signing block or no readable channel
        }
        return null;
    }
}
