// Stand-in for Nokia's UI API (com.nokia.mid.ui) on MicroEmulator, written
// from FireCanvas's calls: not Nokia's code, only the members it calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

//
// A Canvas that fills the whole display. Full screen mode shows no
// commands, so either soft key hands the added command to the listener.
//
public abstract class FullCanvas extends Canvas{
    private Command command;
    private CommandListener listener;

    protected FullCanvas() {
	setFullScreenMode(true);
    }

    /**
     * Nokia's FullCanvas throws IllegalStateException here; this stub keeps the command.
     */
    public void addCommand(Command command) {
	super.addCommand(command);
	this.command = command;
    }

    public void setCommandListener(CommandListener listener) {
	super.setCommandListener(listener);
	this.listener = listener;
    }

    // Soft keys arrive as key codes -6 (left) and -7 (right)
    protected void keyPressed(int keyCode) {
	if( (keyCode == -6 || keyCode == -7) && command != null &&
	    listener != null )
	    listener.commandAction(command, this);
    }
}
