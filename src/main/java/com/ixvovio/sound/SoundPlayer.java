/*
 * Plays sound clips from the jar with one Player per resource id, keeping at most one clip active
 * at a time. loadSounds builds the players, trying a .mid file, then .wav, then .mp3 for each id.
 * play starts a clip and deallocates the one used before it. The player callbacks rewind stopped
 * players and rebuild failed ones, and both paths synchronize on this object around the current
 * index.
 */
package com.ixvovio.sound;

import com.ixvovio.game.GameMIDlet;
import com.ixvovio.game.GameMIDletRBT;
import com.ixvovio.resource.ResourceLoader;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class SoundPlayer implements PlayerListener
{
	private int[] midiIds;
	private int[] durations;
	private GameMIDlet midlet;
	private GameMIDletRBT midletRBT;
	private boolean enabled = true;
	private boolean musicOn = true;
	private Player[] players;
	private int currentIndex;
	private boolean timeResetEnabled = true;

	public SoundPlayer(GameMIDlet midlet) {
		this.midlet = midlet;
	}

	public SoundPlayer(GameMIDletRBT midlet, ResourceLoader resLoader)
	{
		this.midletRBT = midlet;
	}

	public void loadSounds(int[] resourceIds, int[] durations)
	{
		if (this.players != null)
			closePlayers();
		
		this.midiIds = resourceIds;
		this.durations = durations;
		this.players = new Player[resourceIds.length];
		for (int i = 0; i < resourceIds.length; ++i)
		{
			this.players[i] = createPlayer(i);
		}
		this.currentIndex = -1;
	}

	private Player createPlayer(int i)
	{
		Player player = null;
		try
		{
			// getResourceAsStream yields null for a missing file and createPlayer then throws,
			// which moves on to the next format; if all three fail the slot stays null.
			InputStream in = this.getClass().getResourceAsStream(new StringBuffer().append('/').append(midiIds[i]).append(".mid").toString());
			player = Manager.createPlayer(in, "audio/midi");
		}
		catch (Exception ex)
		{
			try
			{
				InputStream in = this.getClass().getResourceAsStream(new StringBuffer().append('/').append(midiIds[i]).append(".wav").toString());
				player = Manager.createPlayer(in, "audio/x-wav");
			}
			catch (Exception ex1)
			{
				try
				{
					InputStream in = this.getClass().getResourceAsStream(new StringBuffer().append('/').append(midiIds[i]).append(".mp3").toString());
					player = Manager.createPlayer(in, "audio/mpeg");
				}
				catch (Exception ex2)
				{
					player = null;
				}
			}
		}
		if (player != null)
		{
			try
			{
				// Failures to realize or to add the listener are ignored, so a slot can hold an
				// unrealized player.
				player.realize();
				player.addPlayerListener(this);

			}
			catch (Exception ex)
			{

			}
		}
		return player;
	}

	public void setEnabled(boolean enable)
	{
		this.enabled = enable;
	}

	public void closePlayers()
	{
		// A null slot throws inside the try and is skipped.
		for (int i = 0; i < players.length; i++)
		{
			try
			{
				players[i].close();
			}
			catch (Exception ex)
			{
			}
		}
		this.currentIndex = -1;
	}

	public void play(int idx, int num)
	{
		if (this.enabled && this.players[idx] != null)
		{
			synchronized (this)
			{
				try
				{
					// Switching clips frees the previous player's resources; replaying the same
					// index calls start again on the same player.
					if (currentIndex != idx)
					{
						if (currentIndex != -1)
							players[currentIndex].deallocate();
					}
					players[idx].start();
					currentIndex = idx;
				}
				catch (Exception ex)
				{
				}
			}
		}
	}

	public void onTrackChanged(int track) {
	}

	public void playerUpdate(Player player, String status, Object data)
	{
		// Stop and end-of-media events rewind the player to time 0 so the next start plays from
		// the beginning; the first MediaException turns rewinding off for every later event.
		if (status != PlayerListener.STOPPED && status != "stoppedAtTime" && status != PlayerListener.END_OF_MEDIA)
		{
			if (status == PlayerListener.ERROR)
			{
				synchronized (this)
				{
					int ix = currentIndex;

					// The current player is checked first; otherwise the failed player is looked
					// up, and its slot is rebuilt from the same file.
					if (ix == -1 || player != players[ix])
					{
						ix = -1;
						for (int i = 0; i < players.length; i++)
						{
							if (player == players[i])
							{
								ix = i;
								break;
							}
						}
					}
					if (ix > -1)
					{
						player.close();
						players[ix] = createPlayer(ix);

					}
					this.notifyAll();
				}
			}
		}
		else
		{
			synchronized (this)
			{
				try
				{
					int state = player.getState();
					if (timeResetEnabled)
					{
						if ((state != Player.UNREALIZED) && (state != Player.CLOSED))
						{
							player.setMediaTime(0L);
						}
					}
				}
				catch (MediaException mex)
				{
					timeResetEnabled = false;
				}
				catch (Exception ex)
				{
					;
				}
				this.notifyAll();
			}
		}
	}

	public void stopPlaying()
	{
		synchronized (this)
		{
			if (currentIndex > -1)
			{
				try
				{
					players[currentIndex].stop();
				}
				catch (Exception ex)
				{
				}
			}
		}
	}
}
