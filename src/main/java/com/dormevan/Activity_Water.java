/*
 * Fragment that only inflates the activity_water layout and keeps its root view in a field; it
 * reads no data and attaches no listeners.
 */
package com.dormevan;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class Activity_Water extends Fragment {
	View view;
	Button secondButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_water, container, false);
		return view;
	}
}
