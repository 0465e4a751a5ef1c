/*
 * Runs the full-screen play screen of a number-matching board. It builds a NumberBoard with a
 * GameCommands and a ProgressBar that act on it. sizeChanged loads the images and builds the tap
 * areas, and paint draws the board nine cells to a row with its overlays. Each key, tap or drag
 * first clears a pending bonus message, then leaves a finished game, and only then acts and
 * repaints. sizeChanged must run before input, since the tap areas exist only after it. paint
 * fills visibleCells, which pointerPressed reads to find the tapped cell.
 */
package com.jalrazo.udigits;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FieldCanvas extends Canvas {

    private NumberBoard game;
    private DigitCell[] visibleCells;
    private GameCommands commands;
    private ProgressBar progressBar;
    private int skillLevel, gameType;
    private Image fieldImage, winImage, loseImage, bonusImage;
    /**
     * Bonus count seen at the previous paint; a rise above it turns the bonus message on.
     */
    private int lastBonusCount;
    /**
     * While true, the bonus message is drawn, and the next key or tap only clears it.
     */
    private boolean bonusShown;
    /**
     * Top-left corner of the field image, taken from the layout margins; every board, icon and
     * score position is an offset from it.
     */
    private int ox, oy;
    private boolean portrait;
    private ScreenLayout layout;
    /**
     * Static so the static getCellSize can read it; tiers 0, 1 and 3 have fixed offsets, and any
     * other tier uses portrait or landscape values.
     */
    private static int sizeTier;
    private Display display;
    private Displayable backScreen;
    private Button gameArea, slideArea, addRowButton, bonusButton, exitButton;
    /**
     * Y of the press in the slide strip, or of the last drag that scrolled.
     */
    private int lastDragY = 0;
    /**
     * Least vertical movement, in pixels, that a drag needs to scroll one step.
     */
    private int slideThreshold = 3;

    public FieldCanvas(int skillLevel, int gameType, int playMode, boolean shouldCreate) {
        setFullScreenMode(true);
        game = new NumberBoard(skillLevel, gameType, playMode, shouldCreate);
        game.clampScroll();
        // Read back from the board so that the icons show the board's own values.
        this.skillLevel = game.getSkillLevel();
        this.gameType = game.getGameType();
        // Seeded so that a bonus count already present does not raise the bonus message on the
        // first paint.
        lastBonusCount = game.getBonusCount();
        commands = new GameCommands(game);
        progressBar = new ProgressBar(game);
    }

    /**
     * Keeps the display and the screen to return to, which quitGame and handleEndState use later.
     */
    public final void show(Display d, Displayable back) {
        display = d;
        backScreen = back;
        d.setCurrent(this);
    }

    protected final void sizeChanged(int w, int h) {
        layout = ScreenLayout.getInstance();
        layout.updateSize(this);
        sizeTier = layout.getSizeTier();
        portrait = ScreenLayout.isPortrait();
        super.sizeChanged(w, h);

        String base = layout.getImageBasePath();
        String imgDir = layout.getImagePath(false);
        String path = base + "field.png";
        String winPath = imgDir + "msg-win.png";
        String losePath = imgDir + "msg-lose.png";
        String bonusPath = imgDir + "msg-bonus.png";
        // A failed load leaves the margins and any image not yet assigned unchanged.
        try {
            fieldImage = Image.createImage(path);
            winImage = Image.createImage(winPath);
            loseImage = Image.createImage(losePath);
            bonusImage = Image.createImage(bonusPath);
            ox = layout.getLeftMargin();
            oy = layout.getTopMargin();
        } catch (IOException ex) {
        }

        // The board tap area is nine cells wide and as tall as the visible rows; for example, tier
        // 1 gives 16 * 9 = 144 pixels.
        int left = getBoardX(), top = getBoardY();
        int fw = getCellSize() * 9;
        int fh = getCellSize() * ScreenLayout.getInstance().getVisibleRows();
        gameArea = new Button(left, top, fw, fh);
        // the strip right of the board, up to the field image's edge, is used for drag scrolling
        slideArea = new Button(gameArea.getX() + gameArea.getWidth(), gameArea.getY(), ox + fieldImage.getWidth() - gameArea.getX() - gameArea.getWidth(), gameArea.getHeight());
        int iconSize = DigitRenderer.getBonusIcon().getHeight();
        // Icon buttons are padded 4 pixels on each side; a 20-pixel icon gives a 28-pixel square
        // starting 4 left of and 4 above the icon.
        addRowButton = new Button(getIconX() - 4, getIconY() - 4, iconSize + 8, iconSize + 8);
        exitButton = new Button(iconSize, iconSize, 2);
        bonusButton = new Button(getBonusX() - 4, getBonusY() - 4, iconSize + 8, iconSize + 8);
        // Field music starts only when the tier is not 0.
        if (layout.getSizeTier() != 0)
            MusicPlayer.getInstance().playField();
    }

    /**
     * Pixel side of one cell for each tier; tier 2 and any unlisted tier use 21.
     */
    private static final int getCellSize() {
        switch (sizeTier) {
            case 0:
                return 12;
            case 1:
                return 16;
            case 3:
                return 34;
            default:
                return 21;
        }
    }

    /**
     * In the default tier the board offset depends on orientation; in landscape the board starts
     * 92 pixels right of ox.
     */
    private int getBoardX() {
        switch (sizeTier) {
            case 0:
                return ox + 7;
            case 1:
                return ox + 11;
            case 3:
                return ox + 17;
            default:
                return ox + (portrait ? 20 : 92);
        }
    }

    private int getBoardY() {
        switch (sizeTier) {
            case 0:
                return oy + 6;
            case 1:
                return oy + 13;
            case 3:
                return oy + 25;
            default:
                return oy + (portrait ? 20 : 26);
        }
    }

    /**
     * Centres an image over the nine-column board; a 100-pixel image on a 144-pixel board sits
     * (144 - 100) / 2 = 22 pixels in.
     */
    private int getCenteredImageX(Image img) {
        return getBoardX() + (getCellSize() * 9 - img.getWidth()) / 2;
    }

    /**
     * Messages sit three cells below the board top, 48 pixels in tier 1, but tier 2 uses a fixed
     * 70 in portrait or 50 in landscape.
     */
    private int getMessageY() {
        int dy = getCellSize() * 3;
        if (2 == sizeTier)
            dy = portrait ? 70 : 50;
        return getBoardY() + dy;
    }

    /**
     * Bonus, score and icon positions follow the same tier scheme, with orientation deciding only
     * in the default tier.
     */
    private int getBonusX() {
        switch (sizeTier) {
            case 0:
                return ox + 53;
            case 1:
                return ox + 68;
            case 3:
                return ox + 148;
            default:
                return ox + (portrait ? 95 : 29);
        }
    }

    private int getBonusY() {
        switch (sizeTier) {
            case 0:
                return oy + 144;
            case 1:
                return oy + 196;
            case 3:
                return oy + 594;
            default:
                return oy + (portrait ? 290 : 103);
        }
    }

    private int getScoreX() {
        switch (sizeTier) {
            case 0:
                return ox + 92;
            case 1:
                return ox + 121;
            case 3:
                return ox + 250;
            default:
                return ox + (portrait ? 160 : 39);
        }
    }

    private int getScoreY() {
        switch (sizeTier) {
            case 0:
                return oy + 144;
            case 1:
                return oy + 196;
            case 3:
                return oy + 592;
            default:
                return oy + (portrait ? 290 : 153);
        }
    }

    private int getIconX() {
        switch (sizeTier) {
            case 0:
                return ox + 1;
            case 1:
                return ox + 5;
            case 3:
                return ox + 4;
            default:
                return ox + (portrait ? 7 : 29);
        }
    }

    private int getIconY() {
        switch (sizeTier) {
            case 0:
                return oy + 144;
            case 1:
                return oy + 196;
            case 3:
                return oy + 594;
            default:
                return oy + (portrait ? 292 : 212);
        }
    }

    protected final void paint(Graphics g) {
        g.setColor(0x4D85D4);
        g.fillRect(0, 0, getWidth(), getHeight());

        // If the device has turned away from its launch orientation, only the background and the
        // rotation alert are shown.
        if (ScreenLayout.isLaunchedPortrait() != ScreenLayout.isPortrait()) {
            ScreenLayout.showRotationAlert(display);
            return;
        }

        if (fieldImage != null)
            g.drawImage(fieldImage, ox, oy, 0);

        // cells are laid out nine to a row
        visibleCells = game.getVisibleCells();
        int x = getBoardX(), y = getBoardY();
        // A multiple of nine starts a new row at the board's left edge; i = 18 gives row 2, drawn
        // at the board top plus two cell heights.
        for (int i = 0; i < visibleCells.length; ++i) {
            if (i % 9 == 0) {
                x = getBoardX();
                y = getBoardY() + i / 9 * getCellSize();
            } else
                x += getCellSize();
            visibleCells[i].drawAt(g, x, y);
        }

        commands.draw(g);
        progressBar.draw(g, ox, oy);

        // Game-type and skill icons use the same per-tier offsets, written inline.
        DigitRenderer.drawGameTypeIcon(g, gameType, ox + (sizeTier == 0 ? 36 : (sizeTier == 1 ? 46 : (sizeTier == 3 ? 100 : (portrait ? 65 : 29)))),
                oy + (sizeTier == 0 ? 144 : (sizeTier == 1 ? 196 : (sizeTier == 3 ? 594 : (portrait ? 290 : 63)))), false);
        DigitRenderer.drawSkillLevelIcon(g, skillLevel, ox + (sizeTier == 0 ? 19 : (sizeTier == 1 ? 25 : (sizeTier == 3 ? 52 : (portrait ? 35 : 29)))),
                oy + (sizeTier == 0 ? 144 : (sizeTier == 1 ? 196 : (sizeTier == 3 ? 594 : (portrait ? 290 : 23)))), false);

        int n = game.getBonusCount();
        if (n > 0) {
            g.drawImage(DigitRenderer.getBonusIcon(), getBonusX(), getBonusY(), 0);
            int bx = getBonusX() + (sizeTier == 0 ? 2 : (sizeTier == 1 ? 3 : (sizeTier == 3 ? 9 : 5)));
            int by = getBonusY() + (sizeTier == 0 ? 6 : (sizeTier == 1 ? 6 : (sizeTier == 3 ? 14 : 7)));
            DigitRenderer.drawSmallNumber(g, n, bx, by);
            // The message turns on when the count rose since the previous paint and stays on until
            // dismissBonus clears it.
            if (n > lastBonusCount)
                bonusShown = true;
            if (bonusShown)
                g.drawImage(bonusImage, getCenteredImageX(bonusImage), getMessageY(), 0);
        }
        // Updated on every paint, so each rise triggers the message once.
        lastBonusCount = n;

        int score = game.getScore();
        DigitRenderer.drawNumber(g, score, getScoreX(), getScoreY(), true);
        // Warning shows once twice the remaining count reaches 3000, that is 1500 or more
        // remaining, and the score is redrawn in the styled form over the plain one.
        if ((game.countRemaining() << 1) >= 3000) {
            g.drawImage(DigitRenderer.getWarningIcon(), getIconX(), getIconY(), 0);
            DigitRenderer.drawNumberStyled(g, score, getScoreX(), getScoreY(), true, true);
        }

        g.setColor(255, 0, 0);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        // On a win the high score is saved and the saved game deleted; on reaching the limit only
        // the saved game is deleted.
        if (game.isAllCleared()) {
            g.drawImage(winImage, getCenteredImageX(winImage), getMessageY(), 0);
            game.saveHighScore();
            NumberBoard.deleteSavedGame();
        }
        if (game.isLimitReached()) {
            g.drawImage(loseImage, getCenteredImageX(loseImage), getMessageY(), 0);
            NumberBoard.deleteSavedGame();
        }
    }

    /**
     * Returns true when the input was spent on clearing the bonus message.
     */
    private boolean dismissBonus() {
        if (bonusShown) {
            bonusShown = false;
            repaint();
            return true;
        }
        return false;
    }

    /**
     * Once the game is over, any input leaves; play mode 0 goes through the high-score screen with
     * the main menu as its back screen, and other modes go straight to the menu.
     */
    private boolean handleEndState() {
        if (game.isGameOver()) {
            MusicPlayer.getInstance().playMainMenu();
            if (game.getPlayMode() == 0) {
                HighScoresScreen hs = new HighScoresScreen();
                hs.show(display, MainMenuScreen.getInstance());
            } else
                display.setCurrent(MainMenuScreen.getInstance());
            return true;
        }
        return false;
    }

    /**
     * Saves only outside play mode 1, only after at least one cell is cleared, and not when the
     * board is both fully cleared and at its limit.
     */
    private void quitGame() {
        MusicPlayer.getInstance().playMainMenu();
        if (1 != game.getPlayMode() && 0 != game.countCleared() &&
                (!game.isAllCleared() || !game.isLimitReached()))
            game.saveGame();
        game = null;
        display.setCurrent(backScreen);
    }

    /**
     * Joker mode toggles only while a bonus is available.
     */
    private void useBonus() {
        if (game.getBonusCount() > 0)
            commands.toggleJokerMode();
    }

    protected final void keyPressed(int k) {
        if (dismissBonus())
            return;
        if (handleEndState())
            return;

        // Raw key codes are handled first; -6 and -7 act like star and pound.
        switch (k) {
            case KEY_NUM3:
                progressBar.scrollUp();
                break;
            case KEY_NUM9:
                progressBar.scrollDown();
                break;
            case -6:
            case KEY_STAR:
                game.addRow();
                break;
            case -7:
            case KEY_POUND:
                quitGame();
                // Returns at once because quitGame has dropped the board.
                return;
            case KEY_NUM0:
                useBonus();
                break;
            default:
                break;
        }

        // Every key also goes through the game-action mapping, so a key with both meanings does
        // both.
        switch (getGameAction(k)) {
            case DOWN:
                commands.moveDown();
                break;
            case LEFT:
                commands.moveLeft();
                break;
            case RIGHT:
                commands.moveRight();
                break;
            case FIRE:
                commands.tryMatch();
                break;
            case UP:
                commands.moveUp();
                break;
            default:
                break;
        }

        repaint();
    }

    protected final void pointerPressed(int x, int y) {
        if (dismissBonus())
            return;
        if (handleEndState())
            return;

        if (gameArea.contains(x, y)) {
            DigitCell cell = null;
            // Offset divided by cell size gives the column and row; in tier 1 a tap 40 right of
            // and 20 below the board corner gives column 2, row 1, index 11.
            int col = (x - getBoardX()) / getCellSize();
            int row = (y - getBoardY()) / getCellSize();
            int index = row * 9 + col;
            // A tap below the last visible cell does nothing.
            if (index < visibleCells.length)
                cell = visibleCells[index];
            if (cell == null)
                return;
            game.moveCursorToCell(cell);
            repaint();
        }

        // A press in the slide strip sets the starting point for pointerDragged.
        if (slideArea.contains(x, y))
            lastDragY = y;

        if (addRowButton.contains(x, y)) {
            game.addRow();
            repaint();
            return;
        }
        if (bonusButton.contains(x, y)) {
            useBonus();
            repaint();
            return;
        }
        if (exitButton.contains(x, y)) {
            quitGame();
            return;
        }
    }

    protected final void pointerDragged(int x, int y) {
        if (!slideArea.contains(x, y))
            return;
        // Moves under the threshold leave lastDragY unchanged, so small moves add up until they
        // pass it.
        if (Math.abs(lastDragY - y) < slideThreshold)
            return;
        // Upward movement scrolls up one step; from 100 to 96 the difference of 4 passes the
        // threshold, and 96 becomes the new reference.
        if (lastDragY - y > 0)
            commands.moveUp();
        else
            commands.moveDown();
        lastDragY = y;
        repaint();
    }
}
