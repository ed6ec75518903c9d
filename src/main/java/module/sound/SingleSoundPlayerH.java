package module.sound;

/**
 * Hint: This is not multi player.
 */
final class SingleSoundPlayerH extends SingleSoundPlayer {
	//-------------------------构造函数--------------------------------------------------------------------------------
	SingleSoundPlayerH(int maxCount) {
		// Same behaviour as SingleSoundPlayer.
		super(maxCount);
	}
}
