/*
 * Tests SysMessageBox.Show. The buttons arrive as a JSON array string, and a click replies that
 * button's index and the message id to the game object named first. A cancel replies "escape", and
 * malformed JSON shows no dialog and sends no reply.
 */
package com.bravatra.SysMessageBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.bravatra.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SysMessageBoxTest {
    SysMessageBox box;

    @Before
    public void setUp() {
        UnityHost.start();
        box = new SysMessageBox();
    }

    @Test
    public void buttonClickRepliesItsIndex() {
        // "No" is index 1 in the buttons array, hence buttonId 1.
        box.Show("Menu", "quit", "Quit?", "Leave the game?", "[\"Yes\",\"No\"]");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(found, "No", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertEquals(Arrays.asList("Menu.Response {\"buttonId\":\"1\",\"messageId\":\"quit\"}"), UnityHost.replies());
    }

    @Test
    public void cancelRepliesEscape() {
        // A null title and message still show a dialog that can be cancelled.
        box.Show("Menu", "quit", null, null, "[\"Yes\"]");
        ShadowDialog.getLatestDialog().cancel();
        assertEquals(Arrays.asList("Menu.Response {\"buttonId\":\"escape\",\"messageId\":\"quit\"}"), UnityHost.replies());
    }

    @Test
    public void malformedButtonsShowNothing() {
        // The array is cut off, so parsing it fails.
        box.Show("Menu", "quit", "Quit?", "Leave?", "[\"Yes\",");
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(UnityHost.replies().isEmpty());
    }
}
