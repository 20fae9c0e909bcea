/*
 * Builds a themed dialog from a fixed layout with a title row, a content area and a three-button
 * bar. The Builder inflates the layout and creates the dialog in its constructor, collects texts
 * and callbacks in a DialogParams, and create binds them to the views. An empty text hides its
 * view, and a non-empty button text gets a click handler that picks a callback by its type. Choice
 * lists are CheckGroup views built from CheckOptions and placed as the only child of the content
 * area, where that handler finds them again when a button is pressed.
 */
package com.calmelin.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmelin.widget.DimenIds;
import com.calmelin.widget.LayoutIds;
import com.calmelin.widget.StyleIds;
import com.calmelin.widget.ViewIds;
import com.calmelin.widget.checkbox.CheckBox;
import com.calmelin.widget.checkbox.CheckGroup;
import com.calmelin.widget.checkbox.option.CheckOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 按照material design风格的对话框.
 */
public class MaterialDialog extends Dialog {
    
	/**
	 * Marker type that lets one bindButton parameter take any of the callback kinds below; the
	 * click handler tells them apart with instanceof.
	 */
	interface Callback {
    }
	
	public interface ButtonCallback extends Callback {
		boolean onClick(DialogInterface dialog, int which);
	}

	public interface MultiChoiceCallback extends Callback {
		boolean onMultiChoice(DialogInterface dialog, List<Integer> which);
	}
	public interface SingleChoiceCallback extends Callback {
		boolean onClick(DialogInterface dialog, int which);
	}
	
	public interface CheckedCallback extends Callback {
		void onItemChecked(DialogInterface dialog, int which, byte checked);
	}
	
    public MaterialDialog(Context context) {
        this(context,StyleIds.materialDialogTheme);
    }

    public MaterialDialog(Context context, int theme) {
        super(context, theme);
    }
    

	/**
     * Creates and returns a new instance of MaterialDialog.
     */
    public static class Builder {
        /**
         * Holds texts and callbacks until create reads them; the views below are looked up once in
         * the constructor.
         */
        private DialogParams params;
        private MaterialDialog dialog;
        private View rootView;
        private LinearLayout titleContainer;
        private LinearLayout contentContainer;
        private LinearLayout buttonBar;
        private TextView titleView;
        private TextView messageView;
        private Button negativeButton;
        private Button positiveButton;
        private Button neutralButton;
        public Builder(Context context) {
            params = new DialogParams(context);
            // Inflated with no parent and set as the dialog's content right away, so setCustomView
            // can swap the content area's children before create is called.
            rootView=LayoutInflater.from(context).inflate(LayoutIds.materialDialog, null);
            dialog=new MaterialDialog(context);
            dialog.setContentView(rootView);
            titleContainer=(LinearLayout) rootView.findViewById(ViewIds.titleContainer);
            titleView=(TextView) rootView.findViewById(ViewIds.titleText);
            contentContainer=(LinearLayout) rootView.findViewById(ViewIds.contentContainer);
            messageView = (TextView) contentContainer.findViewById(ViewIds.messageText);
            buttonBar=(LinearLayout) rootView.findViewById(ViewIds.buttonBar);
            positiveButton=(Button) buttonBar.findViewById(ViewIds.positiveButton);
            negativeButton=(Button) buttonBar.findViewById(ViewIds.negativeButton);
            neutralButton=(Button) buttonBar.findViewById(ViewIds.neutralButton);
        }
        
        private void applyWindow(Window window) {
        	// Clearing these flags lets views in a custom content area take focus and bring up the
        	// soft keyboard. The dim amount of 0.6 is set through setDimAmount on API 14 and later
        	// and through the window attributes before that.
        	window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
           	window.setBackgroundDrawable(new ColorDrawable(0));
           	window.setLayout(params.width, params.height);
            if (Build.VERSION.SDK_INT >= 14) {
                window.setDimAmount(0.6f);
            } else {
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.dimAmount = 0.6f;
                window.setAttributes(wlp);
            }
        }
        private void bindText(CharSequence plainText,TextView textView) {
        	// Plain text views get a null callback, and bindButton returns before adding a click
        	// handler to anything that is not a Button.
        	bindButton(plainText, textView, null);
        }
        private void bindButton(CharSequence plainText,
        		                      final TextView button, final Callback ctl) {
            // Empty or null text hides the view with GONE, so it takes no room in the layout.
            if (TextUtils.isEmpty(plainText)) {
                button.setVisibility(View.GONE);
            } else {
                button.setText(plainText);
                if(!(button instanceof Button)) {
                	return;
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int which = 0;
                        // The constant passed to the callback follows which view was clicked:
                        // positiveButton gives BUTTON_POSITIVE, negativeButton gives
                        // BUTTON_NEGATIVE, and anything else gives BUTTON_NEUTRAL.
                        if (v == positiveButton) {
							which = DialogInterface.BUTTON_POSITIVE;
						} else if (v == negativeButton) {
							which = DialogInterface.BUTTON_NEGATIVE;
						} else {
							which = DialogInterface.BUTTON_NEUTRAL;
						}
                        boolean close = false;
                        // A ButtonCallback decides directly. Other callback kinds are honoured
                        // only when the content area's first child is a CheckGroup; the
                        // single-choice kind receives the first checked index and the multi-choice
                        // kind receives the full list. With no callback, close stays false and the
                        // dialog is dismissed.
                        if(null==ctl) {
                        	close=false;
                        }else if(ctl instanceof ButtonCallback) {
                        	close = ((ButtonCallback)ctl).onClick(dialog,which);
                        }else{
                        	View child=contentContainer.getChildAt(0);
                        	if(child instanceof CheckGroup) {
                        		CheckGroup group=(CheckGroup) child;
                        		if(ctl instanceof SingleChoiceCallback) {
                        			SingleChoiceCallback dbl=(SingleChoiceCallback) ctl;
                        			List<Integer> indexs=group.getCheckedIndex();
                        			close=dbl.onClick(dialog, indexs.get(0));
                        		}else if(ctl instanceof MultiChoiceCallback) {
                        			MultiChoiceCallback mtl=(MultiChoiceCallback) ctl;
                        			close=mtl.onMultiChoice(dialog, group.getCheckedIndex());
                        		}
                        	}
                        }
                        if (!close) { // 回调返回true时不关闭对话框
                        	dialog.dismiss();
						}
                    }
                });
            }
        }

        public MaterialDialog create() {
        	// Each bind call reads params as they are at this moment, so setters that go through
        	// params after create do not reach the views.
        	Window window=dialog.getWindow();
        	applyWindow(window);
        	// Each view reads a fixed params slot. titleView reads getTitle, set through setTitle
        	// by setContent and setContentRes. messageView reads getPositiveText, set through
        	// setPositiveRes by setTitleRes. positiveButton reads getNegativeText and getCallback,
        	// set by setNeutralButton and setNeutralButtonRes. negativeButton reads getNeutralText
        	// and positiveCallback, set by setPositiveButton and setPositiveButtonRes.
        	// neutralButton reads getContentText and negativeCallback, set by
        	// setNegativeButtonRes.
        	bindText(params.getTitle(), titleView);
        	bindText(params.getPositiveText(), messageView);
        	bindButton(params.getNegativeText(),positiveButton, params.getCallback());
        	bindButton(params.getNeutralText(), negativeButton, params.positiveCallback);
        	bindButton(params.getContentText(), neutralButton, params.negativeCallback);
        	if (!params.hasSecondaryText()) {
				buttonBar.setVisibility(View.GONE);
			}
            // Returns the same dialog object on every call; calling create again rebinds the views
            // and sets new click handlers.
            return dialog;
        }
        
        public void dismiss() {
        	if(null!=dialog) {
        		dialog.dismiss();
        	}
        }
        
        public List<Integer> toList(int[] array){
        	// Null or empty input returns null rather than an empty list, and CheckOptions.check
        	// treats both as nothing to check.
        	if(null==array || array.length==0) {
        		return null;
        	}
        	List<Integer> list=new ArrayList<Integer>();
        	for(int ele:array) {
        		list.add(ele);
        	}
        	return list;
        }
        
        public Builder setCustomView(View customView) {
        	return setCustomViewPadded(customView, true);
        }
        public Builder setCustomViewPadded(View customView,boolean padded) {
        	// The view fills the content area, and unpadded mode zeroes the container's padding.
        	// The container's earlier children, including messageView, are removed so the custom
        	// view becomes child 0, which the button handler relies on.
        	customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        	if(!padded) {
        		contentContainer.setPadding(0, 0, 0, 0);
        	}
        	if(null!=contentContainer) {
        		contentContainer.removeAllViews();
        		contentContainer.addView(customView);
        	}
        	return this;
        }
        public Builder setTitleRes(int titleRes) {
        	params.setPositiveRes(titleRes);
        	return this;
        }
        
        /**
         * 多选框的封装，
         * 已选下标的放在选中，其他的放在不选中状态
         * @param itemText 所有文的内容
         * @param selectedIndex 已选文的下标
         * @param callback 监听回调函数
         * */
        public Builder setMultiChoiceItems(List<? extends CharSequence> itemText,int[] selectedIndex,final CheckedCallback callback) {
        	// A multi-choice CheckOptions, so every in-range preselected index is checked; for
        	// example, items a, b, c with selectedIndex {0, 2} start with a and c checked.
        	CheckOptions options=new com.calmelin.widget.checkbox.option.CheckOptions();
        	options.addTexts(itemText);
        	options.check(toList(selectedIndex));
        	CheckGroup group=new CheckGroup(params.getContext());
        	group.setLeftPadding(params.getContext().getResources().getDimensionPixelOffset(DimenIds.checkGroupLeftPadding));
        	group.setOptionWrapper(options);
        	group.setShape(1);
        	group.setOnChangeListener(new CheckGroup.OnChangeListener() {
				@Override
				public void onChange(AdapterView<?> parentView,
						View selectedView, int position) {
					// Each change reports the row position and the CheckBox's state byte right
					// away while the dialog stays open; with a null callback, changes are not
					// reported.
					if(null==callback) {
						return;
					}
					CheckBox cb=(CheckBox)selectedView;
					callback.onItemChecked(dialog, position, cb.getCheckeState());
				}
			});
        	setCustomViewPadded(group, false);
        	return this;
        }
        
        /**
         * BUTTON_NEGATIVE 按钮的配置
         * @param positiveRes 按钮的文字
         * @param callback 监听回调函数
         * */
        public Builder setPositiveButtonRes(int positiveRes,  final ButtonCallback callback){
            params.setNeutralRes(positiveRes);
            params.positiveCallback=callback;
            return this;
        }
        /**
         * BUTTON_NEGATIVE 按钮的配置
         * @param positiveText 按钮的文字
         * @param callback 监听回调函数
         * */
        public Builder setPositiveButton(CharSequence positiveText, final ButtonCallback callback){
            params.setNeutralText(positiveText);
            params.positiveCallback=callback;
            return this;
        }
        
        /**
         * BUTTON_NEUTRAL 按钮的配置
         * @param negativeRes 按钮的文字
         * @param callback 监听回调函数
         * */
        public Builder setNegativeButtonRes(int negativeRes, final ButtonCallback callback){
            params.setContentRes(negativeRes);
            params.negativeCallback=callback;
            return this;
        }
        

        /**
         * BUTTON_POSITIVE 按钮的配置
         * @param neutralRes 按钮的文字
         * @param callback 监听回调函数
         * */
        public Builder setNeutralButtonRes(int neutralRes, final ButtonCallback callback) {
            params.setNegativeRes(neutralRes);
            params.setCallback(callback);
            return this;
        }

        /**
         * BUTTON_POSITIVE 按钮的配置
         * @param neutralText 按钮的文字
         * @param callback 监听回调函数
         * */
        public Builder setNeutralButton(CharSequence neutralText, final ButtonCallback callback) {
            params.setNegativeText(neutralText);
            params.setCallback(callback);
            return this;
        }
        
        /**
         * 封装的单选按钮
         * @param itemText 所有文的内容
         * @param selectedIndex 已选文的下标
         * @param callback 监听回调函数
         * */
        public Builder setSingleChoiceList(List<? extends CharSequence> itemText, int selectedIndex, final ButtonCallback callback) {
        	// Single mode means checkAll marks at most one index; a selectedIndex outside the
        	// list, such as -1, leaves every item unchecked.
        	CheckOptions options=new com.calmelin.widget.checkbox.option.CheckOptions(true);
        	options.addTexts(itemText);
        	options.checkAll(selectedIndex);
        	CheckGroup group=new CheckGroup(params.getContext());
        	group.setLeftPadding(params.getContext().getResources().getDimensionPixelOffset(DimenIds.checkGroupLeftPadding));
        	group.setOptionWrapper(options);
            group.setOnChangeListener(new CheckGroup.OnChangeListener() {
				@Override
				public void onChange(AdapterView<?> parentView,
						View selectedView, int position) {
					if(null==callback) {
						return;
					}
					// Tapping a row calls the callback at once with that row. A false result
					// dismisses the dialog and true keeps it open; with a null callback, a tap
					// never closes the dialog from here.
					boolean ret= callback.onClick(dialog, position);
					if(!ret) {
						dismiss();
					}
				}
			});
        	setCustomViewPadded(group, false);
            return this;
        }
        
        public Builder setSingleChoiceArray(CharSequence[] itemText,int selectedIndex,ButtonCallback callback) {
        	// Wraps the array as a fixed-size list view and delegates.
        	return setSingleChoiceList(Arrays.asList(itemText),selectedIndex,callback);
        }
        
        /**
         * 信息内容的配置
         * @param contentRes 文字资源
         * */
        public Builder setContentRes(int contentRes) {
            params.setTitleRes(contentRes);
            return this;
        }
        
        /**
         * 信息内容的配置
         * @param message 文字
         * */
        public Builder setContent(CharSequence message) {
            params.setTitle(message);
            return this;
        }

    	public MaterialDialog show() {
    		// Any exception thrown while building or showing is printed and turned into a null
    		// return, so callers must check for null.
    		try {
    			MaterialDialog dlg=create();
    			dlg.show();
    			return dlg;
    		} catch (Exception e) {
    			e.printStackTrace();
            	return null;
            }
    	}
    	

    }
}
