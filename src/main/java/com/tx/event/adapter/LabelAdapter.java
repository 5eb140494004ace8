/*
 * Shows label strings with two view states: one selected label and a delete mode. A tap stores the
 * tapped position in position_flag and redraws every row, so only that row is highlighted. A long
 * press toggles deleteMode, which shows every row's delete icon and gives all labels the
 * highlighted background. The listener receives deleteMode and the label text with each tap, and
 * remove takes out a single row.
 */
package com.tx.event.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tx.event.R;

import java.util.ArrayList;
import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.MyViewHolder> {
    /**
     * -1 means nothing is selected: no position equals it, so every row is drawn unselected.
     */
    private int position_flag = -1;
    /**
     * Public, read on every bind and flipped by each long press.
     */
    public boolean deleteMode = false;
    private Context context;
    private List<String> datas;

    public LabelAdapter(Context context) {
        this.context = context;
        datas = new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDatas(List<String> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * The position must be inside the list; only the removed row is animated.
     */
    public void remove(int position) {
        datas.remove(position);
        notifyItemRemoved(position);

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_label, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tv.setText(datas.get(position));
        // The selected row gets appcolors text on button_lable, and the others get textcancel on
        // button_lables.
        if (position_flag != position) {
            holder.tv.setTextColor(context.getResources().getColor(R.color.textcancel));
            holder.tv.setBackgroundResource(R.drawable.button_lables);
        } else {
            holder.tv.setTextColor(context.getResources().getColor(R.color.appcolors));
            holder.tv.setBackgroundResource(R.drawable.button_lable);
        }
        // Runs after the selection block, so in delete mode every row gets the button_lable
        // background while the text colour still marks the selection.
        if (deleteMode) {
            holder.delete.setVisibility(View.VISIBLE);
            holder.tv.setBackgroundResource(R.drawable.button_lable);
        } else {
            holder.delete.setVisibility(View.GONE);
        }






    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView tv;
        ImageView delete;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
            delete = itemView.findViewById(R.id.delete);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row being removed has no position and is not clickable.
            if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                onItemClickListener.onClick(v, getAdapterPosition(), deleteMode, datas.get(getAdapterPosition()));

                // Selection is recorded after the listener call, and the full redraw clears the
                // old highlight as well as drawing the new one.
                position_flag = getAdapterPosition();
                notifyDataSetChanged();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (onItemClickListener != null) {
                // The listener is notified before the mode flips, so at that moment deleteMode still
                // holds the old value.
                onItemClickListener.onLongClick(v, getAdapterPosition());
                if (deleteMode) {
                    deleteMode = false;
                } else {

                    deleteMode = true;
                }
                // A full redraw is needed because every row's delete icon changes.
                notifyDataSetChanged();
                return true;
            } else {
                return false;
            }
        }
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onClick(View v, int position, boolean deleteMode,String data);

        void onLongClick(View v, int position);
    }
}
