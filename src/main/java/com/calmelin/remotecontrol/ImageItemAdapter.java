/*
 * Shows a list of DeviceTypeItem entries in a RecyclerView, each row with a background image found
 * by drawable name, a title and a subtitle. A constructor flag picks a card layout or a plain
 * layout for every row, and taps go to one optional listener with the row position. The list is
 * held by reference and the adapter has no methods to change it, so callers that modify it must
 * send the notify calls themselves.
 */
package com.calmelin.remotecontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.communicator.parameters.DeviceTypeItem;

import java.util.ArrayList;

public class ImageItemAdapter extends RecyclerView.Adapter<ImageItemAdapter.ImageItemViewHolder>
{
    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }

    private ArrayList<DeviceTypeItem> items;
    private OnItemClickListener clickListener;
    private Context context;
    private boolean useCardLayout;

    public ImageItemAdapter(Context context, boolean useCards, ArrayList<DeviceTypeItem> items)
    {
        this.context = context;
        this.items = items;
        this.useCardLayout = useCards;
    }

    @Override
    public void onBindViewHolder(ImageItemViewHolder holder, int pos)
    {

        try
        {
            // A name with no matching drawable gives id 0, getDrawable then throws, and the catch
            // only logs it so the title and subtitle are still set.
            int resId = context.getResources().getIdentifier(items.get(pos).imageName, "drawable", context.getPackageName());
            Drawable res = context.getResources().getDrawable(resId);
            // The drawable becomes the view's background, not its image content.
            holder.imageView.setBackground(res);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        holder.nameView.setText(items.get(pos).title);
        holder.infoView.setText(items.get(pos).subtitle);

        // Zero acts as "no colour given" and leaves the current text colour as it is, so fully
        // transparent black (0x00000000) cannot be chosen this way.
        if (items.get(pos).textColor != 0)
            holder.infoView.setTextColor(items.get(pos).textColor);
    }

    @Override
    public ImageItemAdapter.ImageItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;

        // Every row has the same viewType, so the flag gives all rows one shared layout.
        if (useCardLayout)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardv_imgnameinfo_layout, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.normal_imgnameinfo_layout, parent, false);

        return new ImageItemViewHolder(view);
    }

    class ImageItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private ImageView imageView;
        private TextView nameView, infoView;

        public ImageItemViewHolder(View itemView)
        {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            nameView = (TextView) itemView.findViewById(R.id.txt_name);
            infoView = (TextView) itemView.findViewById(R.id.txt_info);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // Nothing happens without a listener; the position can be RecyclerView.NO_POSITION if
            // the row is being removed.
            if (clickListener != null)
                clickListener.onItemClick(v, getLayoutPosition());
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
