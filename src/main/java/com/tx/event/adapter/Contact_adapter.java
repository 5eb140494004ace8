/*
 * Shows Contact names in a RecyclerView, one item_contact row each, and passes row taps and long
 * presses to a listener. setDatas swaps the backing list and redraws every row. Each MyViewHolder
 * registers itself as the click and long-click handler of its row and reports its current adapter
 * position to the shared onItemClickListener field.
 */
package com.tx.event.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tx.event.R;
import com.tx.event.entity.Contact;

import java.util.ArrayList;
import java.util.List;

public class Contact_adapter extends RecyclerView.Adapter<Contact_adapter.MyViewHolder> {
    private Context context;
    private List<Contact> datas;

    public Contact_adapter(Context context) {
        this.context = context;
        datas=new ArrayList<>();
    }

    /**
     * The given list is kept as is, not copied, so later changes by the caller show only after
     * another notify; a null list would make getItemCount throw.
     */
    public void setDatas(List<Contact> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tv.setText(datas.get(position).getName());

     }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView tv ,tv1;
        /**
         * Handlers are set once per holder, and the position is read at tap time, so it stays
         * correct after rows move.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            tv=itemView.findViewById(R.id.tv);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press so no click follows it; with no listener,
            // false lets the normal handling go on.
            if (onItemClickListener != null) {
                onItemClickListener.onLongClick(v, getAdapterPosition());
                return true;
            } else {
                return false;
            }
        }
    }
    private Contact_adapter.OnItemClickListener onItemClickListener;
    public interface OnItemClickListener {
        void onClick(View v, int position);
        void onLongClick(View v, int position);
    }
    public void setOnItemClickListener(Contact_adapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
