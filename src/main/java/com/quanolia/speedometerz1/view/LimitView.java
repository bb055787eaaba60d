/*
 * Shows twelve toggle buttons labelled 20 to 130 in steps of 10, plus a no-limit button, and keeps
 * at most one of them checked to match the speed limit held by the shared DataManager. A tap
 * stores the chosen limit in DataManager and asks the hosting MainActivity to show or hide an
 * ongoing notification. When DataManager reports a Limit update, onDataUpdate works out the
 * selection again from getLimit(). The view registers as a listener while it is being built and
 * unregisters when it leaves the window.
 */
package com.quanolia.speedometerz1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.quanolia.speedometerz1.DataManager;
import com.quanolia.speedometerz1.MainActivity;
import com.quanolia.speedometerz1.R;

public class LimitView extends RelativeLayout implements DataManager.OnDataUpdateListener {
    /**
     * Index i holds the button for limit i * 10 + 20, so index 0 is 20 and index 11 is 130.
     */
    private ToggleButton[] toggleButtons = new ToggleButton[12];

    /**
     * -1 means no button is selected (no limit). Any other value is an index into toggleButtons.
     */
    private int selectedButton = -1;

    public LimitView(Context context) {
        super(context);
        init();
    }

    public LimitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LimitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.limit_view, this);

        // In the layout editor only the inflated layout is shown. Lookups, listener wiring and
        // DataManager access are skipped.
        if (!isInEditMode()) {
            toggleButtons[0] = (ToggleButton) findViewById(R.id.limit0ToggleButton);
            toggleButtons[1] = (ToggleButton) findViewById(R.id.limit1ToggleButton);
            toggleButtons[2] = (ToggleButton) findViewById(R.id.limit2ToggleButton);
            toggleButtons[3] = (ToggleButton) findViewById(R.id.limit3ToggleButton);
            toggleButtons[4] = (ToggleButton) findViewById(R.id.limit4ToggleButton);
            toggleButtons[5] = (ToggleButton) findViewById(R.id.limit5ToggleButton);
            toggleButtons[6] = (ToggleButton) findViewById(R.id.limit6ToggleButton);
            toggleButtons[7] = (ToggleButton) findViewById(R.id.limit7ToggleButton);
            toggleButtons[8] = (ToggleButton) findViewById(R.id.limit8ToggleButton);
            toggleButtons[9] = (ToggleButton) findViewById(R.id.limit9ToggleButton);
            toggleButtons[10] = (ToggleButton) findViewById(R.id.limit10ToggleButton);
            toggleButtons[11] = (ToggleButton) findViewById(R.id.limit11ToggleButton);


            final DataManager dm = DataManager.getInstance();
            dm.addOnDataUpdateListener(this);

            for (int i = 0; i < toggleButtons.length; i++) {
                final int index = i;
                // Both labels get the same number, so onClick parses the same text whether or not
                // the button is checked. For example, i = 3 gives "50".
                toggleButtons[i].setTextOff(Integer.toString(i * 10 + 20));
                toggleButtons[i].setTextOn(Integer.toString(i * 10 + 20));
                toggleButtons[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting first disables the tapped button, so another tap on it cannot
                        // uncheck it.
                        selectButton(index);
                        // The limit is read back from the button's own label, so it always agrees
                        // with the label formula above.
                        dm.setLimit(Integer.parseInt(((ToggleButton) v).getText().toString()));
                        ((MainActivity) getContext()).showOngoingNotification(MainActivity.LIMIT_ID, "Speed Limit is Enabled");
                    }
                });
            }

            findViewById(R.id.noLimitButton).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectButton(-1);
                    // Zero is the value stored for no limit. update maps it to index 0 / 10 - 2 =
                    // -2, which, like -1, matches no button.
                    dm.setLimit(0);
                    ((MainActivity) getContext()).hideOngoingNotification(MainActivity.LIMIT_ID);
                }
            });

            // selectedButton is still -1 here, so this enables and unchecks every button before
            // update applies the stored limit.
            selectButton(selectedButton);
            update(dm);
        }
    }

    /**
     * Enables every button except the selected one and checks only that one. An index outside
     * 0..11 leaves every button enabled and unchecked.
     */
    private void selectButton(int index) {
        selectedButton = index;
        for (int i = 0; i < toggleButtons.length; i++) {
            toggleButtons[i].setEnabled(i != selectedButton);
            toggleButtons[i].setChecked(i == selectedButton);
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

    @Override
    public void onDataUpdate(DataManager dm, DataManager.DataUpdateType type) {
        // Other update types are ignored.
        if (type == DataManager.DataUpdateType.Limit) {
            update(dm);
        }
    }

    public void update(DataManager dm) {
        // Reverses the label formula with integer division: a limit of 70 gives 70 / 10 - 2 = 5,
        // the button labelled 70. A limit of 75 also gives 5, and anything above 139 gives an
        // index past 11, which selects nothing.
        selectButton(dm.getLimit() / 10 - 2);
    }


}
