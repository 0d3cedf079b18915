/*
 * Room entity for the channels table, where each row belongs to a playlist through playlist_id,
 * which is both a foreign key and indexed. Lombok generates the getters, setters, equals and
 * hashCode over every field (the @Ignore ones included), both constructors, and a builder whose
 * toBuilder copies a channel with some fields changed. @Builder.Default gives builder-made
 * channels empty strings and an empty list instead of null. The @Ignore fields are not stored;
 * they are filled at run time, for example with the guide channel and the programme on air.
 */
package com.fenvivan.ottplaz.channel;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.fenvivan.ottplaz.playlists.Playlist;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Channel model class. The first eighteen fields are the columns of the channels table; the rest
 * carry the current broadcast and view state and are not stored. Channel.builder().build() stands
 * for "no channel".
 */
@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
@Entity(tableName = "channels",
        foreignKeys = @ForeignKey(entity = Playlist.class, parentColumns = "id", childColumns = "playlist_id"),
        indices = @Index("playlist_id"))
public class Channel {

    /**
     * Zero on a new object; Room treats that as unset and assigns the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    /**
     * Indexed, so queries and foreign key checks by playlist do not scan the whole table.
     */
    @ColumnInfo(name = "playlist_id")
    private long playlistId;

    @Builder.Default
    private String identity = "";

    private int number;

    @ColumnInfo(name = "group_number")
    private int groupNumber;

    @Builder.Default
    private String name = "";

    @Builder.Default
    private String source = "";

    @Builder.Default
    private String image = "";

    /**
     * The column is playlist_user_agent although the field is userAgent, so queries must use the
     * column name.
     */
    @Builder.Default
    @ColumnInfo(name = "playlist_user_agent")
    private String userAgent = "";

    @Builder.Default
    @ColumnInfo(name = "http_referer")
    private String httpReferer = "";

    @ColumnInfo(name = "catchup_days")
    private int catchupDays;

    @ColumnInfo(name = "catchup_type")
    private int catchupType;

    @Builder.Default
    @ColumnInfo(name = "catchup_source")
    private String catchupSource = "";

    @Builder.Default
    @ColumnInfo(name = "playlist_name")
    private String playlistName = "";

    @Builder.Default
    @ColumnInfo(name = "playlist_source")
    private String playlistSource = "";

    @Builder.Default
    @ColumnInfo(name = "playlist_xc_timezone")
    private String playlistXcTimezone = "";

    @Builder.Default
    @ColumnInfo(name = "group_name")
    private String groupName = "";

    /**
     * A List column is stored only through a Room type converter registered on the database.
     */
    @Builder.Default
    @ColumnInfo(name = "group_names_found_for_channel")
    private List<String> groupNamesFoundForChannel = new ArrayList<>();

    /**
     * Starts at 0 and is set when the guide channel is looked up for the channel.
     */
    @Ignore
    private long epgChannelId;

    /**
     * Hours the EPG source shifts this channel's programmes by.
     */
    @Ignore
    private int epgTimeOffset;

    @Ignore
    @Builder.Default
    private String broadcastName = "";

    @Ignore
    @Builder.Default
    private String broadcastDescription = "";

    /**
     * In seconds: the player screen compares it with AppUtils.nowSeconds() and multiplies spans by
     * 1000 to get milliseconds.
     */
    @Ignore
    private long broadcastStart;

    /**
     * Same unit as broadcastStart; an end that is not after the start means the channel has no
     * guide entry.
     */
    @Ignore
    private long broadcastEnd;

    @Ignore
    private int broadcastDurationInSeconds;

    /**
     * Row kind in the global search list: 1 header, 2 channel.
     */
    @Ignore
    private int viewType;

    /**
     * When set, the player screen plays the archive window from broadcastStart to broadcastEnd
     * instead of the live source.
     */
    @Ignore
    private boolean loadCatchupBroadcast;

    @Ignore
    private boolean forceOpenFavouritesGroup;

    @Ignore
    private boolean forceOpenAllChannelsGroup;
}
