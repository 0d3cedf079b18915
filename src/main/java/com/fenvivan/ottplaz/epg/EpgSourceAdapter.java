/*
 * Shows the given list of EPG sources as rows, one per source, with name, URL and, if present, the
 * time of the last update. The background is red for inactive sources. Tapping a row opens
 * EpgSourceActivity with that source's fields as extras. updateSources refills the same list
 * instance the adapter was built with and redraws every row.
 */
package com.fenvivan.ottplaz.epg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvivan.R;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class EpgSourceAdapter extends RecyclerView.Adapter<EpgSourceAdapter.EpgSourceViewHolder> {

    private final ArrayList<EpgSource> sources;
    private final Context context;

    /**
     * The list is kept by reference, not copied, so updateSources clears and refills the caller's
     * own list.
     */
    EpgSourceAdapter(Context context, ArrayList<EpgSource> list) {
        this.sources = list;
        this.context = context;
    }

    @Override
    public EpgSourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_epg_item,
                                                                            parent, false);
        return new EpgSourceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EpgSourceViewHolder holder, int position) {
        //Get ui items
        TextView epgName = holder.itemView.findViewById(R.id.epg_source_name);
        TextView epgSrc = holder.itemView.findViewById(R.id.epg_source_src);
        TextView epgUpdated = holder.itemView.findViewById(R.id.epg_source_last_updated);

        boolean active = sources.get(position).isEpgIsActive();

        //Set cell style depending on active/deactivated source
        holder.itemView.setBackground(ContextCompat.getDrawable(context, active ?
                                                R.drawable.cell_background : R.drawable.cell_background_red));

        //Set epg name
        epgName.setText(sources.get(position).getEpgName());
        //Set epg url
        epgSrc.setText(sources.get(position).getEpgUrl());

        //Indicate last epg update
        long lastUpdate = sources.get(position).getEpgLastUpdated();

        // A value of 0 or less is treated as never updated. The date line is then hidden, and the
        // URL gets 8dp of bottom padding in its place.
        if(lastUpdate > 0) {
            @SuppressLint("StringFormatInvalid")
            String textDate = context.getString(R.string.app_last_updated,
                    AppUtils.formatDateTime(context, lastUpdate));

            epgUpdated.setVisibility(View.VISIBLE);
            epgUpdated.setText(textDate);
            epgSrc.setPaddingRelative(0, 0, 0, 0);
        } else {
            epgUpdated.setVisibility(View.GONE);
            epgSrc.setPaddingRelative(0, 0, 0, DimensionUtils.dpToPx(context, 8.0F));
        }

        // The listener keeps the position and active flag from this bind. This stays correct only
        // because updateSources rebinds all rows through notifyDataSetChanged.
        holder.itemView.setOnClickListener(v -> openSource(position, active, v));
    }

    /**
     * Copies each field of the source at position into the intent. is_active uses the flag
     * captured at bind time rather than reading the source again.
     */
    private void openSource(int position, boolean isActive, View view) {
        Intent intent = new Intent(context, EpgSourceActivity.class);
        intent.putExtra("id", sources.get(position).getId());
        intent.putExtra("name", sources.get(position).getEpgName());
        intent.putExtra("url", sources.get(position).getEpgUrl());
        intent.putExtra("update_frequency", sources.get(position).getEpgUpdateFrequency());
        intent.putExtra("time_offset", sources.get(position).getEpgTimeOffset());
        intent.putExtra("last_updated", sources.get(position).getEpgLastUpdated());
        intent.putExtra("is_active", isActive);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (sources == null) ? 0 : sources.size();
    }

    /**
     * A null newSources leaves the list empty. A null adapter list is left as is, and only the
     * redraw happens.
     */
    void updateSources(List<EpgSource> newSources) {
        if(sources != null) {
            sources.clear();

            if(newSources != null) {
                sources.addAll(newSources);
            }
        }

        notifyDataSetChanged();
    }

    static class EpgSourceViewHolder extends RecyclerView.ViewHolder {

        View itemView;

        EpgSourceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
