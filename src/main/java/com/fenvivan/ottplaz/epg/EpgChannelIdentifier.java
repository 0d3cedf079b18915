/*
 * Holds one EPG channel identity: its identity string, the id of the source it belongs to, an icon
 * and a list of alternative names. All fields but id and the names list are final; id starts at 0
 * and is assigned later through setId. equals and hashCode are value-based over all five fields,
 * so two objects match only when id, sourceId, identity, icon and names list all match. Because id
 * and the list are both inside hashCode, changing either one while the object sits in a hash-based
 * set or map will make it unfindable there.
 */
package com.fenvivan.ottplaz.epg;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("WeakerAccess")
public class EpgChannelIdentifier {

    /**
     * Stays 0 until setId is called, and is part of equals and hashCode.
     */
    private long id;
    private final long sourceId;
    private final String channelIdentity;
    private final String channelIcon;
    /**
     * Starts as an empty list for the three-argument constructor; the four-argument constructor
     * replaces it with the caller's list.
     */
    private List<String> channelNamesList = new ArrayList<>();

    /**
     * Rejects a null channelIdentity with a NullPointerException and leaves the names list empty.
     */
    public EpgChannelIdentifier(
        String channelIdentity, long sourceId, String channelIcon) {

    Objects.requireNonNull(channelIdentity, "channelIdentity is marked non-null but is null");
    this.channelIdentity = channelIdentity;
    this.sourceId = sourceId;
    this.channelIcon = channelIcon;
}

    /**
     * Stores the given list reference as is, so later changes the caller makes to that list show
     * through this object and change its equals and hashCode.
     */
    public EpgChannelIdentifier(
        String channelIdentity, long sourceId, String channelIcon, List<String> channelNamesList) {
    this.channelIdentity = channelIdentity;
    this.sourceId = sourceId;
    this.channelIcon = channelIcon;
    this.channelNamesList = channelNamesList;
}

    /**
     * A subclass can override this to refuse equality with plain instances; equals asks the other
     * object, keeping the check symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof EpgChannelIdentifier;
    }

    public String getChannelIcon() {
        return this.channelIcon;
    }

    public String getChannelIdentity() {
        return this.channelIdentity;
    }

    public List<String> getChannelNamesList() {
        // Returns the live list, not a copy.
        return this.channelNamesList;
    }

    public long getId() {
        return this.id;
    }

    public long getSourceId() {
        return this.sourceId;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof EpgChannelIdentifier)) return false;
        final EpgChannelIdentifier other = (EpgChannelIdentifier) o;
        // Asking other.canEqual(this) rather than this.canEqual(other) keeps a.equals(b) and
        // b.equals(a) in agreement when a subclass is involved.
        if (!other.canEqual((Object) this)) return false;
        // The id is compared first, so two otherwise identical channels with different ids are
        // unequal.
        if (this.getId() != other.getId()) return false;
        if (this.getSourceId() != other.getSourceId()) return false;
        final Object this$channelIdentity = this.getChannelIdentity();
        final Object other$channelIdentity = other.getChannelIdentity();
        if (this$channelIdentity == null ? other$channelIdentity != null : !this$channelIdentity.equals(other$channelIdentity))
            return false;
        final Object this$channelIcon = this.getChannelIcon();
        final Object other$channelIcon = other.getChannelIcon();
        if (this$channelIcon == null ? other$channelIcon != null : !this$channelIcon.equals(other$channelIcon))
            return false;
        final Object this$channelNamesList = this.getChannelNamesList();
        final Object other$channelNamesList = other.getChannelNamesList();
        if (this$channelNamesList == null ? other$channelNamesList != null : !this$channelNamesList.equals(other$channelNamesList))
            return false;
        return true;
    }

    public void setId(final long id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final long $id = this.getId();
        // Folds the 64-bit id into an int by XOR-ing its high half into its low half; for id 5 the
        // high half is 0, so result becomes 1 * 59 + 5 = 64.
        result = result * PRIME + (int) ($id >>> 32 ^ $id);
        final long $sourceId = this.getSourceId();
        result = result * PRIME + (int) ($sourceId >>> 32 ^ $sourceId);
        final Object $channelIdentity = this.getChannelIdentity();
        // A null field contributes the fixed value 43 instead of a hash.
        result = result * PRIME + ($channelIdentity == null ? 43 : $channelIdentity.hashCode());
        final Object $channelIcon = this.getChannelIcon();
        result = result * PRIME + ($channelIcon == null ? 43 : $channelIcon.hashCode());
        final Object $channelNamesList = this.getChannelNamesList();
        result = result * PRIME + ($channelNamesList == null ? 43 : $channelNamesList.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "EpgChannelIdentifier(id=" + this.getId() + ", channelIdentity=" + this.getChannelIdentity() + ", sourceId=" + this.getSourceId() + ", channelIcon=" + this.getChannelIcon() + ", channelNamesList=" + this.getChannelNamesList() + ")";
    }
}
