/*
 * Defines the player contract and builds a concrete player from a type number. Subclasses fill the
 * shared players array in setSources or in play. Each shown subclass uses current as the index of
 * the last started sound, with -1 meaning none, and isPlaying and setVolume read that same state.
 * openStream hides whether sound data comes from separate resource files or from one chunked
 * archive read through ResourceChunks.
 */
package module.sound;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import module.utils.ResourceChunks;

public abstract class SoundPlayer {
	protected boolean packed;

	protected int count;
	protected String archivePath;
	protected String paths[];

	/**
	 * Passed to VolumeControl.setLevel, whose range is 0 to 100; every play returns early when it
	 * is 0 or below.
	 */
	protected int volume = 80;
	protected int current;
	protected Player players[];

	/**
	 * 构造声音播放器
	 * 
	 * @param type 声音播放器的类型
	 * @param sources 声音源。
	 */
	public static final SoundPlayer create(int type, String[] sources) {
		SoundPlayer player = null;

		// Types 3 to 6 create subclasses that only forward the constructor to their parent.
		switch (type) {
		case 0:
			player = new PreloadSoundPlayer(sources.length);
			break;
		case 1:
			player = new SingleSoundPlayer(sources.length);
			break;
		case 2:
			player = new ReleasingSoundPlayer(sources.length);
			break;
		case 3:
			player = new SingleSoundPlayerB(sources.length);
			break;
		case 4:
			player = new PreloadSoundPlayerB(sources.length);
			break;
		case 5:
			player = new SingleSoundPlayerH(sources.length);
			break;
		case 6:
			player = new ReleasingSoundPlayerB(sources.length);
			break;
		case 7:
			player = new RewindSoundPlayer(sources.length);
			break;
		default:
			break;
		}

		// Sources are loaded immediately, so the player is ready before create returns.
		player.setSources(sources);
		return player;
	}

	// ------------------------------------------------------------------------------------------

	/**
	 * 获取输入流
	 * 
	 * @param index
	 * @return InputStream
	 */
	protected final InputStream openStream(int index) {
		InputStream is = null;

		try {
			// In packed mode index selects a chunk of archivePath; otherwise it selects a path,
			// and a missing resource yields a null stream.
			if (packed) {
				is = new ByteArrayInputStream(ResourceChunks.extractChunk(archivePath, index));
			} else {
				is = getClass().getResourceAsStream(paths[index]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return is;
	}

	/**
	 * 设置声音大小
	 * 
	 * @param _volume
	 */
	public final void setVolume(int _volume) {
		volume = _volume;
		if (isPlaying()) {
			VolumeControl ctrl = (VolumeControl) players[current]
					.getControl("VolumeControl");
			if (ctrl != null) {
				ctrl.setLevel(volume);
			}
		}
	}

	// -------------------------------抽象方法
	// --------------------------------------------------------------------------------
	protected abstract boolean setSources(String[] path);

	// ------------------------------------------------------------------------------------------
	public abstract void play(int id, int loop);

	public final boolean isPlaying() {
		return (current >= 0) && (players[current] != null)
				&& (players[current].getState() == Player.STARTED);
	}

	public abstract void stop();
}
