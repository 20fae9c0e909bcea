/*
 * Feeds ContactEntry items to an indexed RecyclerView from the indexablerv library, which calls
 * the title methods for each index header and the content methods for each contact. Headers show
 * the index string in tv_index, and contact rows show the name in tv_name and the alias in
 * tv_mobile.
 */
package com.calmelin.remotecontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.communicator.parameters.ContactEntry;

import me.yokeyword.indexablerv.IndexableAdapter;

public class ContactIndexAdapter extends IndexableAdapter<ContactEntry> {

    private LayoutInflater inflater;

    public ContactIndexAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_contact, parent, false);
        return new ContactHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_index_contact, parent, false);
        return new IndexHolder(view);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String index) {
        // The cast holds because onCreateTitleViewHolder builds title holders only as IndexHolder.
        IndexHolder indexHolder = (IndexHolder) holder;
        indexHolder.indexView.setText(index);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, ContactEntry contact) {
        // onCreateContentViewHolder builds content holders only as ContactHolder, so this cast
        // matches; the alias, not a phone number, fills the mobile view.
        ContactHolder contactHolder = (ContactHolder) holder;
        contactHolder.nameView.setText(contact.getName());
        contactHolder.mobileView.setText(contact.getAlias());
    }

    private class IndexHolder extends RecyclerView.ViewHolder {
        TextView indexView;

        public IndexHolder(View itemView) {
            super(itemView);
            indexView = (TextView) itemView.findViewById(R.id.tv_index);
        }
    }

    private class ContactHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView mobileView;

        public ContactHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            mobileView = (TextView) itemView.findViewById(R.id.tv_mobile);
        }
    }
}
