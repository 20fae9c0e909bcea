package com.calmelin.widget.dialog;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Each text is held either as a resource id or as a literal, with -1 meaning no resource. Most
 * setters clear the other half, and the getters prefer the resource whenever it is set.
 */
class DialogParams {
    int titleRes = -1;
    CharSequence title;
    int positiveRes = -1;
    CharSequence positiveText;
    int negativeRes = -1;
    CharSequence negativeText;
    int neutralRes = -1;
    CharSequence neutralText;
    int contentRes = -1;
    CharSequence contentText;
    int width;
    int height;
    Context context;
    MaterialDialog.ButtonCallback callback;
    MaterialDialog.ButtonCallback positiveCallback;
    MaterialDialog.ButtonCallback negativeCallback;
    MaterialDialog.SingleChoiceCallback listCallback;
    MaterialDialog.MultiChoiceCallback inputCallback;


    DialogParams(Context context) {
        this.context = context;
        // The default width is 85% of the screen width, truncated. For example, 1080 px gives 918
        // px.
        width = (int) (getScreenWidth() * 0.85f);
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    Context getContext() {
        return context;
    }

    CharSequence getTitle() {
        return titleRes != -1 ? getString(titleRes) : title;
    }


    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }


    CharSequence getPositiveText() {
        return positiveRes != -1 ? getString(positiveRes) : positiveText;
    }

    String getString(int res) {
        return context.getString(res);
    }

    CharSequence getNegativeText() {
        return negativeRes != -1 ? getString(negativeRes) : negativeText;
    }

    CharSequence getNeutralText() {
        return neutralRes != -1 ? getString(neutralRes) : neutralText;
    }

    CharSequence getContentText() {
        return contentRes != -1 ? getString(contentRes) : contentText;
    }

    /**
     * True when any text other than the title and the positive button is present.
     */
    boolean hasSecondaryText() {
        return getNegativeText() != null || getNeutralText() != null || getContentText() != null;
    }

    /**
     * Only one callback is returned. The list callback wins over the input callback, which wins
     * over the plain callback.
     */
    MaterialDialog.Callback getCallback() {
        if (listCallback != null)
            return listCallback;
        else if (inputCallback != null)
            return inputCallback;
        else return callback;
    }

    void setTitleRes(int final_dialog_dismiss) {
        this.titleRes = final_dialog_dismiss;
        this.title = null;
    }

    void setTitle(CharSequence title) {
        this.title = title;
        this.titleRes = -1;
    }

    void setPositiveRes(int text) {
        this.positiveRes = text;
        this.positiveText = null;
    }

    void setNeutralRes(int close) {
        this.neutralRes = close;
        this.neutralText = null;
    }

    void setNeutralText(CharSequence neutral) {
        this.neutralText = neutral;
        this.neutralRes = -1;
    }

    void setContentRes(int baseitem) {
        this.contentRes = baseitem;
    }

    void setNegativeRes(int s4) {
        this.negativeRes = s4;
        this.negativeText = null;
    }

    void setNegativeText(CharSequence cancel) {
        this.negativeText = cancel;
        this.negativeRes = -1;
    }

    /**
     * The callback is sorted into a field by its type, and fields set by earlier calls of other
     * types stay set. A callback that is neither choice type is cast to ButtonCallback, and the
     * cast throws if it isn't one. Passing null clears only the plain callback.
     */
    void setCallback(MaterialDialog.Callback callback) {
        if (callback instanceof MaterialDialog.SingleChoiceCallback) {
            this.listCallback = (MaterialDialog.SingleChoiceCallback) callback;
        } else if (callback instanceof MaterialDialog.MultiChoiceCallback) {
            this.inputCallback = (MaterialDialog.MultiChoiceCallback) callback;
        } else {
            this.callback = (MaterialDialog.ButtonCallback) callback;
        }
    }

}
