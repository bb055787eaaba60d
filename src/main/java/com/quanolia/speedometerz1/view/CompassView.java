/*
 * Inflates compass_view into itself. Between start and stop it is registered with DataManager, and
 * each Gps update rotates the compass image and rewrites the heading text. stop only unregisters,
 * so the last reading stays on screen.
 */
package com.quanolia.speedometerz1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanolia.speedometerz1.DataManager;
import com.quanolia.speedometerz1.R;

/**
 * Compass showing the GPS bearing: the needle points north while the heading is written in
 * degrees. It follows Gps updates between start and stop.
 */
public class CompassView extends RelativeLayout implements DataManager.OnDataUpdateListener {

    private ImageView compassImageView;
    private TextView headingTextView;

    public CompassView(Context context) {
        super(context);
        init();
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors end here, so the child views exist however the view is created.
     */
    private void init() {
        inflate(getContext(), R.layout.compass_view, this);
        compassImageView = (ImageView) findViewById(R.id.compassImageView);
        headingTextView = (TextView) findViewById(R.id.headingTextView);
    }

    public void start() {
        DataManager dm = DataManager.getInstance();
        dm.addOnDataUpdateListener(this);
        // Draws the current bearing at once instead of waiting for the next fix.
        update(dm);
    }

    public void stop() {
        DataManager.getInstance().removeOnDataUpdateListener(this);
    }

    @Override
    public void onDataUpdate(DataManager dm, DataManager.DataUpdateType type) {
        // Other update types, such as Weather or Limit, are ignored.
        if (type == DataManager.DataUpdateType.Gps) {
            update(dm);
        }
    }

    public void update(DataManager dm) {
        // The image turns against the heading: at bearing 90 it rotates to -90, putting its north
        // mark to the left, where north lies when facing east.
        compassImageView.setRotation(-dm.getBearing());
        // The int cast truncates, so 45.9 shows as 45°.
        headingTextView.setText(String.format("%d°", (int) dm.getBearing()));
    }
}
