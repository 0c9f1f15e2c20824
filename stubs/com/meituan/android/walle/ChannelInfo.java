// Replacement for Walle's ChannelInfo (Walle is not served here): the channel and, as JSON text,
// the extra info that the packager wrote beside it.
package com.meituan.android.walle;

public class ChannelInfo {
    private final String channel;
    private final String extraInfo;

    public ChannelInfo(String channel, String extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    public String getChannel() {
        return channel;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
