/*
 * Passes each movement, match, joker-mode and drawing request unchanged to the NumberBoard given
 * at construction, with no state or checks of its own.
 */
package com.jalrazo.udigits;

import javax.microedition.lcdui.Graphics;

public final class GameCommands {
	private NumberBoard board;

	public GameCommands(NumberBoard board) {
		this.board = board;
	}

	public final void moveLeft() {
		board.moveLeft();
	}

	public final void moveRight() {
		board.moveRight();
	}

	public final void moveDown() {
		board.moveDown();
	}

	public final void tryMatch() {
		board.tryMatch();
	}

	public final void moveUp() {
		board.moveUp();
	}

	public final void toggleJokerMode() {
		board.toggleJokerMode();
	}

	public final void draw(Graphics g) {
		board.draw(g);
	}
}
