package com.obvilio.engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.obvilio.util.ResourceUtil;

/**
 * The actions of one animation group. Group N is the pack /res/animN.bin: entry 0 is the PNG
 * atlas, entry 1 the table of big-endian shorts: the frame count F, then per frame x, y, width,
 * height in the atlas and the anchor point ax, ay inside the frame; then the action count A,
 * then per action its length n followed by n frame numbers.
 */
public class AnimationSet {
	/**
	 * Group numbers must lie in 0..63; get and release check this, load does not.
	 */
	private static AnimationSet[] sets = new AnimationSet[64];
	
	private Image atlas;
	private short[] frames;
	private short[][] actions;
	
	/** Loads the n groups group, group + 1, ... that are not loaded yet. */
	public static void load (int group, int n) {
		// Groups already loaded are skipped; a failed read leaves the slot null, so a later load
		// tries again.
		for (int i = group; i < group + n; i++) {
			if (sets[i] == null) {
				sets[i] = read ("/res/anim" + i + ".bin");
			}
		}
	}
	
	/** The loaded group, or null if it is not loaded or was released. */
	public static AnimationSet get (int group) {
		if (group < 0 || group >= sets.length) {
			return null;
		}
		return sets[group];
	}
	
	/** Forgets the group; actors made from it keep drawing with it. */
	public static void release (int group) {
		if (group >= 0 && group < sets.length) {
			sets[group] = null;
		}
	}
	
	private static AnimationSet read (String resource) {
		// The table is read before the atlas, so an unreadable table means no image is loaded.
		byte[] table = ResourceUtil.loadEntryBytes (resource, 1);
		
		if (table == null) {
			System.out.println ("AnimationSet: cannot read " + resource);
			return null;
		}
		
		short[] s = ImageFont.toShorts (table, 0);
		AnimationSet set = new AnimationSet ();
		int p = 0;
		int n = s[p++];
		
		// Six shorts per frame: x, y, width, height, ax, ay.
		set.frames = new short[n * 6];
		System.arraycopy (s, p, set.frames, 0, n * 6);
		p += n * 6;
		set.actions = new short[s[p++]][];
		
		for (int a = 0; a < set.actions.length; a++) {
			n = s[p++];
			set.actions[a] = new short[n];
			System.arraycopy (s, p, set.actions[a], 0, n);
			p += n;
		}
		
		set.atlas = ResourceUtil.loadImage (resource, 0);
		return set;
	}
	
	/**
	 * Keeps the result in 0..n-1 for negative input too: wrap (-1, 4) is 3.
	 */
	private static int wrap (int i, int n) {
		i %= n;
		return i < 0 ? i + n : i;
	}
	
	int getActionCount () {
		return actions.length;
	}
	
	/** Frame count of action a (a already wrapped). */
	int getFrameCount (int a) {
		return actions[a].length;
	}
	
	/**
	 * Draws frame (modulo its count) of action (modulo the action count) with the frame's anchor
	 * at (x, y). ImageFont.FLIP_X and FLIP_Y in flags mirror the frame about the anchor.
	 */
	public void draw (Graphics g, int x, int y, int action, int frame, int flags) {
		if (actions.length == 0) {
			return;
		}
		
		short[] seq = actions[wrap (action, actions.length)];
		
		if (seq.length == 0) {
			return;
		}
		
		// A frame number times 6 is where that frame's six shorts start in frames.
		int p = seq[wrap (frame, seq.length)] * 6;
		int w = frames[p + 2];
		int h = frames[p + 3];
		int dx = x - frames[p + 4];
		int dy = y - frames[p + 5];
		int transform = Sprite.TRANS_NONE;
		
		if ((flags & ImageFont.FLIP_X) != 0) {
			// Mirrored, the anchor is measured from the right edge: x 100, width 20 and ax 5 give
			// dx = 100 - 15 = 85.
			dx = x - (w - frames[p + 4]);
			transform = Sprite.TRANS_MIRROR;
		}
		
		if ((flags & ImageFont.FLIP_Y) != 0) {
			dy = y - (h - frames[p + 5]);
			// Both flips together make a half turn; MIRROR_ROT180 alone flips top to bottom.
			transform = transform == Sprite.TRANS_MIRROR ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR_ROT180;
		}
		
		g.drawRegion (atlas, frames[p], frames[p + 1], w, h, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
	}
}
