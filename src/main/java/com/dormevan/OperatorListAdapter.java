/*
 * RecyclerView adapter that shows one text row per map in the list, reading its "operator_name"
 * key. The code-list adapters reuse it unchanged. Row taps come through ClickableAdapter's touch
 * listener.
 */
package com.dormevan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class OperatorListAdapter extends ClickableAdapter<OperatorListAdapter.MyViewHolder> {

    Context context;
    ArrayList<HashMap<String, String>> data;

    public OperatorListAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        // The list is kept by reference, so rows added to it later appear after the adapter is
        // notified.
        data = arraylist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.operator_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The key is the literal "operator_name", so a map needs that exact key for a name to
        // appear.
        holder.name.setText(data.get(position).get("operator_name"));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.operator_name);
        }
    }
}
