/*
 * Plays the score-mode screens and rounds through Host, which sends key presses and paints frames.
 * The checks read the game state, the phase, the cursors, the hands and the gold. Most tests start
 * from toCharacters(1) or toScoreTable(); the last two also start a second Host with restart() so
 * it reads the records the first one wrote. Hands and bid turns are set directly where a test
 * needs a fixed outcome.
 */
package com.obvilio.game;

import static org.junit.Assert.*;

import org.junit.Test;

/** Mode and character select, and score mode from the entry to the end of a round. */
public class ScoreModeTest {
	@Test
	public void modeSelectSwitchesScrollsChoosesAndGoesBack () {
		Host h = new Host ().toTitle ();
		CardBattleCanvas c = h.c;
		MainMenuScreen m = c.uiRenderer;
		h.press (Host.FIRE);
		assertEquals (41, c.gameState);
		assertEquals (0, m.modeChoice);
		// From mode 0, LEFT switches to 1 and RIGHT switches back.
		h.press (Host.LEFT);
		assertEquals (1, m.modeChoice);
		h.press (Host.RIGHT);
		assertEquals (0, m.modeChoice);
		// The frames let the screen finish its move before DOWN and UP scroll it.
		h.frames (12);
		h.press (Host.DOWN);
		assertEquals (1, m.scrollPos);
		h.press (Host.UP);
		assertEquals (0, m.scrollPos);
		// The menu is put into a resumed state so that SOFT_R must clear the resumed flag as it
		// leaves.
		m.selectedIndex = 3;
		m.resumed = true;
		h.press (Host.SOFT_R);
		assertEquals (20, c.gameState);
		assertFalse (m.resumed);
		h.press (Host.FIRE);
		h.press (Host.RIGHT);
		h.frames (12);
		h.press (Host.FIRE);
		assertEquals (47, c.gameState);
		assertTrue (c.isScoreMode);
		assertFalse (c.isFanMode);
	}

	@Test
	public void characterSelectMovesHintsForLockedShowsTheTableAndGoesBack () {
		Host h = new Host ().toCharacters (1);
		CardBattleCanvas c = h.c;
		MainMenuScreen m = c.uiRenderer;
		// All 20 character names are distinct.
		assertEquals (20, new java.util.HashSet<String> (java.util.Arrays.asList (CardBattleCanvas.characterNames)).size ());
		h.press (Host.DOWN);
		assertEquals (1, m.currentStage);
		// Character 1 is locked, so FIRE stays on this screen and raises a hint. The hint clears
		// within 11 frames.
		h.press (Host.FIRE);
		assertEquals (47, c.gameState);
		assertTrue (m.showHint);
		h.frames (11);
		assertFalse (m.showHint);
		h.press (Host.INFO);
		assertEquals (57, c.gameState);
		h.press (Host.SOFT_R);
		assertEquals (47, c.gameState);
		h.press (Host.UP);
		assertEquals (0, m.currentStage);
		h.press (Host.SOFT_R);
		assertEquals (41, c.gameState);
	}

	@Test
	public void entryWithoutRecordShowsThePlaceTitleThenDeals () {
		Host h = new Host ().toCharacters (1);
		CardBattleCanvas c = h.c;
		h.press (Host.FIRE);
		assertEquals (24, c.gameState);
		assertEquals (CardBattleCanvas.characterNames[0], Round.seats[0].heroName);
		// The place title waits for a key; frames alone do not move on from it.
		h.frames (29);
		assertEquals (24, c.gameState);
		h.press (Host.FIRE);
		assertEquals (1, c.gameState);
		// One frame after the table, the deal gives each seat 17 cards and bidding begins (phase
		// 1).
		h.frame ();
		assertEquals (2, c.gameState);
		assertEquals (1, c.phase);
		for (int s = 0; s < 3; s++) {
			assertEquals (17, Host.count (c.battle.hands[s]));
		}
	}

	@Test
	public void biddingMakesTheHighestBidderLandlordWithTwentyCards () {
		Host h = new Host ().toScoreTable ();
		CardBattleCanvas c = h.c;
		h.frame ();
		h.press (Host.SOFT_R);
		assertEquals (2, c.gameState);
		// Forcing bidSeat to 0 gives the player the next bid.
		c.bidSeat = 0;
		// The bid choice moves +1 on RIGHT and −1 on LEFT, wrapping over 0–3. From 0: RIGHT → 1,
		// LEFT twice → 0 → 3, RIGHT three times → 0 → 1 → 2.
		h.press (Host.RIGHT);
		assertEquals (1, c.bidChoice);
		h.press (Host.LEFT, 2);
		assertEquals (3, c.bidChoice);
		h.press (Host.RIGHT, 3);
		h.press (Host.FIRE);
		assertEquals (2, c.battle.bids[0]);
		// Up to 50 frames let the computer seats bid, until phase 2 begins.
		for (int i = 0; i < 50 && c.phase == 1; i++) {
			h.frame ();
		}
		assertEquals (2, c.phase);
		int leader = c.battle.leader;
		for (int s = 0; s < 3; s++) {
			assertTrue (c.battle.bids[leader] >= c.battle.bids[s]);
			assertEquals (s == leader ? 20 : 17, Host.count (c.battle.hands[s]));
			assertEquals (s == leader, Round.seats[s].landlord);
		}
		assertEquals (leader, c.currentPlayer.seat);
	}

	@Test
	public void nobodyBiddingDealsAgain () {
		Host h = new Host ().toScoreTable ();
		CardBattleCanvas c = h.c;
		// Any round that reaches phase 2 is pushed on to phase 4. The player presses FIRE, a bid
		// of choice 0, whenever it is their turn. The loop runs until a round stops in phase 0
		// with no bids.
		for (int i = 0; i < 100000 && c.phase != 0; i++) {
			if (c.phase == 2) {
				c.phase = 4;
			}
			if (c.phase == 1 && c.bidSeat == 0) {
				h.press (Host.FIRE);
			} else {
				h.frame ();
			}
		}
		assertEquals (0, c.phase);
		for (int s = 0; s < 3; s++) {
			assertEquals (0, c.battle.bids[s]);
			assertFalse (Round.seats[s].landlord);
		}
		// One more frame deals again and returns to bidding.
		h.frame ();
		assertEquals (1, c.phase);
	}

	@Test
	public void playerPicksPlaysIsRefusedPassesAndTheComputerSeatsAnswer () {
		Host h = new Host ().toScoreTable ();
		CardBattleCanvas c = h.c;
		CardPlayer me = Round.seats[0];
		h.bidThree ();
		h.setHands (new int[] {13, 23, 33, 43, 14, 24, 34, 44, 15, 25, 35, 45, 112, 212, 312, 412, 1, 2, 111, 211},
			new int[] {16, 26, 18, 28, 110, 210}, new int[] {113, 19, 29, 17, 27});
		// The cursor wraps: RIGHT from slot 0 goes to 19, and LEFT goes back to 0.
		h.press (Host.RIGHT);
		assertEquals (19, me.cursor);
		h.press (Host.LEFT);
		assertEquals (0, me.cursor);
		h.press (Host.UP);
		assertEquals (1, me.pickedCount);
		assertEquals (13, me.tempCards[0]);
		h.press (Host.DOWN);
		assertEquals (0, me.pickedCount);
		h.press (Host.UP);
		h.press (Host.RIGHT);
		h.press (Host.UP);
		// The 3 and the 4 are not a combination, so the play is refused, the picks are cleared and
		// nothing is on the table.
		h.press (Host.FIRE);
		assertEquals (0, me.pickedCount);
		assertEquals (0, me.tempCards[0] + me.tempCards[1]);
		assertNull (c.battle.best);
		// Passing with nothing picked is ignored while the player leads.
		h.press (Host.FIRE);
		assertSame (me, c.currentPlayer);
		h.press (Host.LEFT);
		h.press (Host.UP);
		h.press (Host.FIRE);
		assertEquals ("单张", c.battle.best.type);
		assertEquals (19, Host.count (c.battle.hands[0]));
		assertNotSame (me, c.currentPlayer);
		// Seat 2 answers the 3 with its K (113), and the table now belongs to seat 2.
		h.untilTurn (0);
		assertEquals (2, c.battle.current);
		assertEquals (113, c.battle.lastPlayCards[0]);
		assertEquals (4, Host.count (c.battle.hands[2]));
		h.press (Host.UP);
		// The picked card cannot beat the K, so it stays in hand and the picks are cleared.
		h.press (Host.FIRE);
		assertEquals (19, Host.count (c.battle.hands[0]));
		assertEquals (0, me.pickedCount);
		assertSame (me, c.currentPlayer);
		// FIRE with nothing picked now passes, and play moves on.
		h.press (Host.FIRE);
		assertTrue (c.hasSkipped);
		assertEquals (0, c.getKeyAction ());
		assertEquals (2, c.currentPlayer.seat);
	}

	@Test
	public void aWonRoundIsSettledSavedAndTheNextBeginsAndTheRecordSurvivesARestart () {
		Host h = new Host ().toScoreTable ();
		CardBattleCanvas c = h.c;
		h.bidThree ();
		// Bid 3 won as a spring gives 60 doubled to 120. Each farmer loses 60.
		h.winRound ();
		assertEquals (3, c.phase);
		assertEquals (120, c.shop.gold);
		assertEquals (-60, Round.seats[1].roundScore);
		assertEquals (1, c.landlordWins[0]);
		h.press (Host.FIRE);
		assertEquals (62, c.gameState);
		h.press (Host.FIRE);
		assertEquals (2, c.gameState);
		// Gold carries into the next deal unchanged.
		h.frames (2);
		assertEquals (1, c.phase);
		assertEquals (17, Host.count (c.battle.hands[0]));
		assertEquals (120, c.shop.gold);

		// After a restart, character 0 has a record, so FIRE opens another screen (46) before the
		// place title.
		Host r = Host.restart ().toCharacters (1);
		assertEquals (1, r.c.landlordWins[0]);
		r.press (Host.FIRE);
		assertEquals (46, r.c.gameState);
		assertEquals (120, r.c.shop.gold);
		r.press (Host.FIRE);
		assertEquals (24, r.c.gameState);
	}

	@Test
	public void pauseMenuReturnsSettingsHelpAndGivingUpLosesTheRound () {
		Host h = new Host ().toScoreTable ();
		CardBattleCanvas c = h.c;
		// The player is landlord at bid 3, so giving up costs 60 and counts one landlord loss.
		h.bidThree ();
		h.press (Host.SOFT_R);
		assertEquals (10, c.gameState);
		h.press (Host.DOWN);
		h.press (Host.FIRE);
		assertEquals (19, c.gameState);
		h.press (Host.SOFT_L);
		assertEquals (21, c.gameState);
		h.press (Host.DOWN);
		h.press (Host.FIRE);
		assertEquals (25, c.gameState);
		h.press (Host.SOFT_R);
		assertEquals (21, c.gameState);
		h.press (Host.UP, 2);
		h.press (Host.FIRE);
		assertEquals (2, c.gameState);
		// Giving up is a SOFT_R press followed by UP and FIRE, and the next frame settles the lost
		// round.
		h.press (Host.SOFT_R);
		h.press (Host.UP);
		h.press (Host.FIRE);
		h.frame ();
		assertEquals (3, c.phase);
		assertFalse (c.battle.winner);
		assertEquals (-60, c.shop.gold);
		assertEquals (1, c.landlordLosses[0]);
	}

	@Test
	public void newGameClearsOnlyThatCharactersRecord () {
		Host h = new Host ().toCharacters (1);
		CardBattleCanvas c = h.c;
		// The loop saves records for characters 0 and 2 only, with gold 100 and 102.
		for (int s = 0; s < 3; s += 2) {
			c.currentStage = s;
			c.shop.gold = 100 + s;
			c.farmerWins[s] = 1;
			c.uiRenderer.saveActorData ();
		}
		Host r = Host.restart ().toCharacters (1);
		// unlockFlags[2] lets character 2 be chosen.
		r.c.unlockFlags[2] = 1;
		r.press (Host.DOWN, 2);
		r.press (Host.FIRE);
		assertEquals (46, r.c.gameState);
		assertEquals (102, r.c.shop.gold);
		r.press (Host.DOWN);
		// DOWN then FIRE opens screen 66, and SOFT_R returns to character 2's record screen.
		r.press (Host.FIRE);
		assertEquals (66, r.c.gameState);
		r.press (Host.SOFT_R);
		assertEquals (46, r.c.gameState);
		// Two FIRE presses from there start character 2 afresh, with gold 0.
		r.press (Host.FIRE);
		r.press (Host.FIRE);
		assertEquals (24, r.c.gameState);
		assertEquals (0, r.c.shop.gold);
		Host again = Host.restart ().toCharacters (1);
		assertEquals (0, again.c.farmerWins[2]);
		assertEquals (0, again.c.shop.savedGold[2]);
		// Character 0's record is untouched.
		assertEquals (1, again.c.farmerWins[0]);
		assertEquals (100, again.c.shop.savedGold[0]);
	}
}
