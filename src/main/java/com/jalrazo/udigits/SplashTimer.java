package com.jalrazo.udigits;

/**
 * A runnable on a thread that continues to display the game splash for
 * the specified time.
 */
final class SplashTimer implements Runnable
{
  private SplashCanvas owner;
  private final long delayMillis;
  
  SplashTimer(final SplashCanvas owner, final long delayMillis)
  {
    this.owner = owner;
    this.delayMillis = delayMillis;
  }
  
  public final void run()
  {
		
    // Wait, then leave the splash unless it was already dismissed.
    try
    {
      Thread.sleep(this.delayMillis);
    }
    catch (final InterruptedException ie)
    {
      ie.printStackTrace();
    }
    finally
    {
      if (!SplashCanvas.isFinished(this.owner))
        SplashCanvas.finishSplash(this.owner);
    }
  }
  
}
