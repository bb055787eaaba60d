/*
 * Shows saved routes as list rows, each with name, distance and duration, plus rename and delete
 * buttons that appear only in edit mode. getView reuses recycled rows through a ViewHolder kept in
 * the row's tag. It reads the distance unit from DataManager and formats the values with
 * StringUtils. The buttons open dialogs from ActivityUtils, pass the confirmed change to
 * DataManager, then redraw the list.
 */
package com.quanolia.speedometerz1.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quanolia.speedometerz1.ActivityUtils;
import com.quanolia.speedometerz1.DataManager;
import com.quanolia.speedometerz1.R;
import com.quanolia.speedometerz1.core.Completion;
import com.quanolia.speedometerz1.core.StringUtils;
import com.quanolia.speedometerz1.database.elements.Route;
import com.quanolia.speedometerz1.unit.Distance;

import java.text.DecimalFormat;
import java.util.List;

public class LibraryAdapter extends ArrayAdapter<Route> {

    /**
     * Taken from the Activity in the constructor, so the context passed in must be an Activity or
     * the cast fails.
     */
    private final LayoutInflater layoutInflater;

    /**
     * Always pads to four integer digits and one decimal, so 12.34 shows as "0012.3".
     */
    private static final DecimalFormat distanceFormatter = new DecimalFormat("0000.0");

    /**
     * Read only in getView, so a change shows only once rows are redrawn.
     */
    private boolean editMode;

    public LibraryAdapter(Context context, List<Route> items) {
        super(context, R.layout.library_item_row, items);
        layoutInflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // When a recycled row arrives, its holder is read from the tag and the findViewById
        // lookups are skipped.
        ViewHolder holder;
        View rowView = convertView;

        if (rowView == null) {
            rowView = layoutInflater.inflate(R.layout.library_item_row, parent, false);
            holder = new ViewHolder();
            holder.libraryButtonsLayout = rowView.findViewById(R.id.libraryButtonsLayout);
            holder.libraryRenameButton = (Button) rowView.findViewById(R.id.libraryRenameButton);
            holder.libraryDeleteButton = (Button) rowView.findViewById(R.id.libraryDeleteButton);
            holder.nameTextView = (TextView) rowView.findViewById(R.id.libraryItemNameTextView);
            holder.durationTextView = (TextView) rowView.findViewById(R.id.libraryItemDurationTextView);
            holder.distanceTextView = (TextView) rowView.findViewById(R.id.libraryItemDistanceTextView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Route route = getItem(position);
        final DataManager dataManager = DataManager.getInstance();

        // The stored distance is converted to the unit currently chosen in DataManager, and that
        // unit's name is appended after the number.
        Distance.Unit unit = dataManager.getDistanceUnit();
        double distance = route.getDistance().getValueWithUnit(unit);

        holder.nameTextView.setText(route.getName());
        holder.distanceTextView.setText(String.format("%s %s", distanceFormatter.format(distance), unit.getName()));
        holder.durationTextView.setText(StringUtils.getDurationString(route.getDuration()));

        // GONE rather than INVISIBLE, so in normal mode the button row takes no space.
        if (editMode) {
            holder.libraryButtonsLayout.setVisibility(View.VISIBLE);
        } else {
            holder.libraryButtonsLayout.setVisibility(View.GONE);
        }

        // Listeners are set again on every call because a recycled row may have shown another
        // route; each new listener captures the route at this position.
        holder.libraryRenameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.showEditDialog(getContext(), "Rename", route.getName(), new Completion<String>() {
                    @Override
                    public void completed(String result) {
                        // The new name from the dialog goes to DataManager, and
                        // notifyDataSetChanged redraws the rows.
                        dataManager.renameRoute(getContext(), route, result);
                        notifyDataSetChanged();
                    }
                });
            }
        });

        holder.libraryDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.showDeleteDialog(getContext(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only from the dialog's positive callback; the route goes to
                        // DataManager and the rows are redrawn.
                        dataManager.removeRoute(getContext(), route);
                        notifyDataSetChanged();
                    }
                });
            }
        });

        return rowView;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Sets the flag without redrawing, so the caller must trigger a redraw, for example with
     * notifyDataSetChanged, for the buttons to show or hide.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Holds a row's child views so they are looked up once, when the row is inflated.
     */
    private static class ViewHolder {
        TextView distanceTextView;
        TextView durationTextView;
        TextView nameTextView;

        View libraryButtonsLayout;
        Button libraryRenameButton;
        Button libraryDeleteButton;
    }
}
