package com.calmelin.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.remotecontrol.R;
import com.calmelin.widget.ViewIds;
import com.calmelin.widget.checkbox.CheckGroup;
import com.calmelin.widget.spinner.SpinnerEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The widget library's dialogs, used as the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetDialogsTest {
    private AppCompatActivity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private DialogView.ButtonListener record(final String what) {
        return new DialogView.ButtonListener() {
            @Override
            public void onClick(View v) {
                events.add(what);
            }
        };
    }

    /** The update and delete confirmations: each button runs its own listener and closes. */
    @Test
    public void dialogViewConfirmsAndCancels() {
        for (int button : new int[] {ViewIds.ensureButton, ViewIds.cancelButton}) {
            DialogView dialogView = DialogView.getDialogView();
            dialogView.setButton("Confirm", record("confirm"), "Cancel", record("cancel"));
            dialogView.showDialog(activity, "Delete", "Delete the device?");
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = dialogView.getDialog();
            assertEquals("Delete", ((TextView) dialog.findViewById(ViewIds.dialogTitle)).getText().toString());
            assertEquals("Delete the device?", ((TextView) dialog.findViewById(ViewIds.dialogContent)).getText().toString());
            dialog.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
        assertEquals(Arrays.asList("confirm", "cancel"), events);
    }

    @Test
    public void waitDialogShowsItsMessageUntilDismissed() {
        WaitDialog2.getInstance(activity).setMessage("Waiting for the gateway");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Waiting for the gateway", ((TextView) dialog.findViewById(ViewIds.waitMessage)).getText().toString());
        WaitDialog2.getInstance(activity).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bottomSheetReportsThePickedRowAndCloses() {
        ListBottomSheet.show(activity, Arrays.asList("Rename", "Delete"), new ListBottomSheet.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Dialog dialog, int position) {
                events.add("picked " + position);
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = find(dialog.getWindow().getDecorView(), RecyclerView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("Delete", ((TextView) list.getChildAt(1).findViewById(ViewIds.itemText)).getText().toString());
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList("picked 1"), events);
        assertFalse(dialog.isShowing());
    }

    /** The first view of the given class under root, depth first. */
    static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private MaterialDialog.ButtonCallback callback(final String what, final boolean keepOpen) {
        return new MaterialDialog.ButtonCallback() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                events.add(what + " " + which);
                return keepOpen;
            }
        };
    }

    /** The firmware prompt's buttons and a single-choice list, each closing once answered. */
    @Test
    public void materialDialogAnswersCloseIt() {
        MaterialDialog prompt = new MaterialDialog.Builder(activity).setContentRes(R.string.prompt)
                .setTitleRes(R.string.get_new_firmware).setNegativeButtonRes(R.string.cancel, callback("cancel", false))
                .setNeutralButtonRes(R.string.confirm, callback("confirm", false)).show();
        assertEquals(activity.getString(R.string.prompt), ((TextView) prompt.findViewById(ViewIds.titleText)).getText().toString());
        Button confirm = (Button) prompt.findViewById(ViewIds.positiveButton);
        assertEquals(activity.getString(R.string.confirm), confirm.getText().toString());
        confirm.performClick();
        assertFalse(prompt.isShowing());

        MaterialDialog choice = new MaterialDialog.Builder(activity).setContentRes(R.string.volume_step_length)
                .setSingleChoiceList(Arrays.asList("1", "2", "3"), 0, callback("step", false)).show();
        CheckGroup group = find(choice.getWindow().getDecorView(), CheckGroup.class);
        group.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        group.layout(0, 0, 480, 800);
        assertEquals(Arrays.asList(0), group.getCheckedIndex());
        group.performItemClick(group.getChildAt(2), 2, 2);
        assertEquals(Arrays.asList(2), group.getCheckedIndex());
        assertFalse(choice.isShowing());
        assertEquals(Arrays.asList("confirm " + DialogInterface.BUTTON_POSITIVE, "step 2"), events);
    }

    private AlertDialog rename(int maxBytes, final boolean accept) {
        ByteLimitInputDialog.showByteLimitDialog(activity, "Rename", "Lamp", maxBytes, null,
                new ByteLimitInputDialog.InputValidator() {
                    @Override
                    public boolean validate(String input) {
                        events.add(input);
                        return accept;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Rename: the text is cut to the byte limit, and confirm closes only when the name is taken. */
    @Test
    public void renameKeepsTheTextWithinItsByteLimit() {
        AlertDialog dialog = rename(6, false);
        SpinnerEditText edit = dialog.findViewById(ViewIds.spinnerEditText);
        assertEquals("Lamp", edit.getText().toString());
        edit.setText("Kitchen lamp");
        assertEquals("Kitche", edit.getText().toString());
        edit.setText("灯光灯");
        assertEquals("灯光", edit.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        dialog = rename(20, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("灯光", "Lamp"), events);
    }
}
