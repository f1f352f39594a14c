/*
 * Shows purchasable point packs from a list of Credit, each with its point amount and a USD price.
 * The pack's transaction id is stored as the buy button's tag at bind time. A tap reads that id
 * back and passes it to MainActivity.getInstance().buyPoints. The list is held by reference, so
 * changes to it appear only after the adapter is notified.
 */
package com.garvetor.realsubscribers.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvetor.realsubscribers.R;
import com.garvetor.realsubscribers.activity.MainActivity;
import com.garvetor.realsubscribers.model.Credit;

import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.ViewHolder> {

    private List<Credit> list;

    public StoreAdapter(List<Credit> list) {
        this.list = list;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.buy_credit, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Credit obj = list.get(position);

        // The price is shown exactly as getPrice returns it, with "$" before it and " USD" after
        // it, and no formatting of its own.
        String tmps = obj.getCredits() + " Points";
        holder.txtCredits.setText(tmps);

        tmps = "$" + obj.getPrice() + " USD";
        holder.txtPrice.setText(tmps);

        // The tag is rewritten on every bind, so a recycled button always carries the id of the
        // row it is currently showing.
        holder.btnBuyCredit.setTag(obj.getTransactionId());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtCredits, txtPrice;
        Button btnBuyCredit;

        public ViewHolder(View itemView) {
            super(itemView);
            txtCredits = itemView.findViewById(R.id.txt_point_item);
            txtPrice = itemView.findViewById(R.id.txt_price_item);
            btnBuyCredit = itemView.findViewById(R.id.btn_buy_credit);
            btnBuyCredit.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            int id = view.getId();
            if (id == R.id.btn_buy_credit) {

                // The id is read from the tag rather than looked up by position, so it always
                // matches the pack displayed on this row.
                String productId = btnBuyCredit.getTag().toString();

                MainActivity.getInstance().buyPoints(productId);
            }
        }
    }
}
