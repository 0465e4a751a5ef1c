/*
 * Shows up to ten stored high scores over a background image and lets the player wipe them. show
 * keeps the display and the screen to return to, reads the uwrHighScores store into a
 * highest-first array, and makes the canvas current. sizeChanged reloads the images and rebuilds
 * the touch buttons for the current layout tier. A FIRE press opens a reset dialog, and a second
 * FIRE press or a tap on the dialog's left button deletes the whole store. The right soft key,
 * '#', the back button or the dialog's right button closes the dialog first and otherwise returns
 * to the previous screen.
 */
package com.jalrazo.udigits;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class HighScoresScreen extends Canvas {
	private Image highScoresImage;
	private Image resetMessageImage;
	private int imageX;
	private int imageY;
	private boolean portrait;
	private ScreenLayout config;
	private boolean resetDialogShown;
	// Size tier reported by ScreenLayout
	private static int sizeTier;
	private Button scoreButton;
	private Button backButton;
	private Button confirmResetButton;
	private Button cancelResetButton;
	/**
	 * Public and static; loadScores opens and closes it, and a reset closes it again before
	 * deleting the store.
	 */
	public static RecordStore recordStore;
	private Display display;
	private Displayable previousScreen;
	/**
	 * Keys are scores as decimal text, and values hold skill level, game type and date separated
	 * by ';'. The field is null until a read succeeds and again after a reset.
	 */
	private StringPair[] scores;

	public HighScoresScreen() {
		setFullScreenMode(true);
	}

	public final void show(Display display, Displayable previousScreen) {
		this.display = display;
		this.previousScreen = previousScreen;
		loadScores();
		display.setCurrent(this);
	}

	/**
	 * Reads the recorded scores, the highest first.
	 */
	private void loadScores() {
		recordStore = Button.openStore("uwrHighScores");
		try {
			RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
			StringPair[] sorted = new StringPair[re.numRecords()];
			for (int i = 0; i < sorted.length; i++) {
				StringPair score = StringPair.fromBytes(re.nextRecord());
				int j = i;
				// Insertion sort: lower scores are shifted right until the new one fits, so equal
				// scores keep their read order; reading 5, 9, 7 yields 9, 7, 5.
				while (j > 0 && Integer.parseInt(sorted[j - 1].getKey()) < Integer.parseInt(score.getKey())) {
					sorted[j] = sorted[j - 1];
					j--;
				}
				sorted[j] = score;
			}
			// Any exception, including a key that does not parse, leaves scores as it was.
			re.destroy();
			scores = sorted;
		} catch (Exception ex) {
			// No scores to show.
		}
		// The store is closed after the read whether or not it succeeded.
		Button.closeStore(recordStore);
	}

	/**
	 * Returns the score rows' layout for the current size tier.
	 * @return top, row height, the x of the skill level icon, game type icon, score and date,
	 *         and how many characters of the date fit
	 */
	private int[] getRowLayout() {
		// Tier 2 and any unlisted tier use the last line, which differs between portrait and
		// landscape.
		switch (sizeTier) {
			case 0: return new int[] {24, 12, 2, 13, 25, 74, 10};
			case 1: return new int[] {34, 16, 6, 20, 36, 84, 16};
			case 3: return new int[] {120, 42, 20, 48, 80, 200, 16};
		}
		return portrait ? new int[] {50, 22, 10, 28, 48, 112, 16} : new int[] {26, 18, 50, 68, 88, 152, 16};
	}

	protected final void sizeChanged(int width, int height) {
		config = ScreenLayout.getInstance();
		config.updateSize(this);

		// Kept statically, so getRowLayout uses the tier from the most recent resize.
		sizeTier = config.getSizeTier();
		portrait = ScreenLayout.isPortrait();
		super.sizeChanged(width, height);

		String highScoresPath = config.getImageBasePath() +
				ScreenLayout.getFilePrefix() + "high-scores.png";
		String resetMessagePath = config.getImagePath(false) + "msg-reset.png";

		try {
			// If either image fails to load, imageX and imageY keep their previous values, which
			// start at zero.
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
		// The confirm and cancel touch zones are derived from the reset message image's edges.
		confirmResetButton = Button.createLeft(resetMessageImage, buttonHeight);
		cancelResetButton = Button.createRight(resetMessageImage, buttonHeight);
	}

	protected final void paint(Graphics graphics) {
		graphics.setColor(0x4D85D4);
		graphics.fillRect(0, 0, getWidth(), getHeight());

		// Orientation mismatch: show the rotation alert instead of the screen
		if (ScreenLayout.isLaunchedPortrait() != config.isPortrait()) {
			ScreenLayout.showRotationAlert(display);
			return;
		}

		if (highScoresImage != null) {
			graphics.drawImage(highScoresImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
		}

		graphics.setColor(0xFFFFFF);
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		int[] row = getRowLayout();
		for (int i = 0; scores != null && i < scores.length && i < 10; i++) {
			String value = scores[i].getValue();
			// type and date are the indices just past the first and second ';'; a value starting
			// 1;0; gives type 2 and date 4, so the skill level is 1 and the game type is 0.
			int type = value.indexOf(';') + 1;
			int date = value.indexOf(';', type) + 1;
			int y = imageY + row[0] + i * row[1];
			DigitRenderer.drawSkillLevelIcon(graphics, Integer.parseInt(value.substring(0, type - 1)), imageX + row[2], y, true);
			DigitRenderer.drawGameTypeIcon(graphics, Integer.parseInt(value.substring(type, date - 1)), imageX + row[3], y, true);
			DigitRenderer.drawNumber(graphics, Integer.parseInt(scores[i].getKey()), imageX + row[4], y, false);
			// Shows the first row[6] characters of the date, so the stored date must be at least
			// that long.
			graphics.drawString(value.substring(date, date + row[6]), imageX + row[5], y, Graphics.TOP | Graphics.LEFT);
		}

		// The dialog is drawn last so it covers the score rows.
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

		// The first FIRE press opens the reset dialog, and a second press while it is open
		// performs the reset.
		switch (getGameAction(keyCode)) {
			case Canvas.FIRE:
				if (!resetDialogShown) {
					resetDialogShown = true;
					repaint();
				} else {
					resetHighScores();
				}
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
				// Deletes the whole store rather than single records; errors are ignored so the
				// dialog still closes and the table empties.
				RecordStore.deleteRecordStore("uwrHighScores");
			} catch (Exception ex) {
				// ignore cleanup errors
			}
			scores = null;
			repaint();
		}
	}

	private void goBack() {
		// Back first dismisses an open dialog, and only a further back leaves the screen.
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
		// While the dialog is open, taps outside its two buttons and the back button are ignored.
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
