/*
 * Loads and realizes one MMAPI Player per source up front, then plays them one at a time. The
 * index of the sound last started is kept in current, with -1 meaning none. setSources must run
 * before play, because play reads players[id] without a null check; SoundPlayer.create calls it
 * right after construction. Starting a sound first stops whichever sound current names, and
 * stopping leaves the player realized so it can be reused.
 */
package module.sound;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class PreloadSoundPlayer extends SoundPlayer {
	// -------------------------构造函数--------------------------------------------------------------------------------
	PreloadSoundPlayer(int maxCount) {
		// count fixes how many slots setSources fills, and -1 in current marks that nothing has
		// been started.
		count = maxCount;
		current = -1;
		players = new Player[maxCount];
	}

	// ------------------------------------------------------------------------------------------
	protected boolean setSources(String[] path) {
		packed = false;

		paths = path;

		InputStream is = null;
		String str;
		int i = 0;
		try {
			for (; i < count; i++) {
				is = openStream(i);

				// The MIME type comes from the first of these extension substrings found anywhere
				// in the path, tested in this order, so a path like "a.mid.wav" is opened as MIDI.
				if (paths[i].indexOf(".mid") >= 0) {
					str = "audio/midi";
					players[i] = Manager.createPlayer(is, str);

				} else if (paths[i].indexOf(".wav") >= 0) {
					str = "audio/x-wav";
					players[i] = Manager.createPlayer(is, str);

				} else if (paths[i].indexOf(".amr") >= 0) {
					str = "audio/amr";
					players[i] = Manager.createPlayer(is, str);

				} else if (paths[i].indexOf(".mp3") >= 0) {
					str = "audio/mpeg";
					players[i] = Manager.createPlayer(is, str);

				} else {
					System.out.println("错误：传入的声音格式不正确！！");
					// An unknown extension ends the load early and reports failure, leaving later
					// slots null.
					return false;
				}

				// Realizing here moves the costly setup out of play.
				players[i].realize();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// ------------------------------------------------------------------------------------------
	public void play(int id, int loop) {
		try {
			if (volume <= 0)
				// 声音若被关闭，则不播放
				return;

			if (current >= 0) {
				stop();
			}

			VolumeControl ctrl = (VolumeControl) players[id]
					.getControl("VolumeControl");
			if (ctrl != null) {
				ctrl.setLevel(volume);
			}

			players[id].setLoopCount(loop);
			// Playback resumes from the stopped position, because stop never rewinds.
			players[id].start();

			current = id;
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------------------------------
	public void stop() {
		try {
			if (isPlaying()) {
				players[current].stop();
				// Spins until the player leaves STARTED, so current is cleared only once the
				// previous sound has really stopped.
				while (players[current].getState() == Player.STARTED) {
					System.out.println("wait..");
				}
			}
			current = -1;
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------------------------------
}
