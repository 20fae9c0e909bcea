/*
 * Shows a list of strings in a RecyclerView, one one_text_item row per string, and reports row
 * taps to an optional listener with the tapped view and its position. The adapter keeps the list
 * it was given, so later edits to that list show only after the caller notifies the adapter.
 */
package com.calmelin.remotecontrol;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class OneTextAdapter extends RecyclerView.Adapter<OneTextAdapter.ViewHolder> {
    private OnItemClickListener itemClickListener;
    /**
     * Not copied; getItemCount and onBindViewHolder read this same list each time.
     */
    private final List<String> items;

    public OneTextAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.one_text_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTextView.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    // 创建ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTextView;
        /**
         * Each holder registers itself as its row's click listener once, at creation, so rebinding
         * a recycled row adds no further listeners.
         */
        public ViewHolder(View view) {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.text_view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps are ignored. getLayoutPosition gives the row's position
            // in the current layout, which can differ from the adapter position while updates are
            // pending.
            if (itemClickListener != null)
                itemClickListener.onItemClick(view, getLayoutPosition());
        }
    }

    /**
     * Package-private, so only classes in this package can implement it and pass it to
     * setOnItemClickListener.
     */
    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
