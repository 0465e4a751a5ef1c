/*
 * Full-screen canvas that draws a single instructions image and returns to the screen it was
 * opened from. show stores the display and the previous screen before making this canvas current.
 * sizeChanged reloads the image and rebuilds the close button for the current layout. The right
 * soft key, '#', FIRE or a tap on the close button all go back through close.
 */
package com.jalrazo.udigits;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InstructionsScreen extends Canvas {
	private Image instructionsImage;
	private int imageX;
	private int imageY;
	private ScreenLayout config;
	private Button closeButton;
	private Display display;
	private Displayable previousScreen;

	public InstructionsScreen() {
		setFullScreenMode(true);
	}

	public final void show(Display display, Displayable previousScreen) {
		this.display = display;
		this.previousScreen = previousScreen;
		display.setCurrent(this);
	}

	protected final void sizeChanged(int width, int height) {
		config = ScreenLayout.getInstance();
		config.updateSize(this);

		super.sizeChanged(width, height);

		String instructionsPath = config.getImageBasePath() + "instructions.png";

		try {
			// If the image is missing, paint shows only the background colour, and imageX and
			// imageY keep their previous values.
			instructionsImage = Image.createImage(instructionsPath);
			imageX = config.getLeftMargin();
			imageY = config.getTopMargin();
		} catch (IOException ioe) {
			// Image not found.
		}

		closeButton = new Button(2);
	}

	protected final void paint(Graphics graphics) {
		graphics.setColor(0x4D85D4);
		graphics.fillRect(0, 0, getWidth(), getHeight());

		// Orientation mismatch: show the rotation alert instead of the screen
		if (ScreenLayout.isLaunchedPortrait() != config.isPortrait()) {
			ScreenLayout.showRotationAlert(display);
			return;
		}

		if (instructionsImage != null) {
			graphics.drawImage(instructionsImage, imageX, imageY,
				Graphics.TOP | Graphics.LEFT);
		}
	}

	protected final void keyPressed(int keyCode) {
		// Right soft key or '#' closes the screen
		if (keyCode == -7 || keyCode == '#') {
			close();
			return;
		}

		switch (getGameAction(keyCode)) {
			case Canvas.FIRE:
				close();
				break;
		}
	}

	protected final void pointerPressed(int x, int y) {
		// closeButton is created in sizeChanged, so taps rely on that having run first.
		if (closeButton.contains(x, y)) {
			close();
		}
	}

	private void close() {
		// Returns to whatever Displayable was passed to show.
		display.setCurrent(previousScreen);
	}
}
