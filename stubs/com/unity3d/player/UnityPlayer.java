/*
 * Stand-in for Unity's player, the host program that loads these plug-ins (Unity is not rebuilt
 * here). It holds the activity Unity runs in and takes each message a plug-in sends to a
 * GameObject: every message is kept in order and printed.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message as "GameObject.Method message", oldest first. */
    public static final List<String> messages = new ArrayList<String>();

    /**
     * Only records and prints in this stub; Unity's player calls the method on the named
     * GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println("Unity <- " + line);
    }
}
