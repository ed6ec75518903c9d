package com.obvilio.game;

import org.junit.Test;
import static org.junit.Assert.*;

public class ScratchTest {
	@Test public void explore () {
		long t = System.currentTimeMillis ();
		Host h = new Host ();
		h.toTitle ();
		System.err.println ("TITLE state=" + h.c.gameState + " intro=" + h.c.uiRenderer.introDone + " ms=" + (System.currentTimeMillis () - t));
		h.toCharacters (1);
	}
}
