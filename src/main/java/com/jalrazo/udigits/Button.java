package com.jalrazo.udigits;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class Button {
    /** The x position of the upper left corner */
    private int x = 0;

    /** The y position of the upper left corner */
    private int y = 0;

    /** The width of the button field */
    private int width = 10000;

    /** The height of the button field */
    private int height = 10000;

    /**
     * Creates a new Button with the specified position and size properties.
     * @param x The starting x position of the field
     * @param y The starting y position of the field
     * @param width The width of the field
     * @param height The height of the field
     */
    public Button(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Creates a new Button of the given size, placed at the right of the
     * bottom edge of the game field.
     * @param width the width of the field
     * @param height the height of the field
     * @param row not used
     */
    public Button(int width, int height, int row) {
        this.width = width;
        this.height = height;
        layout(2);
    }

    /**
     * Creates a new Button of default size at the bottom edge of the game field.
     * @param row 0 for left, 1 for center, 2 for right alignment
     */
    public Button(int row) {
        switch (ScreenLayout.getInstance().getSizeTier()) {
            case 3: width = 115; break;
            default: width = 80;
        }
        height = defaultHeight();
        layout(row);
    }

    /**
     * Sets the x and y positions of this Button at the bottom edge of the game field.
     * @param layout 0 for left, 1 for center, 2 for right alignment
     */
    private void layout(int layout) {
        // Layout screen elements
        ScreenLayout sl = ScreenLayout.getInstance();
        int width = sl.getFieldWidth();
        int height = sl.getFieldHeight();
        int leftMargin = sl.getLeftMargin();
        int topMargin = sl.getTopMargin();
        switch (layout) {
            case 0:
                x = leftMargin;
                y = topMargin + height - this.height;
                break;
            case 1:
                x = leftMargin + (width - this.width)/2;
                y = topMargin + height - this.height;
                break;
            case 2:
                x = leftMargin + width - this.width;
                y = topMargin + height - this.height;
                break;
            default:
                break;
        }
    }

    /**
     * @return the height a default button or title bar
     */
    private static int defaultHeight() {
        switch (ScreenLayout.getInstance().getSizeTier()) {
            case 3: return 60;
            default: return 40;
        }
    }

    /** Creates the left button of the given size, positioned relative to the centered image */
    public static Button createLeft(Image image, int size) {
        int x = 0;
        int y = 0;
        // Layout screen elements
        switch (ScreenLayout.getInstance().getSizeTier()) {
            case 1: { // 176 pixels
                break;
            }
            case 3: { // 360 pixels
                x = 48;
                y = 244;
                break;
            }
            default: {
                x = 80;
                y = 160;
                break;
            }
        }
        x = x + (ScreenLayout.getInstance().getScreenWidth() - image.getWidth())/2;
        y = y + (ScreenLayout.getInstance().getScreenHeight() - image.getHeight())/2;
        return new Button(x, y, size, size);
    }

    /** Creates the right button of the given size, positioned relative to the centered image */
    public static Button createRight(Image image, int size) {
        int x = 0;
        int y = 0;
        // Layout screen elements
        switch (ScreenLayout.getInstance().getSizeTier()) {
            case 1: { // 176 pixels
                break;
            }
            case 3: { // 360 pixels
                x = 168;
                y = 244;
                break;
            }
            default: {
                x = 154;
                y = 160;
                break;
            }
        }
        x = x + (ScreenLayout.getInstance().getScreenWidth() - image.getWidth())/2;
        y = y + (ScreenLayout.getInstance().getScreenHeight() - image.getHeight())/2;
        return new Button(x, y, size, size);
    }

    /**
     * @return the height a default button or title bar
     */
    public static int getDefaultHeight() {
        return defaultHeight();
    }

    /**
     * @return this field's x position
     */
    public final int getX() {
        return x;
    }

    /**
     * @return this field's y position
     */
    public final int getY() {
        return y;
    }

    /**
     * @return this field's width
     */
    public final int getWidth() {
        return width;
    }

    /**
     * @return this field's height
     */
    public final int getHeight() {
        return height;
    }

    /**
     * Returns true if the specified point is inside the area of this Button,
     * otherwise false.
     * @param pX the x position of the point to check
     * @param pY the y position of the point to check
     * @return true if the point is inside this Button, otherwise false
     */
    public final boolean contains(int pX, int pY) {
        return ((pX >= x) && (pY >= y) && (pX < x + width) && (pY < y + height));
    }

    /**
     * Opens a RecordStore with the given name. If the RecordStore can not be
     * opened or created, the exception is swallowed and null is returned. 
     * @param storeName the name of the save game RecordStore to open
     * @return the opened RecordStore if it has been successfully loaded or
     *         created, null otherwise
     */
    public static RecordStore openStore(String storeName) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
        } catch (RecordStoreException rse) {
            // Swallow silently
        } catch (Exception e) {
            // Swallow silently
        }
        return rs;
    }

    /**
     * Closes an opened RecordStore. If the RecordStore can not be
     * closed, the exception is swallowed.
     * @param rs the given open save game RecordStore
     */
    public static void closeStore(RecordStore rs) {
        try {
            // Ensure we have an open RecordStore to close.
            if (rs == null) {
                return;
            }
            rs.closeRecordStore();
        } catch (RecordStoreNotOpenException rsnoe) {
            // Swallow silently
        } catch (RecordStoreException rse) {
            // Swallow silently
        }
    }

    /**
     * Cleans up everything associated with the RecordStore by deleting the
     * whole RecordStore for the given name.
     * @param storeName name of the recordstore to remove
     */
    public static void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception e) {
            // Swallow silently
        }
    }
}
