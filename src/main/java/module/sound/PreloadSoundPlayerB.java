package module.sound;

/**
 * Hint: This is not multi player.
 */
final class PreloadSoundPlayerB extends ReleasingSoundPlayer {
	// -------------------------构造函数--------------------------------------------------------------------------------
	PreloadSoundPlayerB(int maxCount) {
		// Same behaviour as ReleasingSoundPlayer.
		super(maxCount);
	}
}
