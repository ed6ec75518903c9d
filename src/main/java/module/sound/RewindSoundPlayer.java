/*
 * Plays preloaded sounds like its parent, but rewinds each one to the start before playing. A
 * sound replayed after stop therefore begins again rather than resuming where it stopped.
 */
package module.sound;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class RewindSoundPlayer extends PreloadSoundPlayer {
	//-------------------------构造函数--------------------------------------------------------------------------------
	RewindSoundPlayer(int maxCount) {
		super(maxCount);
	}

	//------------------------------------------------------------------------------------------
	public void play(int id, int loop) {
		try {
			if (volume <= 0) {
				return;
			}

			if (current >= 0) {
				stop();
			}

			VolumeControl ctrl = (VolumeControl) players[id].getControl("VolumeControl");
			if (ctrl != null) {
				ctrl.setLevel(volume);
			}

			players[id].prefetch();
			try {
				// Any exception from the seek, for example on a player that cannot seek, is
				// swallowed so the sound still starts from its current position.
				players[id].setMediaTime(0);
			} catch(Exception e) {
			}
			players[id].setLoopCount(loop);
			players[id].start();

			current = id;
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------------------------------------------
	public void stop() {
		try {
			if (isPlaying()) {
				players[current].stop();
				while (players[current].getState() == Player.STARTED) {
					System.out.println("wait..");
				}
			}
			// The player stays prefetched here, so the next play of the same slot does not have to
			// load it again.
			current = -1;
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------------------------------------------
}
