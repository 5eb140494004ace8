/*
 * Shows a flat list of Clockevent items in which each entry's type chooses its row. Type 0 is an
 * event row with title, date, time and lunar date, and types 1 to 5 are section headers (overdue,
 * today, this week, this month, future). getItemViewType returns the stored type,
 * onCreateViewHolder picks the layout by it and onBindViewHolder fills it in. The adapter itself
 * handles clicks on every row. It keeps the RecyclerView it is attached to so it can turn a
 * clicked view back into a position, and it forwards only event rows to OnItemClickListener.
 */
package com.tx.event.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tx.event.R;
import com.tx.event.entity.Clockevent;
import com.tx.event.util.Lunar;
import com.tx.event.util.LunarCalender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 分组事件的适配器
 */

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.MyViewHolder> implements View.OnClickListener {
    private Context context;
    private List<Clockevent> datas;
    public EventAdapter(Context context) {
        this.context = context;
        datas=new ArrayList<>();
    }

    public void setDatas(List<Clockevent> datas) {
        // The list is used directly, not copied; null would make getItemCount throw.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
    /**
     * Removes one entry and animates only that row; the position must be inside the list, or
     * List.remove throws.
     */
    public void remove(int position){
       datas.remove(position);
        notifyItemRemoved(position);

    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Every nonzero type gets the header layout; only type 0 gets the event layout.
        if(viewType!=0){
            view = LayoutInflater.from(context).inflate(R.layout.item_eventheard, parent, false);

        }
        else{
            view = LayoutInflater.from(context).inflate(R.layout.item_event, parent, false);

        }

        view.setOnClickListener(this);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        switch (getItemViewType(position)){

            case 0:

                TextView textevent=(TextView)holder.getView(R.id.textevent);
                TextView tetxtime=(TextView)holder.getView(R.id.tetxtime);
                TextView tetxears=(TextView)holder.getView(R.id.tetxears);
                TextView calendar=(TextView)holder.getView(R.id.calendar);
                textevent.setText(datas.get(position).getTitle());
                // Calendar.MONTH counts from 0, hence the +1: an event in March gives 2, which is
                // passed as "3". The formatted date is followed by the Lunar.getLunarweek text.
                tetxtime.setText((new SimpleDateFormat("yyyy年MM月dd日").format(datas.get(position).getCal().getTime()))+
                        Lunar.getLunarweek(datas.get(position).getCal().get(Calendar.YEAR)+"",(datas.get(position).getCal().get(Calendar.MONTH)+1)+"",(datas.get(position).getCal().get(Calendar.DAY_OF_MONTH)+1)+""));//时间转成一定的格式
                tetxears.setText((new SimpleDateFormat("HH:mm").format(datas.get(position).getCal().getTime())));
                // LunarCalender also takes the 1-based month, and getChinese supplies the lunar
                // date text.
                calendar.setText(new LunarCalender(datas.get(position).getCal().get(Calendar.YEAR),datas.get(position).getCal().get(Calendar.MONTH)+1,datas.get(position).getCal().get(Calendar.DAY_OF_MONTH)).getChinese());//农历转换
                break;
            case 1:
                TextView tv =(TextView)holder.getView(R.id.texteventheard);
                tv.setText("过期事件");

                break;
            case 2:
                TextView tv2 =(TextView)holder.getView(R.id.texteventheard);
                tv2.setText("今日事件");

                break;
            case 3:
                TextView tv3 =(TextView)holder.getView(R.id.texteventheard);
                tv3.setText("本周事件");

                break;
            case 4:
                TextView tv4 =(TextView)holder.getView(R.id.texteventheard);
                tv4.setText("本月事件");

                break;
            case 5:
                TextView tv5 =(TextView)holder.getView(R.id.texteventheard);
                tv5.setText("未来事件");
                break;
        }

     }
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private Map<Integer, View> mCacheView = new HashMap<>();
        public MyViewHolder(View itemView) {
            super(itemView);

        }
        /**
         * Caches each findViewById result by id, so rebinding a recycled holder skips the tree
         * search; an id that is not found is cached as null.
         */
        public View getView(int viewId) {
            View view;
            if (mCacheView.containsKey(viewId)) {
                view = mCacheView.get(viewId);
            } else {
                view = itemView.findViewById(viewId);
                mCacheView.put(viewId, view);
            }
            return view;
        }

    }
    @Override
    public int getItemViewType(int position) {
        // Types must match the switch in onBindViewHolder: a value above 5 gets the header layout
        // but no text is set.
        return datas.get(position).getType();
    }

    private EventAdapter.OnItemClickListener onItemClickListener;
    public interface OnItemClickListener {
        void onClick(View v, int position);

    }
    public void setOnItemClickListener(EventAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    private RecyclerView mRecyclerView;
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // onClick needs this reference to map a view to its position, so clicks rely on the
        // adapter having been attached first.
        mRecyclerView = recyclerView;
    }

    @Override
    public void onClick(View view) {
        // A removed row gives NO_POSITION, which the check below tests before datas.get is called.
        int itemPosition = mRecyclerView.getChildAdapterPosition(view);
        // Header rows are not clickable; only type 0 items reach the listener. A row being
        // removed has no position and is not clickable either.
        if (onItemClickListener != null && itemPosition != RecyclerView.NO_POSITION && datas.get(itemPosition).getType()==0) {
            onItemClickListener.onClick(view, itemPosition);

        }
    }
}
