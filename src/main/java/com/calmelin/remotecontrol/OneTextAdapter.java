package com.calmelin.remotecontrol;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports row taps through itemClickListener. While no listener is set, taps are ignored.
 */
public class OneTextAdapter extends RecyclerView.Adapter<OneTextAdapter.ViewHolder> {
    private OnItemClickListener itemClickListener;


    // 创建ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTextView;
        public ViewHolder(View view) {
            super(view);
            // The row layout must contain text_view; otherwise mTextView is null.
            mTextView = (TextView) view.findViewById(R.id.text_view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null)
                itemClickListener.onItemClick(view, getLayoutPosition());
        }
    }

    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
