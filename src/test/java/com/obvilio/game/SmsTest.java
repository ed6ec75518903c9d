/*
 * Drives the game through the Host harness to the SMS purchase prompt twice: once from the place
 * menu and once from the gate that follows a cleared place. It checks that a send that fails
 * leaves gold, the save byte, the stored records and the unlock progress unchanged. Each test
 * steps the canvas with key presses and frames, then reads its state fields.
 */
package com.obvilio.game;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Buying gold by SMS (the send fails here) and the trial gate after a cleared place. */
public class SmsTest {
	/** Confirms the prompt; the send runs on its own thread, so frames run until it answers. */
	static void confirmAndWait (Host h) throws InterruptedException {
		h.press (Host.SOFT_L);
		// The wait is capped at 200 rounds of 10 ms, about two seconds, so a send that never
		// answers ends the wait instead of hanging; the assert that follows then still sees 100.
		for (int i = 0; i < 200 && SmsPurchaseScreen.state == 100; i++) {
			Thread.sleep (10);
			h.frame ();
		}
	}

	@Test
	public void buyingGoldShowsThePromptAndAFailedSendLeavesGoldAndRecordsAsTheyWere () throws Exception {
		Host h = new Host ().toPlaceMenu ();
		CardBattleCanvas c = h.c;
		// Two steps down in the place menu reach the entry whose FIRE opens the purchase prompt.
		h.press (Host.DOWN, 2);
		h.press (Host.FIRE);
		assertEquals (70, c.gameState);
		assertEquals (100, SmsPurchaseScreen.state);
		confirmAndWait (h);
		assertEquals (102, SmsPurchaseScreen.state);
		h.press (Host.SOFT_R);
		assertEquals (59, c.gameState);
		h.press (Host.UP);
		h.press (Host.FIRE);
		assertEquals (55, c.gameState);
		// From state 55 the left soft key opens the prompt again, and the right soft key backs out
		// to 55 without any send.
		h.press (Host.SOFT_L);
		assertEquals (70, c.gameState);
		h.press (Host.SOFT_R);
		assertEquals (55, c.gameState);
		assertEquals (100, c.shop.gold);
		assertEquals (0, c.uiRenderer.saveByte);
		// Opening with false fails if the store does not exist, so these lines also prove that
		// both stores are still there with a one-byte first record.
		assertEquals (1, RecordStore.openRecordStore ("ITEM", false).getRecordSize (1));
		assertEquals (1, RecordStore.openRecordStore ("NEEDACTIVE", false).getRecordSize (1));
	}

	@Test
	public void anUnpaidTrialGateShowsThePromptAndBackLeavesTheNextPlaceLocked () throws Exception {
		Host h = new Host ().toClearedPlace ();
		CardBattleCanvas c = h.c;
		// One frame after the cleared place opens the prompt, because the trial is unpaid.
		assertEquals (9, c.gameState);
		h.frame ();
		assertEquals (70, c.gameState);
		assertEquals (100, SmsPurchaseScreen.state);
		assertEquals (0, Host.field (c.smsScreen, "buttonIndex"));
		confirmAndWait (h);
		assertEquals (102, SmsPurchaseScreen.state);
		h.press (Host.SOFT_L);
		// The renderer's lines are joined into one string so the text is found wherever the lines
		// break.
		assertTrue (String.join ("", (String[]) Host.field (Host.field (c.smsScreen, "renderer"), "lines")).contains ("发送第1条"));
		h.press (Host.SOFT_R);
		assertEquals (47, c.gameState);
		// The right soft key leaves maxUnlocked at 0 and saves nothing.
		assertEquals (0, c.progress.maxUnlocked);
		assertEquals (0, c.uiRenderer.saveByte);
	}
}
