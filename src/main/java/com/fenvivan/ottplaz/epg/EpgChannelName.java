/*
 * Value holder for one name of a channel, linked to that channel by channelId, with equals,
 * hashCode and toString built from id, channelId and channelName.
 */
package com.fenvivan.ottplaz.epg;

import java.util.Objects;

@SuppressWarnings({"WeakerAccess"})
public class EpgChannelName {

    // Not set by the constructor, so it holds 0 unless assigned some other way; it still takes
    // part in equals and hashCode.
    private long id;
    private final long channelId;
    private final String channelName;

    public EpgChannelName(final long channelId, final String channelName) {
        // Only channelName is checked; a null name fails here with a NullPointerException.
        Objects.requireNonNull(channelName, "channelName is marked non-null but is null");
        this.channelId = channelId;
        this.channelName = channelName;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof EpgChannelName;
    }

    public long getChannelId() {
        return this.channelId;
    }

    public String getChannelName() {
        return this.channelName;
    }

    public long getId() {
        return this.id;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof EpgChannelName)) return false;
        final EpgChannelName other = (EpgChannelName) o;
        // The other object's canEqual decides, which keeps equality symmetric if a subclass
        // overrides it.
        if (!other.canEqual((Object) this)) return false;
        if (this.getId() != other.getId()) return false;
        if (this.getChannelId() != other.getChannelId()) return false;
        final Object this$channelName = this.getChannelName();
        final Object other$channelName = other.getChannelName();
        if (this$channelName == null ? other$channelName != null : !this$channelName.equals(other$channelName))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final long $id = this.getId();
        // XOR of the high and low 32 bits turns each long into an int; with id 0 and channelId 3
        // the result goes 1 -> 59 -> 59 * 59 + 3 = 3484 before the name is mixed in.
        result = result * PRIME + (int) ($id >>> 32 ^ $id);
        final long $channelId = this.getChannelId();
        result = result * PRIME + (int) ($channelId >>> 32 ^ $channelId);
        final Object $channelName = this.getChannelName();
        result = result * PRIME + ($channelName == null ? 43 : $channelName.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "EpgChannelName(id=" + this.getId() + ", channelId=" + this.getChannelId() + ", channelName=" + this.getChannelName() + ")";
    }
}
