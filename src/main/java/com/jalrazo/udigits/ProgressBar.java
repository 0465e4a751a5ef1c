package com.jalrazo.udigits;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the scroll marker for a board; a progress of exactly -1 hides it.
 */
public final class ProgressBar {
	private NumberBoard board;
	private static Image scrollImage;
	private int x;
	private int y;
	private boolean portrait;
	private int sizeTier;

	public ProgressBar(NumberBoard board) {
		this.board = board;
	}

	private float getTrackOffset() {
		return sizeTier == 0 ? y + 6 : (sizeTier == 1 ? y + 12 : (sizeTier == 3 ? y + 10 : y + 14));
	}

	/**********************************************************************
	* Draws the scroll indicator at a height proportional to the
	* board's progress.
	***********************************************************************/

	public final void draw(Graphics g, int x, int y) {
		this.x = x;
		this.y = y;
		ScreenLayout config = ScreenLayout.getInstance();
		portrait = ScreenLayout.isPortrait();
		// Get tier for track offset calculation
		sizeTier = config.getSizeTier();
		float progress = board.getProgress();
		if (-1.0F != progress) {
			if (scrollImage == null) {
				try {
					// Scroll image path depends on screen layout
					scrollImage = Image.createImage(config.getImagePath(false) + "scroll.png");
				} catch (IOException ioe) {
					// Image missing; drawing proceeds without it
				}
			}
			float fullHeight = sizeTier == 0 ? y + 132 : (sizeTier == 1 ? y + 180 : (sizeTier == 3 ? y + 568 : (portrait ? y + 270 : y + 198)));
			float inHeight = progress * 100.0F;
			float inScale = 100.0F;
			// The multiply and divide by 100 cancel, so the marker top is track start + track
			// length * progress. On tier 0 with y 0 and progress 0.5, that is 6 + 126 * 0.5 = 69.
			float outHeight = fullHeight - getTrackOffset();
			float outScale = outHeight / inScale * inHeight;
			int topSpace = (int) (outScale + getTrackOffset());
			// Adjust scroll X based on tier
			g.drawImage(scrollImage, x + (sizeTier == 0 ? 119 : sizeTier == 1 ? 162 : sizeTier == 3 ? 340 : (portrait ? 223 : 300)), topSpace, 0);
		}
	}

	public final void scrollUp() {
		board.scrollUp();
	}

	public final void scrollDown() {
		board.scrollDown();
	}
}
