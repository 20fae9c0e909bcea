/*
 * Displays RecordItem entries as card rows showing an index string, a name and an info line. The
 * adapter keeps the caller's list by reference and offers add, bulk add, clear, replace and remove
 * operations that edit it and then issue the notify call matching the change. Taps and long
 * presses go to two optional listeners with the row position only, not the view.
 */
package com.calmelin.remotecontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.communicator.parameters.RecordItem;

import java.util.ArrayList;
import java.util.List;

public class IndexedItemAdapter extends RecyclerView.Adapter<IndexedItemAdapter.IndexedItemViewHolder>
{
    public interface OnItemClickListener
    {
        void onItemClick(int index);
    }

    public interface OnItemLongClickListener
    {
        void onItemLongClick(int index);
    }

    private List<RecordItem> items;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener longClickListener;
    private Context context;

    public IndexedItemAdapter(Context context, List<RecordItem> items)
    {
        this.context = context;
        this.items = items;
    }

    public void addItem(RecordItem item)
    {
        items.add(item);
        // The new item sits at the old size, so size - 1 after the add is its index; e.g. 4 items
        // become 5 and row 4 is inserted.
        notifyItemInserted(items.size() - 1);
    }

    /**
     * The parameter shadows the field, hence this.items for the adapter's list. Each element is
     * appended in order, then one full refresh covers them all instead of per-row inserts.
     */
    public void addAllItems(ArrayList<RecordItem> items)
    {
        for (int i = 0; i < items.size(); i++)
            this.items.add(this.items.size(),items.get(i));

        notifyDataSetChanged();
    }

    public void clearItems()
    {
        // Clears the caller's list object itself, since it is shared by reference.
        items.clear();
        notifyDataSetChanged();
    }

    public RecordItem getItem(int pos)
    {
        // Out-of-range positions give null instead of throwing.
        if (pos < 0 || pos >= items.size())
            return null;

        return items.get(pos);
    }

    @Override
    public void onBindViewHolder(IndexedItemViewHolder holder, int pos)
    {
        // The index is already text, so it is shown exactly as stored.
        holder.bind(items.get(pos).index, items.get(pos).name, items.get(pos).info);
    }

    @Override
    public IndexedItemAdapter.IndexedItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflates with the context given to the constructor rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.cardv_indexnameinfo_layout, parent, false);
        return new IndexedItemViewHolder(view);
    }

    class IndexedItemViewHolder extends RecyclerView.ViewHolder
    {
        private TextView indexView, nameView, infoView;

        public IndexedItemViewHolder(View itemView)
        {
            super(itemView);

            indexView = (TextView) itemView.findViewById(R.id.txt_index);
            nameView = (TextView) itemView.findViewById(R.id.txt_name);
            infoView = (TextView) itemView.findViewById(R.id.txt_info);

            itemView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // The long press is consumed only when a listener exists; with none, returning
                    // false lets the view handle the press normally.
                    if (longClickListener != null)
                    {
                        longClickListener.onItemLongClick( getLayoutPosition());
                        return true;
                    }

                    return false;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(getLayoutPosition());
                }
            });
        }

        public void bind(String index, String name, String info)
        {
            indexView.setText(index);
            nameView.setText(name);
            infoView.setText(info);
        }
    }

    public void removeItem(int position)
    {
        // Out-of-range positions are ignored; the notify call comes after the removal so the new
        // size is seen.
        if (position < 0 || position >= items.size())
            return;

        items.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener)
    {
        this.longClickListener = listener;
    }

    public void setItem(int position, RecordItem item)
    {
        // Replaces the element at the position with the given object and redraws only that row;
        // out-of-range positions are ignored.
        if (position < 0 || position >= items.size())
            return;

        items.set(position, item);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }
}
