/*
 * A heads-up panel that shows only the current speed, in the digital font. It registers with
 * DataManager when built and unregisters when detached. It redraws only on GPS updates, so a
 * change of units appears with the next GPS fix.
 */
package com.quanolia.speedometerz1.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanolia.speedometerz1.DataManager;
import com.quanolia.speedometerz1.R;

import java.text.DecimalFormat;

public class HudView extends RelativeLayout implements DataManager.OnDataUpdateListener {

    private TextView speedTextView;

    public HudView(Context context) {
        super(context);
        init();
    }

    public HudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HudView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates in edit mode too, so the layout previews; the listener, the font and the first
     * update are set only at run time.
     */
    private void init() {
        inflate(getContext(), R.layout.hud_view, this);

        if (!isInEditMode()) {
            DataManager.getInstance().addOnDataUpdateListener(this);
            speedTextView = (TextView)findViewById(R.id.speedTextView);
            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "Digital.ttf");
            speedTextView.setTypeface(myTypeface);

            update(DataManager.getInstance());
        }
    }

    /**
     * A view that leaves the window (rotation, or its activity destroyed) stops taking updates.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataManager.getInstance().removeOnDataUpdateListener(this);
    }

    /**
     * Only GPS updates change what this view shows.
     */
    public void onDataUpdate(DataManager dm, DataManager.DataUpdateType updateType) {
        if (updateType == DataManager.DataUpdateType.Gps) {
            update(dm);
        }
    }

    public void update(DataManager dm) {
        // The speed is converted to the user's speed unit and padded to at least three integer
        // digits with one decimal, as in 045.0. With the provider off, dashes of the same width
        // keep the layout steady.
        if (dm.isGpsProviderEnabled()) {
            DecimalFormat formatter = new DecimalFormat("000.0");
            speedTextView.setText(formatter.format(dm.getSpeed().getValueWithUnit(dm.getSpeedUnit())));
        } else {
            speedTextView.setText("---.-");
        }
    }
}
