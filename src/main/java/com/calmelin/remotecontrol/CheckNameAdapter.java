/*
 * Shows ChainSetItem entries in a RecyclerView, each row holding a check view, a name and an info
 * line, in a card or plain layout chosen once in the constructor. The adapter keeps the caller's
 * list as is: setItemChecked and updateItem change those items in place and refresh one row, and
 * getItems returns that same list. Row clicks and check-view clicks reach two listener interfaces
 * with the row position and whether the check view's state is 1.
 */
package com.calmelin.remotecontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.communicator.parameters.ChainSetItem;
import com.calmelin.widget.checkbox.CheckView;

import java.util.List;

public class CheckNameAdapter extends RecyclerView.Adapter<CheckNameAdapter.CheckNameHolder> {

    /**
     * Held by reference, not copied, so edits made here or by the caller through getItems are what
     * onBindViewHolder draws next.
     */
    private List<ChainSetItem> items;
    private Context appContext;
    private boolean useCardLayout;

    public CheckNameAdapter(Context context, boolean useCardLayout, List<ChainSetItem> items) {
        this.appContext = context.getApplicationContext();
        this.items = items;
        this.useCardLayout = useCardLayout;
    }

    public List<ChainSetItem> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(CheckNameHolder holder, int i) {
        holder.bind(items.get(i));
    }

    @Override
    public CheckNameHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        // Both layouts must contain the ids checkview, name and info, because CheckNameHolder
        // looks up and casts all three.
        if (this.useCardLayout) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardv_checknameinfo_layout, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.normal_checknameinfo_layout, viewGroup, false);
        }

        return new CheckNameHolder(view);
    }

    private CheckClickListener checkListener;

    public void setCheckListener(CheckClickListener listener) {
        this.checkListener = listener;
    }

    /**
     * A position outside 0..size-1 is ignored with no refresh; with 3 items, position 3 does
     * nothing.
     */
    public void setItemChecked(int position, boolean checked) {
        if (position >= 0 && position < items.size()) {
            items.get(position).checked = checked;
            notifyItemChanged(position);
        }
    }

    public void updateItem(int position, boolean checked, String name, String info) {
        if (position >= 0 && position < items.size()) {
            items.get(position).name = name;
            items.get(position).info = info;
            items.get(position).checked = checked;
            notifyItemChanged(position);
        }
    }

    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position, boolean isChecked);
    }

    public interface CheckClickListener {
        void onCheckClick(View v, int position, boolean isChecked);
    }

    class CheckNameHolder extends RecyclerView.ViewHolder {
        public CheckView checkView;
        public TextView nameView;
        public TextView infoView;

        public CheckNameHolder(View view) {
            super(view);
            checkView = (CheckView) view.findViewById(R.id.checkview);
            nameView = (TextView) view.findViewById(R.id.name);
            infoView = (TextView) view.findViewById(R.id.info);
            // Listeners are read when a holder is built, so setCheckListener and
            // setItemClickListener must be called before rows are created; a holder built while a
            // listener is null never gets that click handler.
            if (checkListener != null) {
                checkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkListener.onCheckClick(v, getLayoutPosition(), checkView.getCheckeState() == 1);
                    }
                });
            }
            if (itemClickListener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(v, getLayoutPosition(), checkView.getCheckeState() == 1);
                    }
                });
            }
        }

        public void bind(ChainSetItem item) {
            // Writes 1 for checked and 0 otherwise, the same value the click handlers compare
            // against to report isChecked.
            checkView.setChecked(item.checked ? (byte) 1 : 0);
            nameView.setText(item.name);
            infoView.setText(item.info);
        }
    }
}
