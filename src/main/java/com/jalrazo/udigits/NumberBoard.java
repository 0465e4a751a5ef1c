package com.jalrazo.udigits;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * A board of digit cells that is used as a playing field.
 */
public final class NumberBoard {

	/**
	 * Skill 0 allows diagonal matches; skill 2 turns off wrap-around matches and reports no
	 * bonuses. Game type 2 fills added rows with random digits. Play mode 1 never saves the game
	 * or a high score.
	 */
	private int skillLevel = 1;
	private int gameType = 0;
	private int playMode = 0;
	private int bonusCount;
	private int score;

    /**
     * Array of digit cells on the board.
     */
    private DigitCell[] cells;

    /**
     * Index of a cell located in a top-left corner of the problem
     * field. This index is used for the purposes of scrolling through
     * the larger field that do not fit onto the screen.
     */
    private int scrollOffset = 0;

    /**
     * Index of a currently selected cell. This index is used to
     * notify the <code>tryMatch</code> method of a cell to match.
     */
    private int markedIndex = -1;

    /**
     * Index of a cell within board that holds a cursor.
     */
    private int cursor = 0;

    /**
     * Set when the board has changed since it was created or loaded.
     */
    private boolean changed = false;

    /**
     * When set, the next match accepts any value of the second digit.
     */
    private boolean jokerMode = false;
    
    /**
     * Game-play random number generator.
     */
    private Random random = new Random();

    /**
     * These stores are static and shared by all boards. Every save deletes and recreates them.
     */
    private static RecordStore numbersStore;
    private static RecordStore settingsStore;
    
	/**
	 * Creates a new board, or restores the saved one from the
	 * record stores.
	 */
	public NumberBoard(final int skillLevel, final int gameType, final int playMode, boolean shouldCreate) {
		this.skillLevel = skillLevel;
		this.gameType = gameType;
		// When restoring, loadSettings overwrites skillLevel and gameType from the settings store,
		// so only playMode keeps the argument.
		this.playMode = playMode;
        if (shouldCreate) {
            cells = createInitialCells();
            selectCell(0, true);
        } else {
            numbersStore = Button.openStore("uwrNumbersStore");
            loadCells();
    		// The numbers store is closed before loadSettings opens the settings store.
    		Button.closeStore(numbersStore);
            loadSettings();
        }
	}

    /**
     * Adds a row of digits to the existing <code>cells</code>
     * array. The new set of digits is created from the digits left at
     * the board. If the game is over, no new row is added.
     */
    public final void addRow() {
    	if (isGameOver()) {
    		return;
    	}
        // Collecting a row of digits from the board
        final StringBuffer whole = new StringBuffer();
        for (int c = 0; c < cells.length; ++c) {
            if (!cells[c].isCrossed()) {
                // Types 0 and 1 copy each uncrossed digit in order. Type 2 adds one random digit
                // per uncrossed cell, so the new row length always equals the remaining count.
                switch (gameType) {
                    case 0: //nobreak;
                    case 1:
                        whole.append(cells[c].getValue());
                        break;
                    case 2:
                        whole.append(Integer.toString(nextRandomDigit()));
                        break;
                }
            }
        }
        final String s = whole.toString();

        // For example, 27 cells with 10 crossed get 17 new cells, for 44 in all.
        final DigitCell[] newCells = new DigitCell[cells.length + s.length()];
        System.arraycopy(cells, 0, newCells, 0, cells.length);

        for (int i = 0; i < s.length(); ++i) {
            final DigitCell cell = new DigitCell();
            cell.setValueFromString(s.substring(i, i + 1));
            newCells[cells.length + i] = cell;
        }
        cells = newCells;
        changed = true;
        System.gc();
        // Once the board no longer fits on screen, the cursor jumps to the last cell. The old cell
        // is deselected first, so only one cell stays selected.
        if (cells.length > ScreenLayout.getInstance().getBoardSize()) {
            //allow the scrolling cursor to be permanently visible.
            cells[cursor].setSelected(false);
            cursor = cells.length - 1;
            cells[cursor].setSelected(true);
            clampScroll();
        }
    }

    /**
     * Returns a subarray of digit cells containing only cells 
     * visible on the playing screen.
     *
     * @return subarray of digit cells visible
     *         on the screen at the moment.
     */
    public final DigitCell[] getVisibleCells() {
    	// The window is [scrollOffset, scrollOffset + board size), clipped to the board end. If
    	// the board size were 45, offset 36 with 50 cells would give 14 cells.
    	int last = scrollOffset + ScreenLayout.getInstance().getBoardSize();
        if (cells.length < last) {
            last = cells.length;
        }
        // scrollOffset must not exceed cells.length here, or the array size turns negative.
        final DigitCell[] visibleCells = new DigitCell[last - scrollOffset];
        for (int i = scrollOffset; i < last; ++i) {
            visibleCells[i - scrollOffset] = cells[i];
        }
        return visibleCells;
    }

    /**
     * Populates the board with new values based on the picked game type.
     * @return the initial digit cells
     */
    private DigitCell[] createInitialCells() {
        String[] initialDigits = null;
        switch (gameType) {
        	case 0: 
                // The fixed start is 1 to 9 followed by the digits of 11 to 19, one digit per
                // string. Every type gives 27 cells, three rows of nine.
                initialDigits = new String[] {
                    "1", "2", "3", "4", "5", "6", "7", "8", "9",
                    "1", "1", "1", "2", "1", "3", "1", "4", "1", "5", "1", "6", "1", "7", "1", "8", "1", "9"};
        			break;
        	case 1: 
        		initialDigits = new String[27];
	            for (int d = 0; d < initialDigits.length; ++d) {
	                initialDigits[d] = Integer.toString(nextRandomDigit());
	            }
            	break;
        	case 2:
                initialDigits = new String[27];
	            for (int i = 0; i < initialDigits.length; ++i) {
	                initialDigits[i] = Integer.toString(nextRandomDigit());
	            }
        		break;
        }
        // Creating and initializing array of DigitCell instances
        final DigitCell[] digitCells = new DigitCell[initialDigits.length];
        for (int i = 0; i < initialDigits.length; ++i) {
            digitCells[i] = new DigitCell();
            digitCells[i].setValueFromString(initialDigits[i]);
        }
        return digitCells;
    }
    
    private int nextRandomDigit() { // random digit between 1 and 9
        // nextInt(9) yields 0 to 8, so the result is 1 to 9 and a zero never appears.
        return random.nextInt(9) + 1;
    }    

    /**
     * Save Game to RMS
     */
    public final void saveGame() {
    	// Nothing is written unless the board changed since it was created or loaded.
    	if (!changed) {
    		return;
    	}
    	if (1 == playMode) {
    		return;
    	}
        byte[] record;
        StringPair data;

        //delete current record
        try {
    		// The store is recreated so it holds exactly one cell record; loadCells reads only the
    		// first record. Failures here are ignored.
    		Button.closeStore(numbersStore);
    		Button.deleteStore("uwrNumbersStore");
    		numbersStore = Button.openStore("uwrNumbersStore");

        } catch (Exception E) {}
        
        //build new data
        final StringBuffer whole = new StringBuffer();
        for (int c = 0; c < cells.length; ++c) {
        	// Each cell takes five characters: the value, the highlighted, crossed and selected
        	// flags, then ';'. A crossed 7 is "7010;". The value must be one digit, because
        	// loadCells reads a fixed stride of 5.
        	whole.append(Integer.toString(cells[c].getValue()))
                    .append(Integer.toString(cells[c].isHighlighted() ? 1 : 0))
                    .append(Integer.toString(cells[c].isCrossed() ? 1 : 0))
                	.append(Integer.toString(cells[c].isSelected() ? 1 : 0))
                    .append(";");
        }
        
        data = new StringPair("", whole.toString());
        //write current record
        try {
            record = data.toBytes();
            numbersStore.addRecord(record, 0, record.length);
        } catch (Exception ex) {}
        Button.closeStore(numbersStore);
        //saving settings
        try {
        	Button.closeStore(settingsStore);
        	Button.deleteStore("uwrSettings");
        	settingsStore = Button.openStore("uwrSettings");

        } catch (Exception ei) {}
        //write current record
        try {
        	// loadSettings looks these keys up by name, so the two must stay in step.
        	record = new StringPair("SkillLevel", String.valueOf(skillLevel)).toBytes();
        	settingsStore.addRecord(record, 0, record.length);
            record = new StringPair("GameType", String.valueOf(gameType)).toBytes();
        	settingsStore.addRecord(record, 0, record.length);
            record = new StringPair("BonusCount", String.valueOf(bonusCount)).toBytes();
        	settingsStore.addRecord(record, 0, record.length);
            record = new StringPair("CurrentScore", String.valueOf(score)).toBytes();
        	settingsStore.addRecord(record, 0, record.length);
        } catch (Exception ex) {}
        Button.closeStore(settingsStore);
    }
    
    /**
     * Checks if a saved game exists in RMS
     * @return true if the numbers store holds a record
     */
    public static boolean hasSavedGame() {
    	// The store is always closed in finally, whichever way the check ends.
    	numbersStore = Button.openStore("uwrNumbersStore");
    	try {
    		if (numbersStore.enumerateRecords(null, null, false).numRecords() > 0) {
    			return true;
    		}
    	} catch (RecordStoreNotOpenException rnoe) {
    		return false;
    	} finally {
    		Button.closeStore(numbersStore);
    	}
    	return false;
    }
    
    /**
     * Reinitializes the RMS, deleting the record store.
     */
    public static void deleteSavedGame() {
        try {
        	// Only the numbers store is removed; the settings store is left as it is.
        	Button.closeStore(numbersStore);
        	Button.deleteStore("uwrNumbersStore");
        } catch (Exception E) {}
    }

    /**
     * Load Game from RMS
     */
    private void loadCells() {
        //load from RMS
        try {
            RecordEnumeration re = numbersStore.enumerateRecords(null, null, false);
            if (re.numRecords() > 0) {
                if (re.hasNextElement()) {
                    int id = re.nextRecordId();
                    byte[] record = numbersStore.getRecord(id);

                    StringPair data = StringPair.fromBytes(record);
                    final char[] line = data.getValue().toCharArray();
                    // For example, 135 characters give 27 cells.
                    cells = new DigitCell[line.length / 5];

                    for (int c = 0, i = 0; c < line.length; c += 5) {
                        final DigitCell cell = new DigitCell();
                        cell.setValue(Integer.parseInt(String.valueOf(line[c])));
                        cell.setHighlighted('1' == line[c + 1]);
                        cell.setCrossed('1' == line[c + 2]);
                        cell.setSelected('1' == line[c + 3]);
                        i = c / 5;
                        cells[i] = cell;
                        // If several cells carry a flag, the last one in the record sets cursor or
                        // markedIndex.
                        if (cell.isSelected()) {
                        	cursor = i;
                        }
                        if (cell.isHighlighted()) {
                        	markedIndex = i;
                        }
                    }
                }
            } else {
                // An empty store yields the same fresh board as a new game.
                cells = createInitialCells();
                selectCell(0, true);
            }
            re.destroy();
        } catch (Exception e) {
        }
    }

    private void loadSettings () {
        Hashtable tmpTable = new Hashtable();
        
        byte[] record;
        
    	settingsStore = Button.openStore("uwrSettings");
    	try {
	        RecordEnumeration re = settingsStore.enumerateRecords(null, null, false);
	        if (re.numRecords() > 0) {
	            while(re.hasNextElement()) {
	                int id = re.nextRecordId();
	                record = settingsStore.getRecord(id);
	                StringPair data = StringPair.fromBytes(record);
	                if (null != data) {
	                    tmpTable.put(data.getKey(), data.getValue());
	                }
	            }
	        }
	        re.destroy();
    	} catch (Exception e) {}
    	Button.closeStore(settingsStore);

        // Each of the four keys must be present in the store for its value to parse.
        this.skillLevel  = Integer.parseInt(tmpTable.get("SkillLevel").toString());
        this.gameType    = Integer.parseInt(tmpTable.get("GameType").toString());
        this.bonusCount  = Integer.parseInt(tmpTable.get("BonusCount").toString());
        this.score       = Integer.parseInt(tmpTable.get("CurrentScore").toString());
    }
    
    public final void saveHighScore() {
    	if (1 == playMode) {
    		return;
    	}
        try {
            // Any handle left in the shared field is closed before the store is opened again.
            if (HighScoresScreen.recordStore != null) {
            	Button.closeStore(HighScoresScreen.recordStore);
            }
        	HighScoresScreen.recordStore = Button.openStore("uwrHighScores");
        } catch (Exception E) {}

        //get timestamp
        Calendar cal = Calendar.getInstance();
        String month = "", daystr = "", hours = "", minutes = "";
        // Calendar.MONTH is zero-based, hence the +1. Month, day, hour and minute are zero-padded
        // to two digits.
        int i = 1 + cal.get(Calendar.MONTH);
        if (i < 10) {
        	month = "0" + i;
        } else {
        	month = String.valueOf(i);
        }
        i = cal.get(Calendar.DATE);
        if (i < 10) {
        	daystr = "0" + i;
        } else {
        	daystr = String.valueOf(i);
        }
        i = cal.get(Calendar.HOUR_OF_DAY);
        if (i < 10) {
        	hours = "0" + i;
        } else {
        	hours = String.valueOf(i);
        }
        i = cal.get(Calendar.MINUTE);
        if (i < 10) {
        	minutes = "0" + i;
        } else {
        	minutes = String.valueOf(i);
        }

        //add current score to highscore store
        byte[] record;
        StringPair data;
        try {
        	// The key is the score. The value is "skill;type;" followed by year.month.day
        	// hours:minutes.
        	data = new StringPair(String.valueOf(score),
        			new StringBuffer(String.valueOf(skillLevel)).append(";")
        			.append(String.valueOf(gameType)).append(";")
        			.append(String.valueOf(cal.get(Calendar.YEAR))).append(".")
        			.append(month).append(".")
        			.append(daystr).append(" ")
        			.append(hours).append(":")
        			.append(minutes)
        				.toString());
            record = data.toBytes();
            HighScoresScreen.recordStore.addRecord(record, 0, record.length);
        } catch (Exception ex) {}
        Button.closeStore(HighScoresScreen.recordStore);
	 }

    /**
     * Selects a digit cell for matching after a user navigates to 
     * it and hits a fire key.
     *
     * @param index index of array cell to select.
     * @param selected state of cell's selection boolean flag.
     */
    private void selectCell(final int index, final boolean selected) {
        // Out-of-range indexes are ignored. The cell's bonus flag always follows jokerMode.
        if (index < 0 || cells.length <= index) {
            return;
        }
        cursor = index;
        cells[index].setSelected(selected);
        cells[index].setBonus(jokerMode);
    }

	/**
	 * Moves the cursor to the previous cell that is not crossed. From the
	 * first cell, the cursor wraps around to the last one.
	 */
    public final void moveUp() {
        if (cells.length == 0) {
        	return;
        }
        this.selectCell(cursor, false);
        int i = cursor - 1;
        if (i >= 0) {
            for (int c = i; c >= 0; --c) {
                if (!cells[c].isCrossed()) {
                	i = c;
                    break;
                }
            }
        } else {
        	i = cells.length - 1;
        }
        cursor = i;
        this.selectCell(cursor, true);
        this.clampScroll();
        changed = true;
    }

	/**
	 * Moves the cursor to the next cell that is not crossed. From the
	 * last cell, the cursor wraps around to the first one.
	 */
    public final void moveDown() {
        if (cells.length == 0) {
        	return;
        }
        this.selectCell(cursor, false);
        int i = cursor + 1;
        if (cells.length > i) {
            for (int c = i; c < cells.length; ++c) {
                if (!cells[c].isCrossed()) {
                	i = c;
                    break;
                }
            }
        } else {
        	i = 0;
        }
        cursor = i;
        this.selectCell(cursor, true);
        this.clampScroll();
        changed = true;
    }

    /**
     * Moves a digit-matching cursor to the left by switching to the 
     * digit cell on the previous line. If the cursor is on the first
     * line, it is moved to the same column on the last line, or to the
     * line above it when the last line is too short.
     */
    public final void moveLeft() {
        if (cells.length == 0) {
        	return;
        }
        this.selectCell(cursor, false);
        // From the first row, the cursor goes to the same column in the last row, or one row up if
        // the last row is shorter. With 23 cells, column 4 goes to 22 and column 6 goes to 15.
        if (9 > cursor) {
            final int columns = (cells.length - 1) % 9;
            int offset = columns  - cursor;
            if (offset < 0) {
                offset += 9;
            }
        	cursor = cells.length - 1 - offset;
        } else {
        	cursor -= 9;
        }
        this.selectCell(cursor, true);
        this.clampScroll();
        changed = true;
    }

    /**
     * Moves a digit-matching cursor to the right by switching to the 
     * digit cell on the next line. If there is no next line, the view is
     * scrolled when more cells lie beyond it; otherwise the cursor returns
     * to the first line.
     */
    public final void moveRight() {
        if (cells.length == 0) {
        	return;
        }
        this.selectCell(cursor, false);
        // On the last row, the view scrolls by one row while more cells lie beyond it, and the
        // cursor stays put. Otherwise the cursor goes to its column in the first row, e.g. 22 to
        // 4.
        if (cursor + 9 >= cells.length) {
        	// more cells beyond the visible area: scroll instead
        	if ((scrollOffset + ScreenLayout.getInstance().getBoardSize()) < cells.length) {
        		scrollOffset += 9;
        	} else {
        		cursor = cursor % 9;
        	}
        } else {
        	cursor += 9;
        }
        this.selectCell(cursor, true);
        this.clampScroll();
        changed = true;
    }


    /**
     * Scrolls the viewport of the board back by one page, keeping the
     * cursor at the same place within the view.
     */
    public final void scrollUp() {
        if (cells.length <= ScreenLayout.getInstance().getBoardSize()) { // no scrolling
        	return;
        }
        this.selectCell(cursor, false);
        // The cursor keeps its distance from the top of the view. With a board size of 45, offset
        // 45 and cursor 50, both become 0 and 5.
        final int ccolumn = cursor - scrollOffset;
        scrollOffset -= ScreenLayout.getInstance().getBoardSize();
        if (scrollOffset < 0) {
            scrollOffset = 0; //reset to top
        }
        cursor = scrollOffset + ccolumn;
        this.selectCell(cursor, true);
        this.clampScroll();
        changed = true;
    }

    /**
     * Scrolls the viewport of the board to the next page. When
     * scrolling, the bottom-most lines are kept at the screen
     */
    public final void scrollDown() {
        if (cells.length <= ScreenLayout.getInstance().getBoardSize()) { // no scrolling
        	return;
        }
        this.selectCell(cursor, false);
        final int ccolumn = cursor - scrollOffset;
        scrollOffset += ScreenLayout.getInstance().getBoardSize();
        // longestline counts the cells in the last visible rows: the partial last row plus 9 per
        // row above it. With 50 cells and 5 rows this is 5+36=41, so the offset becomes 9.
        final int checkcolumns = ((cells.length - 1) % 9) + 1;
        final int longestline = checkcolumns + 9*(ScreenLayout.getInstance().getVisibleRows()-1);
        if (scrollOffset + ScreenLayout.getInstance().getBoardSize() >= cells.length) {
        	scrollOffset = cells.length - longestline; //keep the last line at the bottom of the view
        }
        cursor = scrollOffset + ccolumn;
        // If no cell exists at the same place in the new view, the cursor backs up one row.
        if (cursor >=cells.length) {
        	cursor -= 9;
        }
        this.selectCell(cursor, true);
        this.clampScroll();
        changed = true;
    }

    /**
     * Adjusts <code>scrollOffset</code> so that the cursor stays
     * within the visible part of the board.
     */
    public final void clampScroll() {
        // If the cursor lies above the view, the view snaps to the start of the cursor's row.
        if (scrollOffset > cursor) {
           	scrollOffset = (cursor / 9)*9;
        }

        if (cursor >= scrollOffset + ScreenLayout.getInstance().getBoardSize()) {
            // If the cursor lies below the view, the view moves so the cursor's row is the last
            // visible row. With a board size of 45 and cursor 50, the offset becomes 9.
            int firstRow = cursor - ScreenLayout.getInstance().getBoardSize();
        	firstRow = 1 + (firstRow / 9);
        	// Mind the tricky case with partial
            // bottom line size not equal to 9
            final int checkcolumns = (cells.length - 1) % 9;
            final int testcursor = checkcolumns - (cursor % 9);
            // One more row is skipped when the cursor sits in the row above a short last row, in a
            // column that last row lacks.
            if (testcursor < 0
                    && cursor >= cells.length - 9
                    && cursor < cells.length - checkcolumns) {
            	++firstRow;
            }

        	scrollOffset = 9*(firstRow);
        }
    }

    /**
     * Implements the digits matching between the marked cell and the cell
     * under the cursor. Two digits match when they are equal or sum up to 10
     * and one of these holds:
     * <ul>
     * <li> they are direct neighbours (index difference 1 or 9)
     * <li> on skill level 0, they are diagonal neighbours
     * <li> only crossed cells lie between them, in the line or in the column
     * <li> on any skill level but 2, only crossed cells lie before the first
     *      and after the second digit
     * </ul>
     * Both matched digits are crossed and fully crossed blocks of nine are removed.
     */
    public final void tryMatch() {
    	if (isGameOver()) {
    		return;
    	}
        if (cells.length == 0) {
        	return; //empty board
        }
        if (cells[cursor].isCrossed()) {
        	return; //pointing at a crossed cell
        }
        // A second fire on the marked cell toggles its highlight. Unhighlighting also clears
        // markedIndex.
        if (markedIndex == cursor) {
        	//pushed fire twice on the same cell - change the marking function only
            if (cells.length == 0) {
            	return; //empty board
            }
            if (-1 == markedIndex || cells.length <= markedIndex) {
            	return; // nothing to highlight
            }
            setMarked(!cells[markedIndex].isHighlighted()); // switch highlighting
			return;
        }

        final int digit1Index = markedIndex;
        final int digit2Index = cursor;

        boolean match = false;

        if (-1 != digit1Index && -1 != digit2Index) {
            if (!cells[digit1Index].isCrossed() && !cells[digit2Index].isCrossed()) {
                int d1v = cells[digit1Index].getValue();
                int d2v = cells[digit2Index].getValue();
                if (jokerMode) {
                	// In joker mode the second digit counts as equal to the first, so any pair of
                	// values passes.
                	d2v = d1v;
                }
                if (d1v == d2v || (10 == d1v + d2v)) {
                    final int min, max, diff;
                    if (digit1Index > digit2Index) {
                        min = digit2Index;
                        max = digit1Index;
                    } else {
                        min = digit1Index;
                        max = digit2Index;
                    }
                    diff = max - min;

                    if (1 == diff || 9 == diff) {
                        match = true; // horizontal or vertical neighbours
                    } else if (0 == skillLevel && ((10 == diff && max % 9 != 0) || (8 == diff && min % 9 != 0))) {
                        match = true; // diagonal neighbours, only on skill level 0
                    } else {
                        // check that only crossed cells lie in between the digits
                        boolean crossedBetween = false;
                        for (int c = min + 1; c < max; ++c) {
                        	crossedBetween = cells[c].isCrossed();
                            if (!crossedBetween) {
                                break;
                            }
                        }

                        // Only when the cells between them in the line are not all crossed are two
                        // cells in the same column checked down that column.
                        if (!crossedBetween && 0 == diff % 9) {
                            // 2 digits are in the same column -> check the cells between them in that column
                            for (int c = min + 9; c < max; c = c + 9) {
                                crossedBetween = cells[c].isCrossed();
                                if (!crossedBetween) {
                                    break;
                                }
                            }
                        }

                        if (crossedBetween) {
                            match = true;
                        } else {
                            //determine if there are only crossed elements before digit1
                            boolean leftborder = false;
                            // leftborder is true when every cell before min is crossed. When min
                            // is 0, it is true because cell 0 is the uncrossed first digit.
                            if (min != 0) {
                            	for (int b = 0; b < min; ++b) {
                                    if (!(leftborder = cells[b].isCrossed())) {
                                        break;
                                    }
                                }
                            } else {
                            	// the first cell is digit1 itself, which is not crossed
                                leftborder = !cells[0].isCrossed();
                            }

                            //determine if there are only crossed elements after digit2
                            boolean rightborder = false;
                            if (cells.length - 1 != max) {
                            	for (int b = max + 1; b < cells.length; ++b) {
                                    if (!(rightborder = cells[b].isCrossed())) {
                                        break;
                                    }
                                }
                            } else {
                            	// the last cell is digit2 itself, which is not crossed
                            	rightborder = !cells[cells.length - 1].isCrossed();
                            }
                            // This matches the first and last uncrossed digits on the board.
                            if (2 != skillLevel && leftborder && rightborder) { // wrap-around match
                        		match = true;
                            }
                        }
                    }
                }
            }
        }
        if (match) {
            cells[this.markedIndex].setCrossed(true);
            cells[this.cursor].setCrossed(true);

            // remove blocks of nine that are fully crossed
            final int rowindex1 = (markedIndex / 9) * 9;
            final int rowindex2 = (cursor / 9) * 9;
            boolean oneLine = (rowindex1 == rowindex2);
            boolean block1Cleared = isBlockCleared(rowindex1);
            boolean block2Cleared = isBlockCleared(rowindex2);
            if (block1Cleared || block2Cleared) {
                int remBlock1 = block1Cleared ? getBlockSize(rowindex1) : 0;
                int remBlock2 = block2Cleared ? getBlockSize(rowindex2) : 0;
                int removed = 0;
                // A full row of nine is always removed. A cleared short row is removed only when
                // the board has at most 18 cells. oneLine stops the same row being counted twice.
                if (remBlock1 == 9) {
                    removed += 9;
                } else if (block1Cleared && cells.length <= 18) {
                	removed += remBlock1;
                }
                if (!oneLine) {
                    if (remBlock2 == 9) {
                        removed += 9;
                    } else if (block2Cleared && cells.length <= 18) {
                    	removed += remBlock2;
                    }
                }
                int remainder = cells.length - removed;
                if (remainder > 0) { // the cursor cell may be removed, so it is deselected first
                    cells[cursor].setSelected(false);
                    final DigitCell[] newCells = new DigitCell[remainder];
                    int p = 0;
                    for (int j = 0; j < cells.length; ++j) {
                    	// A cleared short row can only be the last row, so it is dropped by
                    	// stopping once remainder cells have been copied.
                    	if (j % 9 == 0 && isBlockCleared(j) && 9 == getBlockSize(j)) {
                            j += 8; //skip nine cleared entries
                        } else if (p < remainder) {
                            newCells[p++] = cells[j];
                        } else {
                            break;
                        }
                    }
                    setMarked(false);
                    cells = newCells;
                    // Fewer than nine cells, all crossed, leave an empty board.
                    boolean onlyCrossedLeft = cells.length < 9 && isBlockCleared(0); 
                    if (onlyCrossedLeft) { // only a cleared partial line is left
                		cells = new DigitCell[0];
            		} else {
                        // A removed row above the cursor shifts the cursor up by nine, and so does
                        // a removed row that held it at the end.
                        if (block2Cleared && remBlock2 == 9 && cursor >= cells.length) {
                            cursor -= 9;
                        }
                        if (block1Cleared && remBlock1 == 9 && !oneLine && rowindex1 < rowindex2) {
                        	cursor -= 9;
                        }
                        if (cursor < 0) {
                            cursor = 0;
                        }
                        if (cursor >= cells.length) {
                    		cursor = cells.length - 1;
                        }
                        cells[cursor].setSelected(true);
                	}
                } else {
                	cells = new DigitCell[0];
                }
            }
            // Each match scores 2. A bonus is earned when the score lands on a multiple of 100,
            // e.g. from 98 to 100. The joker's +20 comes after this check.
            score += 2;
            bonusCount += (score % 100 == 0) ? 1 : 0;
            
            if (jokerMode) {
            	bonusCount += -1;
            	score += 20;
            }
            jokerMode = false;
        }
        setMarked(false); //all matches are cleared
        // On a miss, the cell under the cursor becomes the new marked cell.
        markedIndex = match ? -1 : cursor;
        if (!match) {
        	setMarked(true); //set match at the moved to cell
        }
        changed = true;
        if (match) {
            // Saving follows only a successful match, and only within saveGame's own conditions.
            saveGame();
        }
    }

	/**
	 * Moves a cursor to the given digit cell and tries to match it.
     * @param dc cell to move a cursor to.
     */
	public final void moveCursorToCell(final DigitCell dc) {
        for (int i = 0; i < cells.length; ++i) {
            if (cells[i].equals(dc)) {
            	this.selectCell(cursor, false);
            	cursor = i;
            	this.selectCell(cursor, true);
            	this.tryMatch();
				break;
			}
		}
	}

    /**
     * Marks the cell whose index is stored in <code> markedIndex </code>
     * with a predefined marker symbol.
     *
     * @param flag if true, marks the cell
     * with the predefined marker symbol. If false, un-marks the cell.
     */
    private void setMarked(boolean flag) {
        if (null == cells || 0 == cells.length) {
            return; // board is empty, nothing to highlight
        }
        // Mark the cell if marker index is valid
        if (-1 != markedIndex && cells.length > markedIndex) {
        	cells[markedIndex].setHighlighted(flag);
        } else {
            return; // nothing to highlight
        }
        // Unmarking also forgets the index, so no cell stays marked.
        if (!flag) {
            markedIndex = -1;
        }
    }

	/**
     * Draws a digit cell at the current cursor location using
 	 * graphics context passed as a parameter.
     */
    public final void draw(final Graphics g) {
    	if (cells.length != 0 ) {
    		cells[cursor].setBonus(jokerMode);
    		cells[cursor].drawSelector(g);
    	}
    }
    
	/**
	 * Returns the progress along the board.
	 * @return -1 when the whole board fits onto the screen, otherwise
	 * a value between 0 and 1 telling how far down the board the cursor is.
	 */
	public final float getProgress() {
		if (cells.length > ScreenLayout.getInstance().getBoardSize()) {
			// The row count rounds up: 50 cells give 6 rows. Row 2 of 6 reports 0.5.
			final int rows = (cells.length + 8)/9; // row count
			final int currentRow = cursor/9;
			if (0 == currentRow) {
				return 0F;
			} else if (rows - 1 == currentRow) {
				return 1F;
			} else {
				return (float) (currentRow + 1) / rows;
			}
		} else {
			return -1F;
		}
	}
	
	public final void toggleJokerMode() {
		jokerMode = !jokerMode;
	}

	/**
     * Calculates the number of cells that have been crossed on the 
     * board.
     * @return Returns the number of crossed cells.
     */
    public final int countCleared() {
        int crossed = 0;
		for (int c = 0; c < cells.length; ++c) {
			if (cells[c].isCrossed()) {
                ++crossed;
			}
		}
        return crossed;
    }
    
    /**
     * Calculates the numbers of digits remaining on the board
     * @return the number of cells not crossed
     */
    public final int countRemaining() {
    	return cells.length - countCleared();
    }

    /**
     * Returns the skill level that the current game
     * has started with.
     * @return skill level.
     */
    public final int getSkillLevel() {
        return skillLevel;
    }

    /**
     * Returns the type of game that is being played.
     *
     * @return an integer value corresponding to the selected
     * type of game.
     */
    public final int getGameType() {
        return gameType;
    }

	/**
	 * @return the playMode
	 */
	public final int getPlayMode() {
		return playMode;
	}

	/**
	 * @return the score
	 */
	public final int getScore() {
		return score;
	}

	/**
	 * @return the bonusCount
	 */
	public final int getBonusCount() {
		// On skill 2 the counter is still kept and saved, but it is reported as 0.
		if (2 == skillLevel) {
			return 0;
		} else {
			return bonusCount;
		}
	}

	/**
	 * Check if limit for "infinite" game is reached.
	 * 
	 * @return true if the score or the remaining digits reach the limit
	 */
	public final boolean isLimitReached() {
		if ((score >= 3000) || (countRemaining() >= 3000)) {
			return true;
		} return false;		
	}
	
	/**
	 * Check for all cleared digits.
	 * 
	 * @return true if no digit is left
	 */
	public final boolean isAllCleared() {
		if (cells.length == 0 || countCleared() == cells.length) {
			return true;
		} return false;
	}

	/**
	 * Check for game over.
	 * 
	 * @return true if all digits are cleared or the limit is reached
	 */
	public final boolean isGameOver() {
		if (this.isAllCleared()|| this.isLimitReached()) {
			return true;
		} return false;		
	}

	private boolean isBlockCleared(int start) {
		// The block is nine cells clipped at the board end. A start at or past the end counts as
		// cleared.
		int end = start + 9 - 1;
		if (end >= cells.length) {
			end = cells.length - 1;
		}
		boolean res = true;
		for (int i = start; i <= end; ++i) {
			if (!cells[i].isCrossed()) {
				res = false;
				break;
			}
		}
		return res;
	}

	/**
	 * The size is 9 except for a short last row, e.g. start 18 with 23 cells gives 5.
	 */
	private int getBlockSize(int start) {
		int end = start + 9 - 1;
		if (end >= cells.length) {
			end = cells.length - 1;
		}
		int res = end - start + 1;
		return res;
	}

}
