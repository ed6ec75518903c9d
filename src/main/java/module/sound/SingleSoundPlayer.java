/*
 * Creates a Player only when a sound is played and destroys it on stop, so at most one player
 * exists at a time. setSources just records the paths. play opens the stream through openStream,
 * picks a MIME type, realizes and prefetches the player, sets volume and loop count, then starts
 * it. stop deallocates and closes the player and then empties its slot.
 */
package module.sound;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class SingleSoundPlayer extends SoundPlayer {
	// -------------------------构造函数--------------------------------------------------------------------------------
	SingleSoundPlayer(int maxCount) {
		// Every slot starts null and is filled only while its sound is current.
		count = maxCount;
		current = -1;
		players = new Player[maxCount];
	}

	// ------------------------------------------------------------------------------------------
	protected boolean setSources(String[] path) {
		paths = path;
		packed = false;
		return true;
	}

	// ------------------------------------------------------------------------------------------
	public void play(int id, int loop) {
		if (volume <= 0)
			// 声音若被关闭，则不播放
			return;

		if (current >= 0) {
			stop();
		}
		try {
			InputStream is = openStream(id);
			// Packed chunks have no path to inspect, so they are always opened as MIDI.
			if (packed) {
				players[id] = Manager.createPlayer(is, "audio/midi");

			} else {
				if (paths[id].indexOf(".mid") >= 0) {
					players[id] = Manager.createPlayer(is, "audio/midi");

				} else if (paths[id].indexOf(".wav") >= 0) {
					players[id] = Manager.createPlayer(is, "audio/x-wav");

				} else if (paths[id].indexOf(".amr") >= 0) {
					players[id] = Manager.createPlayer(is, "audio/amr");

				} else if (paths[id].indexOf(".mp3") >= 0) {
					players[id] = Manager.createPlayer(is, "audio/mpeg");

				} else {
					System.out.println("错误：传入的声音格式不正确！！");
					// No player owns the stream on this path, so it is closed here.
					is.close();
					return;
				}
			}

			players[id].realize();
			players[id].prefetch();

			VolumeControl ctrl = (VolumeControl) players[id]
					.getControl("VolumeControl");
			if (ctrl != null) {
				ctrl.setLevel(volume);
			}

			players[id].setLoopCount(loop);
			players[id].start();

			current = id;
		} catch (Exception e) {
			e.printStackTrace();
			// stop never reaches a player that failed to start, so it is closed here.
			if (players[id] != null) players[id].close();
		}
	}

	// ------------------------------------------------------------------------------------------
	public void stop() {
		try {
			if (isPlaying()) {
				players[current].stop();
				while (players[current].getState() == Player.STARTED) {
					System.out.println("wait..");
				}
			}
			if ((current >= 0) && (players[current] != null)) {
				players[current].deallocate();
				players[current].close();

				// Nulling the slot makes isPlaying and later stop calls treat it as empty until
				// play creates it again.
				players[current] = null;
			}

			current = -1;
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------------------------------
}
