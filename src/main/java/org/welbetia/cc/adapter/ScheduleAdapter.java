/*
 * Shows a list of Schedule entries as drawer rows with a title, start and end times, a delete area
 * and an active indicator. Clicking a row's delete area passes that row's Schedule to the
 * ScheduleListener held by the adapter. Each bound view is tagged with its schedule's id.
 */
package org.welbetia.cc.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.welbetia.cc.R;
import org.welbetia.cc.common.Texts;
import org.welbetia.cc.listener.ScheduleListener;
import org.welbetia.cc.model.Schedule;

public class ScheduleAdapter extends BaseAdapter {
    /**
     * Must be set before any delete area is clicked; the click handler reads it at click time, so
     * it may also be set after rows are bound.
     */
    private ScheduleListener listener;
    private List<Schedule> schedules = new ArrayList<>();

    /**
     * Installs a fresh click listener on every bind, so a recycled row deletes the schedule it now
     * shows rather than the one it showed before.
     */
    private void bindDeleteArea(View deleteArea, final Schedule item) {
        deleteArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onScheduleDeleted(item);
            }
        });
    }

    public ScheduleListener getListener() {
        return listener;
    }

    public Schedule getSchedule(int position) {
        return schedules.get(position);
    }

    public void setListener(ScheduleListener listener) {
        this.listener = listener;
    }

    public void setSchedules(List<Schedule> schedules) {
        this.schedules = schedules;
    }

    @Override
    public int getCount() {
        return schedules.size();
    }

    @Override
    public Object getItem(int position) {
        return getSchedule(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; the schedule id lives in the view tag instead.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Schedule item = getSchedule(position);
        int id = item.getId();
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.navigation_drawer_list_item, null);
        }

        ScheduleViewHolder itemHolder = new ScheduleViewHolder(view);

        String title = Texts.orDefault(parent.getContext(), item.getName(), R.string.action_schedule);
        itemHolder.title.setText(title);
        itemHolder.startTime.setText(item.getStartTime().toDisplayString());
        itemHolder.endTime.setText(item.getEndTime().toDisplayString());

        // All three visibilities are set on each bind because the row may be a reused view from
        // any earlier row; the infinity area is always hidden here.
        itemHolder.infinityArea.setVisibility(View.GONE);
        itemHolder.scheduleArea.setVisibility(View.VISIBLE);
        itemHolder.deleteArea.setVisibility(View.VISIBLE);
        bindDeleteArea(itemHolder.deleteArea, item);

        if (item.isActive()) {
            itemHolder.indicator.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the indicator's space, so rows line up whether or
            // not the schedule is active.
            itemHolder.indicator.setVisibility(View.INVISIBLE);
        }
        view.setTag(id);

        return view;
    }

    static class ScheduleViewHolder {
        View scheduleArea;
        View infinityArea;
        TextView title;
        TextView startTime;
        TextView endTime;
        View deleteArea;
        ImageView indicator;

        public ScheduleViewHolder(View view) {
            scheduleArea = view.findViewById(R.id.schedule_area);
            infinityArea = view.findViewById(R.id.infinity_area);
            title = view.findViewById(R.id.item_title);
            startTime = view.findViewById(R.id.start_time);
            endTime = view.findViewById(R.id.end_time);
            deleteArea = view.findViewById(R.id.delete_area);
            indicator = view.findViewById(R.id.item_indicator);
        }
    }
}
