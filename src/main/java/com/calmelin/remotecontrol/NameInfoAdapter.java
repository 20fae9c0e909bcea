/*
 * Lists IdNamePair entries as card rows showing the name and the numeric id as text. The list is
 * held by reference; insertItem and clearItems edit it and send the matching notify call. Row taps
 * reach an optional click listener with the view and layout position, and long presses are
 * reported through a separate listener field.
 */
package com.calmelin.remotecontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.communicator.parameters.IdNamePair;

import java.util.List;

public class NameInfoAdapter extends RecyclerView.Adapter<NameInfoAdapter.NameInfoViewHolder>
{
    /**
     * Read only when a view holder is built; when false the extra view keeps whatever visibility
     * the layout gives it.
     */
    private boolean showMore;

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener
    {
        void onItemLongClick(View view, int position);
    }

    private List<IdNamePair> items;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private Context context;

    public NameInfoAdapter(Context context, List<IdNamePair> items)
    {
        this.context = context;
        this.items = items;
    }

    public void insertItem(int index, IdNamePair item)
    {
        // No range check here; List.add throws for an index below 0 or above the size.
        items.add(index, item);
        notifyItemInserted(index);
    }

    public void clearItems()
    {
        items.clear();
        notifyDataSetChanged();
    }

    public IdNamePair getItem(int position)
    {
        // An invalid position throws from List.get; there is no null fallback.
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(NameInfoViewHolder holder, int pos)
    {
        // The int id becomes text through string concatenation, e.g. 12 becomes "12".
        holder.bind(items.get(pos).name, "" + items.get(pos).id);
    }

    @Override
    public NameInfoAdapter.NameInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflates with the context given to the constructor rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.cardv_nameinfo_layout, parent, false);
        return new NameInfoViewHolder(view);

    }

    class NameInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        private TextView nameView, idView, moreView;

        public NameInfoViewHolder(View itemView)
        {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.txt_name);
            idView = (TextView) itemView.findViewById(R.id.txt_id);
            moreView = (TextView) itemView.findViewById(R.id.txt_more);

            if (showMore)
                moreView.setVisibility(View.VISIBLE);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(NameInfoViewHolder.this);

        }

        public void bind(String name, String info)
        {
            nameView.setText(name);
            idView.setText(info);
        }

        @Override
        public void onClick(View arg0)
        {
            // Nothing happens without a listener; the position can be RecyclerView.NO_POSITION
            // while the row is being removed.
            if (clickListener != null)
                clickListener.onItemClick(arg0, getLayoutPosition());
        }

        @Override
        public boolean onLongClick(View view)
        {
            if (longClickListener != null)
                longClickListener.onItemLongClick(view, getLayoutPosition());

            // Returning false leaves the long press unconsumed, so the view can still deliver a
            // click when the finger lifts.
            return false;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }
}
