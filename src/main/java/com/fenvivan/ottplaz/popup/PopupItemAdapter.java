package com.fenvivan.ottplaz.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvivan.R;
import com.fenvivan.ottplaz.utils.DensityScaler;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

// Used for controlling the PopupView list items from values provided.
public class PopupItemAdapter extends ArrayAdapter<PopupItem> {

    // Sets values into class properties.
    public PopupItemAdapter(Context context, List<PopupItem> initItems) {
        // Resource id 0 is passed because getView inflates its own row layout rather than using
        // the base adapter's.
        super(context, 0, initItems);
        // The list is kept by reference, so getItem and the base class read the same list object.
        items = initItems;
    }

    // Returns view for adapter.
    @Override
    public View getView(int position, View cView, ViewGroup parent) {
        // Applying density to all views through super parent
        DensityScaler.applyDensity(parent.getContext());
        PopupItem item = getItem(position);
        View convertView = cView;
        // A recycled row is reused as it is. Only a null convertView costs an inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_popup_items_one_row, parent, false);
        }
        bindRow(convertView, item);
        return convertView;
    }

    // Returns list item from the specific position.
    @Override
    public PopupItem getItem(int position) {
        return getItems().get(position);
    }

    // Returns the list, or an empty list if null.
    public List<PopupItem> getItems() {
        // A null list gives a fresh empty list, so getItem then throws IndexOutOfBoundsException
        // rather than NullPointerException.
        return items == null ? new ArrayList<>() : items;
    }

    // Binds and sets values for view elements.
    private void bindRow(View view, PopupItem item) {
        TextView title = view.findViewById(R.id.popup_items_title);
        title.setText(item.getTitle());
        ImageButton image = view.findViewById(R.id.popup_items_image);
        image.setImageDrawable(ContextCompat.getDrawable(view.getContext(), item.getIconRes()));
        if (item.isDisabled()) {
            // Disabled entries are dimmed to half opacity but stay clickable. The fragment decides
            // what a tap on them does.
            title.setAlpha(0.5f);
            image.setAlpha(0.5f);
        } else {
            title.setAlpha(1f);
            image.setAlpha(1f);
        }
    }

    List<PopupItem> items;

}
