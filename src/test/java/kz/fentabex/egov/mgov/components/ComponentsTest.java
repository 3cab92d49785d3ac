/*
 * Robolectric tests of two widgets. The first drives a ButtonWithLoader through a real service
 * screen with the Screen helper and follows a search from picking the form, through the pending
 * request, to the settled result. The second builds a ListViewLoadMore directly in a bare Activity
 * and lays it out by hand. It then counts how often the load-more listener fires as the selection
 * moves to the end, after onLoadMoreComplete and after more rows are added.
 */
package kz.fentabex.egov.mgov.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.fragment.Catalogue;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    /** P30.05's search by name: the organisation form picked from the picker's list is the one searched by; the find button loads meanwhile. */
    @Test
    public void pickedFormIsSearchedByWhileTheButtonShowsItsLoader() throws Exception {
        Screen s = Catalogue.open("P30.05").click("bin_question_textview").click("search_1_button");
        s.click("organization_form_btn").click("Акционерлік қоғам");
        assertEquals("Акционерлік қоғам", ((TextView) s.find("organization_form_btn")).getText().toString());
        s.type("organization_name_edittext", "о");
        ButtonWithLoader find = (ButtonWithLoader) s.find("find_button");
        Button label = find.findViewById(R.id.button);
        // The label's colour is saved before the click so the test can check that it is restored
        // once loading ends, because while loading it reads as transparent.
        int color = label.getCurrentTextColor();
        find.performClick();
        assertEquals(View.VISIBLE, find.findViewById(R.id.loadingIcon).getVisibility());
        assertFalse(label.isEnabled());
        assertEquals(Color.TRANSPARENT, label.getCurrentTextColor());
        // settle() lets the pending search finish, and only after that are the loader hidden and
        // the label enabled again.
        String found = s.settle().show();
        assertEquals(View.GONE, find.findViewById(R.id.loadingIcon).getVisibility());
        assertTrue(label.isEnabled());
        assertEquals(color, label.getCurrentTextColor());
        // The result must contain the two BINs that match and must not contain the third. The
        // whole screen dump serves as the failure message.
        assertTrue(found, found.contains("050640004321") && found.contains("990140000123") && !found.contains("120340012345"));
    }

    @Test
    public void listAsksForTheNextPageOnceAtItsEnd() {
        Activity a = Robolectric.setupActivity(Activity.class);
        ListViewLoadMore list = new ListViewLoadMore(a, null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 40; i++) rows.add("row " + i);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        // A one-element array lets the lambda increment a counter captured from the enclosing
        // method.
        int[] asked = {0};
        list.setOnLoadMoreListener(() -> asked[0]++);
        a.setContentView(list);
        // Each change is followed by an explicit measure and layout so that the list has rows on
        // screen and can notice when it reaches its end.
        layout(list);
        assertEquals(0, asked[0]);
        list.setSelection(39);
        layout(list);
        // Moving back one row and laying out again must not ask a second time, because the first
        // request has not been completed yet.
        list.setSelection(38);
        layout(list);
        assertEquals(1, asked[0]);
        // Completing the load does not by itself ask again while the view stays where it is.
        list.onLoadMoreComplete();
        layout(list);
        assertEquals(1, asked[0]);
        // Twenty rows are appended, giving 60 in all, so selecting the new last row (59) asks for
        // a page a second time.
        for (int i = 40; i < 60; i++) adapter.add("row " + i);
        list.setSelection(59);
        layout(list);
        assertEquals(2, asked[0]);
    }

    /**
     * Measures at exactly 480 by 800 pixels and lays out at the origin, so every call gives the
     * list the same visible area.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }
}
