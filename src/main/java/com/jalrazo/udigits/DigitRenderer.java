/*
 * Draws the game's bitmap digits and icons by cutting sprite sheets into per-glyph images the
 * first time a public method needs them. Each public method except drawNumber calls loadImages
 * before reading the static arrays; drawNumber goes through drawNumberStyled, which does. These
 * arrays are shared by all callers. A sheet that fails to load leaves its array null, except the
 * high-score icons, which fall back to the ordinary icons. Glyph positions come from the width
 * tables that ScreenLayout supplies, so those tables must match the sheets glyph for glyph.
 */
package com.jalrazo.udigits;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DigitRenderer {
	private static Image selectorImage;
	private static Image[] iconImages;
	private static Image[] highScoreIconImages;
	private static Image[] digitImages;
	private static Image[] warningDigitImages;
	private static Image[] smallDigitImages;
	/**
	 * Per-glyph pixel widths from ScreenLayout, used both to slice the sheets and to advance the
	 * cursor while drawing.
	 */
	private static int[] largeDigitWidths;
	private static int[] smallDigitWidths;
	private static int[] extraDigitWidths;
	/**
	 * Indices 10 and 11 address the two glyphs that follow the ten digits in the 12-glyph small
	 * font.
	 */
	private static int decimalIndex = 10;
	private static int signIndex = 11;

	/**
	 * Reloads the three width tables on every call, but cuts each sheet only while its array is
	 * still null, so later calls reuse the cut images.
	 */
	private static void loadImages() {
		// Use ScreenLayout for image paths and font metrics
		ScreenLayout config = ScreenLayout.getInstance();
		largeDigitWidths = config.getDigitWidths();
		smallDigitWidths = config.getSmallDigitWidths();
		extraDigitWidths = config.getTileMetrics();

		if (selectorImage == null) {
			try {
				selectorImage = Image.createImage(config.getImagePath(false) + "selector.png");
			} catch (IOException ioe) {
			}
		}

		if (iconImages == null) {
			try {
				Image sheet = Image.createImage(config.getImagePath(false) + "icons.png");
				// The sheet holds nine square icons in one row, each as wide as the sheet is high,
				// so icon i starts at x = i * height.
				iconImages = new Image[9];
				int size = sheet.getHeight();
				for (int i = 0; i < iconImages.length; i++) {
					iconImages[i] = Image.createImage(sheet, i * size, 0, size, size, Sprite.TRANS_NONE);
				}
			} catch (IOException ioe) {
			}
		}

		if (highScoreIconImages == null) {
			try {
				Image highScoreSheet = Image.createImage(config.getImagePath(false) + "icons-high-scores.png");
				highScoreIconImages = new Image[9];
				int size = highScoreSheet.getHeight();
				for (int i = 0; i < highScoreIconImages.length; i++) {
					highScoreIconImages[i] = Image.createImage(highScoreSheet, i * size, 0, size, size, Sprite.TRANS_NONE);
				}
			} catch (IOException ioe) {
				// Without a high-score sheet, both icon variants draw from the same images.
				highScoreIconImages = iconImages;
			}
		}

		if (digitImages == null) {
			try {
				Image digitSheet = Image.createImage(config.getImagePath(false) + "font-large.png");
				digitImages = new Image[10];
				int height = digitSheet.getHeight();
				int offset = 0;
				for (int i = 0; i < digitImages.length; i++) {
					// Glyphs sit side by side with varying widths, and offset is the running sum
					// of earlier widths; for example, widths 8 and 6 put digit 1 at x 8 through
					// 13.
					digitImages[i] = Image.createImage(digitSheet, offset, 0, largeDigitWidths[i], height, Sprite.TRANS_NONE);
					offset += largeDigitWidths[i];
				}
			} catch (IOException ioe) {
			}
		}

		if (warningDigitImages == null) {
			try {
				Image warningSheet = Image.createImage(config.getImagePath(false) + "font-large-warning.png");
				warningDigitImages = new Image[10];
				int height = warningSheet.getHeight();
				int offset = 0;
				for (int i = 0; i < warningDigitImages.length; i++) {
					warningDigitImages[i] = Image.createImage(warningSheet, offset, 0, largeDigitWidths[i], height, Sprite.TRANS_NONE);
					offset += largeDigitWidths[i];
				}
			} catch (IOException ioe) {

			}
		}

		if (smallDigitImages == null) {
			try {
				Image smallDigitSheet = Image.createImage(config.getImagePath(false) + "font-small.png");
				// Twelve glyphs: the ten digits plus the two at decimalIndex and signIndex.
				smallDigitImages = new Image[12];
				int height = smallDigitSheet.getHeight();
				int offset = 0;
				for (int i = 0; i < smallDigitImages.length; i++) {
					smallDigitImages[i] = Image.createImage(smallDigitSheet, offset, 0, smallDigitWidths[i], height, Sprite.TRANS_NONE);
					offset += smallDigitWidths[i];
				}
			} catch (IOException ioe) {

			}
		}
	}

	public static Image getSelectorImage() {
		loadImages();
		return selectorImage;
	}

	private static void drawIconImage(Graphics g, int index, int x, int y, boolean highScoreVariant) {
		loadImages();
		Image img = highScoreVariant ? highScoreIconImages[index] : iconImages[index];
		g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawGameTypeIcon(Graphics g, int gameType, int x, int y, boolean highScoreVariant) {
		int index;

		// Game types 0 to 2 map to icons 0 to 2, and any other value draws icon 0.
		switch (gameType) {
			case 0:
				index = 0;
				break;
			case 1:
				index = 1;
				break;
			case 2:
				index = 2;
				break;
			default:

				index = 0;
				break;
		}

		drawIconImage(g, index, x, y, highScoreVariant);
	}

	public static void drawSkillLevelIcon(Graphics g, int skillLevel, int x, int y, boolean highScoreVariant) {
		int index;

		// Skill levels 0 to 2 map to icons 3 to 5, and any other value draws icon 3.
		switch (skillLevel) {
			case 0:
				index = 3;
				break;
			case 1:
				index = 4;
				break;
			case 2:
				index = 5;
				break;
			default:

				index = 3;
				break;
		}

		drawIconImage(g, index, x, y, highScoreVariant);
	}

	public static Image getBonusIcon() {
		loadImages();
		return iconImages[8];
	}

	public static Image getWarningIcon() {
		loadImages();
		return iconImages[7];
	}

	public static void drawNumber(Graphics g, int number, int x, int y, boolean centered) {
		drawNumberStyled(g, number, x, y, centered, false);
	}

	public static void drawNumberStyled(Graphics g, int number, int x, int y, boolean centered, boolean warning) {
		loadImages();
		// Each character is parsed as a single digit that indexes the font, so number must be
		// non-negative.
		String asString = Integer.toString(number);
		char[] chars = asString.toCharArray();
		int cursorX = x;
		// Size tier 0 packs digits with no gap, and other tiers leave one pixel between them.
		int spacing = ScreenLayout.getInstance().getSizeTier() == 0 ? 0 : 1;
		if (centered) {
			int totalWidth = 0;
			for (int i = 0; i < chars.length; i++) {
				int idx = Integer.parseInt(String.valueOf(chars[i]));
				totalWidth += largeDigitWidths[idx] + spacing;
			}
			// The total also counts the gap after the last digit; for example, 42 with widths 10
			// and 8 and spacing 1 totals 20, so drawing starts at x - 10.
			cursorX = x - totalWidth / 2;
		}

		Image[] font = warning ? warningDigitImages : digitImages;

		for (int i = 0; i < chars.length; i++) {
			int idx = Integer.parseInt(String.valueOf(chars[i]));
			g.drawImage(font[idx], cursorX, y, Graphics.TOP | Graphics.LEFT);
			cursorX += largeDigitWidths[idx] + spacing;
		}
	}

	public static void drawSmallNumber(Graphics g, int number, int x, int y) {
		loadImages();
		String asString = Integer.toString(number);
		char[] chars = asString.toCharArray();
		int cursorX = x;

		// A single digit is shifted 3 pixels right, and the number 1 a further 2, so a lone 1
		// starts 5 pixels in.
		if (1 == chars.length) {
			cursorX += 3;
		}

		if (1 == number) {
			cursorX += 2;
		}

		for (int i = 0; i < chars.length; i++) {
			int idx = Integer.parseInt(String.valueOf(chars[i]));
			g.drawImage(smallDigitImages[idx], cursorX, y, Graphics.TOP | Graphics.LEFT);
			cursorX += smallDigitWidths[idx] + 1;
		}
	}
}
