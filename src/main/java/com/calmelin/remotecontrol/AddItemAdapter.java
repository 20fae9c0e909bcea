/*
 * Feeds a list of DeviceInfo records into a RecyclerView, one row per record with a drawable
 * looked up by name, a title, an info line and an optional menu button. The adapter keeps the
 * caller's list by reference, so addItem, removeItem and setItemTitle change that same list and
 * then send the matching notify call, which redraws only the affected row. Taps on a row, long
 * presses and taps on the menu button go through the view holder to three separately set
 * listeners, each given the row's layout position.
 */
package com.calmelin.remotecontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.communicator.parameters.DeviceInfo;

import java.util.List;

public class AddItemAdapter extends RecyclerView.Adapter<AddItemAdapter.AddItemViewHolder>
{
    /**
     * Read only when a view holder is constructed, not at bind time, so its value at that moment
     * fixes the info line's visibility for that holder's whole life.
     */
    private boolean showInfo;
    private boolean showSubtitle;
    /**
     * When true, bind shows the record's extra text instead of its description.
     */
    private boolean useAltText;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener longClickListener;
    private OnMenuClickListener menuClickListener;
    private List<DeviceInfo> items;
    private Context context;

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }

    interface OnItemLongClickListener
    {
        void onItemLongClick(View view, int position);
    }

    interface OnMenuClickListener
    {
        void onMenuClick(int position);
    }

    public AddItemAdapter(Context context, boolean showSubtitle, List<DeviceInfo> items)
    {
        this.context = context;
        this.items = items;
        this.showInfo = false;
        this.showSubtitle = showSubtitle;
        this.useAltText = false;
    }

    public void addItem(DeviceInfo item)
    {
        // Inserting at the current size appends, and notifyItemInserted gets that same index; e.g.
        // a list of 3 gets the new row at index 3.
        int index = items.size();
        items.add(index, item);
        notifyItemInserted(index);
    }

    public DeviceInfo getItem(int position)
    {
        // Out-of-range positions, including the -1 that getLayoutPosition can report, give null
        // rather than an exception.
        if (position < 0 || position >= items.size())
            return null;

        return items.get(position);
    }

    @Override
    public void onBindViewHolder(AddItemViewHolder holder, int pos)
    {
        holder.bind(items.get(pos));
    }

    @Override
    public AddItemAdapter.AddItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is
        // passed only so the layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.center_add_item_layout, parent, false);
        return new AddItemViewHolder(view);
    }

    class AddItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        private ImageView imageView;
        private TextView nameView, infoView;
        private ImageButton menuButton;

        public AddItemViewHolder(View itemView)
        {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            nameView = (TextView) itemView.findViewById(R.id.text_view_name);
            nameView.setTextColor(Color.BLACK);
            infoView = (TextView) itemView.findViewById(R.id.text_view_info);

            if (showInfo)
                infoView.setVisibility(View.VISIBLE);
            else
                infoView.setVisibility(View.GONE);

            menuButton = (ImageButton) itemView.findViewById(R.id.button_menu);
            // The holder is the click listener for both the menu button and the whole row; onClick
            // tells them apart by view id.
            menuButton.setOnClickListener(this);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(DeviceInfo item)
        {
            try
            {
                // getIdentifier returns 0 when no drawable has this name, and getDrawable(0) then
                // throws; the catch only logs it, so the texts below are still set.
                int crntResourceID = context.getResources().getIdentifier(item.name, "drawable", context.getPackageName());
                Drawable crntDrawable = context.getResources().getDrawable(crntResourceID);
                imageView.setImageDrawable(crntDrawable);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            if (useAltText)
                infoView.setText(item.extra);
            else
                infoView.setText(item.description);

            // The record's type field is passed straight in as an ARGB colour integer.
            infoView.setTextColor(item.type);

            // code supplies the displayed title, while name is used only as the drawable name
            // above.
            nameView.setText(item.code);

            // Disabled records hide the menu button; enabled ones show it, with a custom
            // background only when icon names a drawable.
            if (item.enabled)
            {
                if (item.icon != null)
                {
                    try
                    {
                        int crntResourceID = context.getResources().getIdentifier(item.icon, "drawable", context.getPackageName());
                        menuButton.setBackgroundResource(crntResourceID);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                menuButton.setVisibility(View.VISIBLE);
            }
            else menuButton.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view)
        {
            if (view.getId() == R.id.button_menu)
            {
                if (menuClickListener != null)
                    menuClickListener.onMenuClick(getLayoutPosition());
            }
            else
            {
                if (itemClickListener != null)
                {
                    // getLayoutPosition is the position as currently drawn, which can differ from
                    // the adapter's data while an update is pending.
                    int position = getLayoutPosition();
                    itemClickListener.onItemClick(view, position);
                }
            }
        }

        @Override
        public boolean onLongClick(View view)
        {
            if (longClickListener != null)
                longClickListener.onItemLongClick(view, getLayoutPosition());

            // Returning true consumes the long press even with no listener set, so lifting the
            // finger does not also fire onClick.
            return true;
        }
    }

    public void removeItem(int position)
    {
        // Out-of-range positions are ignored; the notify call follows the removal so RecyclerView
        // sees the new size.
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

    public void setOnMenuClickListener(OnMenuClickListener listener)
    {
        this.menuClickListener = listener;
    }

    public void setItemTitle(int position, String title)
    {
        if (position < 0 || position >= items.size())
            return;

        // Mutates the DeviceInfo object in place, so anything else holding that object sees the
        // new title too.
        items.get(position).code = title;
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }
}
