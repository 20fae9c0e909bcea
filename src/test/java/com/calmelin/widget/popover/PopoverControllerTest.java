package com.calmelin.widget.popover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main page's pop-up menu: a tapped row goes to the listener and the menu closes. */
@RunWith(RobolectricTestRunner.class)
public class PopoverControllerTest {

    @Test
    public void pickingAnItemReportsItAndCloses() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<Integer> picked = new ArrayList<>();
        PopoverController popover = new PopoverController(activity, new PopoverController.OnPopoverItemClickListener() {
            @Override
            public void popViewItemClicked(int item) {
                picked.add(item);
            }
        });
        ViewGroup root = activity.findViewById(android.R.id.content);
        popover.showAtPoint(new Point(100, 100), 0, new ArrayList<>(Arrays.asList("Add gateway", "Add camera")), root);
        assertTrue(popover.isShowing());

        ListView list = findList(root);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Add camera", ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
        list.performItemClick(row, 1, 1);
        assertEquals(Arrays.asList(1), picked);
        assertFalse(popover.isShowing());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
