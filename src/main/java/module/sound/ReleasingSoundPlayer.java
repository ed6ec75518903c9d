/*
 * Loads sounds the same way as its parent but frees each player's prefetched resources when it
 * stops, so only the current sound holds them; play therefore prefetches again before every start.
 */
package module.sound;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class ReleasingSoundPlayer extends PreloadSoundPlayer {
	// -------------------------constructor--------------------------------------------------------------------------------
	ReleasingSoundPlayer(int maxCount) {
		super(maxCount);
	}

	// ------------------------------------------------------------------------------------------
	public void play(int id, int loop) {
		try {
			if (volume <= 0)
				// 声音若被关闭，则不播放
				return;

			// Stopping first also deallocates the previous player before this one prefetches.
			if (current >= 0) {
				stop();
			}

			VolumeControl ctrl = (VolumeControl) players[id]
					.getControl("VolumeControl");
			if (ctrl != null) {
				ctrl.setLevel(volume);
			}

			// Needed again because stop deallocates back to REALIZED.
			players[id].prefetch();
			players[id].setLoopCount(loop);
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
				while (players[current].getState() == Player.STARTED) {
					System.out.println("wait..");
				}
			}
			if ((current >= 0) && (players[current] != null)) {
				// This runs whenever current is set, even if the sound already ended on its own,
				// and returns the player from PREFETCHED to REALIZED.
				players[current].deallocate();
			}
			current = -1;
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
	// ------------------------------------------------------------------------------------------
}
