package com.fenvivan.ottplaz.epg;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Generated;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter @EqualsAndHashCode @ToString
public class EpgSource implements Serializable {

    @Setter private long id;
    private final @NonNull String epgName;
    private final @NonNull String epgUrl;
    private final int epgUpdateFrequency;
    //Time of the last EPG update of this source
    @Setter private long epgLastUpdated;
    private final boolean epgIsActive;
    private final int epgTimeOffset;

    public EpgSource(@NonNull String epgName,
                     @NonNull String epgUrl,
                     int epgUpdateFrequency,
                     boolean isEpgActive,
                     int epgTimeOffset) {
        this.epgName = epgName;
        this.epgUrl = epgUrl;
        this.epgUpdateFrequency = epgUpdateFrequency;
        this.epgIsActive = isEpgActive;
        this.epgTimeOffset = epgTimeOffset;
    }

    @Generated
    protected boolean canEqual(final Object other) {
        return other instanceof EpgSource;
    }
}
