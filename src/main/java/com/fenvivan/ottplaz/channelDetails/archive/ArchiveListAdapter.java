/*
 * Renders each archive programme as a row with its title, a time label and a duration in hours and
 * minutes with localised suffixes. The label's prefix depends on the row: the current channel's
 * broadcast gets the player status, other programmes starting today get translation_recording if
 * their end is not before now and translation_today otherwise, and older ones get their day.
 * Labels read the activity's player flags at bind time, so rows change only when the list is
 * redrawn.
 */
package com.fenvivan.ottplaz.channelDetails.archive;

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
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.DensityScaler;

import java.util.List;

/**
 * ArchiveListAdapter generates a view for the archive list fragment,
 * each list item displays the programme title, time and duration
 */
public class ArchiveListAdapter extends ArrayAdapter<EpgChannelProgram> {
    private final ChannelDetailsActivity activity;

    ArchiveListAdapter(@NonNull ChannelDetailsActivity activity, @NonNull List<EpgChannelProgram> objects) {
        super(activity, 0, objects);
        this.activity = activity;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        DensityScaler.applyDensity(getContext());

        // Rows are recycled: a layout is inflated only when there is none to reuse, and for a
        // non-null item all three texts are reset on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.content_archive_list_item, parent, false);
        }
        EpgChannelProgram epgItem = getItem(position);
        if (epgItem != null) {
            ((TextView) convertView.findViewById(R.id.archive_translation_name)).setText(epgItem.getBroadcastTitle());
            ((TextView) convertView.findViewById(R.id.archive_translation_time)).setText(buildTimeLabel(epgItem.getBroadcastStart(), epgItem.getBroadcastEnd()));
            ((TextView) convertView.findViewById(R.id.archive_translation_duration)).setText(formatDuration((int) (epgItem.getBroadcastEnd() - epgItem.getBroadcastStart())));
        }
        return convertView;
    }

    private String formatDuration(int duration) {
        // Whole hours and remaining minutes, with leftover seconds dropped; e.g. 3725 gives 1 and
        // 2.
        int hours = duration / 3600;
        int minutes = duration % 3600 / 60;

        // Exactly 24 hours passes this check; the suffix arrays are indexed by the count itself,
        // so a count past an array's length lands in the catch below.
        if (hours > 24) {
            return getContext().getResources().getString(R.string.no_data);
        }

        String durationText;
        try {
            // Under an hour prints only minutes, so anything under 60 seconds shows 0 with suffix
            // entry 0.
            if (hours == 0) {
                String minutesText = getContext().getResources().getStringArray(R.array.suffix_minutes)[minutes];
                durationText = minutes + " " + minutesText;
            } else if (minutes == 0) {
                String hoursText = getContext().getResources().getStringArray(R.array.suffix_hours)[hours];
                durationText = hours + " " + hoursText;
            } else {
                String minutesText = getContext().getResources().getStringArray(R.array.suffix_minutes)[minutes];
                String hoursText = getContext().getResources().getStringArray(R.array.suffix_hours)[hours];
                durationText = hours + " " + hoursText + " " + minutes + " " + minutesText;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // A negative duration also ends here, e.g. -120 seconds gives minutes -2 and a
            // negative index.
            e.printStackTrace();
            durationText = getContext().getResources().getString(R.string.no_data);
        }

        return durationText;
    }

    private Spannable buildTimeLabel(long broadcastStart, long broadcastEnd) {
        String startTime = AppUtils.formatTimestamp(getContext(), broadcastStart);
        String endTime = AppUtils.formatTimestamp(getContext(), broadcastEnd);
        String startDay = AppUtils.formatDayDate(broadcastStart);
        String statusPlaying;
        Spannable spannableDate;
        if (activity.playerActive) {
            // Either the playing flag or a playbackState of 2 selects translation_playing.
            statusPlaying = activity.playing || activity.playbackState == 2 ? getContext().getResources().getString(R.string.translation_playing) : getContext().getResources().getString(R.string.translation_stopped);
        } else {
            statusPlaying = getContext().getResources().getString(R.string.translation_recording);
        }

        long currentTime = AppUtils.nowSeconds();
        String translationRecording = broadcastEnd >= currentTime ?
                getContext().getResources().getString(R.string.translation_recording) :
                getContext().getResources().getString(R.string.translation_today);

        // The current broadcast fails this test even when it is today, and falls to the next
        // branch, which compares the same start again.
        if (AppUtils.isToday(broadcastStart) & broadcastStart != AppSettings.getCurrentChannel().getBroadcastStart()) {
            // No-break spaces around the full-width hyphen-minus keep the time range from
            // wrapping.
            spannableDate = new SpannableString(translationRecording + " / " + startTime + "\u00A0\uFF0D\u00A0" + endTime);
        } else if (broadcastStart == AppSettings.getCurrentChannel().getBroadcastStart()) {
            spannableDate = new SpannableString(statusPlaying + " / " + startTime + "\u00A0\uFF0D\u00A0" + endTime);
            if (activity.playerActive) {
                // The status word is styled only while the player is active, so the recording
                // prefix stays plain.
                spannableDate.setSpan(new TextAppearanceSpan(getContext(), R.style.Font12AM), 0, statusPlaying.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            spannableDate = new SpannableString(startDay + " / " + startTime + "\u00A0\uFF0D\u00A0" + endTime);
        }
        return spannableDate;
    }
}
