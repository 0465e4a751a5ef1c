/*
 * Checks NumberBoard's rules on boards built from digit strings, with no screens involved. Each
 * test taps cells by index and reads the result back through describe, whose marks after each
 * digit show crossing, marking and the cursor.
 */
package com.jalrazo.udigits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: matching, new rows, saving, bonuses and the stored pairs. */
public class RulesTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        startGame();
    }

    @Test
    public void equalOrTenSummingNeighboursMatch() throws Exception {
        // Rows are nine long, so 13 sits under 4. Each of the three matches scores 2, six in all,
        // and the cursor ends on the last cell tapped.
        NumberBoard board = board(1, 0, "113712345" + "12349");
        tap(board, 0);
        tap(board, 1); // equal, side by side
        tap(board, 2);
        tap(board, 3); // 3 and 7
        tap(board, 4);
        tap(board, 13); // 1 above 9
        assertEquals("1x1x3x7x1x234512349x^", describe(board));
        assertEquals(6, board.getScore());

        tap(board, 5);
        tap(board, 6); // 2 and 3: no match, the second digit is marked instead
        assertFalse(cells(board)[5].isHighlighted() || cells(board)[6].isCrossed());
        assertTrue(cells(board)[6].isHighlighted());
        assertEquals(6, board.getScore());
    }

    @Test
    public void diagonalNeighboursMatchOnlyOnSkillLevelZero() throws Exception {
        // Cells 0 and 10, both 1, are one row down and one column over; cells 0 and 8, also both
        // 1, have uncrossed digits between them.
        String digits = "123456781" + "312345678" + "9";
        NumberBoard easy = board(0, 0, digits);
        tap(easy, 0);
        tap(easy, 8); // both ends of one line are no diagonal
        assertFalse(cells(easy)[8].isCrossed());
        tap(easy, 0);
        tap(easy, 10);
        assertTrue(cells(easy)[0].isCrossed() && cells(easy)[10].isCrossed());

        NumberBoard normal = board(1, 0, digits);
        tap(normal, 0);
        tap(normal, 10);
        assertFalse(cells(normal)[10].isCrossed());
    }

    @Test
    public void onlyCrossedDigitsMayLieBetween() throws Exception {
        // A '-' is a crossed cell: in 1--1 only crossed cells lie between the two 1s, so they
        // match.
        NumberBoard line = board(2, 0, "1--1-2-41" + "23");
        tap(line, 0);
        tap(line, 3);
        assertTrue(cells(line)[3].isCrossed());
        tap(line, 5);
        tap(line, 8); // the 4 lies between
        assertFalse(cells(line)[8].isCrossed());

        NumberBoard column = board(2, 0, "123456789" + "-23456789" + "9");
        tap(column, 0);
        tap(column, 18); // only the crossed digit above it in the column
        assertTrue(cells(column)[18].isCrossed());
    }

    @Test
    public void matchesWrapAroundExceptOnSkillLevelTwo() throws Exception {
        // Going forward from the 9 at index 4, once the search wraps from the end back to the
        // start, only the crossed cells 5 and 0 lie before the 1. Level 1 allows this and level 2
        // does not.
        NumberBoard normal = board(1, 0, "-1239-");
        tap(normal, 1);
        tap(normal, 4);
        assertTrue(cells(normal)[1].isCrossed() && cells(normal)[4].isCrossed());

        NumberBoard hard = board(2, 0, "-1239-");
        tap(hard, 1);
        tap(hard, 4);
        assertFalse(cells(hard)[4].isCrossed());
    }

    @Test
    public void fullyCrossedRowsGoAndAClearedBoardEndsTheGame() throws Exception {
        // Crossing 1 and 9 fills the first row with crosses, so that row is removed and the next
        // one moves up. The cursor keeps index 8, now on that row's 9.
        NumberBoard board = board(1, 0, "1-------9" + "123456789" + "5");
        tap(board, 0);
        tap(board, 8);
        assertEquals("123456789^5", describe(board));
        assertFalse(board.isGameOver());

        // Clearing the last pair empties the board and ends the game, and addRow then adds
        // nothing.
        NumberBoard last = board(1, 0, "55");
        tap(last, 0);
        tap(last, 1);
        assertEquals(0, cells(last).length);
        assertTrue(last.isAllCleared() && last.isGameOver());
        last.addRow();
        assertEquals(0, cells(last).length);

        NumberBoard limit = board(1, 0, "12");
        set(limit, "score", Integer.valueOf(3000));
        assertTrue(limit.isLimitReached() && limit.isGameOver());
    }

    @Test
    public void addRowAppendsTheDigitsLeftOrRandomOnes() throws Exception {
        NumberBoard board = board(1, 0, "1-3");
        // At game type 0 the uncrossed 1 and 3 are appended. At game type 2 the board gets two new
        // digits instead, each from 1 to 9 and uncrossed.
        board.addRow();
        assertEquals("1^5x313", describe(board));
        NumberBoard random = board(1, 2, "1-3-");
        random.addRow();
        DigitCell[] cells = cells(random);
        assertEquals(6, cells.length);
        for (int i = 4; i < 6; i++) {
            assertTrue(cells[i].getValue() >= 1 && cells[i].getValue() <= 9 && !cells[i].isCrossed());
        }
    }

    @Test
    public void onlyAGameOfPlayModeZeroIsSavedAndRestored() throws Exception {
        NumberBoard.deleteSavedGame();
        // The mode 1 board stores nothing, even after a match.
        NumberBoard played = new NumberBoard(1, 0, 1, true);
        tap(played, 0);
        tap(played, 9);
        assertFalse(NumberBoard.hasSavedGame());

        // At mode 0 the match alone stores the game, and saveGame then stores the later mark on 11
        // as well.
        NumberBoard saved = board(1, 2, "123456789" + "1-1913");
        tap(saved, 0);
        tap(saved, 9); // a match saves the game
        assertTrue(NumberBoard.hasSavedGame());
        tap(saved, 11);
        saved.moveDown();
        saved.saveGame();

        // Opening with false loads the stored game, taking its skill level and game type over the
        // 0 and 0 passed in.
        NumberBoard restored = new NumberBoard(0, 0, 0, false);
        assertEquals(1, restored.getSkillLevel());
        assertEquals(2, restored.getGameType());
        tap(restored, 12); // the restored mark still pairs
        assertTrue(cells(restored)[11].isCrossed() && cells(restored)[12].isCrossed());
        NumberBoard.deleteSavedGame();
    }

    @Test
    public void skillLevelTwoHasNoBonus() throws Exception {
        // On level 2 the bonus count reads 0 even though the field holds 1.
        NumberBoard hard = board(2, 0, "12");
        set(hard, "bonusCount", Integer.valueOf(1));
        assertEquals(0, hard.getBonusCount());
    }

    @Test
    public void stringPairsSurviveTheirBytesAndBadBytesGiveNull() {
        // toBytes and fromBytes carry both strings through unchanged, while a short array that
        // does not parse gives null instead of throwing.
        StringPair pair = StringPair.fromBytes(new StringPair("1234", "0;2;2026.12.10 09:05").toBytes());
        assertEquals("1234", pair.getKey());
        assertEquals("0;2;2026.12.10 09:05", pair.getValue());
        assertNull(StringPair.fromBytes(new byte[] {0, 9, 'x'}));
    }
}
