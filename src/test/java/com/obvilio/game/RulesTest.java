/*
 * Tests the battle rules on a Round built over a fresh Host's canvas. The checks cover how a set
 * of cards forms a combination, which play beats the one on the table, who becomes landlord, how a
 * round is scored and how a computer seat groups and answers. The helpers place cards straight
 * into r.hands and sort and regroup them as a deal would. Round.seats is static, so each helper
 * sets the flags it needs before it calls the code under test.
 */
package com.obvilio.game;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The rules the battle rests on. Card codes: suit * 10 + face (suit * 100 + face from
 * face 10), jokers 1 and 2; a face's value runs 3 → 1 … K → 11, A → 12, 2 → 13.
 */
public class RulesTest {
	final Host h = new Host ();
	/**
	 * Every helper replaces or refills this Round, while the seats it works with stay shared.
	 */
	Round r = new Round (h.c);

	/** The player's combination of these cards (held as the player's hand). */
	LxmlRecord combo (int... cards) {
		// The hand is cleared and the cards are sorted. buildCombo is then given the first
		// cards.length slots, which relies on the sort placing the held cards ahead of the zero
		// slots.
		Arrays.fill (r.hands[0], 0);
		System.arraycopy (cards, 0, r.hands[0], 0, cards.length);
		CardPlayer.sortHand (r.hands[0]);
		return Round.seats[0].buildCombo (Arrays.copyOf (r.hands[0], cards.length), 0);
	}

	void assertCombo (String type, int rank, int power, LxmlRecord record) {
		assertNotNull (type, record);
		assertEquals (type, record.type);
		assertEquals (type, power, record.power);
		// A rocket's rank is not checked; the test gives 0 for it.
		if (power != 3) {
			assertEquals (type, rank, record.rank);
		}
		// The combination's indexes must be exactly the slots 0 to n-1, each of them once.
		int[] slots = record.indexes.clone ();
		Arrays.sort (slots);
		for (int i = 0; i < slots.length; i++) {
			assertEquals (type, i, slots[i]);
		}
	}

	@Test
	public void buildComboAcceptsEachShapeAndRefusesTheRest () {
		// Card 15 is face 5, whose value is 3.
		assertCombo ("单张", 3, 1, combo (15));
		assertCombo ("对牌", 3, 1, combo (15, 25));
		assertCombo ("三张牌", 3, 1, combo (15, 25, 35));
		assertCombo ("三带一", 3, 1, combo (15, 25, 35, 17));
		// A kicker may sort below the trio: the 3 (13) comes before the three 5s.
		assertCombo ("三带一", 3, 1, combo (13, 15, 25, 35));
		assertCombo ("三带二", 3, 1, combo (15, 25, 35, 17, 27));
		assertCombo ("三带二", 3, 1, combo (13, 23, 15, 25, 35));
		// A run's rank is its highest value: faces 3–7 give values 1–5, so the rank is 5.
		assertCombo ("单顺", 5, 1, combo (13, 24, 35, 46, 17));
		// Faces 8 to A give values 6–12, so the rank is 12.
		assertCombo ("单顺", 12, 1, combo (110, 211, 312, 413, 11, 19, 28));
		assertCombo ("双顺", 3, 1, combo (13, 23, 14, 24, 15, 25));
		assertCombo ("三顺", 2, 1, combo (13, 23, 33, 14, 24, 34));
		assertCombo ("飞机带翅膀", 2, 1, combo (13, 23, 33, 14, 24, 34, 17, 18));
		assertCombo ("飞机带翅膀", 2, 1, combo (13, 23, 33, 14, 24, 34, 17, 27, 18, 28));
		assertCombo ("四带二", 3, 1, combo (15, 25, 35, 45, 17, 18));
		// The four 6s give rank 4, and the 3 and 9 are its two kickers.
		assertCombo ("四带二", 4, 1, combo (13, 16, 26, 36, 46, 19));
		assertCombo ("四带二", 3, 1, combo (15, 25, 35, 45, 17, 27, 18, 28));
		// A bomb has power 2 and a rocket power 3; every other shape has power 1.
		assertCombo ("炸弹", 3, 2, combo (15, 25, 35, 45));
		assertCombo ("火箭", 0, 3, combo (1, 2));
		assertNull (combo (15, 16));
		assertNull (combo (15, 25, 16));
		assertNull (combo (13, 14, 15, 16));
		assertNull (combo (13, 14, 15, 16, 18));
		// J, Q, K, A, 2 (values 9–13) are refused, so a run cannot include the 2.
		assertNull (combo (111, 112, 113, 11, 12));
		// Pairs of 3, 4 and 6 leave a gap, so they are not a double run.
		assertNull (combo (13, 23, 14, 24, 16, 26));
		assertNull (combo (15, 25, 35, 17, 18));
		assertNull (combo (15, 25, 35, 45, 17, 18, 19));
	}

	@Test
	public void isBetterNeedsTheSameTypeAndSizeWithAHigherRankOrMorePower () {
		// With seat 0 to play and r.current on seat 1, the player must beat r.best.
		h.c.currentPlayer = Round.seats[0];
		r.current = 1;
		r.best = combo (17);
		assertTrue (r.isBetter (combo (18)));
		assertFalse (r.isBetter (combo (16)));
		assertFalse (r.isBetter (combo (17)));
		assertFalse (r.isBetter (combo (18, 28)));
		assertTrue (r.isBetter (combo (13, 23, 33, 43)));
		r.best = combo (13, 14, 15, 16, 17);
		assertTrue (r.isBetter (combo (14, 15, 16, 17, 18)));
		// A six-card run cannot answer a five-card run, even though it is higher.
		assertFalse (r.isBetter (combo (14, 15, 16, 17, 18, 19)));
		r.best = combo (15, 25, 35, 45);
		assertFalse (r.isBetter (combo (14, 24, 34, 44)));
		assertTrue (r.isBetter (combo (16, 26, 36, 46)));
		assertTrue (r.isBetter (combo (1, 2)));
		// Once r.current is the player's own seat, even a single 3 is accepted over the bomb.
		r.current = 0;
		assertTrue (r.isBetter (combo (13)));
	}

	@Test
	public void pickLeaderTakesTheHighestBidAndAnswers999WhenNobodyBids () {
		r.bids = new int[] {1, 3, 2};
		assertEquals (1, r.pickLeader ());
		assertEquals (3, r.level);
		assertTrue (Round.seats[1].landlord);
		r = new Round (h.c);
		// In a tie of highest bids, the lower seat, 0, becomes leader.
		r.bids = new int[] {2, 0, 2};
		assertEquals (0, r.pickLeader ());
		r = new Round (h.c);
		assertEquals (999, r.pickLeader ());
		for (CardPlayer p : Round.seats) {
			assertFalse (p.landlord);
		}
	}

	/** Seat leader bid 3 and played `plays` times; seat s ends holding cards[s] cards. The scores. */
	int[] settle (int leader, int plays, int... cards) {
		r = new Round (h.c);
		r.bids[leader] = 3;
		r.pickLeader ();
		// playCount is the number of plays the leader made; a count of 1 doubles the stake below.
		Round.seats[leader].playCount = plays;
		for (int s = 0; s < 3; s++) {
			for (int i = 0; i < cards[s]; i++) {
				// Only the count of cards matters for scoring, so every card is 13.
				r.hands[s][i] = 13;
			}
		}
		r.checkWin ();
		int[] scores = new int[3];
		for (int s = 0; s < 3; s++) {
			r.settle (Round.seats[s]);
			scores[s] = Round.seats[s].roundScore;
		}
		return scores;
	}

	@Test
	public void settleDoublesTheLandlordsStakeAndDoublesAgainForSpringAndAntiSpring () {
		h.c.isScoreMode = true;
		// Bid 3: the landlord wins 60, and each farmer loses 30.
		assertArrayEquals (new int[] {60, -30, -30}, settle (0, 5, 0, 10, 17));
		// Both farmers still hold 17 cards (spring), so the stakes double: 120 and −60.
		assertArrayEquals (new int[] {120, -60, -60}, settle (0, 5, 0, 17, 17));
		assertEquals (2, h.c.landlordWins[0]);
		assertArrayEquals (new int[] {30, -60, 30}, settle (1, 2, 0, 5, 9));
		// The landlord played only once, so the farmers' win doubles to 60 and −120.
		assertArrayEquals (new int[] {60, -120, 60}, settle (1, 1, 3, 5, 0));
		assertEquals (2, h.c.farmerWins[0]);
		// The landlord also played once here and loses, so the doubled stake goes against it:
		// −120.
		assertArrayEquals (new int[] {-120, 60, 60}, settle (0, 1, 5, 0, 9));
		assertEquals (1, h.c.landlordLosses[0]);
		assertArrayEquals (new int[] {-30, 60, -30}, settle (1, 3, 6, 0, 4));
		assertEquals (1, h.c.farmerLosses[0]);
	}

	/** Seat 1's groups of these cards (type and size, sorted); each card is in one group. */
	List<String> groups (int... cards) {
		AiPlayer ai = (AiPlayer) Round.seats[1];
		r.hands[1] = Arrays.copyOf (cards, 20);
		CardPlayer.sortHand (r.hands[1]);
		ai.regroupHand (1);
		List<String> types = new ArrayList<> ();
		int[] held = new int[20];
		// Only the combos below ai.points are read, and null entries are skipped.
		for (int i = 0; i < ai.points; i++) {
			if (ai.combos[i] != null) {
				types.add (ai.combos[i].type + ai.combos[i].size);
				for (int slot : ai.combos[i].indexes) {
					held[slot]++;
				}
			}
		}
		types.sort (null);
		// Each filled slot must be in exactly one group, and no empty slot may be in any group.
		for (int i = 0; i < 20; i++) {
			assertEquals (i < cards.length ? 1 : 0, held[i]);
		}
		return types;
	}

	@Test
	public void aComputerSeatGroupsItsHandIntoCombinations () {
		// Three 3s and two 4s give a 3–8 run of six, a pair of 3s and one 4. The Qs pair, the K is
		// a single, the 9s make a bomb and the jokers make a rocket.
		assertEquals (Arrays.asList ("单张1", "单张1", "单顺6", "对牌2", "对牌2", "火箭2", "炸弹4"),
			groups (13, 23, 33, 14, 24, 15, 16, 17, 18, 112, 212, 1, 2, 19, 29, 39, 49, 113));
		// Pairs of 3–7 make the double run of ten, and 9–K makes a run of five.
		assertEquals (Arrays.asList ("单顺5", "双顺10"), groups (13, 14, 15, 16, 17, 23, 24, 25, 26, 27, 19, 110, 111, 112, 113));
		assertEquals (Arrays.asList ("三张牌3", "三张牌3", "对牌2"), groups (113, 213, 11, 21, 31, 12, 22, 32));
		// KK, AA and 22 stay three pairs and are not grouped into one run.
		assertEquals (Arrays.asList ("对牌2", "对牌2", "对牌2"), groups (113, 213, 11, 21, 12, 22));
		assertEquals (Arrays.asList ("三张牌3", "单张1"), groups (11, 21, 31, 1));
	}

	@Test
	public void aComputerSeatFollowsWithABiggerCombinationOfTheSameTypeOrPasses () {
		int answers = 0;
		// 400 random deals with seat 2 as landlord leading. Seat 1's aiLevel cycles through 0–3,
		// so each level answers 100 times.
		for (int t = 0; t < 400; t++) {
			r = new Round (h.c);
			r.dealInitial (0, 0, 0);
			for (int s = 0; s < 3; s++) {
				CardPlayer.sortHand (r.hands[s]);
				Round.seats[s].regroupHand (s);
			}
			Round.seats[2].landlord = true;
			Round.seats[1].aiLevel = t % 4;
			r.current = 2;
			LxmlRecord lead = ((AiPlayer) Round.seats[2]).chooseCardToPlay (null);
			r.best = lead;
			LxmlRecord answer = ((AiPlayer) Round.seats[1]).chooseCardToPlay (lead);
			if (answer != null) {
				answers++;
				int[] cards = new int[answer.size];
				for (int i = 0; i < cards.length; i++) {
					cards[i] = r.hands[1][answer.indexes[i]];
				}
				CardPlayer.sortHand (cards);
				// Rebuilding the answer from the cards it names must give the same type, so the
				// slots really hold that shape.
				assertEquals (answer.type, Round.seats[1].buildCombo (cards, 1).type);
				assertTrue (answer.power > lead.power
					|| answer.type.equals (lead.type) && answer.size == lead.size && answer.rank > lead.rank);
			}
		}
		// Many answers are needed so the check above is not passed only by passing.
		assertTrue (answers > 100);
	}

	/**
	 * Seat 0, the landlord, has played `lead` and holds `left`; seat 1 at that level holds `hand`.
	 * Seat 1's answer, its cards all held.
	 */
	LxmlRecord answer (int level, int[] lead, int[] left, int... hand) {
		r = new Round (h.c);
		// r.best is built from seat 0's hand before that hand is replaced with `left`.
		r.best = combo (lead);
		r.hands[0] = Arrays.copyOf (left, 20);
		r.hands[1] = Arrays.copyOf (hand, 20);
		CardPlayer.sortHand (r.hands[1]);
		Round.seats[0].landlord = true;
		Round.seats[1].aiLevel = level;
		Round.seats[1].regroupHand (1);
		LxmlRecord answer = ((AiPlayer) Round.seats[1]).chooseCardToPlay (r.best);
		for (int i = 0; answer != null && i < answer.size; i++) {
			assertNotEquals (0, r.hands[1][answer.indexes[i]]);
		}
		return answer;
	}

	void assertAnswer (String type, int size, int rank, LxmlRecord answer) {
		assertNotNull (type, answer);
		assertEquals (type, answer.type);
		assertEquals (type, size, answer.size);
		assertEquals (type, rank, answer.rank);
	}

	@Test
	public void aComputerSeatSplitsItsGroupsToAnswerAChainOrAPlaneAndStopsALastCard () {
		int[] left = {1, 2, 112, 212, 312, 412, 12, 22, 32, 42, 11, 21};
		// The landlord has one card left, so seat 1 answers the single 3 with its highest single,
		// J (rank 9), instead of a lower one.
		assertAnswer ("单张", 1, 9, answer (0, new int[] {13}, new int[] {2}, 15, 17, 19, 111));
		// The pairs 9–J outrank the 6–8 double run. Taking them leaves the pairs of 3–5 and the Q
		// pair in hand.
		assertAnswer ("双顺", 6, 9, answer (3, new int[] {16, 26, 17, 27, 18, 28}, left, 33, 43, 34, 44, 35, 45, 19, 29, 110, 210, 111, 211, 112, 212));
		// The run 4–J is split into a 4–8 run of rank 6, which is one above the lead's 5.
		assertAnswer ("单顺", 5, 6, answer (1, new int[] {13, 14, 15, 16, 17}, left, 23, 24, 25, 26, 36, 27, 28, 29, 210, 211));
		assertAnswer ("三顺", 6, 6, answer (3, new int[] {15, 25, 35, 16, 26, 36}, left, 13, 23, 33, 14, 24, 34, 17, 27, 37, 18, 28, 38, 19, 29, 39));
		// The trios of 7 and 8 with two singles answer the 3–4 plane; the rank is 6 and the size
		// 8.
		assertAnswer ("飞机带翅膀", 8, 6, answer (3, new int[] {13, 23, 33, 14, 24, 34, 15, 16}, left, 27, 37, 47, 28, 38, 48, 19, 111, 113));
		assertEquals (1, ((AiPlayer) Round.seats[1]).countCombos (1));
	}
}
