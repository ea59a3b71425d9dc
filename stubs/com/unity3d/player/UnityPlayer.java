package com.unity3d.player;

import android.content.Context;

/**
 * Stand-in for Unity's player (Unity is not rebuilt): it is made with the command line the
 * activity gives it, and quitting it stops nothing.
 */
public class UnityPlayer {
    public UnityPlayer(Context context, String commandLine) {
    }

    public void quit() {
    }
}
