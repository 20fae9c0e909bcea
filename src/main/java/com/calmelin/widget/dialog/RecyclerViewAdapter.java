/*
 * Adapts a list of strings to RecyclerView rows, inflating one item layout per row with the string
 * in its text view, and forwards row taps to a single OnItemClickListener. The list is kept by
 * reference, so later changes to it show only after the adapter is notified.
 */
package com.calmelin.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.widget.LayoutIds;
import com.calmelin.widget.ViewIds;

import java.util.List;

/**
 * BottomSheetDialog中数据的适配器
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
	private List<String> items;
	private Context context;
	private OnItemClickListener listener;
    
	public RecyclerViewAdapter(Context context, List<String> items) {
		super();
		this.context = context;
		this.items = items;
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.mTextView.setText(items.get(position));
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row itself; the parent is still
		// passed so the layout's params are applied.
		View v = LayoutInflater.from(context).inflate(LayoutIds.bottomSheetItem, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}
	
	/**
	 * RecyclerView的点击监听接口
	 */
	interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) { 
		this.listener = listener; 
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	/**
	 * An inner, not static, class, so onClick reads the adapter's current listener; a listener set
	 * after rows exist still gets the taps.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		
		public TextView mTextView;
		
		public ViewHolder(View itemView) {
			super(itemView);
			mTextView = (TextView)itemView.findViewById(ViewIds.itemText);
			itemView.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) { 
			if(listener!=null) { 
				// getLayoutPosition gives the row's position as currently laid out.
				listener.onItemClick(v, getLayoutPosition()); 
			} 
		}
		
	}
}
