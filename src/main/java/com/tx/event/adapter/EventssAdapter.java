/*
 * Lists the Clockevent items of one group inside an EventsAdapter row. Each row shows the title,
 * the Lunar.getLunarweek text followed by the HH:mm time, the yyyy-MM-dd date, the LunarCalender
 * date text, and an icon shown only for lunar events. Each MyViewHolder handles its own clicks and
 * passes the Clockevent at its current position to OnItemClickListener, which EventsAdapter sets
 * so that taps are passed upward.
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
import com.tx.event.entity.Clockevent;
import com.tx.event.util.Lunar;
import com.tx.event.util.LunarCalender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*
 * 分组事件的适配的每个分组合集的适配器
 */

public class EventssAdapter extends RecyclerView.Adapter<EventssAdapter.MyViewHolder> {
    private Context context;
    private List<Clockevent> datas;

    public EventssAdapter( Context context) {
        this.context = context;
        datas=new ArrayList<>();


    }

    public void setDatas(List<Clockevent> datas) {
        // The list is stored without copying; EventsAdapter passes in the group's own list.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_eventss, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder,final int position) {

         holder.textevent.setText(datas.get(position).getTitle());
        // The month gets +1 because Calendar.MONTH counts from 0. For an event on 5 January at
        // 10:30, "1" is passed as the month and "10:30" is added after the text.
        holder.tetxtime.setText(Lunar.getLunarweek(datas.get(position).getCal().get(Calendar.YEAR)+"",
                (datas.get(position).getCal().get(Calendar.MONTH)+1)+"",(datas.get(position).getCal().get(Calendar.DAY_OF_MONTH)+1)+"")
                +(new SimpleDateFormat("HH:mm").format(datas.get(position).getCal().getTime())));
        holder.tetxears.setText((new SimpleDateFormat("yyyy-MM-dd").format(datas.get(position).getCal().getTime())));
        // Year, 1-based month and day go into LunarCalender, and getChinese gives the lunar date
        // that is shown.
        holder.calendar.setText(new LunarCalender(datas.get(position).getCal().get(Calendar.YEAR),datas.get(position).getCal().get(Calendar.MONTH)+1,datas.get(position).getCal().get(Calendar.DAY_OF_MONTH)).getChinese());
        // The lunar icon shows only when getCalendar() is "lunar". Any other value, null too,
        // hides it.
        if(datas.get(position).getCalendar()!=null) {
            if (datas.get(position).getCalendar().equals("lunar")) {
                holder.calendars.setVisibility(View.VISIBLE);
            } else {
                holder.calendars.setVisibility(View.GONE);
            }
        } else {
            holder.calendars.setVisibility(View.GONE);
        }
     }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView textevent,tetxtime,tetxears,calendar;
        ImageView calendars;

        public MyViewHolder(View itemView) {
            super(itemView);
            textevent=itemView.findViewById(R.id.textevent);
            tetxtime=itemView.findViewById(R.id.tetxtime);
            tetxears=itemView.findViewById(R.id.tetxears);
            calendar=itemView.findViewById(R.id.calendar);
            calendars=itemView.findViewById(R.id.calendars);
            // Registered once per holder rather than on each bind; the position is read at tap
            // time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row being removed has no position and is not clickable.
            if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                onItemClickListener.onClick(datas.get(getAdapterPosition()));//给每个分组合集的事件设置点击事件
            }

        }
    }
    private EventssAdapter.OnItemClickListener onItemClickListener;
    public interface OnItemClickListener {
        void onClick(Clockevent clockevent);

    }
    public void setOnItemClickListener(EventssAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
