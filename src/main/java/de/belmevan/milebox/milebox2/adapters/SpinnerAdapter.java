package de.belmevan.milebox.milebox2.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter over a list of strings, in the platform's spinner row layouts.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        // The open list uses the taller drop-down row; the closed spinner keeps the compact one.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
