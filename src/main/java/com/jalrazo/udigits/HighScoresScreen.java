package com.jalrazo.udigits;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class HighScoresScreen extends Canvas {
	private Image highScoresImage;
	private Image resetMessageImage;
	private int imageX;
	private int imageY;
	private boolean largeScreen;
	private ScreenLayout config;
	private boolean resetDialogShown;
	// Size tier reported by ScreenLayout
	private static int screenWidth;
	private Button scoreButton;
	private Button backButton;
	private Button confirmResetButton;
	private Button cancelResetButton;
	public static RecordStore recordStore;
	private Display display;
	private Displayable previousScreen;
	private StringPair[] scores;

	public HighScoresScreen() {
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

		screenWidth = config.getSizeTier();
		largeScreen = ScreenLayout.isPortrait();
		super.sizeChanged(width, height);

		String highScoresPath = config.getImageBasePath() +
				ScreenLayout.getFilePrefix() + "high-scores.png";
		String resetMessagePath = config.getImagePath(false) + "msg-reset.png";

		try {
			highScoresImage = Image.createImage(highScoresPath);
			resetMessageImage = Image.createImage(resetMessagePath);
			imageX = config.getLeftMargin();
			imageY = config.getTopMargin();
		} catch (IOException ioe) {
			// Images not found.
		} catch (Exception ex) {
			// Catch-all for unexpected errors.
		}

		scoreButton = new Button(0);
		backButton = new Button(2);
		int buttonHeight = Button.getDefaultHeight();
		confirmResetButton = Button.createLeft(resetMessageImage, buttonHeight);
		cancelResetButton = Button.createRight(resetMessageImage, buttonHeight);
	}

	protected final void paint(Graphics graphics) {
		graphics.setColor(0x4D85D4);
		graphics.fillRect(0, 0, getWidth(), getHeight());

		// Orientation mismatch: show the rotation alert instead of the screen
		if (ScreenLayout.isRotationAlertShown() != config.isPortrait()) {
			ScreenLayout.showRotationAlert(display);
			return;
		}

		if (highScoresImage != null) {
			graphics.drawImage(highScoresImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
		}

		graphics.setColor(0xFFFFFF);

		if (resetDialogShown) {
			graphics
					.drawImage(resetMessageImage, (getWidth() - resetMessageImage.getWidth()) / 2, (getHeight() - resetMessageImage.getHeight()) / 2,
							Graphics.TOP | Graphics.LEFT);
		}
	}

	protected final void keyPressed(int keyCode) {
		// Right soft key or '#' goes back
		if (keyCode == -7 || keyCode == '#') {
			goBack();
			return;
		}

		// Left soft key has no action here
		if (keyCode == -6) {
			return;
		}

		switch (getGameAction(keyCode)) {
			case Canvas.FIRE:
				resetHighScores();
				break;

			default:
		}
	}

	private void resetHighScores() {
		if (resetDialogShown) {
			resetDialogShown = false;
			try {
				if (recordStore != null) {
					Button.closeStore(recordStore);
				}
				RecordStore.deleteRecordStore("uwrHighScores");
			} catch (Exception ex) {
				// ignore cleanup errors
			}
			scores = null;
			repaint();
		}
	}

	private void goBack() {
		if (resetDialogShown) {
			resetDialogShown = false;
			repaint();
		} else {
			display.setCurrent(previousScreen);
		}
	}

	protected final void pointerPressed(int x, int y) {
		if (resetDialogShown && confirmResetButton.contains(x, y)) {
			resetHighScores();
			return;
		}
		if (resetDialogShown && cancelResetButton.contains(x, y)) {
			goBack();
			return;
		}
		if (resetDialogShown && !backButton.contains(x, y) &&
				!confirmResetButton.contains(x, y) && !cancelResetButton.contains(x, y)) {
			return;
		}
		if (backButton.contains(x, y)) {
			goBack();
		}
		if (scoreButton.contains(x, y)) {
			// Tapping the top-left button has no action here
		}
	}
}
