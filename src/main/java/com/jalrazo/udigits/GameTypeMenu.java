/*
 * Shows a full-screen menu for picking a game type and starting a game. sizeChanged reads layout
 * values from ScreenLayout, loads a background image sized for the screen, and builds the touch
 * areas. paint fills the screen with a flat colour, then draws the background and a selector icon
 * beside the selected row. Key and pointer handlers move the selection, start a FieldCanvas, or
 * return to the screen passed to show. show must run before any back action, the rotation alert or
 * a game start, because it sets display and previous.
 */
package com.jalrazo.udigits;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameTypeMenu extends Canvas {
	private int selection = 0;
	/**
	 * Row remembered by the last first-row tap; a tap on row 0 starts the game only while this
	 * still equals selection.
	 */
	private int savedSelection = selection;
	private Image background;
	private int imageX;
	private int imageY;
    private boolean portrait;
    private ScreenLayout config;
    /**
     * Static so the static size getters can read it; it stays 0 until sizeChanged sets it.
     */
    private static int sizeTier;
    private Display display;
    private Displayable previous;
    /**
     * Holds the most recently constructed menu, set by the constructor.
     */
    private static GameTypeMenu instance;

	private Button firstRowArea;
	private Button startArea;
	private Button backArea;
	
	public GameTypeMenu() {
        this.setFullScreenMode(true);
		instance = this;
	}
	
	public final void show(final Display disp, final Displayable prev) {
		this.display = disp;
		this.previous = prev;
		disp.setCurrent(this);
	}

	public static GameTypeMenu getInstance() {
		return instance;
	}
	
    /**
     * Must run before pointerPressed, because the Button fields stay null until it runs.
     */
    protected final void sizeChanged(int w, int h) {
        // Size here represents the size after rotating if any
        // Notify the screen size utility class to reset layout
        // constants and figure out the current screen size and
    	// orientation.
    	this.config = ScreenLayout.getInstance();
        config.updateSize(this);
        sizeTier = config.getSizeTier();
        portrait = ScreenLayout.isPortrait();
        super.sizeChanged(w, h);

		// create expected size background
        String path = config.getImageBasePath() + ScreenLayout.getFilePrefix()
        		+ "select-game-type.png";
		// If loading fails, background stays null and paint skips it, while imageX and imageY keep
		// their old values (0 at first).
		try {
			background = Image.createImage(path);
			imageX = config.getLeftMargin();
			imageY = config.getTopMargin();
		} catch (IOException ioe) {
		}

		// define menu hot spots
		firstRowArea = new Button(imageX, getTopOffset() + getButtonOffsetY() + (0 * getRowHeight()), config.getFieldWidth(), getButtonHeight());
		startArea = new Button(imageX, getTopOffset() + getButtonOffsetY() + (1 * getRowHeight()), config.getFieldWidth(), getButtonHeight());
		backArea  = new Button(imageX, getTopOffset() + getButtonOffsetY() + (2 * getRowHeight()), config.getFieldWidth(), getButtonHeight());
		//get start button bounds
		startArea = new Button(1);
		//get back button bounds
		backArea = new Button(2);
	}

    private static final int getRowHeight() {
    	switch (sizeTier) {
    	case 0:
    		return 35;
    	case 1:
    		return 47;
    	case 3:
    		return 120;
    	default:
    		// Tier 2 and any other unlisted tier use 70.
    		return 70;
    	}
    }
    
    private int getTopOffset() {
    	switch (sizeTier) {
    	case 0:
    		return imageY + 52;
    	case 1:
    		return imageY + 70;
    	case 3:
    		return imageY + 210;
    	default:
    		// In the default tier, landscape places the rows 69 pixels higher than portrait.
    		return imageY + (portrait ? 100 : 31);
    	}
    }
    
    private static int getButtonHeight() {
    	switch (sizeTier) {
    	case 1:
    		return 0;
    	case 3:
    		return 80;
    	default:
    		return 50;
    	}
    }
    
    private static int getButtonOffsetY() {
    	switch (sizeTier) {
    	case 1:
    		return 0;
    	case 3:
    		return -30;
    	default:
    		return -10;
    	}
    }
    
	protected final void paint(Graphics g) {
		g.setColor(0x4D85D4);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		// While the orientation differs from the launch orientation, only the background colour
		// and the rotation alert are shown.
		if (ScreenLayout.isLaunchedPortrait() != ScreenLayout.isPortrait()) {
			ScreenLayout.showRotationAlert(display);
			return;
		}
		
		if (null != background) {
			g.drawImage(background, imageX, imageY, 0);
		}
		
		int off = getTopOffset();
		// Example: tier 1 with selection 1 gives imageY + 70 + 47 = imageY + 117.
		int selIconY = off + (selection * getRowHeight());
		Image selIcon = DigitRenderer.getSelectorImage();
		int x = 0;
	    switch (sizeTier) {
	    case 0:
			x = imageX + 4;
			break;
	    case 1:
			x = imageX + 9;
			break;
	    case 3:
			x = imageX + 10;
			break;
	    default:
			// In landscape, the default tier shifts the selector 75 pixels right of the image.
			x = imageX + (portrait ? 10 : 75);
			break;
		}
		g.drawImage(selIcon, x, selIconY, 0);
	}
	
	protected final void keyPressed(final int keyCode) {
		switch (keyCode) {
		// Both keys are checked before game-action mapping and return to the previous screen.
		case KEY_POUND: //back
		case -7:
			display.setCurrent(previous);
			return;
		}
		final int action = this.getGameAction(keyCode);
		switch(action) {
			case UP:
				if (0 == selection) {
					return;
				} else {
					--selection;
				}
				break;
			case DOWN:
				if (2 == selection) {
					return;
				} else {
					return;
				}
			case FIRE:
				startGame();
		}
		repaint();
	}
	
	/**
	 * Trigger start of game
	 */
	private void startGame() {
        // The current selection is passed as the game type; MainMenuScreen's instance, not this
        // menu, is given as the new canvas's previous screen.
        final FieldCanvas fieldCanvas = new FieldCanvas(
        		SkillSelectCanvas.getSelectedIndex(),	// skill level
        		selection, 								// game type
        		1,										// play mode
        		true);
        fieldCanvas.show(this.display, MainMenuScreen.getInstance());
	}
	
	protected final void pointerPressed(int x, int y) {
		if (firstRowArea.contains(x, y)) {// first row
			// When row 0 is already the selected and saved row, the tap starts the game; otherwise
			// the tap selects row 0 and repaints.
			if (selection == savedSelection && selection == 0) {
				startGame();
				return;
			}
			selection = 0;
			savedSelection = selection;
			repaint();
			return;
		} else if (startArea.contains(x, y)) {
			startGame();
			return;
		} else if (backArea.contains(x, y)) {
			display.setCurrent(previous);
			return;
		}
		return;
	}
	
}
