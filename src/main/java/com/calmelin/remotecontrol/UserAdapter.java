/*
 * Lists users from EventInfo items, showing item.text as the name and item.status as the role: 0
 * is administrator and anything else is a normal user. Row taps, long presses and taps on the side
 * button are passed to optional listeners as the row's layout position. The side button shows a
 * transfer icon for administrators and a delete icon for other users, and the same transfer
 * listener receives both. removeUser drops an entry from the shared list and tells the
 * RecyclerView.
 */
package com.calmelin.remotecontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.communicator.parameters.EventInfo;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {
    /**
     * The list passed to the constructor, held by reference, so removeUser also changes the
     * caller's list.
     */
    private List<EventInfo> users;
    private Context context;
    /**
     * Each listener may be null, and then its gesture does nothing.
     */
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener longClickListener;
    private OnTransferClickListener transferClickListener;

    public UserAdapter(Context context, List<EventInfo> userList) {
        this.context = context;
        this.users = userList;
    }

    public void setTransferClickListener(OnTransferClickListener listener) {
        transferClickListener = listener;
    }


    @Override
    public void onBindViewHolder(UserViewHolder holder, int pos) {
        holder.bind(users.get(pos));
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        View v = LayoutInflater.from(context).inflate(R.layout.usermanage_item, parent, false);
        UserViewHolder holder = new UserViewHolder(v);
        return holder;
    }

    /**
     * Out-of-range positions are ignored. notifyItemRemoved lets the RecyclerView animate the
     * removal and shift the rows that follow.
     */
    public void removeUser(int pos){
        if (pos >=0 && pos < users.size()) {
            users.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView permissionView;
        private ImageButton transferButton;

        public UserViewHolder(View pv) {
            super(pv);
            nameView = (TextView) pv.findViewById(R.id.txt_name);
            permissionView = (TextView) pv.findViewById(R.id.txt_permission);
            transferButton = (ImageButton) pv.findViewById(R.id.button_transfer);
            transferButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (transferClickListener != null) {
                        // getLayoutPosition gives the position as currently laid out, which is the
                        // index the listener gets.
                        transferClickListener.onTransferClick(getLayoutPosition());
                    }
                }
            });
            pv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(getLayoutPosition());
                    }
                }
            });

            pv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onItemLongClick(getLayoutPosition());
                        // Returning true consumes the long press so it is not also handled as a
                        // click. Without a listener, false lets normal click handling go on.
                        return true;
                    }
                    return false;
                }
            });
        }

        public void bind(EventInfo item) {
            nameView.setText(item.text);
            String text = item.status == 0 ?
                    context.getResources().getString(R.string.administrator):
                    context.getResources().getString(R.string.normal_user);
            permissionView.setText(text);
            // The same button shows a transfer icon for administrators and a delete icon for other
            // users, but its click always goes to transferClickListener.
            if (item.status == 0) {
                transferButton.setBackgroundResource(R.drawable.ic_transfer_gray);
            } else {
                transferButton.setBackgroundResource(R.drawable.ic_delete_gray);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int pos);
    }

    public interface OnTransferClickListener {
        void onTransferClick(int pos);
    }

}
