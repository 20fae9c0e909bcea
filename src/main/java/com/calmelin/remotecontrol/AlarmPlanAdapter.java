/*
 * Shows alarm schedule entries as rows, each with three spinners for action, hour and minute. The
 * view holder fills the spinner choices once when the row is created, and bind then moves each
 * spinner to the index taken from a ScheduleEntry. The row count is the length of the array passed
 * in, and the adapter holds that array directly.
 */
package com.calmelin.remotecontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.evvidex.frame.ScheduleEntry;

import com.calmelin.widget.spinner.MaterialSpinner;

public class AlarmPlanAdapter extends RecyclerView.Adapter<AlarmPlanAdapter.PlanViewHolder> {
    private Context context;
    /**
     * The array passed to the constructor, not a copy; item position i binds plans[i].
     */
    private ScheduleEntry[] plans;

    public AlarmPlanAdapter(Context context, ScheduleEntry[] list) {
        this.context = context;
        this.plans = list;
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int pos) {
        holder.bind(plans[pos]);
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        View v = LayoutInflater.from(context).inflate(R.layout.alarm_disalarm_plan, parent, false);
        return new PlanViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return plans.length;
    }

    public class PlanViewHolder extends RecyclerView.ViewHolder {
        public MaterialSpinner hourSpinner, minuteSpinner, actionSpinner;

        public PlanViewHolder(View pv) {
            super(pv);

            actionSpinner = (MaterialSpinner) pv.findViewById(R.id.spinner_action);
            // The order of these four labels is the action code: bind uses schedule.action
            // directly as the index, so 0 to 3 must match this order.
            final String[] action_items = new String[4];
            action_items[0] = context.getResources().getString(R.string.forbidden);
            action_items[1] = context.getResources().getString(R.string.home_alarm);
            action_items[2] = context.getResources().getString(R.string.leave_alarm);
            action_items[3] = context.getResources().getString(R.string.disalarm);
            actionSpinner.setItems(action_items);

            //(2)选择小时
            hourSpinner = (MaterialSpinner) pv.findViewById(R.id.spinner_hour);
            String hour_value;
            final String[] hour_values = new String[24];
            // Index equals the hour, so bind can select by number; padding turns 7 into "07" and
            // leaves 13 as "13".
            for (int i = 0; i < 24; i++) {
                hour_value = String.valueOf(i);
                if (hour_value.length() == 1) hour_value = "0" + hour_value;
                hour_values[i] = hour_value;
            }
            hourSpinner.setItems(hour_values);
            //(3)选择分钟
            minuteSpinner = (MaterialSpinner) pv.findViewById(R.id.spinner_minute);
            String minute_value;
            final String[] minute_values = new String[60];
            // Same scheme as the hours, from "00" to "59", so index equals the minute.
            for (int i = 0; i < 60; i++) {
                minute_value = String.valueOf(i);
                if (minute_value.length() == 1) minute_value = "0" + minute_value;
                minute_values[i] = minute_value;
            }
            minuteSpinner.setItems(minute_values);
        }

        public void bind(ScheduleEntry schedule) {
            // An action of -1 shows the first choice, the same as action 0.
            if (schedule.action == -1) {
                actionSpinner.setSelectedIndex(0);
            }else {
                actionSpinner.setSelectedIndex(schedule.action);
            }

            // Time is read as milliseconds and turned into whole minutes. For example, 27,900,000
            // ms gives 465 minutes, which is hour 7 and minute 45. The hour index must fall within
            // 0 to 23 to match the 24 choices.
            int minutes = schedule.time / 1000 / 60;
            int hours = minutes / 60;
            // This works out to minutes % 60.
            int min = ((((minutes % 60) / 1) * 1));
            hourSpinner.setSelectedIndex(hours);
            minuteSpinner.setSelectedIndex(min);
        }
    }
}
