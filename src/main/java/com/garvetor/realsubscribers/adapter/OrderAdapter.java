/*
 * Lists the user's channels or videos, each with a title, a circular thumbnail and a button
 * labelled for subscribers or likes. Tapping the button sends the row's LinkData as a Serializable
 * argument to a new OrderDialogFragment. That dialog is shown in the hosting fragment's child
 * fragment manager. The list is held by reference, so changes to it appear only after the adapter
 * is notified.
 */
package com.garvetor.realsubscribers.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garvetor.realsubscribers.R;
import com.garvetor.realsubscribers.fragment.OrderDialogFragment;
import com.garvetor.realsubscribers.helper.CircleTransform;
import com.garvetor.realsubscribers.model.LinkData;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    private List<LinkData> list;
    private Fragment fragment;

    public OrderAdapter(Fragment fragment, List<LinkData> list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LinkData obj = list.get(position);
        holder.tvChannelTitle.setText(obj.getTitle());
        String url=obj.getImgUrl();
        // With no image URL, any pending Picasso load left over from the row this holder showed
        // before is cancelled before the placeholder is set. Otherwise a late image could land on
        // the wrong row.
        if(url!=null && !url.isEmpty()) {
            Picasso.get().load(url)
                    .placeholder(R.drawable.account_circle_black)
                    .transform(new CircleTransform())
                    .into(holder.imgChannel);
        } else {
            Picasso.get().cancelRequest(holder.imgChannel);
            holder.imgChannel.setImageResource(R.drawable.account_circle_black);
        }
        // Mode 1 labels the button for subscribers; any other mode labels it for likes.
        String str=(obj.getMode()==1)?"Get Subscribers":"Get Likes";
        holder.btnLikes.setText(str);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvChannelTitle;
        ImageView imgChannel;
        Button btnLikes;

        public ViewHolder(View itemView) {
            super(itemView);
            imgChannel = itemView.findViewById(R.id.img_order_item);
            tvChannelTitle = itemView.findViewById(R.id.txt_order_title_item);
            btnLikes = itemView.findViewById(R.id.btn_likes_order);
            btnLikes.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_likes_order){
                OrderDialogFragment dialog = new OrderDialogFragment();
                Bundle bundle = new Bundle();
                // The LinkData of the tapped row is passed under the key "data", looked up with
                // the holder's current adapter position.
                bundle.putSerializable("data", list.get(getAdapterPosition()));
                dialog.setArguments(bundle);
                // Using the child fragment manager ties the dialog to the hosting fragment's
                // lifecycle rather than to the activity's.
                dialog.show(fragment.getChildFragmentManager(), "dialogPoint");

            }
        }
    }
}
