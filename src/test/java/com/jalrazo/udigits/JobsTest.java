/*
 * Drives the whole game through one MicroEmulator instance started once for the class, so each
 * test begins on whatever screen the previous one left. The name-ascending order makes the jobNN
 * numbering the run order, and job18 ends the MIDlet, so it has to stay last. The helpers bring
 * back the main menu on the event thread and reach menu items with game actions. They start or
 * continue games by first deleting or saving the stored game, then read the board out of the field
 * screen's private game field. tapCell turns a cell index into a pointer position on the
 * nine-column grid.
 */
package com.jalrazo.udigits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * One test a job of shared/jobs.md, in the order a player meets them, on a
 * 240x320 touch screen: the field's cells are 21 pixels, from (20, 20).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest extends GameHarness {

    /**
     * Starts the emulator once for every test at 240x320, the size that the pixel positions in
     * tapCell and in the tap calls are worked out for.
     */
    @BeforeClass
    public static void start() throws Exception {
        startGame("--resizableDevice", "240", "320");
    }

    /**
     * Shows the singleton main menu from the event thread, then settles so the screen change and
     * its repaint finish before any key reaches it.
     */
    private static MainMenuScreen menu() throws Exception {
        onEventThread(() -> TheGame.getDisplay().setCurrent(MainMenuScreen.getInstance()));
        settle();
        return MainMenuScreen.getInstance();
    }

    /**
     * Reads the menu's private highlighted item: the tests open 0 as Continue, 1 as the skill
     * screen for a new game, 2 as settings, 3 as high scores and 4 as instructions.
     */
    private static int selected(MainMenuScreen menu) throws Exception {
        return ((Integer) get(menu, "selectedIndex")).intValue();
    }

    /** Opens a main menu item with UP, DOWN and FIRE. */
    private static void open(int item) throws Exception {
        MainMenuScreen menu = menu();
        // At most five steps toward the item, so an item the menu skips, such as Continue with
        // nothing stored, cannot loop forever; FIRE then opens whatever is selected.
        for (int i = 0; i < 5 && selected(menu) != item; i++) {
            action(selected(menu) < item ? Canvas.DOWN : Canvas.UP);
        }
        action(Canvas.FIRE);
    }

    private static NumberBoard newGame() throws Exception {
        // With no stored game, New game goes straight to the skill screen instead of the overwrite
        // question that job06 shows.
        NumberBoard.deleteSavedGame();
        open(1);
        // The two FIREs accept the preselected skill level and game type, which lands on the field
        // screen.
        action(Canvas.FIRE);
        action(Canvas.FIRE);
        return (NumberBoard) get(current(), "game");
    }

    /**
     * Saving first makes Continue available; the board returned is the one the field screen holds
     * after opening it.
     */
    private static NumberBoard continueGame(NumberBoard saved) throws Exception {
        saved.saveGame();
        open(0);
        return (NumberBoard) get(current(), "game");
    }

    private static void tapCell(int index) throws Exception {
        // Adds 10 to aim at the middle of the 21-pixel cell: index 11 is column 2 of row 1, giving
        // (20 + 42 + 10, 20 + 21 + 10) = (72, 51).
        tap(20 + index % 9 * 21 + 10, 20 + index / 9 * 21 + 10);
    }

    @Test
    public void job01SplashThenMainMenu() throws Exception {
        assertTrue(current() instanceof SplashCanvas);
        // Runs while the splash started by startGame is still up, and waits long enough for it to
        // switch to the menu by itself.
        Thread.sleep(3300);
        settle();
        assertSame(MainMenuScreen.getInstance(), current());

        // A second splash, given a 3000 ms timeout, ends at once on any key: pressing 5 brings the
        // menu back well before the timeout.
        SplashCanvas splash = new SplashCanvas();
        onEventThread(() -> splash.show(MainMenuScreen.getInstance(), 3000L));
        settle();
        press(Canvas.KEY_NUM5);
        assertSame(MainMenuScreen.getInstance(), current());
    }

    @Test
    public void job03RotatedScreensShowTheRotationAlert() throws Exception {
        Display display = TheGame.getDisplay();
        MainMenuScreen menu = MainMenuScreen.getInstance();
        // Each entry opens one screen over the menu; with the launch marked as landscape, every
        // one of them, the plain menu included, must show the rotation alert instead.
        Runnable[] screens = {
            () -> new SkillSelectCanvas().show(display, menu),
            () -> GameTypeMenu.getInstance().show(display, menu),
            () -> new FieldCanvas(0, 0, 1, true).show(display, menu),
            () -> new HighScoresScreen().show(display, menu),
            () -> new InstructionsScreen().show(display, menu),
            () -> new AboutScreen().show(display, menu),
            () -> display.setCurrent(menu)};
        ScreenLayout.setLaunchedPortrait(false); // as if the splash had seen a landscape screen
        try {
            for (int i = 0; i < screens.length; i++) {
                onEventThread(screens[i]);
                settle();
                assertEquals("Incorrect screen mode", ((Alert) current()).getTitle());
            }
        } finally {
            // Restores portrait even when an assertion fails, because the later tests in this
            // class share the same ScreenLayout state.
            ScreenLayout.setLaunchedPortrait(true);
        }
        assertSame(menu, menu());
    }

    @Test
    public void job04SoundQuestionAndTracks() throws Exception {
        MainMenuScreen menu = menu();
        // The sound question is up on this first real visit to the menu, and FIRE answers it with
        // sound on, as the music player's enabled flag shows.
        assertTrue(((Boolean) get(menu, "showSoundMessage")).booleanValue());
        action(Canvas.FIRE);
        assertFalse(((Boolean) get(menu, "showSoundMessage")).booleanValue());
        MusicPlayer music = MusicPlayer.getInstance();
        assertTrue(((Boolean) get(music, "enabled")).booleanValue());
        assertEquals(Integer.valueOf(0), get(music, "activeTrack"));
        // Track 0 plays on the menu and track 1 during a game; key -7 leaves the field and brings
        // track 0 back.
        newGame();
        assertEquals(Integer.valueOf(1), get(music, "activeTrack"));
        press(-7);
        assertEquals(Integer.valueOf(0), get(music, "activeTrack"));
    }

    @Test
    public void job05MainMenuSelectsAndOpens() throws Exception {
        MainMenuScreen menu = menu();
        for (int i = 0; i < 4; i++) {
            action(Canvas.UP); // no Continue without a saved game
        }
        // The selection stops at the ends instead of wrapping: four UPs leave it on 1 and four
        // DOWNs on 4.
        assertEquals(1, selected(menu));
        for (int i = 0; i < 4; i++) {
            action(Canvas.DOWN);
        }
        assertEquals(4, selected(menu));
        action(Canvas.FIRE);
        assertTrue(current() instanceof InstructionsScreen);
        // Returns from the instructions so the taps below hit the menu.
        menu();

        tap(120, 200); // High scores: the first tap selects it, the second opens it
        assertEquals(3, selected(menu));
        assertSame(menu, current());
        tap(120, 200);
        assertTrue(current() instanceof HighScoresScreen);
    }

    @Test
    public void job06NewGameThroughSkillLevelAndGameType() throws Exception {
        NumberBoard.deleteSavedGame();
        open(1);
        assertTrue(current() instanceof SkillSelectCanvas);
        action(Canvas.DOWN);
        assertEquals(0, SkillSelectCanvas.getSelectedIndex());
        action(Canvas.FIRE);
        assertSame(GameTypeMenu.getInstance(), current());
        action(Canvas.DOWN);
        assertEquals(Integer.valueOf(0), get(current(), "selection"));
        action(Canvas.FIRE);
        NumberBoard board = (NumberBoard) get(current(), "game");
        assertEquals(0, board.getSkillLevel());
        assertEquals(0, board.getGameType());
        // A game started from the menu has play mode 1, while the boards the tests build use mode
        // 0.
        assertEquals(1, board.getPlayMode());

        // With a game stored, New game first asks whether to overwrite it, and FIRE accepts and
        // goes on to the skill screen. The stored game is deleted again so later tests start
        // without Continue.
        board(0, 0, "12").saveGame();
        open(1);
        assertTrue(((Boolean) get(MainMenuScreen.getInstance(), "showOverwriteMessage")).booleanValue());
        action(Canvas.FIRE);
        assertTrue(current() instanceof SkillSelectCanvas);
        NumberBoard.deleteSavedGame();
    }

    @Test
    public void job07SettingsOpensTheSkillLevelAndReturns() throws Exception {
        open(2);
        assertTrue(current() instanceof SkillSelectCanvas);
        // Both key -7 and a tap at (200, 300), in the lower right corner, return to the menu.
        press(-7);
        assertSame(MainMenuScreen.getInstance(), current());
        open(2);
        tap(200, 300);
        assertSame(MainMenuScreen.getInstance(), current());
    }

    @Test
    public void job08ContinueRestoresTheSavedGame() throws Exception {
        // The board is given a scored match, a marked digit, a moved cursor and a bonus count, so
        // that each of them can be checked after the trip through storage.
        NumberBoard saved = new NumberBoard(0, 0, 0, true);
        tap(saved, 0);
        tap(saved, 9);
        tap(saved, 1);
        saved.moveDown();
        set(saved, "bonusCount", Integer.valueOf(3));
        NumberBoard board = continueGame(saved);
        // describe covers digits, crosses, the mark and the cursor, so equal strings mean the
        // whole field came back.
        assertEquals(describe(saved), describe(board));
        assertEquals(2, cursor(board));
        assertEquals(2, board.getScore());
        assertEquals(3, board.getBonusCount());
        assertEquals(0, board.getPlayMode());
        NumberBoard.deleteSavedGame();
    }

    @Test
    public void job09PlayMovesMarksAndMatches() throws Exception {
        NumberBoard board = newGame(); // 123456789 111213141 516171819
        // FIRE marks the digit under the cursor, and the second FIRE crosses that 1 with the 1 in
        // cell 9, for 2 points.
        action(Canvas.FIRE);
        assertTrue(cells(board)[0].isHighlighted());
        action(Canvas.RIGHT);
        action(Canvas.FIRE);
        assertTrue(cells(board)[0].isCrossed() && cells(board)[9].isCrossed());
        assertEquals(2, board.getScore());
        // On this field RIGHT and LEFT move by a row of nine while DOWN and UP step one cell,
        // skipping crossed ones. RIGHT takes 0 to 9, DOWN takes 9 to 10, UP goes past the crossed
        // 9 to 8, and LEFT from 8 wraps round to 26, the same column in the last row.
        action(Canvas.DOWN);
        assertEquals(10, cursor(board));
        action(Canvas.UP); // over the crossed 1
        assertEquals(8, cursor(board));
        action(Canvas.LEFT);
        assertEquals(26, cursor(board));

        // Two taps match like two FIREs: cells 10 and 11 hold 1 and 1, adding 2 points.
        tapCell(10);
        tapCell(11);
        assertTrue(cells(board)[10].isCrossed() && cells(board)[11].isCrossed());
        assertEquals(4, board.getScore());

        // A press right of the grid followed by drags moves the cursor with the pointer's height
        // without matching anything. Ten pixels up gives cell 8, back down gives 12, and the score
        // stays at 4.
        tap(220, 100);
        call(current(), "pointerDragged", 220, 90);
        assertEquals(8, cursor(board)); // back over the crossed digits
        call(current(), "pointerDragged", 220, 100);
        assertEquals(12, cursor(board));
        assertEquals(4, board.getScore());
    }

    @Test
    public void job10AddRowAppendsTheDigitsLeft() throws Exception {
        NumberBoard board = newGame();
        // Only the digits are compared, because \D strips the x, * and ^ markers that describe
        // adds.
        String digits = describe(board).replaceAll("\\D", "");
        // Each add appends the uncrossed digits, and here none are crossed. Key -6, then *, then
        // the icon take the 27 digits to 54, 108 and 216, leaving the cursor on the last cell and
        // the view scrolled to 108.
        press(-6);
        assertEquals(digits + digits, describe(board).replaceAll("\\D", ""));
        press(Canvas.KEY_STAR);
        tap(10, 295); // the add-row icon
        assertEquals(216, cells(board).length);
        assertEquals(215, cursor(board));
        assertEquals(Integer.valueOf(108), get(board, "scrollOffset"));
    }

    @Test
    public void job11BonusAndJoker() throws Exception {
        // From 98, the two-point match brings the score to 100 and earns one bonus, announced by a
        // message that key 1 closes.
        NumberBoard board = newGame();
        set(board, "score", Integer.valueOf(98));
        action(Canvas.FIRE);
        action(Canvas.RIGHT);
        action(Canvas.FIRE);
        assertEquals(1, board.getBonusCount());
        assertTrue(((Boolean) get(current(), "bonusShown")).booleanValue());
        press(Canvas.KEY_NUM1); // closes the message
        assertFalse(((Boolean) get(current(), "bonusShown")).booleanValue());

        // Key 0 spends the bonus on a joker, after which 1 and 2 in cells 11 and 12 cross although
        // they neither agree nor make ten; the score goes from 100 to 122.
        press(Canvas.KEY_NUM0);
        tapCell(11);
        tapCell(12); // 1 and 2, with the joker
        assertTrue(cells(board)[12].isCrossed());
        assertEquals(122, board.getScore());
        assertEquals(0, board.getBonusCount());
        tapCell(13);
        tapCell(14); // the joker is used up
        assertFalse(cells(board)[14].isCrossed());
    }

    @Test
    public void job12ScrollByPages() throws Exception {
        NumberBoard board = newGame();
        press(Canvas.KEY_NUM9); // the board fits: no scrolling
        assertEquals(Integer.valueOf(0), get(board, "scrollOffset"));
        // Three adds make 216 digits, more than the screen holds. Key 3 pages up to offset 0,
        // taking the cursor from 215 to 107 and lowering the progress. Key 9 pages back down to
        // 108 and 215.
        press(-6);
        press(-6);
        press(-6);
        float bottom = board.getProgress();
        press(Canvas.KEY_NUM3);
        assertEquals(Integer.valueOf(0), get(board, "scrollOffset"));
        assertEquals(107, cursor(board));
        assertTrue(board.getProgress() < bottom);
        press(Canvas.KEY_NUM9);
        assertEquals(Integer.valueOf(108), get(board, "scrollOffset"));
        assertEquals(215, cursor(board));
    }

    @Test
    public void job13QuitReturnsAndSavesOnlyPlayModeZero() throws Exception {
        // A menu game has play mode 1, so leaving it with -7 after a match leaves nothing stored.
        newGame();
        action(Canvas.FIRE);
        action(Canvas.RIGHT);
        action(Canvas.FIRE);
        press(-7);
        assertSame(MainMenuScreen.getInstance(), current());
        assertFalse(NumberBoard.hasSavedGame());

        // A mode 0 game is stored, continued and moved DOWN from 9 to 10, then left through the
        // exit icon at (230, 310). A board opened with false then reads the stored cursor, 10, so
        // quitting saved the move.
        NumberBoard saved = new NumberBoard(0, 0, 0, true);
        tap(saved, 0);
        tap(saved, 9);
        continueGame(saved);
        action(Canvas.DOWN);
        tap(230, 310); // exit
        assertSame(MainMenuScreen.getInstance(), current());
        assertEquals(10, cursor(new NumberBoard(0, 0, 0, false)));
        NumberBoard.deleteSavedGame();
    }

    @Test
    public void job14GameEnd() throws Exception {
        // A board holding only 1 and 9 is cleared by one match: the game ends, the stored game is
        // removed and one score is written to the uwrHighScores record store, which key 1 then
        // lists.
        Button.deleteStore("uwrHighScores");
        NumberBoard board = continueGame(board(0, 0, "19"));
        action(Canvas.FIRE);
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        assertTrue(board.isAllCleared());
        assertFalse(NumberBoard.hasSavedGame());
        RecordStore scores = RecordStore.openRecordStore("uwrHighScores", false);
        assertEquals(1, scores.getNumRecords());
        scores.closeRecordStore();
        press(Canvas.KEY_NUM1);
        assertTrue(current() instanceof HighScoresScreen);

        board = newGame();
        set(board, "score", Integer.valueOf(2999));
        action(Canvas.FIRE);
        action(Canvas.RIGHT);
        action(Canvas.FIRE);
        assertTrue(board.isLimitReached());
        action(Canvas.FIRE); // the next key leaves
        assertSame(MainMenuScreen.getInstance(), current());
    }

    @Test
    public void job15HighScoresListAndReset() throws Exception {
        Button.deleteStore("uwrHighScores");
        // Three scores saved out of order come back sorted highest first.
        int[] points = {40, 300, 122};
        for (int i = 0; i < points.length; i++) {
            NumberBoard won = new NumberBoard(0, 0, 0, true);
            set(won, "score", Integer.valueOf(points[i]));
            won.saveHighScore();
        }
        open(3);
        StringPair[] scores = (StringPair[]) get(current(), "scores");
        assertEquals("300 122 40", scores[0].getKey() + " " + scores[1].getKey() + " " + scores[2].getKey());
        assertTrue(scores[0].getValue().startsWith("0;0;20"));

        // FIRE opens the reset question; -7 cancels it and a tap at (100, 220) confirms it.
        // Confirming empties the list: the screen's scores become null, and a reopened screen
        // shows none.
        action(Canvas.FIRE);
        assertTrue(((Boolean) get(current(), "resetDialogShown")).booleanValue());
        press(-7); // cancel
        assertFalse(((Boolean) get(current(), "resetDialogShown")).booleanValue());
        assertTrue(current() instanceof HighScoresScreen);
        action(Canvas.FIRE);
        tap(100, 220); // confirm
        assertNull(get(current(), "scores"));

        tap(200, 300); // back
        assertSame(MainMenuScreen.getInstance(), current());
        open(3);
        assertEquals(0, ((StringPair[]) get(current(), "scores")).length);
    }

    @Test
    public void job16InstructionsReturn() throws Exception {
        // The FIRE key, key -7 and a tap at (200, 300) each leave the instructions.
        int[] keys = {MainMenuScreen.getInstance().getKeyCode(Canvas.FIRE), -7};
        for (int i = 0; i < keys.length; i++) {
            open(4);
            assertTrue(current() instanceof InstructionsScreen);
            press(keys[i]);
            assertSame(MainMenuScreen.getInstance(), current());
        }
        open(4);
        tap(200, 300);
        assertSame(MainMenuScreen.getInstance(), current());
    }

    @Test
    public void job17AboutFromTheLeftSoftKey() throws Exception {
        // Key -6 on the menu opens About; FIRE, -7 and a tap at (120, 100) each bring the menu
        // back.
        int[] keys = {MainMenuScreen.getInstance().getKeyCode(Canvas.FIRE), -7};
        for (int i = 0; i < keys.length; i++) {
            menu();
            press(-6);
            assertTrue(current() instanceof AboutScreen);
            press(keys[i]);
            assertSame(MainMenuScreen.getInstance(), current());
        }
        press(-6);
        tap(120, 100);
        assertSame(MainMenuScreen.getInstance(), current());
    }

    @Test
    public void job18ExitEndsTheMidlet() throws Exception {
        // -7 on the menu asks whether to exit and FIRE confirms; the MIDlet then has no context in
        // MicroEmulator's bridge. This has to be the last test by name, since nothing can run on
        // the MIDlet after it.
        menu();
        press(-7);
        assertTrue(((Boolean) get(MainMenuScreen.getInstance(), "showExitMessage")).booleanValue());
        action(Canvas.FIRE);
        assertNull(MIDletBridge.getMIDletContext(TheGame.getInstance()));
    }
}
