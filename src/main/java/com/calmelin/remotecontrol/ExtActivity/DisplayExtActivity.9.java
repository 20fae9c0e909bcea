package com.calmelin.remotecontrol.ExtActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.expression.ExpressionItem;
import app.expression.ExpressionParser;
import app.comm.CommHelper;
import app.comm.LockEditListener;
import app.evvidex.frame.DeviceRecord;
import com.calmelin.communicator.parameters.RecordItem;
import com.calmelin.communicator.parameters.ScheduleEntry;
import com.calmelin.remotecontrol.IndexedItemAdapter;
import com.calmelin.remotecontrol.R;
import java.util.List;

// Display activity for extension devices.
public class DisplayExtActivity extends ExtActivity implements LockEditListener {

    private IndexedItemAdapter mIndexNameInfoAdapter;
    private CommHelper mCommHelper;

    // Sensor states dialog: builds the dialog layout, fills in the online, trigger, energy
    // and tamper status lines from parsed expression items, lists the records, and releases
    // the list adapter when the dialog is dismissed.
    public void showSensorStatesDialog(final Activity activity, DeviceRecord record, ScheduleEntry scheduleEntry, List<RecordItem> recordsList) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.sensor_state_layout, null, false);

        RelativeLayout rl = (RelativeLayout) dialoglayout.findViewById(R.id.tool_bar);
        rl.setBackgroundColor(activity.getResources().getColor(R.color.toolbar));
        Button goback = dialoglayout.findViewById(R.id.goback);
        goback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView title = dialoglayout.findViewById(R.id.title);
        title.setText(R.string.sensor_states);

        Button menu = dialoglayout.findViewById(R.id.menu);
        // INVISIBLE rather than GONE keeps the button's space in the toolbar.
        menu.setVisibility(View.INVISIBLE);

        TextView txt_online = dialoglayout.findViewById(R.id.txt_online);
        TextView txt_trigger = dialoglayout.findViewById(R.id.txt_trigger);
        TextView txt_energy = dialoglayout.findViewById(R.id.txt_energy);
        TextView txt_tamper = dialoglayout.findViewById(R.id.txt_tamper);

        String nodesExpression = mCommHelper.findGwName(record.version);
        // Maps record.revision to the parser's byte mode: revision 6 gives 1, revision 4 gives 0,
        // any other revision gives 2.
        int activeOp;
        if (record.revision == 6)
            activeOp = 1;
        else if (record.revision == 4)
            activeOp = 0;
        else
            activeOp = 2;

        List<ExpressionItem> sList = ExpressionParser.parseExpressionToList(nodesExpression,scheduleEntry.start, (byte) activeOp);
        // When the parser returns null, no status line is touched and the dialog still opens with
        // the records.
        if (sList != null) {
            // Kind 0 means online and kind 2 means offline; every other kind is shown as invalid.
            switch (scheduleEntry.kind) {
                case 0:
                    txt_online.setText(getResources().getString(R.string.online));
                    txt_online.setTextColor(getResources().getColor(R.color.green));
                    /* Update the fields only if the record brings the state of the device */
                    if (sList.size() >= 5) {
                        /* Trigger state item */
                        ExpressionItem ei = sList.get(1);
                        // Empty item text falls back to the "normal" string; a value of exactly 1
                        // shows red, any other value green.
                        String s = (ei.text.equals("")) ? getResources().getString(R.string.triggle_normal) : ei.text;
                        txt_trigger.setText(s);
                        int color = (ei.value == 1) ? getResources().getColor(R.color.red) : getResources().getColor(R.color.green);
                        txt_trigger.setTextColor(color);

                        /* Energy state item */
                        ei = sList.get(3);
                        s = (ei.text.equals("")) ? getResources().getString(R.string.energy_normal) : ei.text;
                        txt_energy.setText(s);
                        color = (ei.value == 1) ? getResources().getColor(R.color.red) : getResources().getColor(R.color.green);
                        txt_energy.setTextColor(color);

                        /* Tamper state item */
                        ei = sList.get(2);
                        s = (ei.text.equals("")) ? getResources().getString(R.string.tamper_normal) : ei.text;
                        txt_tamper.setText(s);
                        color = (ei.value == 1) ? getResources().getColor(R.color.red) : getResources().getColor(R.color.green);
                        txt_tamper.setTextColor(color);

                        /* Power state item */
                        ei = sList.get(4);
                        s = (ei.text.equals("")) ? getResources().getString(R.string.power_off) : ei.text;
                        txt_tamper.setText(s);
                        color = (ei.value == 1) ? getResources().getColor(R.color.red) : getResources().getColor(R.color.green);
                        txt_tamper.setTextColor(color);
                    }
                    break;
                // Offline and unknown states blank the detail lines, because their item values are
                // not shown.
                case 2:
                    txt_online.setText(getResources().getString(R.string.offline));
                    txt_online.setTextColor(getResources().getColor(R.color.gray_light3));
                    txt_trigger.setText("");
                    txt_energy.setText("");
                    txt_tamper.setText("");
                    break;

                default: /* Invalid or unknown state */
                    txt_online.setText(getResources().getString(R.string.invalid));
                    txt_online.setTextColor(getResources().getColor(R.color.gray_light3));
                    txt_trigger.setText("");
                    txt_energy.setText("");
                    txt_tamper.setText("");
                    break;

            }
        }

        /* Feed the adapter with the records */
        mIndexNameInfoAdapter = new IndexedItemAdapter(activity, recordsList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        RecyclerView recyclerView = (RecyclerView) dialoglayout.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(this.mIndexNameInfoAdapter);
        // An empty list still opens the dialog, and a toast tells the user there is nothing to
        // show.
        if (recordsList.size() == 0 ) {
            Toast.makeText(this, R.string.no_data, Toast.LENGTH_LONG).show();
        }

        dialog.setContentView(dialoglayout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the items and dropping the reference lets the list be collected after
                // the dialog closes.
                if (mIndexNameInfoAdapter != null) {
                    mIndexNameInfoAdapter.clearItems();
                    mIndexNameInfoAdapter = null;
                }
            }
        });
        dialog.show();

        // Sizing is applied to the shown dialog's window: MATCH_PARENT in both directions plus
        // zero decor padding make the dialog fill the screen.
        Window window = dialog.getWindow();
        View view = window.getDecorView();
        view.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

}
