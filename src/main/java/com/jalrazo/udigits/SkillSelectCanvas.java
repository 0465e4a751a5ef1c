package com.jalrazo.udigits;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The select skill level / continue game screen.
 */
public final class SkillSelectCanvas extends Canvas
{
  /**
   * Set from the layout margins only after the background loads; they stay at their previous
   * values (0 at first) if loading fails.
   */
  private int imageX;
  private int imageY;

  /**
   * The screen layout information of the (mobile phone or other) device.
   */
  private ScreenLayout context;

  /**
   * The index of the currently highlighted (selected) item in the menu.
   */
  private static int selectedIndex = 0;

  /**
   * The index of the item in the menu which was focused / previously item
   * highlighted.
   */
  private int lastIndex = selectedIndex;

  /**
   * Indicates whether the game screens are displayed in portrait mode (if
   * not, landscape will be assumed).
   */
  private boolean portrait;

  /**
   * The size tier of the device screen, which selects the layout values.
   */
  private static int sizeTier;

  /**
   * The menu background image.
   */
  private Image background = null;

  /**
   * Created in sizeChanged; each resize replaces them with buttons for the new layout.
   */
  private Button startButton;
  private Button menuButton;
  private Button backButton;

  // The display this screen is shown on.
  private Display display;
  // The screen to return to.
  private Displayable previous;

  /**
   * Creates a new level selection screen and initialises the layout.
   */
  public SkillSelectCanvas()
  {
    super();
    this.setFullScreenMode(true);
  }

  /**
   * Shows this screen, remembering the screen to return to.
   */
  public final void show(Display display, Displayable previous)
  {
    this.display = display;
    this.previous = previous;
    display.setCurrent(this);
  }

  /**
   * @return The index of the currently highlighted (to be selected) option
   * in the menu.
   */
  public static int getSelectedIndex()
  {
    // The index is static, so the selection survives across instances of this screen.
    return SkillSelectCanvas.selectedIndex;
  }

  /**
   * Updates the layout for the new screen size.
   * @param nw Screen width.
   * @param nh Screen height.
   * @see javax.microedition.lcdui.Canvas#sizeChanged(int, int)
   */
  protected final void sizeChanged(int nw, int nh)
  {
    // The layout is refreshed before the tier and orientation are read, because every layout
    // helper below switches on these fields.
    this.context = ScreenLayout.getInstance();
    this.context.updateSize(this);
    SkillSelectCanvas.sizeTier = this.context.getSizeTier();
    this.portrait = ScreenLayout.isPortrait();

    super.sizeChanged(nw, nh);

    // Show the skill level menu background image.
    final String filename = this.context.getImageBasePath()
      + ScreenLayout.getFilePrefix()
      + "select-skill-level.png";
   
    try
    {
      this.background = Image.createImage(filename);
      this.imageX = this.context.getLeftMargin();
      this.imageY = this.context.getTopMargin();
    }
    catch (final IOException ioe)
    {
    }

    // Rows are one row height apart. For example, with tier 0 and imageY 10, the list starts at
    // 62, and with offset -10 the rows start at 52, 87 and 122, each 50 high.
    final int rowOffset = 0 * getRowHeight();
    this.startButton = new Button(
        this.imageX,
        this.getListY() + getRowOffset() + rowOffset, 
        this.context.getFieldWidth(),  
        getButtonHeight());

    // The second and third rows are laid out but not kept.
    new Button(
        this.imageX, 
        this.getListY() + getRowOffset() + getRowHeight(), 
        this.context.getFieldWidth(),  
        getButtonHeight());

    new Button(
        this.imageX, 
        this.getListY() + getRowOffset() + (getRowHeight() << 1), 
        this.context.getFieldWidth(),  
        getButtonHeight());

    this.menuButton = new Button(1);
    this.backButton = new Button(2);

  }
   
  /**
   * @return The vertical spacing height between the options in the list.
   */
  private static final int getRowHeight()
  {
    // Tier 2 and any unlisted tier share the default values.
    switch (sizeTier)
    {
      case 0:
        return 35;
      case 1:
        return 47;
      case 3:
        return 120;
      default:
        return 70;
    }
  }

  /**
   * @return The vertical starting position of the top of the list.
   */
  private int getListY()
  {
    int y;

    switch (sizeTier)
    {
      case 0:
        y = this.imageY + 52;
        break;
      case 1:
        y = this.imageY + 70;
        break;
      case 3:
        y = this.imageY + 210;
        break;
      default:
        // Only the default tier depends on orientation: 100 in portrait, 31 in landscape.
        y = this.imageY + (portrait ? 100 : 31);
        break;
    }

    return y;
  }

  /**
   * @return The height of the touch area of each option in the list.
   */
  private static int getButtonHeight()
  {
    int height;

    switch (sizeTier)
    {
      case 1:
        height = 0;
        break;
      case 3:
        height = 80;
        break;
      default:
        height = 50;
        break;
    }

    return height;
  }

  /**
   * @return The vertical offset of the entire options list.
   */
  private static int getRowOffset()
  {
    int y;

    switch (sizeTier)
    {
      case 1:
        y = 0;
        break;
      case 3:
        y = -30;
        break;
      default:
        y = -10;
        break;
    }

    return y;
  }

  /**
   * Paints the skill level page / menu to the display.
   * @param graphics Screen graphics from UI thread.
   * @see javax.microedition.lcdui.Canvas#paint(Graphics)
   */
  protected final void paint(Graphics graphics)
  {
    graphics.setColor(0x4D85D4);
    graphics.fillRect(0, 0, this.getWidth(), this.getHeight());

    // When the orientation differs from the one recorded at launch, the alert is shown and only
    // the background fill is painted.
    if (ScreenLayout.isLaunchedPortrait() != ScreenLayout.isPortrait())
    {
      ScreenLayout.showRotationAlert(this.display);
    }
    else
    {
      int x;
      if (this.background != null)
      {
        x = this.imageX;
        graphics.drawImage(this.background, x, this.imageY, 0);
      }

      // The marker follows the selected row, but unlike the buttons it leaves out getRowOffset.
      // For example, with tier 1, imageY 0 and index 2, it sits at 70 + 2 * 47 = 164.
      final int textY = getListY() + (SkillSelectCanvas.selectedIndex * getRowHeight());

      // Horizontal position of the selection marker for the size tier.
      switch (sizeTier)
      {
        case 3:
          x = this.imageX + 10;
          break;
        case 1:
          x = this.imageX + 9;
          break;
        case 0:
          x = this.imageX + 4;
          break;
        default:
          x = this.imageX + (portrait ? 10 : 75);
      }

      graphics.drawImage(DigitRenderer.getSelectorImage(), x, textY, 0);
    }
  }

  /**
   * Listens for keypresses or buttons on the skill level selection screen.
   * @param keyCode Key code of the key pressed (constant).
   * @see javax.microedition.lcdui.Canvas#keyPressed(int)
   */
  protected final void keyPressed(int keyCode)
  {
    switch (keyCode)
    {
      // Soft key or the pound key returns to the previous screen.
      case -7:
      case KEY_POUND:
        this.display.setCurrent(this.previous);
        return;
      default:
        switch (this.getGameAction(keyCode))
        {
          case Canvas.UP:
            // The selection does not go below 0.
            if (SkillSelectCanvas.selectedIndex == 0)
              return;
            SkillSelectCanvas.selectedIndex--;
            break;
          case Canvas.DOWN:
            if (2 == SkillSelectCanvas.selectedIndex)
              return;
            return;
          case Canvas.FIRE:
            openGameTypeMenu();
            break;
          default:
            break;
        }
        break;
    }

    // Reached after UP, FIRE and unhandled keys; the back keys and DOWN return before it.
    repaint();
  }

  /**
   * Opens the game type menu.
   */
  private void openGameTypeMenu()
  {
    final GameTypeMenu menu = GameTypeMenu.getInstance();
    menu.show(display, this);
  }

  /**
   * Handles taps on the list row and the screen buttons.
   * @param x x-coordinate of tap on the display.
   * @param y y-coordinate of tap on the display.
   * @see javax.microedition.lcdui.Canvas#pointerPressed(int, int)
   */
  protected final void pointerPressed(int x, int y)
  {
    // Only the first row has a tap area. A first tap selects it and repaints; a second tap while
    // it is still selected opens the game type menu. Keys change selectedIndex but not lastIndex.
    if (this.startButton.contains(x, y))
    {
      if (selectedIndex == lastIndex && 0 == selectedIndex)
      {
        openGameTypeMenu();
        return;
      }
      selectedIndex = 0;
      lastIndex = selectedIndex;
      repaint();
    }
    else if (this.menuButton.contains(x, y))
    {
      openGameTypeMenu();
    }
    else if (this.backButton.contains(x, y))
    {
      this.display.setCurrent(this.previous);
    }
  }

}
