/*
 * Shows label strings in a RecyclerView, with at most one row highlighted and, in delete mode, a
 * delete icon on every row. position_flag holds the highlighted index: a tap reports position,
 * deleteMode and text to the listener and then moves the highlight there, and remove() shifts it
 * so it keeps pointing at the same label. Rows read datas, deleteMode and position_flag only when
 * bound, so each method that changes datas or position_flag follows with a notify call.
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

public class LabelsearchAdapter extends RecyclerView.Adapter<LabelsearchAdapter.MyViewHolder>  {

    private Context context;
    private OnItemClickListener onItemClickListener;//item的点击事件
    private List<String> datas;//数据源
    /**
     * Adapter position of the highlighted row, or -1 for none; -1 never equals a bound position,
     * so then no row is highlighted.
     */
    private int position_flag=-1;
    /**
     * Assigning this does not redraw anything; it takes effect when rows are next bound.
     */
    public boolean deleteMode=false;//是否出现删除
    //定义一个onItemClickListener的接口
    public interface OnItemClickListener {
        void onClick(View view,int position, boolean deleteMode,String  content);
        void onLongClick(View view, int position);
    }
    /**
     * 构造函数
     *
     * @param context
     */
    public LabelsearchAdapter(Context context) {
        this.context = context;
        this.datas =new ArrayList<>();
    }

    //点击传值
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Keeps the given list itself, so remove() later edits the caller's list; position_flag is not
     * reset, so the highlight stays at the same index.
     */
    public void setDatas(List<String> datas) {
        this.datas= datas;
        notifyDataSetChanged();
    }

    //清空点击
    public void  clear(){
        position_flag=-1;
        notifyDataSetChanged();
    }

    //移除数据
    public void remove(int position) {
        datas.remove(position);
        // The highlight stays on its label: it moves up past a removed row and goes with its own.
        if (position < position_flag) {
            // E.g. highlight on row 3, remove row 1: that label is now row 2, so the flag becomes
            // 2.
            position_flag--;
        } else if (position == position_flag) {
            position_flag = -1;
        }
        //设置动画
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View inflate = LayoutInflater.from(context).inflate(R.layout.item_labelx, parent, false);
        return new MyViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
        String  label=datas.get(position);
        viewHolder.tv.setText(label);
        if (position_flag==position){
            viewHolder.tv.setTextColor(context.getResources().getColor(R.color.appcolors));
            viewHolder.tv.setBackgroundResource(R.drawable.button_lablex);
        }else{
            viewHolder.tv.setBackgroundResource(R.drawable.button_lablesx);
            viewHolder.tv.setTextColor(context.getResources().getColor(R.color.textcancel));
        }
        // Runs after the highlight branch, so in delete mode every row gets the button_lable
        // background in place of the highlight one, while the text colour set above stays.
        if (deleteMode) {
            viewHolder.delete.setVisibility(View.VISIBLE);
            viewHolder.tv.setBackgroundResource(R.drawable.button_lable);
        }else {
            viewHolder.delete.setVisibility(View.GONE);
        }

    }

    /**
     * Inner, not static, so it reads the adapter's listener, datas, deleteMode and position_flag
     * directly.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView tv;//分类
        ImageView delete;//删除
        public MyViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
            delete = itemView.findViewById(R.id.delete);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The highlight moves only when a listener is set, and only to a row that has a
            // position (a row being removed has none).
            if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                onItemClickListener.onClick(v,getAdapterPosition(),deleteMode,datas.get(getAdapterPosition()));
                position_flag=getAdapterPosition();
                // Rebinds every row, so the row highlighted before loses its colours and the
                // tapped one gains them.
                notifyDataSetChanged();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onLongClick(v,getAdapterPosition());
                // Returning true consumes the long press, so onClick does not also run for it.
                return true;
            }
            return false;
        }
    }



}
