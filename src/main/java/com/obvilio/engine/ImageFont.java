package com.obvilio.engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.obvilio.util.ResourceUtil;

/**
 * A sheet of numbered frames cut from one atlas image. Sheet id N is the pack /res/sheetN.bin:
 * entry 0 is the PNG atlas, entry 1 the frame table of big-endian shorts: the frame count, then
 * x, y, width, height of each frame in the atlas.
 */
public class ImageFont {
	/** Flag bit: mirror left-right; x is then the frame's right edge. */
	public static final int FLIP_X = 0x80000000;
	/** Flag bit: flip top-bottom; y is then the frame's bottom edge. */
	public static final int FLIP_Y = 0x40000000;
	
	private static ImageFont[] sheets = new ImageFont[64];
	
	private Image atlas;
	private short[] rects;
	private int count;
	
	/** Loads the n sheets id, id + 1, ... that are not loaded yet. */
	public static void load (int id, int n) {
		for (int i = id; i < id + n; i++) {
			if (sheets[i] == null) {
				sheets[i] = read ("/res/sheet" + i + ".bin");
			}
		}
	}
	
	/** The loaded sheet, or null. */
	public static ImageFont get (int id) {
		if (id < 0 || id >= sheets.length) {
			return null;
		}
		return sheets[id];
	}
	
	private static ImageFont read (String resource) {
		byte[] table = ResourceUtil.loadEntryBytes (resource, 1);
		
		if (table == null) {
			System.out.println ("ImageFont: cannot read " + resource);
			return null;
		}
		
		ImageFont font = new ImageFont ();
		// Skips the leading count short and takes the count from the length: 18 bytes give 8
		// shorts, so 2 frames.
		font.rects = toShorts (table, 2);
		font.count = font.rects.length / 4;
		font.atlas = ResourceUtil.loadImage (resource, 0);
		return font;
	}
	
	/** Big-endian signed shorts of data, from offset on. */
	static short[] toShorts (byte[] data, int offset) {
		// An odd trailing byte is dropped.
		short[] s = new short[(data.length - offset) / 2];
		
		for (int i = 0; i < s.length; i++) {
			// The high byte keeps its sign; the low byte is masked so its sign does not spread:
			// 0xFF, 0x80 gives -128.
			s[i] = (short) (data[offset + 2 * i] << 8 | data[offset + 2 * i + 1] & 0xFF);
		}
		
		return s;
	}
	
	/**
	 * Draws frame (frameAndFlags without its two top bits). With no flag, (x, y) is the top-left
	 * corner; FLIP_X mirrors and puts x at the right edge, FLIP_Y flips and puts y at the bottom.
	 */
	public void drawFrame (Graphics g, int x, int y, int frameAndFlags) {
		int f = frameAndFlags & 0x3FFFFFFF;
		
		// Frame numbers past the table draw nothing; after the mask, f is never negative.
		if (f >= count) {
			return;
		}
		
		int w = rects[f * 4 + 2];
		int h = rects[f * 4 + 3];
		int transform = Sprite.TRANS_NONE;
		
		if ((frameAndFlags & FLIP_X) != 0) {
			// With FLIP_X, x is the right edge, so the draw starts one width further left.
			x -= w;
			transform = Sprite.TRANS_MIRROR;
		}
		
		if ((frameAndFlags & FLIP_Y) != 0) {
			y -= h;
			transform = transform == Sprite.TRANS_MIRROR ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR_ROT180;
		}
		
		g.drawRegion (atlas, rects[f * 4], rects[f * 4 + 1], w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	/** Width of frame code. */
	public int charWidth (int code) {
		if (code < 0 || code >= count) {
			return 0;
		}
		return rects[code * 4 + 2];
	}
	
	/** Draws frame code with its top-left corner at (x, y). */
	public void drawChar (Graphics g, int x, int y, int code) {
		// Codes are range-checked here, so a negative code, which drawFrame would read as flags,
		// draws nothing.
		if (code >= 0 && code < count) {
			drawFrame (g, x, y, code);
		}
	}
}
