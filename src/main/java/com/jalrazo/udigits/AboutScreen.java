package com.jalrazo.udigits;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * About screen showing a single image.
 */
public final class AboutScreen extends Canvas {
    /** The about image */
    private Image aboutImage;

    /** The x postision of the image */
    private int imageX;

    /** The y position of the image */
    private int imageY;

    /**
     * The MIDlet's display, the system object which controls LCDUI objects -
     * their presentation and input from the user.
     */
    private Display display;

    /** The Displayable to return to when the user leaves this screen */
    private Displayable previousDisplayable;

    /** Screen layout object */
    private ScreenLayout layout;

    /**
     * Constructs a new AboutScreen in full screen mode.
     */
    public AboutScreen() {
        // Full-screen mode is set before the canvas is shown, so the size passed to sizeChanged
        // covers the whole display.
        setFullScreenMode(true);
    }
    
    /**
     * Shows this AboutScreen in the foreground of the specified Display.
     * @param display The Display instance to show the AboutScreen
     * @param previousDisplayable The Displayable to return to from here 
     */
    public final void show(Display display, Displayable previousDisplayable) {
        this.display = display;
        this.previousDisplayable = previousDisplayable;
        display.setCurrent(this);
    }
    
    /**
     * This method is called whenever the Canvas's size changes
     * and is used to update the layout and load the about image.
     * @param width The new width of the Canvas
     * @param height The new height of the Canvas
     */
    protected final void sizeChanged(int width, int height) {
        // Layout screen elements
        layout = ScreenLayout.getInstance();
        // This must run first: the tier, orientation and margins used below all read the size
        // stored here.
        layout.updateSize(this);
        super.sizeChanged(width, height);
        // Load and create about image.
        try {
            // The name depends on the tier and orientation, e.g. "/scr_240/port-demo-about.png".
            // If loading fails, aboutImage and the position keep their previous values, which are
            // null and 0,0 on the first call.
            String imageName = layout.getImageBasePath() + ScreenLayout.getFilePrefix() + "about.png";
            aboutImage = Image.createImage(imageName);
            imageX = layout.getLeftMargin();
            imageY = layout.getTopMargin();
        } catch (IOException e) {
            // Image stays unavailable
        }
    }

    /**
     * This method is called whenever the Canvas is to be painted and
     * draws the background and the about image.
     * @param g the Graphics object to be used for rendering the Canvas
     */
    protected final void paint(Graphics g) {
        g.setColor(0x4D85D4);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Screen orientation no longer matches the stored one
        if (ScreenLayout.isLaunchedPortrait() ^ ScreenLayout.isPortrait()) {
            ScreenLayout.showRotationAlert(display);
            return;
        }
        if (aboutImage != null) {
            g.drawImage(aboutImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
        }    
    }
    
    /**
     * This method will be called when a keyboard key is pressed and
     * returns to the previous Displayable.
     * @param keyCode The key code of the key that was pressed. 
     */
    protected final void keyPressed(int keyCode) {
        // The right softkey and pound return at once, so goBack runs only once. Other keys are
        // then mapped to game actions, so FIRE also leaves.
        switch (keyCode) {
            case -7: // right softkey
            case KEY_POUND:
                goBack();
                return;
            default:
        }
        switch (getGameAction(keyCode)) {
            case Canvas.FIRE:
                goBack();
                return;
            default:
        }
    }

    /**
     * This method is called when the pointer has been pressed to go back
     * to the previous screen.
     * @param x The x-position of the pointer in the event.
     * @param y The y-position of the pointer in the event.
     */
    protected final void pointerPressed(int x, int y) {
        // The coordinates are ignored, so a tap anywhere leaves the screen.
        goBack();
    }

    /**
     * Utility method to make this Canvas disappear from the Display.
     */
    private void goBack() {
        display.setCurrent(previousDisplayable);
    }
}
