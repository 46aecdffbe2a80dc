/*
 * RecyclerView adapter that shows one row per map in the given list. Each row fills six text views
 * from fixed keys defined in VideoChapterFragment_performance. Row taps are reported through the
 * touch listener that ClickableAdapter supplies.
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

public class ChapterAdapter_performance extends ClickableAdapter<ChapterAdapter_performance.MyViewHolder> {

    Context context;
    ArrayList<HashMap<String, String>> data;

    public ChapterAdapter_performance(Context context, ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        // The caller's list is stored by reference, not copied, so getItemCount and binding always
        // reflect its current contents once the adapter is notified.
        data = arraylist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bus_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each view reads its own key from the row's map, and the value is shown exactly as
        // stored, with no formatting.
        HashMap<String, String> bus = data.get(position);
        holder.busname.setText(bus.get(VideoChapterFragment_performance.BUSNAME));
        holder.bustype.setText(bus.get(VideoChapterFragment_performance.BUSTYPE));
        holder.busseat.setText(bus.get(VideoChapterFragment_performance.BUSSEATTRAVELTIME));
        holder.bustime.setText(bus.get(VideoChapterFragment_performance.BUSTIME));
        holder.busreach.setText(bus.get(VideoChapterFragment_performance.BUSREACHTIME));
        holder.busfare.setText(bus.get(VideoChapterFragment_performance.BUSFARE));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView busname, bustype, busseat, bustime, busreach, busfare;

        public MyViewHolder(View itemView) {
            super(itemView);
            busname = (TextView) itemView.findViewById(R.id.busname);
            bustype = (TextView) itemView.findViewById(R.id.bustype);
            busseat = (TextView) itemView.findViewById(R.id.busseat);
            bustime = (TextView) itemView.findViewById(R.id.bustime);
            busreach = (TextView) itemView.findViewById(R.id.busreach);
            busfare = (TextView) itemView.findViewById(R.id.busfare);
        }
    }
}
