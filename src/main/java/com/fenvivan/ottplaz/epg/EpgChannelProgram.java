package com.fenvivan.ottplaz.epg;

import lombok.EqualsAndHashCode;
import lombok.Generated;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class EpgChannelProgram {
    public long id;
    private long channelId;
    private long broadcastStart;
    private long broadcastEnd;
    private String broadcastTitle;
    private String broadcastDescription;
    private int timeOffset;

    public EpgChannelProgram() {
        this.broadcastTitle = defaultTitle();
        this.broadcastDescription = defaultDescription();
    }

    private static String defaultTitle() {
        return "";
    }

    private static String defaultDescription() {
        return "";
    }

    @Generated
    public EpgChannelProgram(final long id, final long channelId, final long broadcastStart, final long broadcastEnd, final String broadcastTitle, final String broadcastDescription, final int timeOffset) {
        this.id = id;
        this.channelId = channelId;
        this.broadcastStart = broadcastStart;
        this.broadcastEnd = broadcastEnd;
        this.broadcastTitle = broadcastTitle;
        this.broadcastDescription = broadcastDescription;
        this.timeOffset = timeOffset;
    }

    @Generated
    public static EpgChannelProgramBuilder builder() {
        return new EpgChannelProgramBuilder();
    }

    protected boolean canEqual(final Object o) {
        return o instanceof EpgChannelProgram;
    }

    public void setBroadcastDescription(final String broadcastDescription) {
        this.broadcastDescription = broadcastDescription;
    }

    public void setBroadcastEnd(final long broadcastEnd) {
        this.broadcastEnd = broadcastEnd;
    }

    public void setBroadcastStart(final long broadcastStart) {
        this.broadcastStart = broadcastStart;
    }

    public void setBroadcastTitle(final String broadcastTitle) {
        this.broadcastTitle = broadcastTitle;
    }

    public void setChannelId(final long channelId) {
        this.channelId = channelId;
    }

    @Generated
    public static class EpgChannelProgramBuilder {
        @Generated
        private long id;
        @Generated
        private long channelId;
        @Generated
        private long broadcastStart;
        @Generated
        private long broadcastEnd;
        @Generated
        private boolean broadcastTitle$set;
        @Generated
        private String broadcastTitle$value;
        @Generated
        private boolean broadcastDescription$set;
        @Generated
        private String broadcastDescription$value;
        @Generated
        private int timeOffset;

        @Generated
        EpgChannelProgramBuilder() {
        }

        @Generated
        public EpgChannelProgramBuilder broadcastDescription(final String broadcastDescription) {
            this.broadcastDescription$value = broadcastDescription;
            this.broadcastDescription$set = true;
            return this;
        }

        @Generated
        public EpgChannelProgramBuilder broadcastEnd(final long broadcastEnd) {
            this.broadcastEnd = broadcastEnd;
            return this;
        }

        @Generated
        public EpgChannelProgramBuilder broadcastStart(final long broadcastStart) {
            this.broadcastStart = broadcastStart;
            return this;
        }

        @Generated
        public EpgChannelProgramBuilder broadcastTitle(final String broadcastTitle) {
            this.broadcastTitle$value = broadcastTitle;
            this.broadcastTitle$set = true;
            return this;
        }

        @Generated
        public EpgChannelProgram build() {
            String broadcastTitle$value = this.broadcastTitle$value;
            if (!this.broadcastTitle$set) {
                broadcastTitle$value = EpgChannelProgram.defaultTitle();
            }
            String broadcastDescription$value = this.broadcastDescription$value;
            if (!this.broadcastDescription$set) {
                broadcastDescription$value = EpgChannelProgram.defaultDescription();
            }
            return new EpgChannelProgram(this.id, this.channelId, this.broadcastStart, this.broadcastEnd, broadcastTitle$value, broadcastDescription$value, this.timeOffset);
        }

        @Generated
        public EpgChannelProgramBuilder channelId(final long channelId) {
            this.channelId = channelId;
            return this;
        }

        @Generated
        public EpgChannelProgramBuilder timeOffset(final int timeOffset) {
            this.timeOffset = timeOffset;
            return this;
        }

        @Generated
        @Override
        public String toString() {
            return "EpgChannelProgram.EpgChannelProgramBuilder(id=" + this.id + ", channelId=" + this.channelId + ", broadcastStart=" + this.broadcastStart + ", broadcastEnd=" + this.broadcastEnd + ", broadcastTitle$value=" + this.broadcastTitle$value + ", broadcastDescription$value=" + this.broadcastDescription$value + ", timeOffset=" + this.timeOffset + ")";
        }
    }
}
