package com.daltara.app.widgets;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The last entry is the hint: it is left out of the count, so it is never offered, and
 * setSelection(getCount()) shows it until the user chooses.
 */
public class HintSpinnerAdapter extends ArrayAdapter<String> {

    public HintSpinnerAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        return count > 0 ? count - 1 : count;
    }
}
