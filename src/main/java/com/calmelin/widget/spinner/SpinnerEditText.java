package com.calmelin.widget.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * An edit text with a drop-down list of suggestions, opened by a click. The list shows every item,
 * or only those containing the typed text unless setAlwaysShowAllItemList(true). Picking an item
 * puts it in the text. The selected position set before the list arrives fills the text once
 * setList is called.
 */
public class SpinnerEditText extends EditText {
    private final List<String> mList = new ArrayList<>();
    private boolean mShowAll;
    private int mSelected = -1;
    private ListPopupWindow mPopup;

    public SpinnerEditText(Context context) {
        super(context);
    }

    public SpinnerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setList(List<String> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        setSelectedItemPosition(mSelected);
    }

    public void setAlwaysShowAllItemList(boolean showAll) {
        mShowAll = showAll;
    }

    public void setSelectedItemPosition(int position) {
        mSelected = position;
        if (position >= 0 && position < mList.size()) {
            setText(mList.get(position));
            setSelection(length());
        }
    }

    /** The items the drop-down offers now. */
    private List<String> getShownItems() {
        if (mShowAll) {
            return mList;
        }
        String typed = getText().toString().toLowerCase();
        List<String> shown = new ArrayList<>();
        for (String item : mList) {
            if (item.toLowerCase().contains(typed)) {
                shown.add(item);
            }
        }
        return shown;
    }

    @Override
    public boolean performClick() {
        final List<String> shown = getShownItems();
        if (isEnabled() && !shown.isEmpty()) {
            mPopup = new ListPopupWindow(getContext());
            mPopup.setAnchorView(this);
            mPopup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, shown));
            mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setSelectedItemPosition(mList.indexOf(shown.get(position)));
                    mPopup.dismiss();
                }
            });
            mPopup.show();
        }
        return super.performClick();
    }
}
