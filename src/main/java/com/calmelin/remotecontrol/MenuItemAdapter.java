/*
 * Binds DeviceInfo records to RecyclerView rows in a card or plain layout, each showing a drawable
 * chosen by name, a title from code, an info line from description or extra coloured by type, and
 * a menu button shown when enabled. The caller's list is held by reference; the many update
 * methods edit records in place or change the list, then send the narrowest matching notify call
 * so only the touched rows rebind. Rows can be found by position or by id, and taps, long presses
 * and menu taps go to three optional listeners with the layout position. Two display switches
 * differ in timing: showInfo acts when a holder is built, useAltText at each bind.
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

public class MenuItemAdapter extends RecyclerView.Adapter<MenuItemAdapter.MenuItemViewHolder>
{
    private boolean cardLayout;
    /**
     * Read only when a view holder is constructed, so setShowInfo affects rows created after the
     * call, not ones already built.
     */
    private boolean showInfo;
    /**
     * Read at bind time; setUseAltText sends no notify, so visible rows switch only when they are
     * next rebound.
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

    public MenuItemAdapter(Context context, boolean cards, List<DeviceInfo> items)
    {
        this.context = context;
        this.items = items;
        this.showInfo = false;
        this.cardLayout = cards;
        this.useAltText = false;
    }

    public void insertItem(int position, DeviceInfo item)
    {
        // Negative positions are ignored; positions above the size are not checked here and are
        // left to List.add, which throws for them.
        if (position >= 0)
        {
            items.add(position, item);
            notifyItemInserted(position);
        }
    }

    public void addItem(DeviceInfo item)
    {
        int index = items.size();
        items.add(index, item);
        notifyItemInserted(index);
    }

    public DeviceInfo getItem(int position)
    {
        if (position < 0 || position >= items.size())
            return null;

        return items.get(position);
    }

    /**
     * Returns the drawable name the row's image comes from, or null when out of range.
     */
    public String getImageName(int position)
    {
        if (position < 0 || position >= items.size())
            return null;

        return items.get(position).name;
    }

    /**
     * Linear search returning the first position with a matching id, or -1 when none match.
     */
    public int findPositionById(int id)
    {
        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i).id == id)
                return i;
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(MenuItemViewHolder holder, int pos)
    {
        holder.bind(items.get(pos));
    }

    @Override
    public MenuItemAdapter.MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;

        if (cardLayout)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardv_imgnameinfobtn_layout, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.normal_imgnameinfobtn_layout, parent, false);

        return new MenuItemViewHolder(view);
    }

    class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        private ImageView imageView;
        private TextView nameView, infoView;
        private ImageButton menuButton;


        public MenuItemViewHolder(View itemView)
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
            menuButton.setOnClickListener(this);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(DeviceInfo item)
        {
            // The tag is set before the image lookup, so a failed lookup still tags this item.
            imageView.setTag(item.id);

            try
            {
                // A name with no drawable gives id 0, and getDrawable(0) throws into the catch
                // below.
                int crntResourceID = context.getResources().getIdentifier(item.name, "drawable", context.getPackageName());
                Drawable crntDrawable = context.getResources().getDrawable(crntResourceID);
                imageView.setImageDrawable(crntDrawable);
            }
            catch (Exception ex)
            {
                // Clearing the image keeps a recycled row from showing the previous record's
                // picture when this record has none.
                imageView.setImageDrawable(null);
                ex.printStackTrace();
            }

            nameView.setText(item.code);

            if (useAltText)
                infoView.setText(item.extra);
            else
                infoView.setText(item.description);

            // The type field is used directly as an ARGB colour integer.
            infoView.setTextColor(item.type);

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
            // Both the button and the row call this; the button id selects the menu listener, any
            // other view is a row click.
            if (view.getId() == R.id.button_menu)
            {
                if (menuClickListener != null)
                    menuClickListener.onMenuClick(getLayoutPosition());
            }
            else
            {
                if (itemClickListener != null)
                {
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

            // Returning true consumes the long press even without a listener, so lifting the
            // finger does not also fire onClick.
            return true;
        }
    }

    public void removeItem(int position)
    {
        // Out-of-range positions are ignored; the notify call follows the removal.
        if (position < 0 || position >= items.size())
            return;

        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Removes every record with the id, not only the first. After a removal the next element
     * shifts into slot i, so i-- rechecks that slot; e.g. ids [5, 5, 7] with id 5 removes slot 0
     * twice and leaves [7].
     */
    public void removeItemById(int id)
    {
        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i).id == id)
            {
                items.remove(i);
                notifyItemRemoved(i);
                i--;
            }
        }
    }

    public void setShowInfo(boolean show)
    {
        this.showInfo = show;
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

    /**
     * Swaps in the new list reference rather than copying it, so later edits through the adapter
     * go to that list; the full refresh is needed because any row may differ.
     */
    public void setItems(List<DeviceInfo> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setUseAltText(boolean alt)
    {
        this.useAltText=alt;
    }

    /**
     * A null info keeps the current description, but the colour is always overwritten; e.g. (2,
     * null, Color.RED) only recolours row 2.
     */
    public void updateItemDetail(int position, String info, int textColor)
    {
        if (position < 0 || position >= items.size())
            return;

        if (info != null)
            items.get(position).description = info;

        items.get(position).type = textColor;
        notifyItemChanged(position);
    }

    /**
     * Both texts follow the same rule: null leaves description or extra as it is, while textColor
     * is always applied.
     */
    public void updateItemFull(int position, String info1, String info2, int textColor)
    {
        if (position < 0 || position >= items.size())
            return;

        if (info1 != null)
            items.get(position).description = info1;

        if (info2 != null)
            items.get(position).extra = info2;

        items.get(position).type = textColor;
        notifyItemChanged(position);
    }

    /**
     * Changes the drawable name; bind resolves it again when the row redraws.
     */
    public void setItemImage(int position, String name)
    {
        if (position < 0 || position >= items.size())
            return;

        items.get(position).name = name;
        notifyItemChanged(position);
    }

    public void setItemName(int position, String name)
    {
        if (position < 0 || position >= items.size())
            return;

        items.get(position).code = name;
        notifyItemChanged(position);
    }

    /**
     * Unlike updateItemDetail, info is written here even when it is null.
     */
    public void setItemImageAndDetail(int position, String image, String info)
    {
        if (position < 0 || position >= items.size())
            return;

        items.get(position).name = image;
        items.get(position).description = info;
        notifyItemChanged(position);
    }

    /**
     * Sets title, image name and description together so the row redraws once.
     */
    public void updateItemAll(int position, String name, String image, String info)
    {
        if (position < 0 || position >= items.size())
            return;

        items.get(position).code = name;
        items.get(position).name = image;
        items.get(position).description = info;
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }
}
