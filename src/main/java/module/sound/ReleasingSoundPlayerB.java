package module.sound;

/**
 * Hint: This is not multi player.
 */
final class ReleasingSoundPlayerB extends ReleasingSoundPlayer {
	//-------------------------构造函数--------------------------------------------------------------------------------
	ReleasingSoundPlayerB(int maxCount) {
		// Same behaviour as ReleasingSoundPlayer.
		super(maxCount);
	}
}
