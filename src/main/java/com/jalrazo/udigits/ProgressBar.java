package com.jalrazo.udigits;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar {
	private NumberBoard engine;
	private static Image scrollImage;
	private int x;
	private int y;
	private boolean largeScreen;
	private int layoutMode;

	public ProgressBar(NumberBoard engine) {
		this.engine = engine;
	}

	private float getTrackOffset() {
		return layoutMode == 0 ? (float) (y + 6) : (layoutMode == 1 ? (float) (y + 12) : (layoutMode == 3 ? (float) (y + 10) : (float) (y + 14)));
	}

	/**********************************************************************
	* Draws the scroll indicator at a height proportional to the
	* engine's progress.
	***********************************************************************/

	public final void draw(Graphics g, int x, int y) {
		this.x = x;
		this.y = y;
		ScreenLayout config = ScreenLayout.getInstance();
		largeScreen = ScreenLayout.isPortrait();
		// Resolution-aware: Get tier for track offset calculation
		layoutMode = config.getSizeTier();
		float progress = engine.getProgress();
		if (-1.0F != progress) {
			if (scrollImage == null) {
				try {
					// Resolution-aware: Scroll image path depends on screen layout
					scrollImage = Image.createImage(config.getImagePath(false) + "scroll"
					+ ".png");
				} catch (IOException ioe) {
					// Image missing; drawing proceeds without it
				}
			}
			float fullHeight = layoutMode == 0 ? (float) (y + 132) : (layoutMode == 1 ? (float) (y + 180) : (layoutMode == 3 ? (float) (y + 568) : (largeScreen ? (float) (y + 270) : (float) (y + 198))));
			float inHeight = progress * 100.0F;
			float inScale = 100.0F;
			float outHeight = fullHeight - getTrackOffset();
			float outScale = outHeight / inScale * inHeight;
			int topSpace = (int) (outScale + getTrackOffset());
			// Resolution-aware: Adjust scroll X based on tier
			g.drawImage(scrollImage, x + (layoutMode == 0 ? 119 : layoutMode == 1 ? 162 : layoutMode == 3 ? 340 : (largeScreen ? 223 : 300)), topSpace, 0);
		}
	}

	public final void scrollUp() {
		engine.scrollUp();
	}

	public final void scrollDown() {
		engine.scrollDown();
	}
}
