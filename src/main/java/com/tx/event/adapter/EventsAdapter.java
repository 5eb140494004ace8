/*
 * Shows event groups (Eventss), each as a header with title, icon and checkbox above its own
 * nested RecyclerView of that group's Clockevent items. The checkbox expands or collapses the
 * nested list. For the group titled "过期事件" its state is saved in SharedUtil under "checkBoxxx" and
 * restored on bind, while every other group is bound expanded. Each bind builds a new
 * EventssAdapter for the nested list and forwards taps on its events to this adapter's
 * OnItemClickListener.
 */
package com.tx.event.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tx.event.R;
import com.tx.event.entity.Clockevent;
import com.tx.event.entity.Eventss;
import com.tx.event.util.SharedUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * 分组事件的适配器
 */

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.MyViewHolder> {
    private Context context;
    private List<Eventss> datas;
    public EventsAdapter(Context context) {
        this.context = context;

        datas=new ArrayList<>();

    }

    public void setDatas(List<Eventss> datas) {
        // The list is kept as given, not copied.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_events, parent, false);


        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder,final int position) {
        holder.tv.setText(datas.get(position).getTitel());//设置标题
        // The listener is set before setChecked below, so that call runs it and applies the
        // visibility for the starting state; on a recycled holder it also replaces the old
        // listener, which held another position.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//点击此按钮
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the overdue group's state is saved, and the group is found by its title
                // text alone.
                if(datas.get(position).getTitel().equals("过期事件")){
                    SharedUtil.putBoolean("checkBoxxx",isChecked);//选中过期事件标题，并保存
                }
                if(isChecked){
                    holder.recyclerviewevents.setVisibility(View.VISIBLE);//如果选中则对应的recyclerview可见

                }else{
                    holder.recyclerviewevents.setVisibility(View.GONE);//取消则不可见
                }
            }
        });

        if(!datas.get(position).getTitel().equals("过期事件")){
            holder.checkBox.setChecked(true);//默认全部事件可见

        }else {
            // Brings back the last saved expanded state for the overdue group.
            holder.checkBox.setChecked(SharedUtil.getBoolean("checkBoxxx"));//过期事件根据之前选中状态改变
        }
        // The group titled "生日" gets the cake icon; all other groups get icon_jing.
        if(datas.get(position).getTitel().equals("生日")){
            holder.cakes.setImageResource(R.mipmap.cake);
        }else{
            holder.cakes.setImageResource(R.mipmap.icon_jing);
        }

        // Tapping anywhere on the header flips the checkbox, which in turn runs the checked-change
        // listener above.
        holder.headrelative.setOnClickListener(new View.OnClickListener() {//点击选中按钮的布局触发此按钮事件
            @Override
            public void onClick(View v) {
                if(holder.checkBox.isChecked()){
                    holder.checkBox.setChecked(false);
                }else {
                    holder.checkBox.setChecked(true);
                }



            }
        });
        // A new nested adapter is built on every bind and is given the group's own event list.
        EventssAdapter eventsAdapter=new EventssAdapter(context);
        holder.recyclerviewevents.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        holder.recyclerviewevents.setAdapter(eventsAdapter);
        eventsAdapter.setDatas(datas.get(position).getClockevents());
        eventsAdapter.setOnItemClickListener(new EventssAdapter.OnItemClickListener() {//设置每个分组里一个事件的点击事件
            @Override
            public void onClick(Clockevent clockevent) {
                // The outer listener is read at tap time, so a listener set after binding still
                // takes effect.
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(clockevent);
                }

            }
        });
     }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv ;
        ImageView cakes;
        RecyclerView recyclerviewevents;
        CheckBox checkBox;
        RelativeLayout headrelative;
         public MyViewHolder(View itemView) {
            super(itemView);
            tv=itemView.findViewById(R.id.texteventheard);
            recyclerviewevents=itemView.findViewById(R.id.recyclerviewevents);
            checkBox=itemView.findViewById(R.id.colses);
            headrelative=itemView.findViewById(R.id.headrelative);
            cakes=itemView.findViewById(R.id.imagecircuar);
        }


    }
    private EventsAdapter.OnItemClickListener onItemClickListener;
    public interface OnItemClickListener {
        void onClick(Clockevent clockevent);

    }
    public void setOnItemClickListener(EventsAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
