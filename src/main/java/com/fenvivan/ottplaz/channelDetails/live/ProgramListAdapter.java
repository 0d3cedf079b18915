/*
 * Binds each EPG program to a row showing its title, a time label and its length. buildProgramTime
 * picks the label prefix by comparing the program start with today's date and the current
 * channel's broadcast start. It also reads the host activity's playing, playbackState and
 * isTimeshift fields, so rows change whenever notifyDataSetChanged rebinds them. formatDuration
 * turns the start-to-end difference into hours and minutes, with suffixes looked up by count in
 * string arrays.
 */
package com.fenvivan.ottplaz.channelDetails.live;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvivan.R;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.epg.EpgChannelProgram;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.DensityScaler;

import java.util.List;

/**
 * The adapter for channel programs list
 */
public class ProgramListAdapter extends ArrayAdapter<EpgChannelProgram> {
    /**
     * Typed host reference, kept for its playing, playbackState and isTimeshift fields.
     */
    private final ChannelDetailsActivity activity;

    ProgramListAdapter(ChannelDetailsActivity context, List<EpgChannelProgram> list) {
        // Resource id 0 is passed because getView inflates rows itself.
        super(context, 0, list);
        this.activity = context;
    }

    /**
     * Suffix arrays are indexed by the count itself. Example: 5400 gives hours 1 and minutes 30,
     * so hours suffix[1] and minutes suffix[30] are used. More than 24 hours gives no_data, and so
     * does a count outside its array, such as minutes -2 from -120.
     */
    private String formatDuration(int durationSeconds) {
        int hours = (durationSeconds / 3600);
        int minutes = (durationSeconds % 3600) / 60;
        if (hours > 24) {
            return getContext().getResources().getString(R.string.no_data);
        } else {
            try {
                if (hours == 0) {
                    return minutes + " " + getContext().getResources().getStringArray(R.array.suffix_minutes)[minutes];
                } else if (minutes == 0) {
                    return hours + " " + getContext().getResources().getStringArray(R.array.suffix_hours)[hours];
                } else {
                    return hours + " " + getContext().getResources().getStringArray(R.array.suffix_hours)[hours]
                            + " " + minutes + " " + getContext().getResources().getStringArray(R.array.suffix_minutes)[minutes];
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                return getContext().getResources().getString(R.string.no_data);
            }
        }
    }

    /**
     * Three cases. A start that is today but not the current broadcast gets a "today" prefix. A
     * start equal to the current broadcast start gets a status prefix, styled with Font12AM
     * outside timeshift. Anything else gets the start's day date. The first test excludes the
     * current broadcast, so the status case wins even for today.
     */
    private Spannable buildProgramTime(long startTime, long stopTime) {
        String startHourMinute = AppUtils.formatTimestamp(getContext(), startTime);
        String stopHourMinute = AppUtils.formatTimestamp(getContext(), stopTime);
        String startDate = AppUtils.formatDayDate(startTime);
        String timeFull;
        if (!activity.isTimeshift) {
            // Outside timeshift, the status is "now" while playing or when playbackState equals 2,
            // otherwise "stopped"; in timeshift it is "today".
            if (activity.playing | activity.playbackState == 2) {
                timeFull = getContext().getResources().getString(R.string.translation_now);
            } else {
                timeFull = getContext().getResources().getString(R.string.translation_stopped);
            }
        } else {
            timeFull = getContext().getResources().getString(R.string.translation_today);
        }
        String todayFull = getContext().getResources().getString(R.string.translation_today);
        Spannable timeSpannable;
        if (AppUtils.isToday(startTime) & startTime != AppSettings.getCurrentChannel().getBroadcastStart()) {
            // Non-breaking spaces around the separator keep the time range from wrapping inside
            // it.
            String finalString = todayFull + " / " + startHourMinute + "\u00A0\uFF0D\u00A0" + stopHourMinute;
            timeSpannable = new SpannableString(finalString);
        } else if (startTime == AppSettings.getCurrentChannel().getBroadcastStart()) {
            String finalString = timeFull + " / " + startHourMinute + "\u00A0\uFF0D\u00A0" + stopHourMinute;
            timeSpannable = new SpannableString(finalString);
            if (!activity.isTimeshift) {
                TextAppearanceSpan textAppearanceSpanAM = new TextAppearanceSpan(getContext(), R.style.Font12AM);
                timeSpannable.setSpan(textAppearanceSpanAM, 0, timeFull.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            String finalString = startDate + " / " + startHourMinute + "\u00A0\uFF0D\u00A0" + stopHourMinute;
            timeSpannable = new SpannableString(finalString);
        }
        return timeSpannable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DensityScaler.applyDensity(getContext());
        View listItem = convertView;
        // Rows are recycled through convertView, and all three texts are set on each bind, so a
        // reused row shows none of its earlier program's values.
        if (listItem == null) {
            listItem = LayoutInflater.from(getContext()).inflate(R.layout.content_live_list_item, parent, false);
        }
        EpgChannelProgram currentProgram = getItem(position);
        if (currentProgram != null) {
            TextView titleTextView = listItem.findViewById(R.id.live_translation_name);
            titleTextView.setText(currentProgram.getBroadcastTitle());
            TextView programTimeTextView = listItem.findViewById(R.id.live_translation_time);
            Spannable programTime = buildProgramTime(currentProgram.getBroadcastStart(), currentProgram.getBroadcastEnd());
            programTimeTextView.setText(programTime);
            TextView durationTextView = listItem.findViewById(R.id.live_translation_duration);
            // The end-minus-start difference is narrowed to int and taken as seconds by
            // formatDuration.
            String duration = formatDuration((int) (currentProgram.getBroadcastEnd() - currentProgram.getBroadcastStart()));
            durationTextView.setText(duration);
        }
        return listItem;
    }
}
