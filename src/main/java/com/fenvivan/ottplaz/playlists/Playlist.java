/*
 * Room entity holding one playlist's settings: name, source and user agent, catch-up limits,
 * enabled and EPG flags, update schedule, xc login fields and the chosen EPG ids. Lombok generates
 * accessors, equals/hashCode, a builder and an all-args constructor. Builder defaults keep every
 * String field and the id list non-empty-safe rather than null.
 */
package com.fenvivan.ottplaz.playlists;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NonNull;

/**
 * Playlist model class. This class is used to store playlist information.
 */
@Data
@Builder
@AllArgsConstructor
@Entity
public class Playlist implements Serializable {

    /**
     * Room assigns the id on insert when it is 0, so a builder-made playlist can leave it unset.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    @Builder.Default
    @NonNull
    private String name = "";

    @Builder.Default
    @NonNull
    private String source = "";

    @Builder.Default
    @NonNull
    private String userAgent = "";

    private int catchupType;

    private int catchupDaysManualMax;

    private int catchupDaysPlaylistMax;

    private boolean isEnabled;

    private boolean isLoadEpg;

    @Getter
    private boolean isDefault;

    private int updateFrequency;

    private long lastUpdated;

    @Builder.Default
    @NonNull
    private String xcLogin = "";

    @Builder.Default
    @NonNull
    private String xcPassword = "";

    private int xcStreamType;

    private boolean xcShowMovies;

    private boolean xcShowSeries;

    @Builder.Default
    @NonNull
    private String xcTimezone = "";

    private boolean useAllEpgs;

    @Builder.Default
    @NonNull
    private List<Long> selectedEpgs = new ArrayList<>();

}
