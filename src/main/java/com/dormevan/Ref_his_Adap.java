/*
 * Binds a list of Ref_His_Modal entries to list_item_ref rows, one row per entry, showing the
 * reference number, name, mobile, amount, time and remark from each.
 */
package com.dormevan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class Ref_his_Adap extends RecyclerView.Adapter<Ref_his_Adap.MyViewHolder>{

    List<Ref_His_Modal> refList;
    Context context;


    /**
     * Keeps the caller's list object itself, so the caller must notify the adapter after changing
     * that list.
     */
    public Ref_his_Adap(List<Ref_His_Modal> refList, Context context) {
        this.refList = refList;
        this.context = context;
    }

    @Override
    public Ref_his_Adap.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_ref, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(Ref_his_Adap.MyViewHolder holder, int position) {
        final Ref_His_Modal item = refList.get(position);

        holder.refno.setText(item.getRef());
        holder.name.setText(item.getName());
        holder.mob.setText(item.getMob());
        // The amount gets a rupee sign and a space in front, so an amount of "250" shows as "₹
        // 250".
        holder.amt.setText("\u20B9 " + item.getAmt());
        holder.time.setText(item.getTime());
        holder.remark1.setText(item.getRemark());

    }

    @Override
    public int getItemCount() {
        // The row count always equals the current size of refList.
        return refList.size();
    }


    /**
     * Finds the six TextViews once per row view, so binding a row does not search its view tree
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView refno,name,mob,amt,time,remark1;

        public MyViewHolder(View itemView) {
            super(itemView);
            refno=(TextView) itemView.findViewById(R.id.refno);
            name=(TextView) itemView.findViewById(R.id.name);
            mob=(TextView) itemView.findViewById(R.id.mob);
            amt=(TextView) itemView.findViewById(R.id.amt);
            time=(TextView) itemView.findViewById(R.id.time);
            remark1=(TextView) itemView.findViewById(R.id.remark1);

        }

}
}
