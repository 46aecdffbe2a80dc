/*
 * Shows the same rows as OperatorListAdapter, one operator name per map; it only forwards the
 * constructor arguments.
 */
package com.dormevan;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class GASCodeListAdapter extends OperatorListAdapter {

    public GASCodeListAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
        super(context, arraylist);
    }
}
