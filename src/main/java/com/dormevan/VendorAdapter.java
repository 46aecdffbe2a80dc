/*
 * RecyclerView adapter for vendors that also supports text search. The full list is kept in
 * vendorlist and the rows on screen in arraylist; both start as the same list. The filter replaces
 * arraylist with a new list of matches and leaves vendorlist intact, so every search starts from
 * all vendors.
 */
package com.dormevan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class VendorAdapter extends ClickableAdapter<VendorAdapter.MyViewHolder> implements Filterable {

    Context context;
    /**
     * The full list, used as the source for every filter pass.
     */
    ArrayList<OperatorModelVendorList> vendorlist;
    /**
     * The rows currently shown. getItem, binding and the count all read this list, so positions
     * refer to filtered rows.
     */
    ArrayList<OperatorModelVendorList> arraylist;

    public VendorAdapter(Context context, ArrayList<OperatorModelVendorList> vendorlist) {
        this.context = context;
        this.vendorlist = vendorlist;
        arraylist = vendorlist;
    }

    public OperatorModelVendorList getItem(int position) {
        return arraylist.get(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vendor_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        OperatorModelVendorList item = arraylist.get(position);
        holder.name.setText(item.getName());
        // Address and city are joined with a comma; for example, "Street 4" and "Town" give
        // "Street 4, Town".
        holder.address.setText(item.getAddress() + ", " + item.getCity());
        holder.mobile.setText(item.getMobile());
    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test on name or city, so an empty
                // constraint keeps every vendor. For example, "own" keeps a vendor whose city is
                // "Town".
                String text = constraint.toString().toLowerCase(Locale.getDefault());
                ArrayList<OperatorModelVendorList> filtered = new ArrayList<OperatorModelVendorList>();
                for (OperatorModelVendorList wp : vendorlist) {
                    if (wp.getName().toLowerCase(Locale.getDefault()).contains(text)
                            || wp.getCity().toLowerCase(Locale.getDefault()).contains(text)) {
                        filtered.add(wp);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                results.count = filtered.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter calls publishResults on the UI thread, so the list swap and the refresh
                // happen where the RecyclerView reads the list.
                arraylist = (ArrayList<OperatorModelVendorList>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, address, mobile;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            address = (TextView) itemView.findViewById(R.id.address);
            mobile = (TextView) itemView.findViewById(R.id.mobile);
        }
    }
}
