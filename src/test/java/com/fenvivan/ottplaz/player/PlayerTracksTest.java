/*
 * Builds an MPEG transport stream in memory with two MPEG audio tracks tagged English and German,
 * serves it as a playlist channel and drives the player screen through it. twoAudioTracks writes
 * the PSI sections and the PES packets into 188-byte packets through section, packet and crc. The
 * test waits for English to play, then picks the second row of the audio track dialog. It then
 * checks that German plays, that German is stored as the preferred language, and that a freshly
 * built player on the same channel starts with German.
 */
package com.fenvivan.ottplaz.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;


import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.fenvivan.ottplaz.StartProgram;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.channelDetails.tracks.TrackSelectionDialog;
import com.fenvivan.ottplaz.utils.ConfigStore;
import com.fenvivan.ottplaz.utils.PlayerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.ByteArrayOutputStream;

/** The audio track dialog on a stream with two audio tracks. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTracksTest extends PlayerScreenTest {

    public PlayerTracksTest() throws Exception {
    }

    @Before
    public void setUp() {
        // The device's MPEG audio decoder, so the player counts both tracks as playable.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.google.mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat("audio/mpeg", 44100, 2)).build()).build());
    }

    /**
     * CRC-32 over data[from, to) in the MSB-first form that MPEG PSI sections carry. The register
     * starts at all ones and each byte is XORed into its top eight bits. Eight shifts with
     * polynomial 0x04C11DB7 follow, and the register is returned without a final inversion.
     */
    static int crc(byte[] data, int from, int to) {
        int crc = 0xFFFFFFFF;
        for (int i = from; i < to; i++) {
            crc ^= (data[i] & 0xFF) << 24;
            for (int bit = 0; bit < 8; bit++) crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        return crc;
    }

    /** One TS packet of pid with the payload, padded by an adaptation field (or by 0xFF for tables). */
    static void packet(ByteArrayOutputStream out, int pid, boolean start, int counter, byte[] payload, boolean table) {
        byte[] p = new byte[188];
        p[0] = 0x47;
        p[1] = (byte) ((start ? 0x40 : 0) | (pid >> 8));
        p[2] = (byte) pid;
        // Payload must be at most 184 bytes; a longer one makes free negative, and the copy below
        // then runs past the packet.
        int free = 184 - payload.length;
        int at = 4;
        // A PES chunk shorter than 184 bytes is padded in front by an adaptation field so that the
        // payload ends the packet. For example, a 63-byte last chunk leaves free 121, an
        // adaptation length of 120, a zero flags byte, 0xFF stuffing, and the payload at indexes
        // 125 to 187.
        if (free > 0 && !table) {
            p[3] = (byte) (0x30 | (counter & 15));
            p[4] = (byte) (free - 1);
            if (free > 1) p[5] = 0;
            for (int i = 6; i < 5 + free; i++) p[i] = (byte) 0xFF;
            at = 4 + free;
        } else {
            // Tables and full chunks use the payload-only form starting at byte 4; in a table
            // packet the bytes after the section are filled with 0xFF.
            p[3] = (byte) (0x10 | (counter & 15));
            for (int i = 4 + payload.length; i < 188; i++) p[i] = (byte) 0xFF;
        }
        System.arraycopy(payload, 0, p, at, payload.length);
        out.write(p, 0, 188);
    }

    /**
     * Byte 0 stays a zero pointer field, so the section starts right after the packet header. The
     * CRC of the section bytes is appended most significant byte first, making the result
     * bytes.length + 5 long.
     */
    static byte[] section(int... bytes) {
        byte[] s = new byte[bytes.length + 5];
        for (int i = 0; i < bytes.length; i++) s[i + 1] = (byte) bytes[i];
        int crc = crc(s, 1, bytes.length + 1);
        for (int i = 0; i < 4; i++) s[bytes.length + 1 + i] = (byte) (crc >>> (24 - 8 * i));
        return s;
    }

    /** An MPEG-TS stream with two MPEG audio tracks, English and German. */
    static byte[] twoAudioTracks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The association table on pid 0 maps program 1 to the program map on pid 0x1000, once the
        // reserved bits of the last two bytes are masked off.
        packet(out, 0, true, 0, section(0x00, 0xB0, 13, 0, 1, 0xC1, 0, 0, 0, 1, 0xF0, 0x00), true);
        // The program map names pid 0x101 as clock reference and lists pids 0x101 and 0x102, each
        // with an eng or deu language descriptor. Section length 35 counts the 5 header bytes, 4
        // bytes of clock pid and info length, two 11-byte entries and the 4-byte CRC.
        packet(out, 0x1000, true, 0, section(0x02, 0xB0, 35, 0, 1, 0xC1, 0, 0, 0xE1, 0x01, 0xF0, 0,
                0x03, 0xE1, 0x01, 0xF0, 6, 0x0A, 4, 'e', 'n', 'g', 0,
                0x03, 0xE1, 0x02, 0xF0, 6, 0x0A, 4, 'd', 'e', 'u', 0), true);
        // Frames are read at 417-byte steps, so mp3() must hold at least 30 × 417 = 12510 bytes;
        // both tracks carry the same frames.
        byte[] frames = PlayerTest.mp3();
        int[] counters = new int[2];
        for (int f = 0; f < 30; f++) {
            for (int track = 0; track < 2; track++) {
                // PTS on the 90 kHz clock at 1152 samples per frame and 44100 Hz; frame 1 gives
                // 103680000 / 44100 = 2351.
                long pts = 90000L * 1152 * f / 44100;
                ByteArrayOutputStream pes = new ByteArrayOutputStream();
                int length = 3 + 5 + 417;
                pes.write(new byte[]{0, 0, 1, (byte) 0xC0, (byte) (length >> 8), (byte) length, (byte) 0x80, (byte) 0x80, 5,
                        (byte) (0x21 | ((pts >> 29) & 0x0E)), (byte) (pts >> 22), (byte) (0x01 | (pts >> 14)),
                        (byte) (pts >> 7), (byte) (0x01 | (pts << 1))}, 0, 14);
                pes.write(frames, f * 417, 417);
                byte[] data = pes.toByteArray();
                // Each 431-byte PES goes out as chunks of 184, 184 and 63, only the first marked
                // as unit start, with a separate continuity counter per track.
                for (int at = 0; at < data.length; at += 184) {
                    byte[] chunk = java.util.Arrays.copyOfRange(data, at, Math.min(at + 184, data.length));
                    packet(out, 0x101 + track, at == 0, counters[track]++, chunk, false);
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * Returns the language of the first current selection whose first format is audio, or null if
     * there is none. It calls the player directly, so the final wait checks for a player first.
     */
    static String selectedLanguage() {
        TrackSelectionArray selections = PlayerManager.getPlayer().getCurrentTrackSelections();
        for (int i = 0; i < selections.length; i++) {
            TrackSelection selection = selections.get(i);
            if (selection != null && selection.getFormat(0).sampleMimeType != null
                    && selection.getFormat(0).sampleMimeType.startsWith("audio")) {
                return selection.getFormat(0).language;
            }
        }
        return null;
    }

    @Test
    public void theDialogListsBothAudioTracksAndTheChoiceSwitchesAndIsPreferredNextTime() throws Exception {
        PlayerTest.addPlaylist(server, "Two Audio");
        server.serve("/Two_Audio", twoAudioTracks());
        ActivityController<ChannelDetailsActivity> controller = PlayerTest.click(PlayerTest.openNews(server, app), "Two Audio", app);
        ChannelDetailsActivity player = controller.get();
        assertTrue(StartProgram.waitFor(() -> "en".equals(selectedLanguage()), 15000));

        player.playerBinding.controlsAudioStream.performClick();
        TrackSelectionDialog dialog = StartProgram.find(player.getSupportFragmentManager(), TrackSelectionDialog.class);
        StartProgram.waitFor(() -> dialog.getDialog() != null, 5000);
        androidx.recyclerview.widget.RecyclerView rows = dialog.getDialog().findViewById(com.fenvivan.R.id.media_track_recycler_view);
        assertEquals(2, rows.getAdapter().getItemCount());
        PlayerToolsTest.clickRow(dialog, 1);

        assertTrue(StartProgram.waitFor(() -> "de".equals(selectedLanguage()), 10000));
        assertEquals("de", ConfigStore.getPreferredAudioLanguage());
        // Tearing down the screen and resetting the shared player means the next open can only get
        // German from the stored preference.
        controller.pause().stop().destroy();
        PlayerManager.reset();

        PlayerToolsTest.open(com.fenvivan.ottplaz.utils.AppSettings.getCurrentChannel());
        assertTrue(StartProgram.waitFor(() -> PlayerManager.getPlayer() != null && "de".equals(selectedLanguage()), 15000));
    }
}
