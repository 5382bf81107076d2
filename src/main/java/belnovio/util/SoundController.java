package belnovio.util;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import device.DeviceInfo;
import belnovio.vp.core.VideoPokerMIDlet;
import belnovio.vp.game.VideoPokerGame;
import belnovio.vp.logi.Texts;

/** 
 * SoundController plays sounds and vibrates the device
 * respecting the player's sound setting
 */
public final class SoundController
{
	/** Stores device and its sound capabilities */
	private static DeviceInfo		deviceInfo;
	/** Priority of Sound currently playing, used to allow higher priority messages to interrupt lower ones. */
	private static int currentPriority = -1;
	/** Initialization flag */
	private static boolean initialized = false;
	/** The sound playing, or null */
	private static Player player;
	
	/** Create the DeviceInfo object and set the initialization flag.
	 * @param theStrings String Array passed on to DeviceInfo
	 */
	public static final void init(final String[] theStrings)
	{
		// Each call replaces the DeviceInfo; until the first call, deviceInfo is null and every
		// method only logs.
		deviceInfo = new DeviceInfo(theStrings);

		initialized = true;
	}

	/** Play a sound - only of sufficient priority.
	 * @param soundId index to the sound to play contained in {@link Texts#soundFiles soundFiles}
	 * @param priority higher values may interrupt lower ones
	 */
	public static final void playSound( final int soundId, final int priority )
	{
		System.out.println("Media: soundPlay: " + soundId + ", " + priority);

		try
		{
			if(initialized)
			{
				if ( ( 0 <= soundId ) && ( soundId < Texts.soundFiles.length ) )
				{
					//test for player interested in sounds
					if( (VideoPokerGame.musicLevel == 3) || (VideoPokerGame.musicLevel == 2) )
					{
						// Only music levels 2 and 3 reach here. While sound is blocked, a request
						// below the current priority is refused and currentPriority stays as it
						// was.
						if(deviceInfo.isSoundBlocked() == true)
						{
							if(currentPriority <= priority)
							{
								currentPriority = priority;
								startPlayer(soundId);
							}
							else
							{
								System.out.println("Media: Play: Priority too Low: " 
										+ currentPriority + ">" + priority );
							}
						}
						else
						{
							// When not blocked, any request takes over the current priority, even
							// a lower one.
							currentPriority = priority;
							startPlayer(soundId);
						}
					}
					else
					{
						System.out.println("Media: Play: Player Disabled Sound");
					}
				}
				else
				{
					System.out.println("Media: Play: Invalid soundId, ignoring" );
				}
			}
			else
			{
				System.out.println("Media: Play: Uninitialized" );
			}
		}
		catch(Exception ex)
		{
			// Any exception is logged and swallowed, so a sound request never fails for the
			// caller.
			System.out.println( "Media: Play: " + ex );
		}
	}

	/** Replaces the sound playing with the MIDI file of {@link Texts#soundFiles soundFiles}. */
	private static void startPlayer(final int soundId) throws Exception
	{
		stopSound();
		player = Manager.createPlayer(SoundController.class.getResourceAsStream(Texts.soundFiles[soundId]), "audio/midi");
		player.start();
	}

	/** 
	 * Stop sound currently playing.
	 */
	public static final void stopSound()
	{
		if(initialized)
		{
			System.out.println("Media: got stop Request");
			if(player != null)
			{
				// Closing stops the player and releases it.
				player.close();
				player = null;
			}
		} 
		else
		{
			System.out.println("Media: Stop: Uninitialized" );
		}		
	}
	/** Vibrate Device if we can and player desires
	 * @param milliseconds time in milliseconds to vibrate
	 */
	public static final void vibrate(int milliseconds)
	{
		if(initialized)
		{
			//test for user setting
			if( (VideoPokerGame.musicLevel == 1) || (VideoPokerGame.musicLevel == 3) )
			{
				VideoPokerMIDlet.display.vibrate(milliseconds);
			}
			else
			{
				// Levels other than 1 and 3 only log that vibration is off.
				System.out.println("Media: Vibrate: Player Disabled Vibrate");
			}
		}
		else
		{
			System.out.println("Media: Vibrate: Uninitialized" );
		}		
	}
}
