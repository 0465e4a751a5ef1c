package com.jalrazo.udigits;

import javax.microedition.lcdui.Graphics;

public final class GameCommands {
	private NumberBoard engine;

	public GameCommands(NumberBoard engine) {
		this.engine = engine;
	}

	public final void moveLeft() {
		engine.moveLeft();
	}

	public final void moveRight() {
		engine.moveRight();
	}

	public final void moveDown() {
		engine.moveDown();
	}

	public final void rotate() {
		engine.tryMatch();
	}

	public final void hold() {
		engine.moveUp();
	}

	public final void pause() {
		engine.toggleFlipMode();
	}

	public final void paintEngine(Graphics g) {
		engine.draw(g);
	}
}
