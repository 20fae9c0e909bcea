/*
 * Shows a list of strings in a bottom-sheet dialog and reports which row was tapped. show builds a
 * RecyclerViewAdapter over the list, wraps it in a vertical RecyclerView with dividers, and sets
 * that as the sheet's content. A tap calls the listener with the dialog and row position, then
 * dismisses the sheet.
 */
package com.calmelin.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ScreenUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calmelin.widget.DrawableIds;
import com.calmelin.widget.StyleIds;

import java.util.List;

/**
 * 响应底部的列表框
 */
public class ListBottomSheet {
	
	public interface OnItemSelectedListener{
		/**
		 * 选中事件的回调
		 * */
		public void onItemSelected(Dialog dialog,int position);
    }
	public static void show(Context context,List<String> items,final OnItemSelectedListener listener) {
		// A null list shows nothing; an empty list still opens an empty sheet.
		if(null==items) {
			return;
		}
		final BottomSheetDialog dialog = new BottomSheetDialog(context,StyleIds.bottomSheetTheme);
		RecyclerViewAdapter adapter=new RecyclerViewAdapter(context, items);
		adapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The listener runs before dismiss, so it still receives an open dialog; with a
				// null listener a tap just closes the sheet.
				if(null!=listener) {
					listener.onItemSelected(dialog, position);
				}
				dialog.dismiss();
			}
		});
		RecyclerView recyclerView=new RecyclerView(context);
		recyclerView.setBackgroundResource(DrawableIds.bottomSheetBackground);
		recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        // Wraps content in both directions, with 5 dp margins on the left, right and bottom and
        // none on top.
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin=ScreenUtils.dpToPx(5, context.getResources());
        layoutParams.rightMargin=ScreenUtils.dpToPx(5, context.getResources());
        layoutParams.bottomMargin=ScreenUtils.dpToPx(5, context.getResources());
        dialog.setContentView(recyclerView,layoutParams);
		dialog.show();
	}
}
