package com.unity3d.player;

import android.content.Context;

/**
 * Stand-in for Unity's player: it holds the command line it was started with, and quits.
 */
public class UnityPlayer {
    private final String commandLine;
    private boolean quit;

    public UnityPlayer(Context context, String commandLine) {
        this.commandLine = commandLine;
    }

    public String getCommandLine() {
        return commandLine;
    }

    public void quit() {
        quit = true;
    }

    public boolean isQuit() {
        return quit;
    }
}
