package com.jalrazo.udigits;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Handles alert for the splash canvas.  The only functionality this listener
 * currently provides is to exit from the MIDlet when the portrait warning alert
 * is dismissed.
 */
final class AlertListener implements CommandListener
{
  private final Alert alert;

  /**
   * The splash argument is not kept; only the alert is stored for the identity check.
   */
  AlertListener(final SplashCanvas splash, final Alert alert)
  {
    this.alert = alert;
  }

  public final void commandAction(final Command command, final Displayable 	displayable)
  {
    // Only the portrait warning alert passed to the constructor ends the MIDlet; commands from any
    // other displayable are ignored.
    if (this.alert == displayable)
    {
      // Alert was dismissed, exit the MIDlet now
      try
      {
        // Release all the resources by destroying the application.
        TheGame.getInstance().destroyApp(true);
      }
      catch (MIDletStateChangeException e)
      {
        // Ignored; the MIDlet is still notified below.
        return;
      }
      finally
      {
        TheGame.getInstance().notifyDestroyed();
      }
    }

  }

}
