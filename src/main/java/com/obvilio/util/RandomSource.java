/*
 * Draws time-seeded pseudo-random ints and maps them to a bound by flipping negatives and taking
 * the remainder.
 */
package com.obvilio.util;

import java.util.Random;

public final class RandomSource { 
	private Random rand;
	
	public RandomSource () {			
		this.rand = new Random ();
		this.rand.setSeed (System.currentTimeMillis ());
	}
	
	public int nextBounded (int bound) {
		int r = rand.nextInt ();
		
		if (r < 0) {
			r = -r;
		}
		
		return r % bound;
	}
}
