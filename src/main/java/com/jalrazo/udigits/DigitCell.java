package com.jalrazo.udigits;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One board cell. The sprites are static and shared by every cell. Each is loaded on first use and
 * then kept, even if the size tier changes later.
 */
public final class DigitCell {
    /** Single digit value */
    private int value = 1;

    /** Whether or not this digit is highlighted */
    private boolean highlighted = false;

    /** Whether or not this digit is crossed */
    private boolean crossed = false;

    /** Whether or not this digit is currently selected */
    private boolean selected = false;

    /** Whether this digit is a bonus */
    private boolean bonus = false;

    /** The x,y coordinates of this digit */
    private int posX = 0;
    private int posY = 0;

    /** Style of cross */
    private int crossStyle = 0;

    /** Randomizer */
    private static Random random = new Random();

    /** Pointers to style sprites */
    private static Image highlightRegularImage;
    private static Image highlightBonusImage;
    private static Image[] crossImages;
    private static Image selectorRegularImage;
    private static Image selectorBonusImage;
    private static Image[] digitImages;

    /** Creates a new digit */
    public DigitCell() {
        // This picks one of the five frames cut from digit-crossed.png. It is fixed for the life
        // of the cell.
        crossStyle = random.nextInt(5);
    }

    /**
     * Draws a single cell at the coordinates specified.
     * @param graphics graphics to draw active cell
     * @param posX the x coordinate to draw at
     * @param posY the y coordinate to draw at
     */
    public final void drawAt(Graphics graphics, int posX, int posY) {
        // The position is stored so drawSelector can use it later. The layers go from bottom to
        // top: highlight, digit, cross, selector.
        this.posX = posX;
        this.posY = posY;
        drawHighlight(graphics);
        drawDigitFont(graphics);
        drawCross(graphics);
        drawSelector(graphics);
    }

    /**
     * Draws the highlight function
     * @param graphics the graphics to draw to
     */
    private void drawHighlight(Graphics graphics) {
        ScreenLayout screenLayout = ScreenLayout.getInstance();
        if (highlighted) {
            if (bonus) {
                if (highlightBonusImage == null) {
                    try {
                        highlightBonusImage = Image.createImage(screenLayout.getImagePath(false) + "digit-selected-bonus.png");
                    } catch (IOException ioe) {
                        // Fail silently.
                    }
                }
                graphics.drawImage(highlightBonusImage, posX, posY, Graphics.TOP | Graphics.LEFT);
            } else {
                if (highlightRegularImage == null) {
                    try {
                        highlightRegularImage = Image.createImage(screenLayout.getImagePath(false) + "digit-selected-regular.png");
                    } catch (IOException ioe) {
                        // Fail silently.
                    }
                }
                graphics.drawImage(highlightRegularImage, posX, posY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws the actual digit
     * @param graphics the graphics to draw to
     */
    private void drawDigitFont(Graphics graphics) {
        ScreenLayout screenLayout = ScreenLayout.getInstance();
        if (digitImages == null) {
            try {
                // The strip holds square frames whose side is the image height, with frame i at x
                // = i*size. For example, at a height of 20 the 7 is cut at x 140, so the strip
                // must be at least 200 wide.
                Image digitImage = Image.createImage(screenLayout.getImagePath(false) + "font-field.png");
                digitImages = new Image[10];
                int size = digitImage.getHeight();
                for (int index = 0; index < digitImages.length; index++) {
                    digitImages[index] = Image.createImage(digitImage, index*size, 0, size, size, 0);
                }
            } catch (IOException ioe) {
                // Fail silently.
            }
        }
        // value is used as an index here, so it must be 0 to 9.
        graphics.drawImage(digitImages[value], posX, posY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the crossing function
     * @param graphics the graphics to draw to
     */
    private void drawCross(Graphics graphics) {
        ScreenLayout screenLayout = ScreenLayout.getInstance();
        if (crossed) {
            if (crossImages == null) {
                try {
                    // This is the same square-frame strip as the digits, with five frames picked
                    // by crossStyle.
                    Image crossImage = Image.createImage(screenLayout.getImagePath(false) + "digit-crossed.png");
                    crossImages = new Image[5];
                    int size = crossImage.getHeight();
                    for (int index = 0; index < crossImages.length; index++) {
                        crossImages[index] = Image.createImage(crossImage, index*size, 0, size, size, 0);
                    }
                } catch (IOException ioe) {
                    // Fail silently.
                }
            }
            graphics.drawImage(crossImages[crossStyle], posX, posY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the selector around this digit if it is selected.
     * @param graphics graphics to draw to
     */
    public final void drawSelector(Graphics graphics) {
        ScreenLayout screenLayout = ScreenLayout.getInstance();
        // The selector is drawn border pixels up and left of the cell. The border is 2 on tiers 0
        // and 1, 3 on tier 2 and 4 on tier 3.
        int border = 3;
        switch (screenLayout.getSizeTier()) {
            case 0: { // 128 pixels
                border = 2;
                break;
            }
            case 1: { // 176 pixels
                border = 2;
                break;
            }
            case 2: { // 240 pixels
                break;
            }
            case 3: { // 360 pixels
                border = 4;
                break;
            }
        }
        if (selected) {
            if (bonus) {
                // Re-draw the cell below the bonus selector
                drawHighlight(graphics);
                drawDigitFont(graphics);
                drawCross(graphics);
                if (selectorBonusImage == null) {
                    try {
                        selectorBonusImage = Image.createImage(screenLayout.getImagePath(false) + "digit-selector-bonus.png");
                    } catch (IOException ioe) {
                        // Fail silently.
                    }
                }
                graphics.drawImage(selectorBonusImage, posX - border, posY - border, Graphics.TOP | Graphics.LEFT);
            } else {
                if (selectorRegularImage == null) {
                    try {
                        selectorRegularImage = Image.createImage(screenLayout.getImagePath(false) + "digit-selector-regular.png");
                    } catch (IOException ioe) {
                        // Fail silently.
                    }
                }
                graphics.drawImage(selectorRegularImage, posX - border, posY - border, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /** @return the digit's value */
    public final int getValue() {
        return value;
    }

    /** Sets the digit's value */
    public final void setValue(int value) {
        // There is no range check; a value outside 0 to 9 only fails when the cell is drawn.
        this.value = value;
    }

    /** Sets the digit's value */
    public final void setValueFromString(String ch) {
        // A non-numeric string throws NumberFormatException. Strings such as "12" or "-1" parse
        // but are out of the frame range.
        this.value = Integer.parseInt(ch);
    }

    /** @return whether this digit is highlighted */
    public final boolean isHighlighted() {
        return highlighted;
    }

    /** Sets whether this digit is highlighted */
    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /** @return whether this digit is crossed out */
    public final boolean isCrossed() {
        return crossed;
    }

    /** Sets whether this digit is crossed out */
    public final void setCrossed(boolean crossed) {
        this.crossed = crossed;
    }

    /** @return whether this digit is selected */
    public final boolean isSelected() {
        return selected;
    }

    /** Sets whether this digit is selected */
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Sets whether this digit is a bonus */
    public final void setBonus(boolean bonus) {
        this.bonus = bonus;
    }
}
