package com.jalrazo.udigits;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/** Main menu screen with five selectable items and confirmation dialogs. */
public final class MainMenuScreen extends Canvas {
	private Button continueButton;
	private Button newGameButton;
	private Button settingsButton;
	private Button highScoresButton;
	private Button instructionsButton;
	private Button aboutButton;
	private Button dialogYesButton;
	private Button dialogNoButton;
	private Button dialogConfirmButton;
	private Button dialogCancelButton;
	/**
	 * Both start at NONE; paint moves the selection to Continue or New Game on the first draw.
	 */
	private int previousIndex = -1;
	private int selectedIndex = -1;
	private boolean hasSavedGame;
	private Image mainMenuImage;
	private Image noContinueImage;
	private Image soundMessageImage;  // Sound prompt dialog
	private Image overwriteMessageImage;
	private Image exitMessageImage;  // Exit confirmation dialog
	private int menuX;
	private int menuY;
	private boolean portrait;
	private ScreenLayout config;
	private boolean showSoundMessage = true;  // Show sound prompt on startup
	private boolean showOverwriteMessage;
	private boolean showExitMessage;
	// Size tier reported by ScreenLayout
	private static int sizeTier;
	private Display display;
	private static MainMenuScreen instance;
	private static SkillSelectCanvas optionsScreen;
	private MusicPlayer musicPlayer;

	/**
	 * The options screen is created once and reused by New Game and Settings.
	 */
	public MainMenuScreen() {
		setFullScreenMode(true);
		instance = this;
		optionsScreen = new SkillSelectCanvas();
		new GameTypeMenu();
	}

	public static MainMenuScreen getInstance() {
		return instance;
	}

	/**
	 * Called when the canvas size changes (e.g., portrait/landscape rotation).
	 * <p>
	 * Loads the background and dialog images for the current size tier.
	 * Updates menu scaling and item spacing for the current resolution.
	 * Repositions buttons and overlay messages.
	 */
	protected final void sizeChanged(int width, int height) {
		// Update screen configuration for current size
		config = ScreenLayout.getInstance();
		config.updateSize(this);
		display = TheGame.getDisplay();

		// Update size-dependent layout values
		sizeTier = config.getSizeTier();
		portrait = ScreenLayout.isPortrait();
		super.sizeChanged(width, height);

		// Load resolution-appropriate background image
		String mainMenuPath = config.getImageBasePath() +
			ScreenLayout.getFilePrefix() + "main-menu.png";
		String noContinuePath = config.getImagePath(false) + "main-menu-no-continue.png";
		String soundPath = config.getImagePath(false) + "msg-sound.png";
		String overwritePath = config.getImagePath(false) + "msg-overwrite.png";
		String exitPath = config.getImagePath(false) + "msg-exit.png";

		try {
			mainMenuImage = Image.createImage(mainMenuPath);
			noContinueImage = Image.createImage(noContinuePath);
			soundMessageImage = Image.createImage(soundPath);
			overwriteMessageImage = Image.createImage(overwritePath);
			exitMessageImage = Image.createImage(exitPath);
			menuX = config.getLeftMargin();
			menuY = config.getTopMargin();
		} catch (IOException ioe) {
		}

		// Create button touch zones on button image edges
		continueButton = new Button(menuX, getMenuTop() + getButtonOffsetY() + 0, config.getFieldWidth(), getButtonHeight());
		newGameButton = new Button(menuX, getMenuTop() + getButtonOffsetY() + getItemSpacing(), config.getFieldWidth(), getButtonHeight());
		settingsButton = new Button(menuX, getMenuTop() + getButtonOffsetY() + (getItemSpacing() << 1), config.getFieldWidth(), getButtonHeight());
		highScoresButton = new Button(menuX, getMenuTop() + getButtonOffsetY() + (getItemSpacing() * 3), config.getFieldWidth(), getButtonHeight());
		instructionsButton = new Button(menuX, getMenuTop() + getButtonOffsetY() + (getItemSpacing() << 2), config.getFieldWidth(), getButtonHeight());
		aboutButton = new Button(0);
		dialogYesButton = new Button(1);
		dialogNoButton = new Button(2);
		dialogConfirmButton = Button.createLeft(overwriteMessageImage, getButtonHeight());
		dialogCancelButton = Button.createRight(overwriteMessageImage, getButtonHeight());
	}

	/**
	 * Returns the vertical distance between menu items for the current size tier.
	 * @return Item spacing for menu rectangles
	 */
	private static final int getItemSpacing() {
		// Tiers 0 to 3 are expected; unknown tiers use the tier 2 values.
		switch (sizeTier) {
			case 0: return 20;
			case 1: return 28;
			case 2: return 38;
			case 3: return 82;
		}
		return 38;
	}

	/**
	 * Returns the top of the first menu item for the current size tier.
	 * @return Y coordinate where first menu item starts
	 */
	private int getMenuTop() {
		switch (sizeTier) {
			case 0: return menuY + 42;
			case 1: return menuY + 63;
			case 2: return menuY + (portrait ? 94 : 26);
			case 3: return menuY + 166;
		}
		return menuY + (portrait ? 94 : 26);
	}

	private static int getButtonHeight() {
		switch (sizeTier) {
			case 1: return 0;
			case 2: return 40;
			case 3: return 80;
		}
		return 40;
	}

	private static int getButtonOffsetY() {
		switch (sizeTier) {
			case 1: return -5;
			case 2: return -15;
			case 3: return -40;
		}
		return -15;
	}

	/**
	 * Calculates the horizontal position of overlay message dialogs (sound options, save, exit).
	 * @return X coordinate to center dialog messages
	 */
	private int getMessageX() {
		// All three dialogs are placed from the overwrite image's size, so they must share its
		// dimensions to appear centred.
		return (getWidth() - overwriteMessageImage.getWidth()) / 2;
	}

	/**
	 * Calculates the vertical position of overlay message dialogs.
	 * @return Y coordinate to center dialog messages
	 */
	private int getMessageY() {
		return (getHeight() - overwriteMessageImage.getHeight()) / 2;
	}

	/**
	 * Renders the main menu background, selection rectangle, and overlay dialogs.
	 * <p>
	 * Displays sound toggle message on startup (first time only).
	 * Shows save confirmation or exit confirmation dialogs when user selects corresponding buttons.
	 * Highlights currently selected menu item using selector rectangle that cycles through menu items.
	 */
	protected final void paint(Graphics graphics) {
		graphics.setColor(0x4D85D4);
		graphics.fillRect(0, 0, getWidth(), getHeight());

		// Orientation mismatch: show the rotation alert instead of the menu
		if (ScreenLayout.isLaunchedPortrait() != config.isPortrait()) {
			ScreenLayout.showRotationAlert(display);
			return;
		}

		if (mainMenuImage != null) {
			graphics.drawImage(mainMenuImage, menuX, menuY, Graphics.TOP | Graphics.LEFT);
		}

		// Disable "Continue" if no save exists
		hasSavedGame = NumberBoard.hasSavedGame();
		// With nothing selected, or Continue selected, the selection moves to whichever of
		// Continue and New Game is usable. previousIndex follows, so a single tap on that item
		// activates it.
		if (NONE == selectedIndex || selectedIndex == CONTINUE_IDX) {
			selectedIndex = !hasSavedGame ? NEW_GAME_IDX : CONTINUE_IDX;  // Jump to New Game
			previousIndex = selectedIndex;
		}
		if (!hasSavedGame) {
			graphics.drawImage(noContinueImage, menuX + (sizeTier == 0 ? 21 : sizeTier == 1 ? 23 : sizeTier == 3 ? 16 : (portrait ? 35 : 92)), menuY + (sizeTier == 0 ? 48 : sizeTier == 1 ? 68 : sizeTier == 3 ? 172 : (portrait ? 100 : 32)),
			Graphics.TOP | Graphics.LEFT);
		}
		// The tier 0 Settings selector lands at y = menuY + 42 + 2 * 20 = menuY + 82.
		int y = getMenuTop() + selectedIndex * getItemSpacing();
		graphics.drawImage(DigitRenderer.getSelectorImage(), menuX + (sizeTier == 0 ? 5 : sizeTier == 1 ? 9 : sizeTier == 3 ? 3 : (portrait ? 10 : 64)), y, Graphics.TOP | Graphics.LEFT);

		// Draw sound/save/exit option overlays
		if (showSoundMessage) {
			graphics.drawImage(soundMessageImage, getMessageX(), getMessageY(), Graphics.TOP |
			Graphics.LEFT);
		}

		if (showOverwriteMessage) {
			graphics.drawImage(overwriteMessageImage, getMessageX(), getMessageY(),
				Graphics.TOP | Graphics.LEFT);
		}

		if (showExitMessage) {
			graphics.drawImage(exitMessageImage, getMessageX(), getMessageY(), Graphics.TOP |
			Graphics.LEFT);
		}
	}

	/**
	 * Processes keyboard input: UP/DOWN navigates menu, FIRE activates,
	 * right soft key toggles the exit dialog, left soft key opens the about screen.
	 * <p>
	 * Disables UP on first menu item and DOWN on last to prevent cycling outside bounds.
	 */
	protected final void keyPressed(int keyCode) {
		switch (keyCode) {
			case -7:
				// Right soft key: exit
			toggleExitDialog();
			break;

			case -6:
				// Left soft key
			if (!showSoundMessage && !showOverwriteMessage && !showExitMessage) {
				openAbout();
			}
			return;
		}

		int key = super.getGameAction(keyCode);

		// Dialogs capture input until dismissed
		if (showSoundMessage && Canvas.FIRE != key) {
			return;
		}

		if (showOverwriteMessage && Canvas.FIRE != key) {
			return;
		}

		if (showExitMessage && Canvas.FIRE != key) {
			return;
		}

		switch (key) {
			case Canvas.FIRE:
			activateSelected();
			break;

			case Canvas.UP: {
				// Continue (index 0) is reachable only with a save; Instructions (4) is the last
				// item.
				if (hasSavedGame && selectedIndex == 0) {
					return;
				}

				if (!hasSavedGame && 1 == selectedIndex) {
					return;
				}

				selectedIndex--;
				break;
			}

			case Canvas.DOWN: {
				if (4 == selectedIndex) {
					return;
				}

				selectedIndex++;
				break;
			}

		}

		repaint();
	}

	/**
	 * Handles action when FIRE or SELECT is pressed.
	 * <p>
	 * Dismisses sound message and starts main menu music.
	 * Shows overwrite confirmation if a save exists and New Game is selected.
	 * Launches Field, Options, HighScores, or Instructions screens based on menu selection.
	 */
	private void activateSelected() {
		// The sound prompt is answered before anything else. Confirming it enables music, while
		// dismissing it through toggleExitDialog leaves music off.
		if (showSoundMessage) {
			showSoundMessage = false;
			musicPlayer = MusicPlayer.getInstance();
			musicPlayer.enable(true);
			musicPlayer.playMainMenu();
			return;
		}

		if (showExitMessage) {
			showExitMessage = false;
			try {
				TheGame.getInstance().destroyApp(true);
			} catch (MIDletStateChangeException ex) {
				ex.printStackTrace();
			} finally {
				// In finally so the MIDlet ends even when destroyApp throws.
				TheGame.getInstance().notifyDestroyed();
			}
			return;
		}

		display = TheGame.getDisplay();

		switch (selectedIndex) {
			case 0:
				FieldCanvas fieldCanvas = new FieldCanvas(0, 0, 0, false);
				fieldCanvas.show(display, this);
				return;

			case 1:
				// Confirm if player/game exists
				if (hasSavedGame && !showOverwriteMessage) {
					showOverwriteMessage = true;
					return;
				}

				showOverwriteMessage = false;
				selectedIndex = 0;  // Select the first item again
				optionsScreen.show(display, this);
				return;

			case 2:
			optionsScreen.show(display, this);
			return;

			case 3:
			HighScoresScreen scoresScreen = new HighScoresScreen();
			scoresScreen.show(display, this);
			return;

			case 4:
			InstructionsScreen instructionsScreen = new InstructionsScreen();
			instructionsScreen.show(display, this);
			break;
		}
	}

	/**
	 * Toggles the exit confirmation dialog.
	 */
	private void toggleExitDialog() {
		// Acts as cancel: it closes the sound or overwrite dialog first, and only flips the exit
		// dialog when neither is shown.
		if (showSoundMessage) {
			showSoundMessage = false;
			repaint();
			return;
		}

		if (showOverwriteMessage) {
			showOverwriteMessage = false;
			repaint();
			return;
		}

		showExitMessage = !showExitMessage;
		repaint();
	}

	private void openAbout() {
		AboutScreen aboutScreen = new AboutScreen();
		aboutScreen.show(TheGame.getDisplay(), this);
	}

	protected final void pointerPressed(int x, int y) {
		// Confirm/Cancel buttons on overwriteMessageImage edges
		if (showSoundMessage || showOverwriteMessage || showExitMessage) {
			// The confirm and cancel zones come from the overwrite image edges and serve all three
			// dialogs.
			if (dialogConfirmButton.contains(x, y)) {
				activateSelected();
				repaint();
				return;
			}
			if (dialogCancelButton.contains(x, y)) {
				toggleExitDialog();
				return;
			}
		}

		if (!showSoundMessage && !showOverwriteMessage && !showExitMessage &&
		aboutButton.contains(x, y)) {
			openAbout();
			return;
		}

		// Bottom center and bottom right buttons
		if (dialogYesButton.contains(x, y)) {
			activateSelected();
			repaint();
			return;
		}

		if (dialogNoButton.contains(x, y)) {
			toggleExitDialog();
		}

		if (!showSoundMessage && !showOverwriteMessage && !showExitMessage ||
		dialogYesButton.contains(x, y) || dialogNoButton.contains(x, y) ||
		dialogConfirmButton.contains(x, y) || dialogCancelButton.contains(x, y)) {
			// Tap menu item twice to activate (first tap selects, second activates)
			if (hasSavedGame && continueButton.contains(x, y)) {
				if (selectedIndex == previousIndex && selectedIndex == CONTINUE_IDX) {
					activateSelected();
					return;
				}
				// previousIndex is not set here; the repaint below lets paint set it for Continue,
				// which arms the second tap.
				selectedIndex = CONTINUE_IDX;
				repaint();
				return;
			}

			if (newGameButton.contains(x, y)) {
				// Key navigation does not update previousIndex, so an item reached by keys may
				// still take two taps.
				if (selectedIndex == previousIndex && NEW_GAME_IDX == selectedIndex) {
					activateSelected();
					repaint();
					return;
				}
				selectedIndex = NEW_GAME_IDX;
				previousIndex = NEW_GAME_IDX;
				repaint();
				return;
			}

			if (settingsButton.contains(x, y)) {
				if (selectedIndex == previousIndex && 2 == selectedIndex) {
					activateSelected();
					return;
				}
				selectedIndex = 2;
				previousIndex = 2;
				repaint();
				return;
			}

			if (highScoresButton.contains(x, y)) {
				if (selectedIndex == previousIndex && 3 == selectedIndex) {
					activateSelected();
					return;
				}
				selectedIndex = 3;
				previousIndex = 3;
				repaint();
				return;
			}

			if (instructionsButton.contains(x, y)) {
				if (selectedIndex == previousIndex && 4 == selectedIndex) {
					activateSelected();
					return;
				}
				selectedIndex = 4;
				previousIndex = 4;
				repaint();
				return;
			}
		}
	}

	// Menu item index constants (matches drawing order above)
	private static final int NONE = -1;
	private static final int NEW_GAME_IDX = 1;
	/**
	 * Continue must stay 0 and New Game 1, because paint, the UP limits and the switch in
	 * activateSelected also use these positions as literals.
	 */
	private static final int CONTINUE_IDX = 0;
}
