/*
 * Shows the same rows as OperatorListAdapter, one operator name per map; it only forwards the
 * constructor arguments unchanged.
 */
package com.dormevan;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class InsuranceCodeListAdapter extends OperatorListAdapter {

    public InsuranceCodeListAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
        super(context, arraylist);
    }
}
