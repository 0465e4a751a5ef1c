package com.jalrazo.udigits;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * Layout manager that controls the position of global and game screen elements.
 */
public final class ScreenLayout {
    // Commonly used screen sizes
    private static int tier0Portrait  = 128;
    /**
     * Each tier pairs a short and a long side; the field size swaps them by orientation.
     */
    private static int tier0Landscape = 160;
    private static int tier1Portrait  = 176;
    private static int tier1Landscape = 220;
    private static int tier2Portrait  = 240;
    private static int tier2Landscape = 320;
    private static int tier3Portrait  = 360;
    private static int tier3Landscape = 640;

    /** The current canvas' width */
    private static int screenWidth;

    /** The current canvas' height */
    private static int screenHeight;

    /** Whether the screen was portrait when the game was launched */
    private static boolean launchedPortrait = false;

    /** Reference to the current ScreenLayout instance */
    private static ScreenLayout instance;

    /** Creates a new instance of ScreenLayout */
    private ScreenLayout() {}

    /** @return the current or new ScreenLayout instance */
    public static ScreenLayout getInstance() {
        if (instance == null) {
            // The instance has no fields of its own; all state is static.
            instance = new ScreenLayout();
        }
        return instance;
    }

    /** @return the width of the screen */
    public static int getScreenWidth() {
        return screenWidth;
    }

    /** @return the height of the screen */
    public static int getScreenHeight() {
        return screenHeight;
    }

    /** Records whether the screen was portrait when the game was launched */
    public static void setLaunchedPortrait(boolean launchedPortrait) {
        ScreenLayout.launchedPortrait = launchedPortrait;
    }

    /** @return whether the screen was portrait when the game was launched */
    public static boolean isLaunchedPortrait() {
        return launchedPortrait;
    }

    /** Draw an alert to the screen */
    public static void showRotationAlert(Display display) {
        Alert alert = new Alert("Incorrect screen mode",
                "Screen rotation is not supported. Please rotate the screen back " +
                "into the position it had when the game was launched.",
                null,
                AlertType.WARNING);
        // With FOREVER the alert stays until the user dismisses it. Display then shows the
        // Displayable that was current before.
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
    }
    
    /**
     * @return the path to the current image base
     */
    public final String getImageBasePath() {
        return getImagePath(true);
    }

    /**
     * @param includeOrientation whether to include orientation in name
     * @return the path to the current image base directory
     */
    public final String getImagePath(boolean includeOrientation) {
        // This default covers a tier outside 0 to 3.
        String imagePath = "/scr_240/";
        switch (getSizeTier()) {
            case 0: imagePath = "/scr_128/"; break;
            case 1: imagePath = "/scr_176/"; break;
            case 2: imagePath = "/scr_240/"; break;
            case 3: imagePath = "/scr_360/"; break;
        }
        if (includeOrientation) {
            // For example, tier 1 in portrait gives "/scr_176/port-".
            imagePath = imagePath + (isPortrait()? "port-" : "land-");
        }
        return imagePath;
    }

    /** @return filename prefix */
    public static String getFilePrefix() {
        return "demo-";
    }

    /**
     * Updates the current canvas size.
     * @param canvas the Canvas object as on which the graphics are to be rendered
     */
    public final void updateSize(Canvas canvas) {
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
    }

    /**
     * Defines the size tier of the game field.
     * @return a tier from 0 (smallest) to 3 (largest)
     */
    public final int getSizeTier() {
        // Checks run from the largest tier down and the first match wins. Landscape only ever
        // yields tier 2: 320x240 matches, and 220x176 falls to the default. A portrait width below
        // 128 also gets tier 2.
        boolean preferPortrait = isPortrait();
        if (preferPortrait && screenWidth >= tier3Portrait) {
            return 3;
        } else if ((preferPortrait && screenWidth >= tier2Portrait) || (!preferPortrait && screenWidth >= tier2Landscape)) {
            return 2;
        } else if (preferPortrait && screenWidth >= tier1Portrait) {
            return 1;
        } else if (preferPortrait && screenWidth >= tier0Portrait) {
            return 0;
        }
        return 2; // Default
    }

    /**
     * Retrieves the width of the game field.
     * @return the width of the game field
     */
    public final int getFieldWidth() {
        int sizeTier = getSizeTier();
        boolean portrait = isPortrait();
        switch (sizeTier) {
            // In portrait the width is the short side, e.g. tier 2 is 240 wide by 320 high;
            // landscape is 320 by 240.
            case 0: return portrait ? tier0Portrait  : tier0Landscape;
            case 1: return portrait ? tier1Portrait  : tier1Landscape;
            case 2: return portrait ? tier2Portrait  : tier2Landscape;
            case 3: return portrait ? tier3Portrait  : tier3Landscape;
            default: return tier2Portrait;
        }
    }

    /**
     * Retrieves the height of the game field.
     * @return the height of the game field
     */
    public final int getFieldHeight() {
        int sizeTier = getSizeTier();
        boolean portrait = isPortrait();
        switch (sizeTier) {
            case 0: return portrait ? tier0Landscape : tier0Portrait;
            case 1: return portrait ? tier1Landscape : tier1Portrait;
            case 2: return portrait ? tier2Landscape : tier2Portrait;
            case 3: return portrait ? tier3Landscape : tier3Portrait;
            default: return tier2Landscape;
        }
    }

    /**
     * Returns true if the screen is at least as high as it is wide.
     * @return true if the game field is portrait
     */
    public static boolean isPortrait() {
        // A square screen counts as portrait, and so does the 0x0 size before updateSize runs.
        return (screenHeight >= screenWidth);
    }

    /** @return the left margin for the rectangular game field */
    public final int getLeftMargin() {
        int fieldWidth = getFieldWidth();
        // The field is centred with integer division, e.g. a 200-wide tier-1 screen gives
        // (200-176)/2 = 12. A screen narrower than its field, such as width 100 defaulting to 240,
        // gives -70.
        return (screenWidth - fieldWidth)/2;
    }

    /** @return the top margin for the rectangular game field */
    public final int getTopMargin() {
        boolean portrait = isPortrait();
        int fieldHeight = getFieldHeight();
        int topMargin = (screenHeight - fieldHeight)/2;
        // A portrait 240-wide screen taller than 320 pins the field to the top, e.g. 240x400 gives
        // 0 instead of 40.
        if (portrait && (screenWidth == tier2Portrait) && (screenHeight > tier2Landscape)) {
            topMargin = 0;
        }
        return topMargin;
    }

    /** @return the number of board lines visible on the game field */
    public final int getVisibleRows() {
        int sizeTier = getSizeTier();
        boolean portrait = isPortrait();
        switch (sizeTier) {
            case 0: return 11;
            case 1: return 11;
            case 2: return portrait? 12 : 9;
            case 3: return 16;
            default: return 9;
        }
    }

    /** @return the number of board cells visible on the game field */
    public final int getBoardSize() {
        // Each row has nine cells, e.g. tier 2 in portrait has 12 rows and 108 cells.
        return 9*getVisibleRows();
    }

    /** @return the width of each digit for the current display */
    public final int[] getDigitWidths() {
        switch (getSizeTier()) {
            // There are ten entries indexed by digit 0 to 9; tiers 0 and 1 share them.
            case 0: return new int[] {12, 5, 11, 11, 10, 11,  9, 10, 11,  8};
            case 1: return new int[] {12, 5, 11, 11, 10, 11,  9, 10, 11,  8};
            case 3: return new int[] {31, 10, 29, 30, 27, 29, 23, 25, 29, 23};
            default: return new int[] {14, 4, 13, 14, 12, 14, 11, 12, 13, 10};
        }
    }

    /** @return the width of each small digit, point and sign for the current display */
    public final int[] getSmallDigitWidths() {
        switch (getSizeTier()) {
            // There are twelve entries: digits 0 to 9, then the point at 10 and the sign at 11.
            case 0: return new int[] {4,  2,  4,  5,  5,  5,  5 , 4,  5,  4,   3, 3};
            case 1: return new int[] {6,  4,  6,  6,  6,  6,  5 , 6,  7,  5,   3, 3};
            case 3: return new int[] {17, 6, 15, 16, 14, 15, 12, 14, 15, 14,   6, 7};
            default: return new int[] {10, 4, 9,  9,  8,  9,  7,  8,  9,  8,  4, 5};
        }
    }

    /** @return the tile sprite metrics array for the current display */
    public final int[] getTileMetrics() {
        // This returns exactly the small digit widths array.
        return getSmallDigitWidths();
    }
}
