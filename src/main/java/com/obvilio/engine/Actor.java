package com.obvilio.engine;

import javax.microedition.lcdui.Graphics;

/**
 * One animated figure: an action of an AnimationSet played frame by frame at a fixed-point
 * position (10 fractional bits).
 */
public class Actor {
	/**
	 * Fixed point with 10 fractional bits; paint drops them, so posX 5120 draws 5 pixels right of
	 * ox.
	 */
	public int posX, posY;
	
	private AnimationSet set;
	private int action, frame;
	/** False until the first update after setAction, which shows frame 0. */
	private boolean started;
	private boolean finished;
	
	public static Actor create (int group, AnimationSet set) {
		Actor actor = new Actor ();
		actor.set = set;
		actor.setAction (0);
		return actor;
	}
	
	/** Starts action a (modulo the action count) from frame 0. */
	public void setAction (int a) {
		// With no set, or a set without actions, the action stays 0.
		int n = set == null ? 0 : set.getActionCount ();
		action = 0;
		
		if (n > 0) {
			// Java's % keeps the dividend's sign, so a = -1 with n = 3 gives -1, and adding n
			// makes it 2.
			action = a % n;
			if (action < 0) {
				action += n;
			}
		}
		
		frame = 0;
		started = false;
		finished = false;
	}
	
	/** Moves on one frame; the last frame is held. */
	public void update () {
		if (set == null || set.getActionCount () == 0) {
			return;
		}
		
		int n = set.getFrameCount (action);
		
		// The first update only shows frame 0; later ones advance until the last frame and then
		// hold it.
		if (!started) {
			started = true;
		} else if (frame < n - 1) {
			frame++;
		}
		
		// A one-frame action counts as finished after its first update; an empty action (n = 0)
		// finishes at once.
		finished = frame >= n - 1;
	}
	
	/** True once the current action has shown its last frame. */
	public boolean isFinished () {
		return finished;
	}
	
	public void paint (Graphics g, int ox, int oy) {
		if (set != null) {
			set.draw (g, (posX >> 10) + ox, (posY >> 10) + oy, action, frame, 0);
		}
	}
}
