/*
 * Drives CardBattleCanvas in fan mode through the Host helper by pressing keys and running frames,
 * then checks gameState, gold, vitality, items, skill meters and unlocks. Each test starts from a
 * new Host, and placeData reads a place's entry straight from the property pack, so the expected
 * values follow the data. Several tests then start a second host with Host.restart and check what
 * the first one kept.
 */
package com.obvilio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import com.obvilio.lxml.Property;
import com.obvilio.lxml.PropertyLoader;

/** Fan mode, from the prologue and the map to a cleared place. */
public class FanModeTest {
	/** The place's own data, read from the pack. */
	static Property placeData (int place, String name) {
		// Loads entry place + 1 of the pack, the same entry resetRound loads when
		// progress.selected equals place. It returns the first property with the given name, and a
		// missing name fails the test with that name as the message.
		PropertyLoader data = new PropertyLoader ();
		data.load (CardBattleCanvas.DATA, place + 1);
		for (int i = 0; i < data.getCount (); i++) {
			if (data.getEntry (i).getName ().equals (name)) {
				return data.getEntry (i);
			}
		}
		throw new AssertionError (name);
	}

	@Test
	public void theMapMovesRefusesLockedPlacesConfirmsAnotherPlaceAndGoesBack () {
		Host h = new Host ().toCharacters (0);
		CardBattleCanvas c = h.c;
		h.press (Host.FIRE);
		assertEquals (68, c.gameState);
		assertEquals (100, c.shop.gold);
		// Runs enough frames for the prologue text, wrapped at 280 pixels, to pass. The state is
		// still 68 afterwards, so only fire leaves the prologue.
		h.frames (60 + 20 * com.obvilio.util.TextUtil.countLines (h.g, c.uiRenderer.prologueText, 280));
		assertEquals (68, c.gameState);
		h.press (Host.FIRE);
		assertEquals (11, c.gameState);
		// LEFT moves the selection from place 0 to place 1, which is above maxUnlocked. Fire
		// therefore shows the locked message (32), and the map (11) comes back after 16 frames.
		h.press (Host.LEFT);
		assertEquals (1, c.progress.selected);
		h.press (Host.FIRE);
		assertEquals (32, c.gameState);
		h.frames (16);
		assertEquals (11, c.gameState);
		// Once place 1 is unlocked, fire opens the confirm dialog (69), and the right soft key
		// closes it.
		c.progress.maxUnlocked = 1;
		h.press (Host.FIRE);
		assertEquals (69, c.gameState);
		h.press (Host.SOFT_R);
		assertEquals (11, c.gameState);
		h.press (Host.RIGHT);
		assertEquals (0, c.progress.selected);
		// On the map, the right soft key goes back to the title menu (20).
		h.press (Host.SOFT_R);
		assertEquals (20, c.gameState);
		c.progress.stars[0] = 1;
		assertEquals (0, c.progress.pickRandomIndex (1));
	}

	@Test
	public void aPlaceAppliesItsDataAndGivesItsSkillCardThenThePlaceMenuLeadsOn () {
		Host h = new Host ().toPlaceMenu ();
		CardBattleCanvas c = h.c;
		assertEquals (59, c.gameState);
		// The opponents' names, levels and dialogue lines must match place 0's own entry. Each
		// level array is read at the seat's own index, and a new place starts both opponents at
		// 100 vitality.
		assertEquals (placeData (0, "name1").getValue (), Round.seats[1].heroName);
		assertEquals (placeData (0, "name2").getValue (), Round.seats[2].heroName);
		assertEquals (placeData (0, "robot1Level").getIntValues ()[1], Round.seats[1].aiLevel);
		assertEquals (placeData (0, "robot2Level").getIntValues ()[2], Round.seats[2].skillLevel);
		assertArrayEquals (placeData (0, "dialog1").getStringValues (), c.popupTextsA);
		assertArrayEquals (placeData (0, "dialog2").getStringValues (), c.popupTextsB);
		assertEquals (100, c.vitality[1]);
		assertEquals (100, c.vitality[2]);
		// Reaching the place gave exactly one skill card, the one whose name equals
		// placeSkills[0].
		assertEquals (1, c.shop.countOwnedCards ());
		assertEquals (c.placeSkills[0], c.skillNames[c.shop.firstOwnedCard ()]);

		// The place menu wraps: UP from the first entry gives 3, and two DOWN presses go 3, 0, 1,
		// which lands on the shop (55).
		h.press (Host.UP);
		assertEquals (3, c.pauseMenuIndex);
		h.press (Host.DOWN, 2);
		assertEquals (1, c.pauseMenuIndex);
		h.press (Host.FIRE);
		assertEquals (55, c.gameState);
		h.press (Host.SOFT_R);
		assertEquals (59, c.gameState);
		// Fire on entry 0 sets state 1. In the next frame paint sets phase 4 and state 2, and
		// playBattle resets the round. The right soft key before phase 2 returns to the place menu
		// in fan mode.
		h.press (Host.UP);
		h.press (Host.FIRE);
		assertEquals (1, c.gameState);
		h.frame ();
		h.press (Host.SOFT_R);
		assertEquals (59, c.gameState);
		h.press (Host.FIRE);
		assertEquals (2, c.gameState);
		// Entry 3, reached with UP from 0, saves the game (63), and the next frame goes to the
		// map.
		h.press (Host.SOFT_R);
		h.press (Host.UP);
		h.press (Host.FIRE);
		assertEquals (63, c.gameState);
		h.frame ();
		assertEquals (11, c.gameState);
	}

	@Test
	public void aWonRoundPaysGoldAndLowersTheOpponentsVitality () {
		Host h = new Host ().toPlaceMenu ();
		CardBattleCanvas c = h.c;
		h.press (Host.FIRE);
		h.bidThree ();
		h.winRound ();
		// Phase 3 holds the result. Gold is seat 0's new roundScore, 100 plus 120. Both opponents
		// fell from 100 to 40 because settleRound subtracts their negative damage when
		// battle.scores[0] is 1.
		assertEquals (3, c.phase);
		assertEquals (220, c.shop.gold);
		assertEquals (40, c.vitality[1]);
		assertEquals (40, c.vitality[2]);
		// Fire in phase 3 runs endRound. Both opponents still have vitality, so the state becomes
		// 62, and fire there goes back to the place menu.
		h.press (Host.FIRE);
		assertEquals (62, c.gameState);
		h.press (Host.FIRE);
		assertEquals (59, c.gameState);
	}

	@Test
	public void computerSeatsHonourFrozenTurnsAndUseTheirSkillWhenTheMeterIsFull () {
		Host h = new Host ().toPlaceMenu ();
		CardBattleCanvas c = h.c;
		Round b = c.battle;
		h.press (Host.FIRE);
		h.bidThree ();
		// Seat 0 leads a single and the turn passes to seat 2, which is frozen for one turn.
		LxmlRecord mine = Round.seats[0].buildCombo (new int[] {b.hands[0][0]}, 0);
		int[] kept = b.hands[2].clone ();
		b.best = mine;
		b.current = 0;
		b.turn = 2;
		b.beginTurn ();
		c.frozenTurns[2] = 1;
		// playTurn spends the frozen turn with beginTurn alone. Seat 2's hand and the best record
		// stay as they were, and the turn moves on to seat 1 in the order 0, 2, 1.
		h.frame ();
		assertEquals (1, c.currentPlayer.seat);
		assertEquals (0, c.frozenTurns[2]);
		assertArrayEquals (kept, b.hands[2]);
		assertSame (mine, b.best);

		// Seat 2 becomes hero 10 at skill level 2 with a full meter. Each of up to 40 attempts
		// runs at most six frames, since a computer seat acts only on frames divisible by 6, and
		// the loop stops once skillTimer starts.
		Round.seats[2].heroName = CardBattleCanvas.characterNames[10];
		Round.seats[2].skillLevel = 2;
		for (int t = 0; t < 40 && c.skillTimer == 0; t++) {
			h.setHands (null, null, kept);
			b.skillPoints[2] = 4;
			b.best = mine;
			b.current = 0;
			b.turn = 2;
			b.beginTurn ();
			Round.seats[2].active = false;
			for (int f = 0; f < 6 && !Round.seats[2].active && c.skillTimer == 0; f++) {
				h.frame ();
			}
		}
		// The skill empties seat 2's meter and starts a 15-frame pause in playTurn. After the
		// pause the same best record stands and the turn is still seat 2's.
		assertEquals (15, c.skillTimer);
		assertEquals (0, b.skillPoints[2]);
		assertEquals (19, Host.count (b.hands[0]));
		assertEquals (18, Host.count (b.hands[2]));
		h.frames (15);
		assertEquals (0, c.skillTimer);
		assertSame (mine, b.best);
		assertEquals (2, c.currentPlayer.seat);
	}

	@Test
	public void skillCardsNeedAFullMeterAndApplyTheirHerosEffect () {
		Host h = new Host ().toPlaceMenu ();
		CardBattleCanvas c = h.c;
		Round b = c.battle;
		h.press (Host.FIRE);
		h.bidThree ();
		// Key 1 opens the skill-card list (5). Fire on a card shows a message (7), and after 15
		// frames the list (5) returns.
		h.press (Host.SKILLS);
		assertEquals (5, c.gameState);
		h.press (Host.FIRE);
		assertEquals (7, c.gameState);
		assertTrue (c.shop.skillMsgShown);
		h.frames (15);
		assertEquals (5, c.gameState);
		// A full meter alone is not enough here: the card is refused with cannotUseMsgShown.
		b.skillPoints[0] = 4;
		h.press (Host.FIRE);
		assertEquals (7, c.gameState);
		assertTrue (c.shop.cannotUseMsgShown);
		h.frames (15);
		h.press (Host.SOFT_R);
		assertEquals (2, c.gameState);
		// Gives seat 0 twenty cards and seats 1 and 2 eleven each, so the hand sizes after the
		// card's effect can be counted.
		h.setHands (new int[] {13, 23, 33, 43, 14, 24, 34, 44, 15, 25, 35, 45, 112, 212, 312, 412, 1, 2, 111, 211},
			new int[] {16, 26, 36, 18, 28, 110, 210, 113, 213, 17, 411},
			new int[] {19, 29, 39, 46, 48, 410, 311, 313, 413, 37, 47});
		// RIGHT and UP pick a card and fire plays it. The test then waits until seat 0's turn
		// comes round with its own play still standing (b.current 0).
		h.press (Host.RIGHT);
		h.press (Host.UP);
		h.press (Host.FIRE);
		h.untilTurn (0);
		assertEquals (0, b.current);
		// The card now takes effect: the meter empties, skillTimer starts at 15, and the hands
		// count 20 and 10.
		h.press (Host.SKILLS);
		h.press (Host.FIRE);
		assertEquals (2, c.gameState);
		assertEquals (0, b.skillPoints[0]);
		assertEquals (15, c.skillTimer);
		assertEquals (20, Host.count (b.hands[0]));
		assertEquals (10, Host.count (b.hands[2]));
	}

	@Test
	public void itemsAreUsedOnceARoundAndCounted () {
		Host h = new Host ().toPlaceMenu ();
		CardBattleCanvas c = h.c;
		// Using item 6 costs one of the two held and takes 10 vitality from each opponent, then
		// returns to the table (2).
		CardBattleCanvas.itemCounts[6] = 2;
		h.press (Host.FIRE);
		h.bidThree ();
		h.press (Host.ITEMS);
		assertEquals (56, c.gameState);
		h.press (Host.FIRE);
		assertEquals (2, c.gameState);
		assertEquals (1, CardBattleCanvas.itemCounts[6]);
		assertEquals (90, c.vitality[1]);
		assertEquals (90, c.vitality[2]);
		// itemUsedFlags refuses a second use in the same round: the message state (7) appears, the
		// count is unchanged, and the item list comes back after 15 frames.
		h.press (Host.ITEMS);
		h.press (Host.FIRE);
		assertEquals (7, c.gameState);
		assertTrue (c.shop.itemMsgShown);
		assertEquals (1, CardBattleCanvas.itemCounts[6]);
		h.frames (15);
		assertEquals (56, c.gameState);
		h.press (Host.SOFT_R);
		assertEquals (2, c.gameState);
		// Item 3 runs skill effect 2 through applyEffect. With seven cards and the cursor on the
		// last one, one card is removed and the cursor still rests on a card.
		CardBattleCanvas.itemCounts[3] = 1;
		h.setHands (new int[] {13, 23, 14, 24, 15, 25, 17}, null, null);
		Round.seats[0].cursor = 6;
		h.press (Host.ITEMS);
		h.press (Host.FIRE);
		assertEquals (6, Host.count (c.battle.hands[0]));
		assertNotEquals (0, c.battle.hands[0][Round.seats[0].cursor]);
	}

	@Test
	public void theShopSellsCardsAndItemsForGoldWithinItsLimits () {
		Host h = new Host ().toPlaceMenu ();
		CardBattleCanvas c = h.c;
		SkillShop shop = c.shop;
		// DOWN and fire open the shop. Fire on the first card with 100 gold shows the price
		// message.
		h.press (Host.DOWN);
		h.press (Host.FIRE);
		assertEquals (55, c.gameState);
		h.press (Host.FIRE);
		assertEquals (7, c.gameState);
		assertTrue (shop.priceMsgShown);
		h.frames (15);
		assertEquals (55, c.gameState);
		// Card 3 is bought: its owned flag is set, its cost comes off the 100 gold, and
		// goldRecord[0] follows the new gold.
		h.press (Host.DOWN, 3);
		h.press (Host.FIRE);
		assertEquals (1, shop.ownedFlags[3]);
		assertEquals (100 - shop.skillCosts[3], shop.gold);
		assertEquals (shop.gold, c.goldRecord[0]);
		// RIGHT switches to the items. With 1000 gold set, item 2 is bought for prices[2].
		h.press (Host.RIGHT);
		shop.gold = 1000;
		h.press (Host.DOWN, 2);
		h.press (Host.FIRE);
		assertEquals (55, c.gameState);
		assertEquals (1, CardBattleCanvas.itemCounts[2]);
		assertEquals (1000 - shop.prices[2], shop.gold);
		// Holding 9 of item 2, or having one gold less than its price, refuses the purchase with a
		// message and charges nothing.
		CardBattleCanvas.itemCounts[2] = 9;
		h.press (Host.FIRE);
		assertEquals (7, c.gameState);
		assertEquals (1000 - shop.prices[2], shop.gold);
		h.frames (15);
		shop.gold = shop.prices[2] - 1;
		CardBattleCanvas.itemCounts[2] = 0;
		h.press (Host.FIRE);
		assertEquals (7, c.gameState);
		assertEquals (0, CardBattleCanvas.itemCounts[2]);
		h.frames (15);
		h.press (Host.SOFT_R);
		assertEquals (59, c.gameState);
	}

	@Test
	public void aClearedPlaceWithTheTrialPaidIsSavedAndOpensTheNextPlace () {
		// The cleared place waits at the trial gate (9) with place 0 starred. With saveByte at 2,
		// passGate skips the purchase prompt, unlocks place 1 and saves (63), and the next frame
		// goes to the map (11).
		Host h = new Host ().toClearedPlace ();
		CardBattleCanvas c = h.c;
		assertEquals (9, c.gameState);
		assertEquals (1, c.progress.stars[0]);
		c.uiRenderer.saveByte = 2;
		h.frame ();
		assertEquals (63, c.gameState);
		assertEquals (1, c.progress.maxUnlocked);
		h.frame ();
		assertEquals (11, c.gameState);

		// After a restart the star and maxUnlocked remain, and fire on the character now offers
		// continue or new game (46).
		Host r = Host.restart ().toCharacters (0);
		assertEquals (1, r.c.progress.stars[0]);
		r.press (Host.FIRE);
		assertEquals (46, r.c.gameState);
		assertEquals (1, r.c.progress.maxUnlocked);
	}

	@Test
	public void clearingPlaceNineUnlocksTwoCharactersAndReturnsToTheCharacters () {
		Host h = new Host ().toCharacters (0);
		CardBattleCanvas c = h.c;
		h.press (Host.FIRE);
		h.press (Host.FIRE);
		// With maxUnlocked at 9, nine LEFT presses reach place 9. Fire confirms (69) and shows the
		// intro (48) for 29 frames.
		c.progress.maxUnlocked = 9;
		h.press (Host.LEFT, 9);
		h.press (Host.FIRE);
		assertEquals (69, c.gameState);
		h.press (Host.FIRE);
		assertEquals (48, c.gameState);
		h.frames (29);
		h.press (Host.FIRE);
		h.press (Host.FIRE);
		h.bidThree ();
		// At 1 vitality the won round leaves both opponents spent, so endRound sends place 9 to
		// state 61. passGate then sets eventFlags[0] and unlocks the first two locked characters
		// from index 1 up, which are 1 and 2, not 3. These unlocks last across a restart.
		c.vitality[1] = c.vitality[2] = 1;
		c.uiRenderer.saveByte = 2;
		h.winRound ();
		h.press (Host.FIRE);
		assertEquals (61, c.gameState);
		h.frames (2);
		assertEquals (47, c.gameState);
		assertEquals (1, c.eventFlags[0]);
		assertEquals (1, c.unlockFlags[1]);
		assertEquals (1, c.unlockFlags[2]);
		assertEquals (0, c.unlockFlags[3]);
		assertEquals (1, Host.restart ().toTitle ().c.unlockFlags[2]);
	}

	@Test
	public void continueResumesAtTheSavedPlaceWithGoldItemsAndVitality () {
		Host h = new Host ().toCharacters (0);
		CardBattleCanvas c = h.c;
		h.press (Host.FIRE);
		h.press (Host.FIRE);
		c.progress.maxUnlocked = 1;
		h.press (Host.LEFT);
		h.press (Host.FIRE);
		h.press (Host.FIRE);
		h.frames (29);
		h.press (Host.FIRE);
		assertEquals (59, c.gameState);
		// Gold, vitality and item 4 are changed on place 1's menu and then saved with entry 3.
		c.shop.gold = 345;
		c.vitality[1] = 40;
		c.vitality[2] = 70;
		CardBattleCanvas.itemCounts[4] = 3;
		h.press (Host.UP);
		h.press (Host.FIRE);
		h.frame ();
		assertEquals (11, c.gameState);

		Host r = Host.restart ().toCharacters (0);
		c = r.c;
		r.press (Host.FIRE);
		assertEquals (46, c.gameState);
		r.press (Host.FIRE);
		assertEquals (11, c.gameState);
		assertEquals (1, c.progress.selected);
		assertEquals (345, c.shop.gold);
		assertEquals (3, CardBattleCanvas.itemCounts[4]);
		// The place holds its saved vitality: resetRound keeps it only when the place equals
		// savedIndex and an opponent still has some left.
		r.press (Host.FIRE);
		r.frames (29);
		r.press (Host.FIRE);
		assertEquals (59, c.gameState);
		assertEquals (40, c.vitality[1]);
		assertEquals (70, c.vitality[2]);
	}
}
