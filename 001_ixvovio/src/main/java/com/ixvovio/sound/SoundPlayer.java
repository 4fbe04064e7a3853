package com.ixvovio.sound;

import com.ixvovio.game.GameMIDlet;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * 声音播放类
 */
public class SoundPlayer implements PlayerListener {
	private int[] trackIds;
	private Player[] players;
	private Player currentPlayer = null;
	private final GameMIDlet midlet;

	public SoundPlayer(GameMIDlet midlet) {
		this.midlet = midlet;
	}

	public void loadTracks(int[] tracks, int[] groups) {
		this.trackIds = tracks;
		players = new Player[tracks.length];
		for (int i = 0; i < tracks.length; i++) {
			try {
				Player player = Manager.createPlayer(getClass()
						.getResourceAsStream("/"+tracks[i]+".mid"), "audio/midi");
				players[i] = player;
				player.addPlayerListener(this);
				player.realize();
			} catch (Exception e) {
			}
		}
	}

	public void playerUpdate(Player player, String event, Object eventData) {
		// 播放结束后允许播放下一个声音
		if (event == "endOfMedia") {
			synchronized (this) {
				currentPlayer = null;
			}
		} 
	}

	/**
	 * 当前没有声音在播放时播放指定的声音
	 * 
	 * @param id <code>int</code>
	 * @param flagbits <code>int</code>
	 */
	public void play(int id, int flagbits) {
		try {
			synchronized (this) {
				if (currentPlayer == null) {
					currentPlayer = players[id];
					players[id].start();
				}
			}
		} catch (MediaException ex) {
		} catch(SecurityException sex){
		} catch (IllegalStateException ise) {
		}
	}

	public void onTrackChanged(int track) {
	}

	/** 关闭当前声音播放 */
	private void stopPlayback() {
		synchronized (this) {
			if (currentPlayer != null) {
				try {
					currentPlayer.stop();
					currentPlayer.close(); 
				} catch (Exception ex) {
				}
				currentPlayer = null;
			}
		}
	}

	public void stop() {
		stopPlayback();
	}
}
