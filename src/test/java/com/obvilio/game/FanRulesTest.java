/*
 * Checks fan mode's rules by setting a round's hands and seats directly, then reading hand sizes,
 * frozen turns, vitality, game state and record stores. skill() deals fixed hands and has seat 1
 * use one hero's skill. finish() settles a round with a chosen leader and a chosen seat left with
 * no cards. The tests share the static Round.seats, so each helper rebuilds hands and flags before
 * it acts. The save test writes through MainMenuScreen, then starts a new Host on the same
 * in-memory stores and reads everything back.
 */
package com.obvilio.game;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules fan mode rests on: the heroes' skills, vitality and clearing, the saves. */
public class FanRulesTest {
	/**
	 * PLAYER holds 19 cards, including joker 1, and SEAT2 holds 15; padded to 20 slots, the hand
	 * sizes start at 19, 5 and 15.
	 */
	static final int[] PLAYER = {13, 23, 33, 14, 24, 34, 15, 25, 16, 26, 18, 28, 38, 110, 111, 112, 311, 312, 1},
		SEAT1 = {43, 45, 47, 19, 211}, SEAT2 = {36, 17, 27, 44, 46, 48, 29, 39, 310, 410, 113, 213, 313, 11, 21};

	final Host h = new Host ();
	Round r;

	/** Seat 1 (its hand five singles) uses the skill of that person; the seat's hand sizes after. */
	int[] skill (int person, int landlord) {
		h.c.initGame ();
		r = new Round (h.c);
		// Arrays.copyOf pads each hand to 20 slots with zeros, and Host.count skips the zeros.
		r.hands = new int[][] {Arrays.copyOf (PLAYER, 20), Arrays.copyOf (SEAT1, 20), Arrays.copyOf (SEAT2, 20)};
		Round.seats[landlord].landlord = true;
		for (int s = 0; s < 3; s++) {
			// Each hand is sorted and regrouped before the skill, as a deal would leave it.
			CardPlayer.sortHand (r.hands[s]);
			Round.seats[s].regroupHand (s);
		}
		r.current = 2;
		// The card on the table is seat 0's single joker (card 1), and r.current is set to 2 just
		// before the skill.
		r.best = Round.seats[0].buildCombo (new int[] {1}, 0);
		Round.seats[1].heroName = CardBattleCanvas.characterNames[person];
		((AiPlayer) Round.seats[1]).useSkill ();
		int[] sizes = new int[3];
		for (int s = 0; s < 3; s++) {
			sizes[s] = Host.count (r.hands[s]);
		}
		return sizes;
	}

	boolean holds (int seat, int card) {
		for (int c : r.hands[seat]) {
			if (c == card) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void eachHerosSkillChangesTheHandsOrTheTurns () {
		// Skill 10 moves one card from the player to seat 1: 19 → 18 and 5 → 6.
		assertArrayEquals (new int[] {18, 6, 15}, skill (10, 0));
		assertArrayEquals (new int[] {18, 5, 15}, skill (11, 0));
		// Skill 12 costs seat 1 its card 43, so seat 1 drops from 5 to 4.
		assertArrayEquals (new int[] {19, 4, 15}, skill (12, 0));
		assertFalse (holds (1, 43));
		// Skill 13 moves card 43 from seat 1 to the player: 19 → 20 and 5 → 4.
		assertArrayEquals (new int[] {20, 4, 15}, skill (13, 0));
		assertTrue (holds (0, 43));
		assertArrayEquals (new int[] {19, 5, 15}, skill (14, 0));
		assertEquals (3, h.c.frozenTurns[0]);
		assertEquals (CardBattleCanvas.characterNames[14], FanModeTest.placeData (6, "name1").getValue ());
		// With seat 2 as landlord, skill 15 takes a card from seat 2 (15 → 14) instead of from the
		// player.
		assertArrayEquals (new int[] {19, 5, 14}, skill (15, 2));
		assertArrayEquals (new int[] {19, 4, 15}, skill (16, 0));
		assertArrayEquals (new int[] {20, 4, 15}, skill (17, 0));
		assertArrayEquals (new int[] {18, 6, 15}, skill (18, 0));
		// After skill 18, seat 1 holds joker 1, which only the player held before.
		assertTrue (holds (1, 1));
		assertArrayEquals (new int[] {19, 5, 15}, skill (19, 0));
		assertEquals (1, Round.seats[1].repeatFlags[1]);
		skill (0, 0);
		r.current = 1;
		((AiPlayer) Round.seats[1]).applyBlock ();
		assertEquals (3, h.c.frozenTurns[0]);
		assertEquals (3, h.c.frozenTurns[2]);
	}

	/** Seat `leader` bid 3; `emptied` ran out of cards, the others hold a few; the round settled. */
	void finish (int leader, int emptied) {
		CardBattleCanvas c = h.c;
		c.currentPlayer = Round.seats[0];
		c.battle = r = new Round (c);
		// Gold is reset to 100 on each call, so a 40 afterwards means a 60 loss.
		c.shop.setGold (100);
		r.bids[leader] = 3;
		r.pickLeader ();
		// The leader has two plays and each other hand keeps five cards, so neither spring nor
		// anti-spring doubles the stake.
		Round.seats[leader].playCount = 2;
		for (int s = 0; s < 3; s++) {
			if (s != emptied) {
				Arrays.fill (r.hands[s], 0, 5, 13);
			}
		}
		// checkWin marks the round over before settleRound scores it and endRound applies its
		// results.
		r.checkWin ();
		c.settleRound ();
		c.endRound ();
	}

	@Test
	public void vitalityFallsOnlyWithThePlayersWinsAndBothSpentClearThePlace () {
		CardBattleCanvas c = h.toTitle ().c;
		c.isFanMode = true;
		c.vitality = new int[] {0, 100, 100};
		// Player is landlord and seat 1 empties, so the farmers win: vitality is unchanged and
		// gold goes 100 → 40.
		finish (0, 1);
		assertArrayEquals (new int[] {0, 100, 100}, c.vitality);
		assertEquals (40, c.shop.gold);
		finish (1, 0);
		// Seat 1 is landlord and loses to the player: its vitality falls by 60, 100 → 40.
		assertArrayEquals (new int[] {0, 40, 100}, c.vitality);
		finish (0, 0);
		// The player wins as landlord: each farmer loses 30, 40 → 10 and 100 → 70.
		assertArrayEquals (new int[] {0, 10, 70}, c.vitality);
		assertEquals (62, c.gameState);
		// Seat 2 at 31 falls only to 1, so the place is not yet cleared and no star is given.
		c.vitality[2] = 31;
		finish (0, 0);
		assertEquals (62, c.gameState);
		assertEquals (0, c.progress.stars[0]);
		finish (2, 0);
		// Host documents state 9 as a cleared place; here it earns character 0's first star.
		assertEquals (9, c.gameState);
		assertEquals (1, c.progress.stars[0]);
	}

	@Test
	public void theSavesReadBackAsWritten () throws Exception {
		CardBattleCanvas c = h.toTitle ().c;
		MainMenuScreen m = c.uiRenderer;
		c.eventFlags[19] = 1;
		c.unlockFlags[7] = 1;
		c.progress.stars[9] = 1;
		// Each save call writes the fields as they stand at that moment, so the values changed
		// afterwards belong only to later records.
		m.saveGame ();
		c.currentStage = 3;
		c.shop.gold = 70000;
		c.vitality = new int[] {0, -20, 300};
		c.progress.maxUnlocked = 5;
		c.progress.savedIndex = 4;
		CardBattleCanvas.itemCounts[9] = 8;
		m.saveInventory ();
		c.currentStage = 19;
		c.shop.gold = -500;
		c.landlordWins[19] = 1;
		c.landlordLosses[19] = 2;
		c.farmerWins[19] = 3;
		c.farmerLosses[19] = 4;
		m.saveActorData ();
		m.saveByte = 1;
		m.saveRecord ();
		// The record sizes are fixed by the save layouts.
		assertEquals (50, RecordStore.openRecordStore ("SCORE", false).getRecordSize (1));
		assertEquals (25, RecordStore.openRecordStore ("ITEM", false).getRecordSize (4));
		assertEquals (180, RecordStore.openRecordStore ("WINANDLOST", false).getRecordSize (1));

		// restart keeps the last Host's record stores, so the new game loads what was written.
		c = Host.restart ().toTitle ().c;
		m = c.uiRenderer;
		assertEquals (1, c.eventFlags[19]);
		assertEquals (1, c.unlockFlags[7]);
		assertEquals (1, c.progress.stars[9]);
		assertEquals (-500, c.shop.savedGold[19]);
		assertArrayEquals (new byte[] {1, 2, 3, 4}, new byte[] {c.landlordWins[19], c.landlordLosses[19], c.farmerWins[19], c.farmerLosses[19]});
		assertEquals (1, m.scoreSaved[19]);
		assertEquals (1, m.saveByte);
		c.currentStage = 3;
		assertTrue (m.loadInventory ());
		assertEquals (70000, c.shop.gold);
		assertArrayEquals (new int[] {0, -20, 300}, c.vitality);
		assertEquals (5, c.progress.maxUnlocked);
		assertEquals (4, c.progress.savedIndex);
		assertEquals (8, CardBattleCanvas.itemCounts[9]);
		c.currentStage = 2;
		// The inventory was saved under stage 3, so loading it as stage 2 finds nothing and
		// returns false.
		assertFalse (m.loadInventory ());
	}
}
