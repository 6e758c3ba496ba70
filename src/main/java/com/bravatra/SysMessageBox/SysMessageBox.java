/*
 * Shows a native Android dialog for Unity and reports which choice the user made. Show parses a
 * JSON array of button labels, sizes the content from the screen's orientation, and stacks an
 * optional message above one button per label. A click dismisses the dialog and reports the
 * button's zero-based index with the caller's messageId, while cancelling reports "escape".
 * Replies go to the "Response" method of the Unity object named by classId.
 */
package com.bravatra.SysMessageBox;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SysMessageBox {

    int selectedStore = 0;
    /**
     * Taken from Unity when the object is constructed and used for every view and the dialog.
     */
    Activity activity = UnityPlayer.currentActivity;


    private static void SendMessageToUnity(String classId, String message) {
        Log.i("SysMessageBox", classId + " " + message);
        UnityPlayer.UnitySendMessage(classId, "Response", message);
    }

    public void Show(final String classId, final String messageId, String title, String message, String buttons) {

        List<String> bnames = new ArrayList<String>();
        {
            // If buttons is not a valid JSON array, Show returns without showing a dialog or
            // sending any reply.
            try {
                JSONArray jarr = new JSONArray(buttons);
                for(int i=0; i<jarr.length(); i++) {
                    final String bname = (String)jarr.get(i);
                    Log.i("SysMessageBox", bname);
                    bnames.add(bname);
                }
            }
            catch(JSONException ex) {
                return;
            }
        }

        final Dialog dialog;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int dh = displaymetrics.heightPixels;
        int dw = displaymetrics.widthPixels;

        // A square screen counts as landscape; for 1080x1920 portrait, w = (int)(1080 * 0.9) =
        // 972.
        boolean isPortrait = dh > dw;

        int w = 0;
        int h = 0;

        if(isPortrait) {
            w = (int)(dw * 0.9);
            h = (int)(dh * 0.65);
        }
        else {
            w = (int)(dw * 0.65);
            h = (int)(dh * 0.9);
        }

        dialog = new Dialog(activity);

        if(title != null && !title.isEmpty()) {
            dialog.setTitle(title);
        }
        dialog.setOnCancelListener(new Dialog.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling by back key or outside touch sends buttonId "escape" instead of an
                // index.
                SendMessageToUnity(classId, "{\"buttonId\":\"escape\",\"messageId\":\"" + messageId + "\"}");
            }
        });


        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);

        if(message != null && !message.isEmpty()) {
            TextView tv = new TextView(activity);
            tv.setText(message);
            tv.setWidth(w);
            tv.setPadding(8, 0, 8, 10);
            ll.addView(tv);
        }

        for(int i = 0; i<bnames.size(); i++) {
            final String bname = bnames.get(i);
            Button b = new Button(activity);
            b.setText(bname);
            b.setWidth(w);
            // Copies i so each listener keeps its own index; the third button sends "2".
            final int bindex = i;
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // dismiss does not fire the cancel listener, so a click sends only its index
                    // reply.
                    dialog.dismiss();
                    SendMessageToUnity(classId, "{\"buttonId\":\"" + bindex + "\",\"messageId\":\"" + messageId + "\"}");
                }
            });
            ll.addView(b);
        }

        dialog.setContentView(ll);
        dialog.show();
    }
}
