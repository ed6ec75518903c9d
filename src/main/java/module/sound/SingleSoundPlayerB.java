package module.sound;

/**
 * Hint: This is not multi player.
 */
final class SingleSoundPlayerB extends SingleSoundPlayer {
	//-------------------------构造函数--------------------------------------------------------------------------------
	SingleSoundPlayerB(int maxCount) {
		// Same behaviour as SingleSoundPlayer.
		super(maxCount);
	}
}
