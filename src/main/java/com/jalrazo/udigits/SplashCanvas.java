package com.jalrazo.udigits;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game splash screen.
 */
public final class SplashCanvas extends Canvas
{
  // The screen that will be displayed once this one completes.
  private Displayable nextScreen;
  
  // The background color of the display (used for covering it before drawing
  // the splash image on top).
  private int backgroundColor;
  
  // The display this screen is shown on.
  private Display display;
  
  // The splash image. 
  private Image splashImage;
  
  // Indicates whether the splash is finished (ends automatically after a
  // fixed time period).
  private boolean finished;
  
  // Position of the splash image.
  private int imageX;
  private int imageY;
  
  /**
   * Creates a new game splash image screen.
   */
  public SplashCanvas()
  {
    super();
    // Do not show soft keys.
    this.setFullScreenMode(true);
    // White, drawn before the image so no earlier content shows around it.
    this.backgroundColor = 0x00FFFFFF;
  }
  
  /**
   * Displays this canvas and starts the splash timer of three seconds.
   * @param next The screen shown after the splash.
   * @param splashTime Not used.
   */
  public final void show(final Displayable next, final long splashTime)
  {
    this.nextScreen = next;
    this.display = TheGame.getDisplay();
    this.display.setCurrent(this);
    
    // The duration is always 3000 ms; the splashTime argument is ignored.
    final Thread t = new Thread(new SplashTimer(this, 3000L));
    t.start();
  }
  
  /**
   * Paints the splash image to the screen.
   * @param graphics Screen graphics.
   * @see javax.microedition.lcdui.Canvas#paint(Graphics)
   */
  protected final void paint(final Graphics graphics)
  {
		
    final ScreenLayout context = ScreenLayout.getInstance();
    // The size is refreshed on every paint, so the orientation check uses the current dimensions.
    context.updateSize(this);

    // Support only portrait mode.
    if (!ScreenLayout.isPortrait() && (this.getWidth() > 320))
    {
      // Marked finished before the alert replaces this screen. The alert stays until dismissed,
      // and its listener then exits the MIDlet.
      this.finished = true;

      final Alert orientationAlert = new Alert(
        "Incorrect screen mode",
        "Only portrait screen orientation is supported. " +
        "Please launch the game with the screen of your device in portrait mode.",
        null, AlertType.WARNING);
      
      orientationAlert.setTimeout(Alert.FOREVER);
      orientationAlert.setCommandListener(new AlertListener(this, orientationAlert));
      this.display.setCurrent(orientationAlert);
    }

    // Record the current orientation.
    ScreenLayout.setLaunchedPortrait(ScreenLayout.isPortrait());

    final String filename = context.getImagePath(false) + "splash.png";

    try
    {
      this.splashImage = Image.createImage(filename);
      // Centred on the screen. For example, a 240-wide screen and a 200-wide image give imageX 20.
      this.imageX = (this.getWidth() - this.splashImage.getWidth()) / 2;
      this.imageY = (this.getHeight() - this.splashImage.getHeight()) / 2;
    }
    catch (final IOException e)
    {
    }

    // Clear the background before drawing the splash image.
    graphics.setColor(this.backgroundColor);
    graphics.fillRect(0, 0, this.getWidth(), this.getHeight());

    int alignmentFix = 0;
    
    // On tier 2 the image is drawn 20 pixels above centre.
    if (2 == context.getSizeTier())
      alignmentFix = -20;

    if (null != this.splashImage)
      graphics.drawImage(this.splashImage, this.imageX, this.imageY + alignmentFix, 0);
  }

  /**
   * Terminates the splash image when a key is pressed.
   * @param keyCode Key code of the key pressed.
   * @see javax.microedition.lcdui.Canvas#keyPressed(int)
   */
  protected final void keyPressed(final int keyCode)
  {
    this.advance();
  }
  
  /**
   * Terminates the splash image when the pointer is tapped.
   * @param x x-coordinate of tap.
   * @param y y-coordinate of tap.
   * @see javax.microedition.lcdui.Canvas#pointerPressed(int, int)
   */
  protected final void pointerPressed(final int x, final int y)
  {
    this.advance();
  }
   
  /**
   * Key presses, taps and finishSplash all lead here, and each call sets the next screen current
   * again.
   */
  private void advance()
  {
    this.finished = true;
    this.display.setCurrent(this.nextScreen);
  }
    
  static boolean isFinished(final SplashCanvas splash) 
  {
    return splash.finished;
  }

  static void finishSplash(final SplashCanvas splash)
  {
    splash.advance();
  }
  
}
