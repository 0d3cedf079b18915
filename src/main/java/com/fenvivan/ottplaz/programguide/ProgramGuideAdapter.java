/*
 * Renders each program row of one channel's guide list with a title, a time label, a duration and
 * a colored status bar. getView binds the row's views and stores its status view in a field, then
 * calls buildTimeLabel, which colors that bar and picks the label's leading word. The leading word
 * comes from comparing the program with the current channel held in AppSettings and, inside
 * ChannelDetailsActivity, with that activity's playing, playerActive and playbackState fields.
 * formatDuration turns the program length in seconds into hours and minutes, with word endings
 * taken from plural string arrays.
 */
package com.fenvivan.ottplaz.programguide;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvivan.R;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.epg.EpgChannelProgram;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.DensityScaler;
import com.fenvivan.ottplaz.utils.AppSettings;

import java.util.List;

public class ProgramGuideAdapter extends ArrayAdapter<EpgChannelProgram> {

    private final Activity activity;
    private final List<EpgChannelProgram> programs;
    /**
     * Picks the recording text instead of the now text for the current program; the fragment
     * passes its hasArchive flag here.
     */
    private final boolean recording;
    private final String channelId;
    private final String channelSlug;
    /**
     * selectedChannelId and selectedChannelSlug name the channel held as selected; a row's channel
     * counts as selected only when both equal channelId and channelSlug.
     */
    private final String selectedChannelId;
    private final String selectedChannelSlug;
    /**
     * Set by getView for the row being bound and then read by buildTimeLabel, so it must be
     * assigned before that call; between binds it points at the last bound row.
     */
    private View statusView;

    ProgramGuideAdapter(Activity context,
                        List<EpgChannelProgram> programs,
                        boolean recording,
                        String channelId,
                        String channelSlug,
                        String selectedChannelId,
                        String selectedChannelSlug) {
        super(context, 0, programs);
        this.programs = programs;
        this.activity = context;
        this.recording = recording;
        // Nulls become empty strings so the equals checks in buildTimeLabel never throw; a null id
        // and a null selected id therefore count as a match.
        this.channelId = channelId == null ? "" : channelId;
        this.channelSlug = channelSlug == null ? "" : channelSlug;
        this.selectedChannelId = selectedChannelId == null ? "" : selectedChannelId;
        this.selectedChannelSlug = selectedChannelSlug == null ? "" : selectedChannelSlug;
    }

    /**
     * Builds "leading word / start – end" for a row, where the leading word is stopped, recording,
     * now, playing, today or the day and date. It also shows or hides statusView as a side effect,
     * so it relies on getView having set that field first.
     */
    private Spannable buildTimeLabel(long start, long end, String title) {
        String startTime = AppUtils.formatTimestamp(getContext(), start);
        String endTime = AppUtils.formatTimestamp(getContext(), end);
        String dayDate = AppUtils.formatDayDate(start);
        // Stays -1 unless the row's channel is the selected one inside ChannelDetailsActivity, so
        // in every other case the start comparison below only matches a program that starts at -1.
        long selectedStart = -1;
        boolean selected = channelId.equals(selectedChannelId) && channelSlug.equals(selectedChannelSlug);
        String selectedTitle = "";
        boolean playerActive = false;
        boolean playing = false;
        int playbackState = -1;
        if (activity instanceof ChannelDetailsActivity) {
            ChannelDetailsActivity channelDetailsActivity = (ChannelDetailsActivity) activity;
            if (selected) {
                selectedStart = AppSettings.getCurrentChannel().getBroadcastStart();
                selectedTitle = AppSettings.getCurrentChannel().getBroadcastName();
                playing = channelDetailsActivity.playing;
                playerActive = channelDetailsActivity.playerActive;
                playbackState = channelDetailsActivity.playbackState;
            }
        }
        // A recycled row may have the bar hidden, so it is made visible again before the checks
        // below.
        statusView.setVisibility(View.VISIBLE);
        // A program whose end has passed gets an orange bar, one on air now gets a green bar, and
        // a future one hides the bar.
        if (AppUtils.nowSeconds() > end) {
            statusView.setBackgroundColor(getContext().getResources().getColor(R.color.colorOrange));
        } else if (isOnAir(start, end)) {
            statusView.setBackgroundColor(getContext().getResources().getColor(R.color.colorGreen));
        } else {
            statusView.setVisibility(View.GONE);
        }
        String playingText;
        Spannable spannableBuilder;

        // The row is the selected program when its start equals the stored broadcast start, or,
        // while playing, when its title contains the no_data text and equals the stored broadcast
        // name exactly.
        if ( (start == selectedStart
                || (playing
                    && title.contains(getContext().getString(R.string.no_data))
                    && title.equals(selectedTitle)))
        ) {
            // Stopped wins when the row's channel is selected, the player is inactive and
            // playbackState is not 2; otherwise not playing gives recording or now, and playing
            // gives the playing text.
            if (selected && !playerActive && playbackState != 2) {
                playingText = getContext().getResources().getString(R.string.translation_stopped);
            } else if (!playing) {
                if (recording) {
                    playingText = getContext().getResources().getString(R.string.translation_recording);
                } else {
                    playingText = getContext().getResources().getString(R.string.translation_now);
                }
            } else {
                playingText = getContext().getResources().getString(R.string.translation_playing);
            }

            // Non-breaking spaces around the dash keep the time range from wrapping apart.
            spannableBuilder = new SpannableString(playingText + " / " + startTime + "\u00A0\uFF0D\u00A0" + endTime);
            if (selected) {
                // Only the leading word gets the Font12AM style, and only when the row's channel
                // is the selected one.
                spannableBuilder.setSpan(new TextAppearanceSpan(getContext(), R.style.Font12AM), 0, playingText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (isOnAir(start, end)) {
            if (recording) {
                playingText = getContext().getResources().getString(R.string.translation_recording);
            } else {
                playingText = getContext().getResources().getString(R.string.translation_now);
            }
            spannableBuilder = new SpannableString(playingText + " / " + startTime + "\u00A0\uFF0D\u00A0" + endTime);
        } else if (AppUtils.isToday(end)) {
            playingText = getContext().getResources().getString(R.string.translation_today);
            spannableBuilder = new SpannableString(playingText + " / " + startTime + "\u00A0\uFF0D\u00A0" + endTime);
        } else {
            spannableBuilder = new SpannableString(dayDate + " / " + startTime + "\u00A0\uFF0D\u00A0" + endTime);
        }
        return spannableBuilder;
    }

    /**
     * Both bounds are inclusive: with start 100 and end 200, a current time of 100 or 200 both
     * count as on air.
     */
    private boolean isOnAir(long start, long end) {
        return start <= AppUtils.nowSeconds() && end >= AppUtils.nowSeconds();
    }

    /**
     * Hours are whole hours and minutes the remainder, so 5400 seconds gives 1 and 30 and prints
     * both parts with their suffixes. Each suffix is read from a string array at the index equal
     * to the count. Lengths over 24 hours return the no_data text, and any count outside its
     * array, such as a negative one, ends in the catch and returns the same text.
     */
    private String formatDuration(int seconds) {
        int hoursLeft = seconds / 3600;
        int minutesLeft = (seconds % 3600) / 60;
        String timeLeft;

        if (hoursLeft > 24) {
            return getContext().getResources().getString(R.string.no_data);
        }

        try {
            if (hoursLeft == 0) {
                timeLeft = minutesLeft + " " + getContext().getResources().getStringArray(R.array.suffix_minutes)[minutesLeft];
            } else if (minutesLeft == 0) {
                timeLeft = hoursLeft + " " + getContext().getResources().getStringArray(R.array.suffix_hours)[hoursLeft];
            } else {
                timeLeft = hoursLeft + " " + getContext().getResources().getStringArray(R.array.suffix_hours)[hoursLeft] +
                        " " + minutesLeft + " " + getContext().getResources().getStringArray(R.array.suffix_minutes)[minutesLeft];
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return getContext().getResources().getString(R.string.no_data);
        }

        return timeLeft;
    }

    /**
     * The fragment's long-press handler scans this list for the program that matches the current
     * channel's broadcast start.
     */
    List<EpgChannelProgram> getPrograms() {
        return programs;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        DensityScaler.applyDensity(getContext());
        View listItemView = convertView;
        // Reuses the recycled row when one is given; scrollToCurrent passes null so that it gets a
        // separate row to measure.
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(R.layout.content_program_guide_list_item, parent, false);
        }

        EpgChannelProgram currentProgram = getItem(position);
        long programStart;
        long programEnd;
        String programTitle;

        if (currentProgram != null) {
            programStart = currentProgram.getBroadcastStart();
            programEnd = currentProgram.getBroadcastEnd();
            programTitle = AppUtils.trimOrEmpty(currentProgram.getBroadcastTitle());
        } else {
            // A null item returns the row without binding anything to it.
            return listItemView;
        }

        // Must be assigned before the buildTimeLabel call below, which colors or hides this view.
        statusView = listItemView.findViewById(R.id.program_guide_status);
        TextView broadcastName = listItemView.findViewById(R.id.program_guide_broadcast_name);
        TextView broadcastTime = listItemView.findViewById(R.id.program_guide_broadcast_time);
        TextView broadcastDuration = listItemView.findViewById(R.id.program_guide_broadcast_duration);

        broadcastName.setText(currentProgram.getBroadcastTitle());
        broadcastTime.setText(buildTimeLabel(programStart, programEnd, programTitle));
        // The program length in seconds is narrowed to int for formatDuration.
        broadcastDuration.setText(formatDuration((int) (programEnd - programStart)));
        return listItemView;
    }
}
