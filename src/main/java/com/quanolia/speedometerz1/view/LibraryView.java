/*
 * A list of saved routes with an edit toggle. The adapter wraps the route list held by
 * DataManager. Tapping a row loads that route's points from the database, puts the route in a
 * static field of LibraryItemActivity, and starts that activity. Showing the view again refreshes
 * the list so any changes made meanwhile appear.
 */
package com.quanolia.speedometerz1.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quanolia.speedometerz1.DataManager;
import com.quanolia.speedometerz1.LibraryItemActivity;
import com.quanolia.speedometerz1.R;
import com.quanolia.speedometerz1.adapter.LibraryAdapter;
import com.quanolia.speedometerz1.database.DatabaseHelper;
import com.quanolia.speedometerz1.database.RouteDataSource;
import com.quanolia.speedometerz1.database.elements.Route;

public class LibraryView extends RelativeLayout {

    private LibraryAdapter libraryAdapter;
    private Button libraryEditButton;
    private ListView libraryListView;

    public LibraryView(Context context) {
        super(context);
        init();
    }

    public LibraryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LibraryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.library_view, this);

        if (!isInEditMode()) {
            libraryEditButton = (Button)findViewById(R.id.libraryEditButton);

            libraryListView = (ListView)findViewById(R.id.libraryListView);

            // The adapter shares the list DataManager returns, so the list view sees changes only
            // after notifyDataSetChanged.
            libraryAdapter = new LibraryAdapter(getContext(), DataManager.getInstance().getRoutes());
            libraryListView.setAdapter(libraryAdapter);

            libraryEditButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Flips the adapter's edit flag and then forces rows to redraw, because the
                    // flag alone does not refresh visible rows.
                    libraryAdapter.setEditMode(!libraryAdapter.isEditMode());
                    libraryAdapter.notifyDataSetChanged();
                    updateEditButton();
                }
            });

            libraryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The points are loaded here because fromCursor does not read them. The
                    // database is opened, queried and closed on the calling thread before the
                    // activity starts.
                    Route route = libraryAdapter.getItem(position);

                    DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
                    RouteDataSource routeDataSource = new RouteDataSource();
                    routeDataSource.openDatabase(databaseHelper);
                    routeDataSource.loadRoutePoints(route);
                    routeDataSource.close();

                    // The route is handed over through a static field, set before startActivity so
                    // it is in place when the activity reads it.
                    LibraryItemActivity.route = route;
                    Intent intent = new Intent(getContext(), LibraryItemActivity.class);
                    getContext().startActivity(intent);
                }
            });

            // Shows the empty-library text in place of the list when the adapter has no rows.
            libraryListView.setEmptyView(findViewById(R.id.libraryEmptyTextView));

            updateEditButton();
        }
    }

    /**
     * Rows are refreshed each time the view becomes visible, so routes added or removed while it
     * was hidden appear.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            libraryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The label names the action the next tap performs: Done leaves edit mode and Edit enters it.
     */
    private void updateEditButton() {
        if (libraryAdapter.isEditMode()) {
            libraryEditButton.setText("Done");
        } else {
            libraryEditButton.setText("Edit");
        }
    }
}
