package com.jalrazo.udigits;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Handles the background sound accompanying the game.
 */
public final class MusicPlayer
{
  // The sound generator(s).
  private Player [] players;
  
  // Input sound data streams.
  private InputStream [] streams;
  
  // Indicates whether background music is enabled.
  private boolean enabled = false;
  
  // The current sound track(s) in use.
  private int activeTrack = 0;
  /**
   * Index 0 is the main menu track and index 1 the field track; playMainMenu and playField always
   * set these to opposite indices.
   */
  private int inactiveTrack = 1;
  
  // The sole instance of the singleton class.
  private static MusicPlayer instance = null;
  
  private MusicPlayer()
  {
    final ScreenLayout context = ScreenLayout.getInstance();
    
    // The streams stay open while the players use them and are closed in closeAll after the
    // players.
    this.streams = new InputStream[2];
    // Open the input streams to the sound data.
    this.streams[0] = getClass().getResourceAsStream(
        context.getImagePath(false) + "sound-main-menu.mid");
    this.streams[1] = getClass().getResourceAsStream(
        context.getImagePath(false) + "sound-field.mid");
    
    this.players = new Player[2];
		
    // A failure here is swallowed and leaves a player slot null; later calls then throw
    // NullPointerException, which their general Exception catches absorb.
    try
    {
      // Create and prepare the players.
      this.players[0] = Manager.createPlayer(
          this.streams[0], "audio/midi");
      // Realizing and prefetching up front acquires the player resources now, so start in
      // switchTrack has less to do.
      this.players[0].realize();
      this.players[0].prefetch();
      this.players[0].setLoopCount(-1); // Loops forever.

      this.players[1] = Manager.createPlayer(
          this.streams[1], "audio/midi");
      this.players[1].realize();
      this.players[1].prefetch();
      this.players[1].setLoopCount(-1); // Loops forever.
    }
    catch (final IOException ioe)
    {
      // Do nothing.
    }
    catch (final MediaException me)
    {
      // Do nothing.
    }
  }
  
  /**
   * Accesses this singleton class via its single instance, creating it if
   * necessary (i.e. singleton factory method).
   * @return The single player instance.
   */
  public static MusicPlayer getInstance()
  {
    // The constructor opens both streams and prefetches both players, so the first call is the
    // costly one.
    if (instance == null)
      instance = new MusicPlayer();

    return instance;
  }
  
  /**
   * Plays the main menu background music.
   */
  public final void playMainMenu()
  {
    this.activeTrack = 0;
    this.inactiveTrack = 1;
    switchTrack();
  }
  
  /**
   * Plays the field background music.
   */
  public final void playField()
  {
    this.activeTrack = 1;
    this.inactiveTrack = 0;
    switchTrack();
  }
  
  /**
   * Stops the inactive track and starts the active one, if music is enabled.
   */
  public final void switchTrack()
  {
    // Until enable is called, track changes only record the indices, so a later switchTrack starts
    // the last chosen track.
    if (!this.enabled)
      return;
    
    try
    {
      // Stopping the other player first keeps at most one track audible.
      this.players[this.inactiveTrack].stop();
      this.players[this.activeTrack].start();
    }
    catch (final MediaException me)
    {
      // Do nothing.
    }
    catch (final Exception e)
    {
      // Do nothing.
    }
  }
  
  /**
   * Stops the music and all sounds that are currently playing.
   */
  public final void stopAll()
  {
    try
    {
      this.players[0].stop();
      this.players[1].stop();
    }
    catch (final MediaException me)
    {
      // Do nothing.
    }
    catch (final Exception e)
    {
      // Do nothing
    }
  }
  
  /**
   * Closes all players and releases their resources.
   */
  public final void closeAll()
  {
    try
    {
      this.players[0].close();
      this.players[1].close();
    }
    catch (final Exception e)
    {
      // Do nothing.
    }
    // A separate try block, so a failure closing a player still lets the streams be closed.
    try
    {
      this.streams[0].close();
      this.streams[1].close();
    }
    catch (final Exception e)
    {
      // Do nothing.
    }
  }
  
  /**
   * Enables the background music; the argument is not used.
   */
  public final void enable(final boolean enable)
  {
    this.enabled = true;
  }
  
}
