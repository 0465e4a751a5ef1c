package com.jalrazo.udigits;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Manages MIDlet lifecycle and the application's display.
 */
public class TheGame extends MIDlet implements CommandListener {
    /** Hardware display to control */
    private Display display;

    /** Splash screen */
    private SplashCanvas splashScreen;

    /** Starting menu */
    private MainMenuScreen firstScreen;

    /** Reference to self, for static referencing */
    private static TheGame instance;

    /** Whether the MIDlet has been started */
    private boolean started = false;

    /**
     * Creates a new TheGame which manages the application's lifecycle.
     */
    public TheGame() {
        display = Display.getDisplay(this);
        splashScreen = new SplashCanvas();
        firstScreen = new MainMenuScreen();
        instance = this;
    }

    /**
     * @return the only TheGame instance
     */
    public static TheGame getInstance() {
        return instance;
    }

    /**
     * @return the application's hardware display
     */
    public static Display getDisplay() {
        return instance.display;
    }

    /**
     * Displays the splash screen on the first start, resumes the player afterwards.
     */
    protected void startApp() {
        if (!started) {
            started = true;
            splashScreen.show(firstScreen, 3000L);
        } else {
            MusicPlayer.getInstance().switchTrack();
        }
    }

    /**
     * Stops the hardware player if the MIDlet is paused.
     */
    protected void pauseApp() {
        MusicPlayer.getInstance().stopAll();
    }

    /**
     * Closes all remaining hardware players.
     * @param unconditional whether to force destroying
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Close the hardware player
        MusicPlayer.getInstance().closeAll();
    }

    /**
     * Not needed. Commands not used.
     * @param command command to handle
     * @param displayable displayable where this event occurs
     */
    public void commandAction(Command command, Displayable displayable) {}
}
