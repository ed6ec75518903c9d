/*
 * Runs the game from a fresh Host through the start sequence and the title menu, and checks that
 * pack entries and property files are read whole. The first test drives frames in real time,
 * because the logos and loading depend on the clock, then counts frames through state 16. The
 * second walks the menu through settings, help, about and exit, then runs the canvas loop on a
 * thread to see that it ends. The third compares two readers of the same pack entries and counts
 * property entries.
 */
package com.obvilio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import com.obvilio.lxml.PropertyLoader;
import com.obvilio.util.ResourceUtil;

import module.utils.ResourceChunks;

/** The start (logos, loading, sound prompt) and the title menu. */
public class StartTest {
	@Test
	public void startRunsLogosLoadingAndSoundPromptToTheTitle () throws Exception {
		Host h = new Host ();
		CardBattleCanvas c = h.c;
		long start = System.currentTimeMillis ();
		// The loop stops at the first state change or after 8 seconds; the sleep lets real time
		// pass, since at least 4.5 s must be spent before state 16.
		while (c.gameState == 0 && System.currentTimeMillis () - start < 8000) {
			h.frame ();
			Thread.sleep (20);
		}
		assertEquals (16, c.gameState);
		assertTrue (System.currentTimeMillis () - start >= 4500);
		int frames = 0;
		// No sleep here, so the expected 30 is a count of frames, capped at 100 so a stuck state
		// cannot loop forever.
		for (; c.gameState == 16 && frames < 100; frames++) {
			h.frame ();
		}
		assertEquals (58, c.gameState);
		assertEquals (30, frames);
		assertTrue (c.isReady);
		h.press (Host.SOFT_L);
		assertEquals (20, c.gameState);
		assertTrue (c.uiRenderer.soundOn);
		assertTrue (c.uiRenderer.soundPlayer.isPlaying ());
		// 45 frames do not end the intro on their own; FIRE skips it while the state stays 20.
		h.frames (45);
		assertFalse (c.uiRenderer.introDone);
		h.press (Host.FIRE);
		assertTrue (c.uiRenderer.introDone);
		assertEquals (20, c.gameState);
	}

	@Test
	public void titleMenuLeadsToSettingsHelpAboutAndExit () throws Exception {
		Host h = new Host ().toTitle ();
		CardBattleCanvas c = h.c;
		MainMenuScreen m = c.uiRenderer;
		assertFalse (m.soundOn);
		// UP wraps to 4 and two DOWNs pass 0 to reach 1, so the five entries form a ring.
		h.press (Host.UP);
		assertEquals (4, m.selectedIndex);
		h.press (Host.DOWN, 2);
		assertEquals (1, m.selectedIndex);
		h.press (Host.FIRE);
		// In state 19 the left soft key turns sound on and the right turns it off, each returning
		// to the title state 20.
		assertEquals (19, c.gameState);
		h.press (Host.SOFT_L);
		assertEquals (20, c.gameState);
		assertTrue (m.soundOn);
		h.press (Host.FIRE);
		h.press (Host.SOFT_R);
		assertEquals (20, c.gameState);
		assertFalse (m.soundOn);

		int[] header = new int[5];
		h.press (Host.DOWN);
		h.press (Host.FIRE);
		assertEquals (25, c.gameState);
		// Each text screen is compared with a fresh load of the same resource entry, and that load
		// also fills header.
		assertEquals (ResourceUtil.loadText ("/res/string.bin", 1, header), Host.field (m, "textContent"));
		h.press (Host.SOFT_L);
		// The left soft key must move textOffset to the value loadText put in header[1] for that
		// text.
		assertEquals (header[1], Host.field (m, "textOffset"));
		h.press (Host.SOFT_R);
		assertEquals (20, c.gameState);
		h.press (Host.DOWN);
		h.press (Host.FIRE);
		assertEquals (26, c.gameState);
		assertEquals (ResourceUtil.loadText ("/res/string.bin", 0, header), Host.field (m, "textContent"));
		h.press (Host.SOFT_R);
		assertEquals (20, c.gameState);

		h.press (Host.DOWN);
		h.press (Host.FIRE);
		assertEquals (71, c.gameState);
		// Exit sets state 71; running the canvas as a Runnable then shows that its loop returns
		// within two seconds instead of spinning.
		Thread loop = new Thread (c);
		loop.start ();
		loop.join (2000);
		assertFalse (loop.isAlive ());
	}

	@Test (timeout = 20000)
	public void packsGiveWholeEntriesToTheLastAndAPropertyFileIsReadToItsEnd () {
		for (int i = 9; i <= 10; i++) {
			// Entries 9 and 10 of DATA must be non-empty and byte-for-byte equal, whether read by
			// ResourceUtil or by ResourceChunks.
			byte[] place = ResourceUtil.loadEntryBytes (CardBattleCanvas.DATA, i);
			assertTrue (place.length > 0);
			assertArrayEquals (place, ResourceChunks.extractChunk (CardBattleCanvas.DATA, i));
		}
		PropertyLoader place9 = new PropertyLoader ();
		assertTrue (place9.load (CardBattleCanvas.DATA, 10));
		assertEquals (6, place9.getCount ());
		PropertyLoader file = new PropertyLoader ();
		assertTrue (file.load ("/properties.xml", -1));
		// A count of 40 and entry 39 holding "39,40" show the file was parsed to its end.
		assertEquals (40, file.getCount ());
		assertEquals ("39,40", file.getEntry (39).getValue ());
	}
}
