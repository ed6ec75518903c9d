/*
 * Chooses plays and fires hero skills for a computer seat at a three-seat card table. regroupHand
 * packs the seat's row of table.hands to the front and rebuilds combos through the collect passes.
 * The card-level passes mark cards in used so later passes skip them, and every pass appends its
 * groups at points, the count of filled slots. decideTurn may call useSkill, whose helpers move,
 * remove or return cards and regroup the seats they touch. It then calls chooseCardToPlay, which
 * leads from combos or seeks a group beating the last play, falling back to split methods. Groups
 * hold positions in table.hands, so a reordered row needs regroupHand before those positions are
 * read.
 */
package com.obvilio.game;

import javax.microedition.lcdui.Graphics;

/**
 * Extends CardPlayer, whose fields combos, used, points, seat, active, landlord, aiLevel and
 * skillLevel hold the grouping and turn state that every method here reads and rewrites.
 */
public class AiPlayer extends CardPlayer
{
    /**
     * Number of nonzero cards in this seat's row, set by updateCardCount. The collect passes scan
     * only indices below it, which covers every card only after regroupHand has moved all cards to
     * the front.
     */
    private int cardCount;
    /**
     * Set when a skill fires in decideTurn, and it blocks a second attempt. It is cleared only
     * when this seat plays a group or replays table.best through repeatFlags, so a pass keeps it
     * set.
     */
    public boolean skillUsed;
    /**
     * Raised by a skill helper only when it acted. decideTurn checks it right after useSkill to
     * decide whether the skill replaces this call's play, and clears it after choosing a play.
     */
    public boolean actionPending;
    /**
     * Count of successful claimTurn uses. It starts at 0 and is never reset in this class, so each
     * instance claims at most twice.
     */
    int useCount;
    /**
     * Seat the latest skill helper acted on; it is written here and left for other code to read.
     */
    int targetSeat;

    /**
     * Returns 3 when combos is shorter than 5 or any held group has power above 1; otherwise
     * nextBounded(4) gives a random value from 0 to 3.
     */
    public int scoreHand(final int[] hand) {
        if (this.combos.length < 5) {
            return 3;
        }
        if (this.hasBombOrRocket()) {
            return 3;
        }
        return table.random.nextBounded(4);
    }

    /**
     * Stores profile in rank and keeps aiLevel and skillLevel. aiLevel gates how far
     * chooseCardToPlay searches: regrouping before answering above 0, the leading swap toward
     * larger groups above 1, and chain and wing splits above 2. skillLevel picks the skill odds in
     * decideTurn.
     */
    public AiPlayer(final String name, final int index, final int profile, final int aiLevel, final int skillLevel) {
        super(name, index);
        this.useCount = 0;
        this.rank = profile;
        this.aiLevel = aiLevel;
        this.skillLevel = skillLevel;
    }

    // Compacts the player's hand and regroups it into playable combinations.
    public void regroupHand(final int player) {
        // Moves each nonzero card to the next free front slot, zeroing its old slot and keeping
        // order, so a row 5,0,7,0,9 becomes 5,7,9,0,0. The collect passes depend on this, since
        // they read only the first cardCount slots and compare neighbours.
        int count = 0;
        for (int i = 0; i < 20; ++i) {
            if (table.hands[player][i] > 0) {
                if (count != i) {
                    table.hands[player][count] = table.hands[player][i];
                    table.hands[player][i] = 0;
                }
                ++count;
            }
        }
        // points is the fill count of combos; resetting it makes the passes below write from slot
        // 0 again.
        this.points = 0;
        // Must run after compaction, because it marks empty slots as used and sets cardCount from
        // the cards now at the front.
        this.updateCardCount(player);
        // This clears Round.seats[player].combos while the passes fill this.combos; the two are
        // the same array when Round.seats[player] is this object, as in the
        // Round.seats[n].regroupHand(n) calls below.
        for (int j = 0; j < 20; ++j) {
            Round.seats[player].combos[j] = null;
        }
        // Order matters because each card-level pass claims cards by marking used. The
        // value-15/value-14 neighbours go first, then four of a face, then rising runs of five or
        // more, then three equal, then two equal; collectSingles takes every card still unmarked
        // below cardCount.
        this.collectRockets(table.hands[player], this.combos, this.used, player);
        this.collectBombs(table.hands[player], this.combos, this.used, player);
        this.collectSequences(table.hands[player], this.combos, this.used, player);
        this.collectTriples(table.hands[player], this.combos, this.used, player);
        this.collectPairs(table.hands[player], this.combos, this.used, player);
        this.collectSingles(table.hands[player], this.combos, this.used, player);
        // The chain passes work on finished groups rather than cards. Each merges groups already
        // in combos, nulls the merged slots and appends the result at points, which is why combos
        // has null holes that every reader skips.
        this.collectTripleChains(player, this.combos);
        this.collectPairChains(player, this.combos);
        this.collectSingleChains(player, this.combos);
        this.collectDoubleChains(player, this.combos);
    }

    /**
     * Resets the seat's used marks, then marks each empty slot so no collect pass groups it; with
     * 3 empty slots, cardCount becomes 20 - 3 = 17.
     */
    public void updateCardCount(final int player) {
        for (int i = 0; i < 20; ++i) {
            Round.seats[player].used[i] = 0;
        }
        int empty = 0;
        for (int j = 0; j < 20; ++j) {
            if (table.hands[player][j] == 0) {
                Round.seats[player].used[j] = 1;
                ++empty;
            }
        }
        this.cardCount = 20 - empty;
    }

    /**
     * Acts only while active is false, and returns null once it is set. A skill that takes effect
     * returns null without setting active, so the next call goes on to choose a play, with
     * skillUsed now blocking another skill.
     */
    public LxmlRecord decideTurn(final Graphics graphics, final LxmlRecord lastPlayed, final int[] cards) {
        LxmlRecord chooseCardToPlay = null;
        if (!this.active) {
            // A skill is tried only when all of these hold: this seat is not table.current, no
            // skill has fired since its last play, table.spare is 0, and its skill points are
            // exactly 4. Skills must also be enabled and unlocked, and its hand must hold under 20
            // cards.
            if (table.current != this.seat && !this.skillUsed && table.spare == 0 && table.skillPoints[this.seat] == 4 && table.game.skillsEnabled && !table.game.skillLocked && this.handSize(this.seat) < 20) {
                // nextBounded(101) yields 0 to 100. The thresholds 30, 50 and 60 give 31, 51 or 61
                // chances in 101 for skillLevel below 1, below 2, or higher.
                final int nextInt = table.random.nextBounded(101);
                // The three branches differ only in threshold. Each calls useSkill and, if a
                // helper raised actionPending, spends the skill points, starts effect 7 with timer
                // 15 and ends the call; if useSkill changed nothing, the call falls through to a
                // normal play.
                if (Round.seats[this.seat].skillLevel < 1) {
                    if (nextInt >= 0 && nextInt <= 30) {
                        System.out.println("\u6280\u80fd");
                        this.useSkill();
                        this.skillUsed = true;
                        if (this.actionPending) {
                            this.actionPending = false;
                            table.skillPoints[this.seat] = 0;
                            table.game.skillEffect = 7;
                            table.game.skillTimer = 15;
                            table.game.skillShown = true;
                            return null;
                        }
                    }
                }
                else if (Round.seats[this.seat].skillLevel < 2) {
                    if (nextInt >= 0 && nextInt <= 50) {
                        System.out.println("\u6280\u80fd");
                        this.useSkill();
                        this.skillUsed = true;
                        if (this.actionPending) {
                            this.actionPending = false;
                            table.skillPoints[this.seat] = 0;
                            table.game.skillEffect = 7;
                            table.game.skillTimer = 15;
                            table.game.skillShown = true;
                            return null;
                        }
                    }
                }
                else if (nextInt >= 0 && nextInt <= 60) {
                    System.out.println("\u6280\u80fd");
                    this.useSkill();
                    this.skillUsed = true;
                    if (this.actionPending) {
                        this.actionPending = false;
                        table.skillPoints[this.seat] = 0;
                        table.game.skillEffect = 7;
                        table.game.skillTimer = 15;
                        table.game.skillShown = true;
                        return null;
                    }
                }
            }
            // A turn claimed by claimTurn sets repeatFlags. This seat then returns table.best
            // again as its own play and marks itself actingSeat, without setting active.
            if (this.repeatFlags[this.seat] == 1) {
                table.actingSeat = this.seat;
                this.skillUsed = false;
                return table.best;
            }
            // active is set even when chooseCardToPlay passes, so later calls return null;
            // skillUsed is cleared only when a group is played.
            chooseCardToPlay = this.chooseCardToPlay(lastPlayed);
            this.active = true;
            if (chooseCardToPlay != null) {
                this.skillUsed = false;
            }
            this.actionPending = false;
        }
        return chooseCardToPlay;
    }

    /**
     * Returns the chosen combination, already removed from combos, or null for a pass.
     * table.actingSeat is set to this seat on every path.
     */
    public LxmlRecord chooseCardToPlay(final LxmlRecord lastRecord) {
        // Counts empty slots skipped since the last rebuild while searching for a starting group.
        int tries = 0;
        LxmlRecord chosen = null;
        // 999 is the not-found sentinel; slot indexes into combos stay far below it.
        int best = 999;
        System.out.println(new StringBuffer().append("LASTCARDID").append(table.current).toString());
        // table.current equal to this seat selects the leading branch, where lastRecord is not
        // read; any other value means answering lastRecord.
        if (table.current == this.seat) {
            // Leading: start from a random combination and skip empty slots.
            int pick = table.random.nextBounded(this.points);
            // Walks forward over null slots, wrapping at points. After a full lap of nulls it
            // sorts and regroups the hand so combos is refilled, then keeps walking.
            while (this.combos[pick] == null) {
                ++pick;
                ++tries;
                if (pick >= this.points) {
                    pick = 0;
                    if (tries >= this.points) {
                        CardPlayer.sortHand(table.hands[this.seat]);
                        this.regroupHand(this.seat);
                        tries = 0;
                    }
                }
            }
            // Narrows to the lowest power: the result is the random start if it already has the
            // lowest power, otherwise the first slot holding the lowest power.
            for (int j = 0; j < this.points; ++j) {
                if (this.combos[j] != null && this.combos[j].power < this.combos[pick].power) {
                    pick = j;
                }
            }
            // A pick of the type tested here with rank above 10 is swapped for a group of the type
            // tested inside with rank below 9. The loop overwrites pick on every match, so the
            // last such slot in combos order wins, and the pick stays when none exists.
            if (this.combos[pick].type.equals("\u5bf9\u724c") && this.combos[pick].rank > 10) {
                for (int k = 0; k < this.points; ++k) {
                    if (this.combos[k] != null && this.combos[k].type.equals("\u5355\u5f20") && this.combos[k].rank < 9) {
                        pick = k;
                    }
                }
            }
            else if (this.combos[pick].type.equals("\u5355\u5f20") && this.combos[pick].rank > 11) {
                for (int k = 0; k < this.points; ++k) {
                    if (this.combos[k] != null && this.combos[k].type.equals("\u5bf9\u724c") && this.combos[k].rank < 9) {
                        pick = k;
                    }
                }
            }
            else if (this.combos[pick].type.equals("\u4e09\u5f20\u724c") && this.combos[pick].rank > 10) {
                for (int k = 0; k < this.points; ++k) {
                    if (this.combos[k] != null && (this.combos[k].type.equals("\u5bf9\u724c") || this.combos[k].type.equals("\u5355\u5f20")) && this.combos[k].rank < 9) {
                        pick = k;
                    }
                }
            }
            // With aiLevel above 1 and fewer than 3 groups left, a pick of either of the two first
            // types is replaced by the last slot holding either type tested inside, whatever its
            // rank.
            if (Round.seats[this.seat].aiLevel > 1 && (this.combos[pick].type.equals("\u5355\u5f20") || this.combos[pick].type.equals("\u5bf9\u724c")) && this.countCombos(this.seat) < 3) {
                for (int k = 0; k < this.points; ++k) {
                    if (this.combos[k] != null && (this.combos[k].type.equals("\u4e09\u5f20\u724c") || this.combos[k].type.equals("\u4e09\u987a"))) {
                        pick = k;
                    }
                }
            }
            // When the seat from getOpponentSeat holds under 2 cards and this seat is not
            // landlord, a pick of the tested type gives way to the last slot of any different
            // type. The loop below then narrows within that new type.
            if (this.handSize(this.getOpponentSeat(this.seat)) < 2 && !Round.seats[this.seat].landlord && this.combos[pick].type.equals("\u5355\u5f20")) {
                for (int k = 0; k < this.points; ++k) {
                    if (this.combos[k] != null && !this.combos[k].type.equals(this.combos[pick].type)) {
                        pick = k;
                    }
                }
            }
            // Keeps the type but moves to its lowest rank: with groups of that type at ranks 7, 4
            // and 9 in that order, pick ends on the rank-4 slot.
            for (int k = 0; k < this.points; ++k) {
                if (this.combos[k] != null && this.combos[k].type.equals(this.combos[pick].type) && this.combos[k].rank < this.combos[pick].rank) {
                    pick = k;
                }
            }
            // When the opponent seat holds fewer than 2 cards and this seat is
            // not landlord, the highest rank of that type is led instead.
            if (this.handSize(this.getOpponentSeat(this.seat)) < 2 && !Round.seats[this.seat].landlord && this.combos[pick].type.equals("\u5355\u5f20")) {
                for (int k = 0; k < this.points; ++k) {
                    if (this.combos[k] != null && this.combos[k].type.equals(this.combos[pick].type) && this.combos[k].rank > this.combos[pick].rank) {
                        pick = k;
                    }
                }
            }
            if (this.combos[pick].type.equals("\u4e09\u5f20\u724c")) {
                // Attach the lowest pair, or else the lowest single, to a triple.
                int single = 999;
                int pair = 999;
                // The first matching slot starts lowest, and the inner scan moves it to any later
                // slot of lower rank. Because lowest is never 999 here, the break always ends the
                // search at the first match.
                for (int x = 0; x < this.points; ++x) {
                    if (this.combos[x] != null && this.combos[x].type.equals("\u5355\u5f20")) {
                        int lowest = x;
                        for (int y = lowest + 1; y < this.points; ++y) {
                            if (this.combos[y] != null && this.combos[y].type.equals("\u5355\u5f20") && this.combos[y].rank < this.combos[lowest].rank) {
                                lowest = y;
                            }
                        }
                        if (lowest != 999) {
                            single = lowest;
                            break;
                        }
                    }
                }
                // Only a starting slot of rank below 11 opens this search, but the inner scan
                // still accepts any later slot of lower rank.
                for (int z = 0; z < this.points; ++z) {
                    if (this.combos[z] != null && this.combos[z].type.equals("\u5bf9\u724c") && this.combos[z].rank < 11) {
                        int lowest = z;
                        for (int y = lowest + 1; y < this.points; ++y) {
                            if (this.combos[y] != null && this.combos[y].type.equals("\u5bf9\u724c") && this.combos[y].rank < this.combos[lowest].rank) {
                                lowest = y;
                            }
                        }
                        if (lowest != 999) {
                            pair = lowest;
                            break;
                        }
                    }
                }
                // The two-card group is preferred. Three cards from pick's positions plus two from
                // pair's make a 5-card group that replaces pick, and pair's slot is emptied so its
                // cards cannot be played twice.
                if (pair != 999) {
                    final int[] cards = new int[5];
                    // indexes are positions in this seat's row of table.hands, valid only while
                    // the row keeps the order it had at the last regroup.
                    cards[0] = table.hands[this.seat][this.combos[pick].indexes[0]];
                    cards[1] = table.hands[this.seat][this.combos[pick].indexes[1]];
                    cards[2] = table.hands[this.seat][this.combos[pick].indexes[2]];
                    cards[3] = table.hands[this.seat][this.combos[pair].indexes[0]];
                    cards[4] = table.hands[this.seat][this.combos[pair].indexes[1]];
                    this.combos[pair] = null;
                    this.combos[pick] = this.buildCombo(cards, this.seat);
                }
                else if (single != 999) {
                    // Without a usable two-card group, one card from the group found by the first
                    // search joins the three to make 4 cards.
                    final int[] cards = new int[4];
                    cards[0] = table.hands[this.seat][this.combos[pick].indexes[0]];
                    cards[1] = table.hands[this.seat][this.combos[pick].indexes[1]];
                    cards[2] = table.hands[this.seat][this.combos[pick].indexes[2]];
                    cards[3] = table.hands[this.seat][this.combos[single].indexes[0]];
                    this.combos[single] = null;
                    this.combos[pick] = this.buildCombo(cards, this.seat);
                }
            }
            if (this.combos[pick].type.equals("\u4e09\u987a")) {
                // One attached group is needed per 3 body cards: size 6 gives wings = 2, and size
                // 9 gives 3.
                final int wings = this.combos[pick].size / 3;
                final int[] singles = new int[wings];
                final int[] pairs = new int[wings];
                int singleCount = 0;
                int pairCount = 0;
                // Both lists start filled with 999 so unused entries read as empty.
                for (int k = 0; k < wings; ++k) {
                    singles[k] = 999;
                    pairs[k] = 999;
                }
                // Gathers up to wings slots of the one-card type. Each entry is first the matching
                // slot, then overwritten by every later slot whose rank is below that slot's, so
                // it holds the last such lower slot or the slot itself.
                for (int k = 0; k < this.points; ++k) {
                    if (this.combos[k] != null && this.combos[k].type.equals("\u5355\u5f20")) {
                        singles[singleCount] = k;
                        ++singleCount;
                        for (int m = k + 1; m < this.points; ++m) {
                            if (this.combos[m] != null && this.combos[m].type.equals("\u5355\u5f20") && this.combos[m].rank < this.combos[k].rank) {
                                singles[singleCount - 1] = m;
                            }
                        }
                        if (singleCount == wings) {
                            break;
                        }
                    }
                }
                // The same gathering for the two-card type, stopping once wings entries are
                // filled.
                for (int k = 0; k < this.points; ++k) {
                    if (this.combos[k] != null && this.combos[k].type.equals("\u5bf9\u724c")) {
                        pairs[pairCount] = k;
                        ++pairCount;
                        for (int m = k + 1; m < this.points; ++m) {
                            if (this.combos[m] != null && this.combos[m].type.equals("\u5bf9\u724c") && this.combos[m].rank < this.combos[k].rank) {
                                pairs[pairCount - 1] = m;
                            }
                        }
                        if (pairCount == wings) {
                            break;
                        }
                    }
                }
                // Two-card wings win when enough exist. Body cards come first, then two cards per
                // wing, so a 6-card body with 2 wings makes 6 + 4 = 10 cards, matching wings * 5.
                if (pairCount == wings) {
                    final int[] cards = new int[wings * 5];
                    int pos = 0;
                    while (pos < this.combos[pick].size) {
                        cards[pos] = table.hands[this.seat][this.combos[pick].indexes[pos]];
                        ++pos;
                    }
                    for (int k = 0; k < wings; ++k) {
                        cards[pos] = table.hands[this.seat][this.combos[pairs[k]].indexes[0]];
                        cards[pos + 1] = table.hands[this.seat][this.combos[pairs[k]].indexes[1]];
                        pos += 2;
                        this.combos[pairs[k]] = null;
                    }
                    this.combos[pick] = this.buildCombo(cards, this.seat);
                }
                else if (singleCount == wings) {
                    // Otherwise one card per wing: a 6-card body plus 2 one-card groups gives 8
                    // cards, which is wings * 4.
                    final int[] cards = new int[wings * 4];
                    int pos = 0;
                    while (pos < this.combos[pick].size) {
                        cards[pos] = table.hands[this.seat][this.combos[pick].indexes[pos]];
                        ++pos;
                    }
                    for (int k = 0; k < wings; ++k) {
                        cards[pos] = table.hands[this.seat][this.combos[singles[k]].indexes[0]];
                        ++pos;
                        this.combos[singles[k]] = null;
                    }
                    this.combos[pick] = this.buildCombo(cards, this.seat);
                }
            }
            // The chosen group is removed from combos so it cannot be picked again before the next
            // regroup.
            chosen = this.combos[pick];
            this.combos[pick] = null;
        }
        else {
            // Copies of the last play's type, rank, size and power drive every comparison below.
            final String type = lastRecord.type;
            final int rank = lastRecord.rank;
            final int size = lastRecord.size;
            final int power = lastRecord.power;
            // aiLevel above 0 rebuilds combos from the current hand first, so groups changed by
            // skills or earlier splits are regrouped.
            if (Round.seats[this.seat].aiLevel > 0) {
                CardPlayer.sortHand(table.hands[this.seat]);
                this.regroupHand(this.seat);
            }
            // Lowest combination of the same type and size that beats the last play.
            for (int i = 0; i < this.points; ++i) {
                // Any exception while testing a slot is swallowed, and that slot counts as no
                // match.
                try {
                    if (this.combos[i] != null && this.combos[i].type.equals(type) && this.combos[i].size == size && this.combos[i].rank > rank) {
                        best = i;
                        for (int j = best + 1; j < this.points; ++j) {
                            if (this.combos[j] != null && this.combos[j].type.equals(type) && this.combos[j].size == size && this.combos[j].rank > rank && this.combos[j].rank < this.combos[best].rank) {
                                best = j;
                            }
                        }
                    }
                }
                catch (final Exception ex) {}
                // The first matching slot already yields the lowest match from there on, and
                // earlier slots had no match, so the outer loop can stop.
                if (best != 999) {
                    break;
                }
            }
            // The fallback to any combination of higher power runs only when the opponent
            // seat holds under 12 cards or this seat has fewer than 4 combinations left.
            if (best == 999 && (this.handSize(this.getOpponentSeat(this.seat)) < 12 || this.countCombos(this.seat) < 4)) {
                // Any group with higher power than the last play qualifies here, whatever its type
                // or size.
                for (int i = 0; i < this.points; ++i) {
                    try {
                        if (this.combos[i] != null && this.combos[i].power > power) {
                            best = i;
                            for (int j = best + 1; j < this.points; ++j) {
                                // From the first qualifying slot, best moves to each later
                                // qualifying slot with lower rank or lower power than the current
                                // best, so the result leans toward cheap groups without being a
                                // strict minimum.
                                if (this.combos[j] != null && this.combos[j].power > power && (this.combos[j].rank < this.combos[best].rank || this.combos[j].power < this.combos[best].power)) {
                                    best = j;
                                }
                            }
                        }
                    }
                    catch (final Exception ex2) {}
                    if (best != 999) {
                        break;
                    }
                }
            }
            // With a candidate found, three cases decide whether it is played: the opponent seat
            // is nearly out, neither this seat nor the seat at table.current is landlord, or any
            // other case.
            if (best != 999) {
                // When the seat from getOpponentSeat holds under 2 cards, a candidate of the
                // tested type is moved within that type. With no break, best ends on the last slot
                // in combos order above the last rank, and the group is always played.
                if (this.handSize(this.getOpponentSeat(this.seat)) < 2) {
                    if (this.combos[best].type.equals("\u5355\u5f20")) {
                        for (int i = 0; i < this.points; ++i) {
                            if (this.combos[i] != null && this.combos[i].type.equals("\u5355\u5f20") && this.combos[i].rank > rank) {
                                best = i;
                                for (int j = best + 1; j < this.points; ++j) {
                                    if (this.combos[j] != null && this.combos[j].type.equals("\u5355\u5f20") && this.combos[j].rank > rank && this.combos[j].rank > this.combos[best].rank) {
                                        best = j;
                                    }
                                }
                            }
                        }
                    }
                    chosen = this.combos[best];
                    this.combos[best] = null;
                }
                else if (!this.landlord && !Round.seats[table.current].landlord) {
                    if (this.shouldPlay(best, power, rank)) {
                        chosen = this.combos[best];
                        this.combos[best] = null;
                    }
                }
                else {
                    // Any other case plays the candidate as found.
                    chosen = this.combos[best];
                    this.combos[best] = null;
                }
            }
            // For this last-play type the search is redone with a group of the type tested below
            // plus one extra group. best is reset first, so if nothing is found the split
            // fallbacks further down still run and may replace chosen.
            if (type.equals("\u4e09\u5e26\u4e00")) {
                best = 999;
                int single = 999;
                // With no break, every match restarts best, so it ends on the last slot in combos
                // order whose group has the tested type and rank above the last play.
                for (int i = 0; i < this.points; ++i) {
                    if (this.combos[i] != null && this.combos[i].type.equals("\u4e09\u5f20\u724c") && this.combos[i].rank > rank) {
                        best = i;
                        for (int j = best + 1; j < this.points; ++j) {
                            if (this.combos[j] != null && this.combos[j].type.equals("\u4e09\u5f20\u724c") && this.combos[j].rank > rank && this.combos[j].rank < this.combos[best].rank) {
                                best = j;
                            }
                        }
                    }
                }
                // Starts at the first slot of the tested type and moves to lower ranks later on.
                // single is never 999 once set, so the break takes effect at the first match.
                for (int i = 0; i < this.points; ++i) {
                    if (this.combos[i] != null && this.combos[i].type.equals("\u5355\u5f20")) {
                        single = i;
                        for (int j = single + 1; j < this.points; ++j) {
                            if (this.combos[j] != null && this.combos[j].type.equals("\u5355\u5f20") && this.combos[j].rank < this.combos[single].rank) {
                                single = j;
                            }
                        }
                        if (single != 999) {
                            break;
                        }
                    }
                }
                // Both parts are needed: one card from the single slot and then three from best
                // form a 4-card group. Both source slots are nulled before buildCombo.
                if (best != 999 && single != 999) {
                    final int[] cards = new int[4];
                    cards[0] = table.hands[this.seat][this.combos[single].indexes[0]];
                    cards[1] = table.hands[this.seat][this.combos[best].indexes[0]];
                    cards[2] = table.hands[this.seat][this.combos[best].indexes[1]];
                    cards[3] = table.hands[this.seat][this.combos[best].indexes[2]];
                    this.combos[best] = null;
                    this.combos[single] = null;
                    chosen = this.buildCombo(cards, this.seat);
                }
            }
            else if (type.equals("\u4e09\u5e26\u4e8c")) {
                best = 999;
                int pair = 999;
                for (int i = 0; i < this.points; ++i) {
                    if (this.combos[i] != null && this.combos[i].type.equals("\u4e09\u5f20\u724c") && this.combos[i].rank > rank) {
                        best = i;
                        for (int j = best + 1; j < this.points; ++j) {
                            if (this.combos[j] != null && this.combos[j].type.equals("\u4e09\u5f20\u724c") && this.combos[j].rank > rank && this.combos[j].rank < this.combos[best].rank) {
                                best = j;
                            }
                        }
                    }
                }
                for (int i = 0; i < this.points; ++i) {
                    if (this.combos[i] != null && this.combos[i].type.equals("\u5bf9\u724c")) {
                        pair = i;
                        for (int j = pair + 1; j < this.points; ++j) {
                            if (this.combos[j] != null && this.combos[j].type.equals("\u5bf9\u724c") && this.combos[j].rank < this.combos[pair].rank) {
                                pair = j;
                            }
                        }
                        if (pair != 999) {
                            break;
                        }
                    }
                }
                if (best != 999 && pair != 999) {
                    final int[] cards = new int[5];
                    cards[0] = table.hands[this.seat][this.combos[pair].indexes[0]];
                    cards[1] = table.hands[this.seat][this.combos[pair].indexes[1]];
                    cards[2] = table.hands[this.seat][this.combos[best].indexes[0]];
                    cards[3] = table.hands[this.seat][this.combos[best].indexes[1]];
                    cards[4] = table.hands[this.seat][this.combos[best].indexes[2]];
                    this.combos[best] = null;
                    this.combos[pair] = null;
                    chosen = this.buildCombo(cards, this.seat);
                }
            }
            // When still nothing is found, each last-play type has its own split method, some only
            // above aiLevel 2. Each returns null when it cannot build a group, which leaves a
            // pass.
            if (best == 999 && Round.seats[this.seat].aiLevel > 0) {
                if (type.equals("\u5355\u5f20")) {
                    if (Round.seats[this.seat].aiLevel >= 1) {
                        System.out.println("\u5355\u5f20\u62c6\u5206");
                        chosen = this.splitSingle(lastRecord);
                    }
                }
                else if (type.equals("\u53cc\u987a")) {
                    if (Round.seats[this.seat].aiLevel > 2) {
                        System.out.println("\u53cc\u987a\u62c6\u5206");
                        chosen = this.splitPairChain(lastRecord);
                    }
                }
                else if (type.equals("\u5355\u987a")) {
                    if (Round.seats[this.seat].aiLevel >= 1) {
                        System.out.println("\u5355\u987a\u62c6\u5206");
                        chosen = this.splitSingleChain(lastRecord);
                    }
                }
                else if (type.equals("\u5bf9\u724c")) {
                    if (Round.seats[this.seat].aiLevel >= 1) {
                        System.out.println("\u5bf9\u724c\u62c6\u5206");
                        chosen = this.splitPair(lastRecord);
                    }
                }
                else if (type.equals("\u4e09\u987a")) {
                    if (Round.seats[this.seat].aiLevel > 2) {
                        System.out.println("\u4e09\u987a\u62c6\u5206");
                        chosen = this.splitTripleChain(lastRecord);
                    }
                }
                else if (type.equals("\u98de\u673a\u5e26\u7fc5\u8180") && Round.seats[this.seat].aiLevel > 2) {
                    chosen = this.splitPlaneWithWings(lastRecord);
                    System.out.println("\u98de\u673a\u5e26\u7fc5\u8180");
                }
            }
        }
        table.actingSeat = this.seat;
        return chosen;
    }

    /**
     * Finds four adjacent cards of the same face. Only when all four suits are at least 1 (no
     * joker shares the face) are they marked in used and added as a combination.
     */
    public void collectBombs(final int[] hand, final LxmlRecord[] groups, final int[] marks, final int player) {
        // Stops three short of cardCount so i + 3 stays inside the cards. Four equal faces must
        // sit in adjacent slots to be found, which the callers' sorting provides.
        final int cardCount = this.cardCount;
        for (int i = 0; i < cardCount - 3; ++i) {
            if (marks[i] != 1 && marks[i + 1] != 1 && marks[i + 2] != 1 && marks[i + 3] != 1 && CardPlayer.getFace(hand[i]) == CardPlayer.getFace(hand[i + 1]) && CardPlayer.getFace(hand[i + 1]) == CardPlayer.getFace(hand[i + 2]) && CardPlayer.getFace(hand[i + 2]) == CardPlayer.getFace(hand[i + 3])) {
                if (CardPlayer.getSuit(hand[i]) >= 1 && CardPlayer.getSuit(hand[i + 1]) >= 1 && CardPlayer.getSuit(hand[i + 2]) >= 1 && CardPlayer.getSuit(hand[i + 3]) >= 1) {
                    for (int j = i; j < i + 4; ++j) {
                        marks[j] = 1;
                    }
                    final int[] cards = new int[4];
                    for (int k = 0; k < 4; ++k) {
                        cards[k] = hand[k + i];
                    }
                    // Each new group is appended at points and points then grows, so combos fills
                    // in pass order.
                    groups[this.points] = this.buildCombo(cards, player);
                    ++this.points;
                }
            }
        }
    }

    /**
     * Scans from slot 19 downward for a value-15 card directly after a value-14 card, and groups
     * the two. It ignores marks and cardCount, and regroupHand runs it before any other pass has
     * marked cards.
     */
    public void collectRockets(final int[] hand, final LxmlRecord[] groups, final int[] marks, final int player) {
        for (int i = 19; i > 0; --i) {
            if (CardPlayer.getCardValue(CardPlayer.getSuit(hand[i]), CardPlayer.getFace(hand[i])) == 15 && CardPlayer.getCardValue(CardPlayer.getSuit(hand[i - 1]), CardPlayer.getFace(hand[i - 1])) == 14) {
                marks[i] = 1;
                marks[i - 1] = 1;
                final int[] cards = new int[2];
                cards[0] = hand[i];
                cards[1] = hand[i - 1];
                groups[this.points] = this.buildCombo(cards, player);
                ++this.points;
            }
        }
    }

    /**
     * Each unmarked slot below cardCount becomes a one-card group; running last, it leaves no card
     * ungrouped.
     */
    public void collectSingles(final int[] hand, final LxmlRecord[] groups, final int[] marks, final int player) {
        final int cardCount = this.cardCount;
        for (int i = 0; i < cardCount; ++i) {
            if (marks[i] != 1) {
                marks[i] = 1;
                final int[] cards = new int[1];
                cards[0] = hand[i];
                groups[this.points] = this.buildCombo(cards, player);
                ++this.points;
            }
        }
    }

    /**
     * Takes adjacent unmarked cards of equal value two at a time. Three equal unmarked cards give
     * one two-card group and leave the third for collectSingles, which can happen in rebuilds that
     * skip collectTriples.
     */
    public void collectPairs(final int[] hand, final LxmlRecord[] groups, final int[] marks, final int player) {
        final int cardCount = this.cardCount;
        for (int i = 0; i < cardCount - 1; ++i) {
            if (marks[i] != 1 && marks[i + 1] != 1 && CardPlayer.getCardValue(CardPlayer.getSuit(hand[i]), CardPlayer.getFace(hand[i])) == CardPlayer.getCardValue(CardPlayer.getSuit(hand[i + 1]), CardPlayer.getFace(hand[i + 1]))) {
                marks[i] = 1;
                marks[i + 1] = 1;
                final int[] cards = new int[2];
                cards[0] = hand[i];
                cards[1] = hand[i + 1];
                groups[this.points] = this.buildCombo(cards, player);
                ++this.points;
            }
        }
    }

    /**
     * Three adjacent unmarked cards qualify only if their faces and their card values both match.
     */
    public void collectTriples(final int[] hand, final LxmlRecord[] groups, final int[] marks, final int player) {
        final int cardCount = this.cardCount;
        for (int i = 0; i < cardCount - 2; ++i) {
            if (marks[i] != 1 && marks[i + 1] != 1 && marks[i + 2] != 1 && CardPlayer.getFace(hand[i]) == CardPlayer.getFace(hand[i + 1]) && CardPlayer.getFace(hand[i]) == CardPlayer.getFace(hand[i + 2]) && CardPlayer.getCardValue(CardPlayer.getSuit(hand[i]), CardPlayer.getFace(hand[i])) == CardPlayer.getCardValue(CardPlayer.getSuit(hand[i + 1]), CardPlayer.getFace(hand[i + 1])) && CardPlayer.getCardValue(CardPlayer.getSuit(hand[i]), CardPlayer.getFace(hand[i])) == CardPlayer.getCardValue(CardPlayer.getSuit(hand[i + 2]), CardPlayer.getFace(hand[i + 2]))) {
                marks[i] = 1;
                marks[i + 1] = 1;
                marks[i + 2] = 1;
                final int[] cards = new int[3];
                cards[0] = hand[i];
                cards[1] = hand[i + 1];
                cards[2] = hand[i + 2];
                groups[this.points] = this.buildCombo(cards, player);
                ++this.points;
            }
        }
    }

    /**
     * Links groups of the checked type whose ranks rise by one, below the 2s (rank 13), and merges
     * runs of 2 or more. chain holds at most 6 entries.
     */
    public void collectTripleChains(final int player, final LxmlRecord[] groups) {
        final int[] chain = new int[6];
        // The loop bound re-reads points, which grows as merged groups are appended, so those new
        // groups are visited too.
        for (int i = 0; i < this.points; ++i) {
            int length = 0;
            if (groups[i] != null && groups[i].type.equals("\u4e09\u5f20\u724c")) {
                int k = i;
                chain[length] = i;
                ++length;
                for (int l = k + 1; l < this.points; ++l) {
                    // k tracks the last linked slot. A later slot joins when its rank is exactly
                    // one above it, so ranks 5, 6 and 7 in slots 1, 3 and 8 link into one chain.
                    if (groups[l] != null && groups[l].type.equals("\u4e09\u5f20\u724c") && groups[l].rank == groups[k].rank + 1 && groups[l].rank < 13) {
                        k = l;
                        chain[length] = l;
                        ++length;
                    }
                }
            }
            // Merging copies each linked group's three cards in chain order and nulls its slot;
            // ranks 5 and 6 give a 6-card group appended at points.
            if (length >= 2) {
                final int[] cards = new int[length * 3];
                for (int m = 0; m < length; ++m) {
                    cards[m * 3] = table.hands[player][groups[chain[m]].indexes[0]];
                    cards[m * 3 + 1] = table.hands[player][groups[chain[m]].indexes[1]];
                    cards[m * 3 + 2] = table.hands[player][groups[chain[m]].indexes[2]];
                    groups[chain[m]] = null;
                }
                groups[this.points] = this.buildCombo(cards, player);
                ++this.points;
            }
        }
    }

    // Merges three identical single straights into one combination.
    public void collectSingleChains(final int player, final LxmlRecord[] groups) {
        for (int i = 0; i < this.points; ++i) {
            if (groups[i] != null && groups[i].type.equals("\u5355\u987a")) {
                for (int j = i + 1; j < this.points; ++j) {
                    // Needs a second and a third group of the same type, size and rank. The result
                    // interleaves them card by card, so three 5-card runs give 15 cards, ordered
                    // first, second, third for each position.
                    if (groups[j] != null && groups[j].type.equals("\u5355\u987a") && groups[j].size == groups[i].size && groups[j].rank == groups[i].rank) {
                        for (int k = j + 1; k < this.points; ++k) {
                            if (groups[k] != null && groups[k].type.equals("\u5355\u987a") && groups[k].size == groups[i].size && groups[k].rank == groups[i].rank) {
                                final int[] cards = new int[groups[i].size * 3];
                                for (int l = 0; l < groups[i].size; ++l) {
                                    cards[l * 3] = table.hands[player][groups[i].indexes[l]];
                                    cards[l * 3 + 1] = table.hands[player][groups[j].indexes[l]];
                                    cards[l * 3 + 2] = table.hands[player][groups[k].indexes[l]];
                                }
                                groups[i] = null;
                                groups[j] = null;
                                groups[k] = null;
                                groups[this.points] = this.buildCombo(cards, player);
                                ++this.points;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds rising runs. From each unmarked card valued below 13, it scans later cards and
     * appends one whose value is exactly one above the last appended; values 3, 4, 4, 5, 6, 7 give
     * the run 3, 4, 5, 6, 7, and the second 4 is passed over.
     */
    public void collectSequences(final int[] hand, final LxmlRecord[] groups, final int[] marks, final int player) {
        final int cardCount = this.cardCount;
        final int[] run = new int[12];
        for (int i = 0; i < cardCount; ++i) {
            if (marks[i] != 1 && CardPlayer.getCardValue(CardPlayer.getSuit(hand[i]), CardPlayer.getFace(hand[i])) < 13) {
                int last = 0;
                int length = 0;
                run[last] = hand[i];
                ++length;
                for (int k = i + 1; k < cardCount; ++k) {
                    if (marks[k] != 1 && CardPlayer.getCardValue(CardPlayer.getSuit(hand[k]), CardPlayer.getFace(hand[k])) < 13 && CardPlayer.getCardValue(CardPlayer.getSuit(hand[k]), CardPlayer.getFace(hand[k])) == CardPlayer.getCardValue(CardPlayer.getSuit(run[last]), CardPlayer.getFace(run[last])) + 1) {
                        ++last;
                        ++length;
                        run[last] = hand[k];
                    }
                }
                // Only runs of 5 or more are kept. Shorter ones mark nothing, so their cards stay
                // free for later passes.
                if (length >= 5) {
                    final int[] cards = new int[length];
                    for (int k = 0; k < length; ++k) {
                        // Marks go through indexOfCard, which maps the stored card back to a slot
                        // in the hand.
                        marks[this.indexOfCard(run[k], player)] = 1;
                        cards[k] = run[k];
                    }
                    groups[this.points] = this.buildCombo(cards, player);
                    ++this.points;
                }
            }
        }
    }

    /**
     * Links groups the way collectTripleChains does, but over two-card groups and needing at least
     * 3 links; chain has room for 10.
     */
    public void collectPairChains(final int player, final LxmlRecord[] groups) {
        final int[] chain = new int[10];
        for (int i = 0; i < this.points; ++i) {
            int length = 0;
            if (groups[i] != null && groups[i].type.equals("\u5bf9\u724c")) {
                int k = i;
                chain[length] = i;
                ++length;
                for (int l = k + 1; l < this.points; ++l) {
                    if (groups[l] != null && groups[l].type.equals("\u5bf9\u724c") && groups[l].rank == groups[k].rank + 1 && groups[l].rank < 13) {
                        k = l;
                        chain[length] = l;
                        ++length;
                    }
                }
            }
            // Ranks 4, 5 and 6 linked give a 6-card group, built two cards per link, with the
            // three source slots nulled.
            if (length >= 3) {
                final int[] cards = new int[length * 2];
                for (int m = 0; m < length; ++m) {
                    cards[m * 2] = table.hands[player][groups[chain[m]].indexes[0]];
                    cards[m * 2 + 1] = table.hands[player][groups[chain[m]].indexes[1]];
                    groups[chain[m]] = null;
                }
                groups[this.points] = this.buildCombo(cards, player);
                ++this.points;
            }
        }
    }

    // Merges two identical single straights into one combination.
    public void collectDoubleChains(final int player, final LxmlRecord[] groups) {
        for (int i = 0; i < this.points; ++i) {
            if (groups[i] != null && groups[i].type.equals("\u5355\u987a")) {
                for (int j = i + 1; j < this.points; ++j) {
                    if (groups[j] != null && groups[j].type.equals("\u5355\u987a") && groups[j].size == groups[i].size && groups[j].rank == groups[i].rank) {
                        // Two runs of equal size and rank interleave into size * 2 cards. The
                        // break stops after the first partner, leaving i's slot null.
                        final int[] cards = new int[groups[i].size * 2];
                        for (int k = 0; k < groups[i].size; ++k) {
                            cards[k * 2] = table.hands[player][groups[i].indexes[k]];
                            cards[k * 2 + 1] = table.hands[player][groups[j].indexes[k]];
                        }
                        groups[i] = null;
                        groups[j] = null;
                        groups[this.points] = this.buildCombo(cards, player);
                        ++this.points;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Answers a chain of two-card groups. pairs is the number of links needed, so size 6 gives 3.
     * picks holds the chosen slot indexes, with 999 meaning empty, and next starts two ranks above
     * the last play for the window search.
     */
    public LxmlRecord splitPairChain(final LxmlRecord lastRecord) {
        LxmlRecord result = null;
        final int rank = lastRecord.rank;
        final int size = lastRecord.size;
        final int pairs = size / 2;
        int found = 0;
        final int[] picks = { 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999 };
        int low = 0;
        int next = rank + 2;
        // When this seat or the seat at table.current is landlord, combos is rebuilt with only
        // collectRockets, collectBombs, collectPairs and collectSingles, so no run or chain pass
        // holds back two-card groups.
        if (this.landlord || Round.seats[table.current].landlord) {
            CardPlayer.sortHand(table.hands[this.seat]);
            int count = 0;
            for (int k = 0; k < 20; ++k) {
                if (table.hands[this.seat][k] > 0) {
                    if (count != k) {
                        table.hands[this.seat][count] = table.hands[this.seat][k];
                        table.hands[this.seat][k] = 0;
                    }
                    ++count;
                }
            }
            this.points = 0;
            this.updateCardCount(this.seat);
            for (int l = 0; l < 20; ++l) {
                Round.seats[this.seat].combos[l] = null;
            }
            this.collectRockets(table.hands[this.seat], this.combos, this.used, this.seat);
            this.collectBombs(table.hands[this.seat], this.combos, this.used, this.seat);
            this.collectPairs(table.hands[this.seat], this.combos, this.used, this.seat);
            this.collectSingles(table.hands[this.seat], this.combos, this.used, this.seat);
        }
        // For each two-card group above the last rank, every later one with a lower rank is added
        // to picks; low and next follow the last one added.
        for (int i = 0; i < this.points; ++i) {
            if (this.combos[i] != null && this.combos[i].type.equals("\u5bf9\u724c") && this.combos[i].rank > rank) {
                for (int j = i + 1; j < this.points; ++j) {
                    if (this.combos[j] != null && this.combos[j].type.equals("\u5bf9\u724c") && this.combos[j].rank > rank && this.combos[i].rank > this.combos[j].rank) {
                        final int lower = j;
                        picks[found] = lower;
                        ++found;
                        low = this.combos[lower].rank;
                        next = this.combos[lower].rank + 1;
                    }
                }
            }
        }
        // Extends downward from low one rank at a time. The scan repeats pairs - 2 times,
        // appending any group whose rank is one below low.
        if (low > 0 && low < 13) {
            for (int i = 1; i < pairs - 1; ++i) {
                for (int j = 0; j < this.points; ++j) {
                    if (this.combos[j] != null && this.combos[j].type.equals("\u5bf9\u724c") && this.combos[j].rank == low - 1) {
                        picks[found] = j;
                        ++found;
                        --low;
                    }
                }
            }
        }
        // Window search: for each top from next up to 12, found restarts and groups with ranks
        // from top - 1 down to top - pairs are gathered. With pairs 3 and top 8, it looks for
        // ranks 7, 6 and 5.
        while (found < pairs && next < 13) {
            final int top = next++;
            found = 0;
            for (int i = 1; i <= pairs; ++i) {
                for (int j = 0; j < this.points; ++j) {
                    if (this.combos[j] != null && this.combos[j].type.equals("\u5bf9\u724c") && this.combos[j].rank == top - i) {
                        picks[found] = j;
                        ++found;
                    }
                }
            }
        }
        // The group is built only when found equals pairs exactly. picks is read backwards, so the
        // last-found link comes first, and each used slot is nulled.
        if (found == pairs) {
            final int[] cards = new int[size];
            int pos = 0;
            for (int i = 0; i < pairs; ++i) {
                cards[pos++] = table.hands[this.seat][Round.seats[this.seat].combos[picks[pairs - 1 - i]].indexes[0]];
                cards[pos++] = table.hands[this.seat][Round.seats[this.seat].combos[picks[pairs - 1 - i]].indexes[1]];
                this.combos[picks[pairs - 1 - i]] = null;
            }
            return this.buildCombo(cards, this.seat);
        }
        return result;
    }

    /**
     * Answers a rising run of one-card groups. length is the run size, and the search follows the
     * same three phases as splitPairChain.
     */
    public LxmlRecord splitSingleChain(final LxmlRecord lastRecord) {
        LxmlRecord result = null;
        final int rank = lastRecord.rank;
        final int size = lastRecord.size;
        int pick = 999;
        final int length = size;
        int found = 0;
        final int[] picks = { 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999 };
        int low = 0;
        int next = rank + 2;
        // The landlord-side rebuild keeps only collectRockets, collectBombs and collectSingles, so
        // every other card becomes its own one-card group for the run to draw on.
        if (this.landlord || Round.seats[table.current].landlord) {
            int count = 0;
            for (int k = 0; k < 20; ++k) {
                if (table.hands[this.seat][k] > 0) {
                    if (count != k) {
                        table.hands[this.seat][count] = table.hands[this.seat][k];
                        table.hands[this.seat][k] = 0;
                    }
                    ++count;
                }
            }
            this.points = 0;
            CardPlayer.sortHand(table.hands[this.seat]);
            this.updateCardCount(this.seat);
            for (int l = 0; l < 20; ++l) {
                Round.seats[this.seat].combos[l] = null;
            }
            this.collectRockets(table.hands[this.seat], this.combos, this.used, this.seat);
            this.collectBombs(table.hands[this.seat], this.combos, this.used, this.seat);
            this.collectSingles(table.hands[this.seat], this.combos, this.used, this.seat);
        }
        for (int i = 0; i < this.points; ++i) {
            // pick follows the first match and then every later lower one; only those later ones
            // are added to picks.
            if (this.combos[i] != null && this.combos[i].type.equals("\u5355\u5f20") && this.combos[i].rank > rank) {
                pick = i;
                for (int j = i + 1; j < this.points; ++j) {
                    if (this.combos[j] != null && this.combos[j].type.equals("\u5355\u5f20") && this.combos[j].rank > rank && this.combos[i].rank > this.combos[j].rank) {
                        pick = j;
                        picks[found] = pick;
                        ++found;
                        low = this.combos[pick].rank;
                        next = this.combos[pick].rank + 1;
                    }
                }
            }
        }
        if (low > 0 && low < 13) {
            for (int i = 1; i < length - 1; ++i) {
                for (int j = 0; j < this.points; ++j) {
                    if (this.combos[j] != null && this.combos[j].type.equals("\u5355\u5f20") && this.combos[j].rank == low - 1) {
                        picks[found] = j;
                        ++found;
                        --low;
                    }
                }
            }
        }
        // The break takes only the first slot per rank; with length 5 and top 9, ranks 8 down to 4
        // are sought.
        while (found < length && next < 13) {
            final int top = next++;
            found = 0;
            for (int i = 1; i <= length; ++i) {
                for (int j = 0; j < this.points; ++j) {
                    if (this.combos[j] != null && this.combos[j].type.equals("\u5355\u5f20") && this.combos[j].rank == top - i) {
                        picks[found] = j;
                        ++found;
                        break;
                    }
                }
            }
        }
        if (found == length) {
            // One card per group is taken, reading backwards through picks.
            final int[] cards = new int[size];
            int pos = 0;
            for (int i = 0; i < length; ++i) {
                cards[pos++] = table.hands[this.seat][Round.seats[this.seat].combos[picks[length - 1 - i]].indexes[0]];
                this.combos[picks[length - 1 - i]] = null;
            }
            return this.buildCombo(cards, this.seat);
        }
        return result;
    }

    /**
     * Answers a chain of three-card groups. triples is size / 3, so 6 cards need 2, and the phases
     * match splitPairChain.
     */
    public LxmlRecord splitTripleChain(final LxmlRecord lastRecord) {
        LxmlRecord result = null;
        final int rank = lastRecord.rank;
        final int size = lastRecord.size;
        final int triples = size / 3;
        int found = 0;
        final int[] picks = { 999, 999, 999, 999, 999, 999 };
        int low = 0;
        int next = rank + 2;
        // The landlord-side rebuild uses collectRockets, collectBombs, collectTriples and
        // collectSingles.
        if (this.landlord || Round.seats[table.current].landlord) {
            int count = 0;
            for (int k = 0; k < 20; ++k) {
                if (table.hands[this.seat][k] > 0) {
                    if (count != k) {
                        table.hands[this.seat][count] = table.hands[this.seat][k];
                        table.hands[this.seat][k] = 0;
                    }
                    ++count;
                }
            }
            this.points = 0;
            CardPlayer.sortHand(table.hands[this.seat]);
            this.updateCardCount(this.seat);
            for (int l = 0; l < 20; ++l) {
                Round.seats[this.seat].combos[l] = null;
            }
            this.collectRockets(table.hands[this.seat], this.combos, this.used, this.seat);
            this.collectBombs(table.hands[this.seat], this.combos, this.used, this.seat);
            this.collectTriples(table.hands[this.seat], this.combos, this.used, this.seat);
            this.collectSingles(table.hands[this.seat], this.combos, this.used, this.seat);
        }
        for (int i = 0; i < this.points; ++i) {
            if (this.combos[i] != null && this.combos[i].type.equals("\u4e09\u5f20\u724c") && this.combos[i].rank > rank) {
                for (int j = i + 1; j < this.points; ++j) {
                    if (this.combos[j] != null && this.combos[j].type.equals("\u4e09\u5f20\u724c") && this.combos[j].rank > rank && this.combos[i].rank > this.combos[j].rank) {
                        final int lower = j;
                        picks[found] = lower;
                        ++found;
                        low = this.combos[lower].rank;
                        next = this.combos[lower].rank + 1;
                    }
                }
            }
        }
        if (low > 0 && low < 13) {
            for (int i = 1; i < triples - 1; ++i) {
                for (int j = 0; j < this.points; ++j) {
                    if (this.combos[j] != null && this.combos[j].type.equals("\u4e09\u5f20\u724c") && this.combos[j].rank == low - 1) {
                        picks[found] = j;
                        ++found;
                        --low;
                    }
                }
            }
        }
        // With triples 2 and top 9, ranks 8 and 7 are sought.
        while (found < triples && next < 13) {
            final int top = next++;
            found = 0;
            for (int i = 1; i <= triples; ++i) {
                for (int j = 0; j < this.points; ++j) {
                    if (this.combos[j] != null && this.combos[j].type.equals("\u4e09\u5f20\u724c") && this.combos[j].rank == top - i) {
                        picks[found] = j;
                        ++found;
                    }
                }
            }
        }
        // Three cards per link are copied, reading backwards through picks, and each link's slot
        // is nulled.
        if (found == triples) {
            final int[] cards = new int[size];
            int pos = 0;
            for (int i = 0; i < triples; ++i) {
                cards[pos++] = table.hands[this.seat][Round.seats[this.seat].combos[picks[triples - 1 - i]].indexes[0]];
                cards[pos++] = table.hands[this.seat][Round.seats[this.seat].combos[picks[triples - 1 - i]].indexes[1]];
                cards[pos++] = table.hands[this.seat][Round.seats[this.seat].combos[picks[triples - 1 - i]].indexes[2]];
                this.combos[picks[triples - 1 - i]] = null;
            }
            return this.buildCombo(cards, this.seat);
        }
        return result;
    }

    /**
     * Answers a two-card group. The landlord-side rebuild keeps collectRockets, collectBombs,
     * collectPairs and collectSingles.
     */
    public LxmlRecord splitPair(final LxmlRecord lastRecord) {
        LxmlRecord result = null;
        final int rank = lastRecord.rank;
        int pick = 999;
        if (this.landlord || Round.seats[table.current].landlord) {
            int count = 0;
            for (int i = 0; i < 20; ++i) {
                if (table.hands[this.seat][i] > 0) {
                    if (count != i) {
                        table.hands[this.seat][count] = table.hands[this.seat][i];
                        table.hands[this.seat][i] = 0;
                    }
                    ++count;
                }
            }
            this.points = 0;
            CardPlayer.sortHand(table.hands[this.seat]);
            this.updateCardCount(this.seat);
            for (int j = 0; j < 20; ++j) {
                Round.seats[this.seat].combos[j] = null;
            }
            this.collectRockets(table.hands[this.seat], this.combos, this.used, this.seat);
            this.collectBombs(table.hands[this.seat], this.combos, this.used, this.seat);
            this.collectPairs(table.hands[this.seat], this.combos, this.used, this.seat);
            this.collectSingles(table.hands[this.seat], this.combos, this.used, this.seat);
        }
        // Every match reassigns pick, and the inner scan only moves it to later matches. So pick
        // ends on the last slot in combos order holding a group of the tested type above the last
        // rank.
        for (int k = 0; k < this.points; ++k) {
            if (this.combos[k] != null && this.combos[k].type.equals("\u5bf9\u724c") && this.combos[k].rank > rank) {
                pick = k;
                for (int l = k + 1; l < this.points; ++l) {
                    if (this.combos[l] != null && this.combos[l].type.equals("\u5bf9\u724c") && this.combos[l].rank > rank && this.combos[k].rank < this.combos[l].rank) {
                        pick = l;
                    }
                }
            }
        }
        // The two cards come from the picked slot's positions, and the slot is nulled so the group
        // leaves combos.
        if (pick != 999) {
            final int[] cards = new int[2];
            System.out.println(new StringBuffer().append("place2").append(pick).toString());
            cards[0] = table.hands[this.seat][Round.seats[this.seat].combos[pick].indexes[0]];
            cards[1] = table.hands[this.seat][Round.seats[this.seat].combos[pick].indexes[1]];
            this.combos[pick] = null;
            result = this.buildCombo(cards, this.seat);
        }
        return result;
    }

    /**
     * Answers a one-card group. The landlord-side rebuild uses collectRockets, collectBombs,
     * collectSequences and collectSingles, so cards held in runs are not offered.
     */
    public LxmlRecord splitSingle(final LxmlRecord lastRecord) {
        LxmlRecord result = null;
        final int rank = lastRecord.rank;
        int pick = 999;
        if (this.landlord || Round.seats[table.current].landlord) {
            CardPlayer.sortHand(table.hands[this.seat]);
            int count = 0;
            for (int i = 0; i < 20; ++i) {
                if (table.hands[this.seat][i] > 0) {
                    if (count != i) {
                        table.hands[this.seat][count] = table.hands[this.seat][i];
                        table.hands[this.seat][i] = 0;
                    }
                    ++count;
                }
            }
            this.points = 0;
            this.updateCardCount(this.seat);
            for (int j = 0; j < 20; ++j) {
                Round.seats[this.seat].combos[j] = null;
            }
            this.collectRockets(table.hands[this.seat], this.combos, this.used, this.seat);
            this.collectBombs(table.hands[this.seat], this.combos, this.used, this.seat);
            this.collectSequences(table.hands[this.seat], this.combos, this.used, this.seat);
            this.collectSingles(table.hands[this.seat], this.combos, this.used, this.seat);
        }
        // As in splitPair, pick ends on the last matching slot in combos order.
        for (int k = 0; k < this.points; ++k) {
            if (this.combos[k] != null && this.combos[k].type.equals("\u5355\u5f20") && this.combos[k].rank > rank) {
                pick = k;
                for (int l = k + 1; l < this.points; ++l) {
                    if (this.combos[l] != null && this.combos[l].type.equals("\u5355\u5f20") && this.combos[l].rank > rank && this.combos[k].rank < this.combos[l].rank) {
                        pick = l;
                    }
                }
            }
        }
        if (pick != 999) {
            final int[] cards = new int[1];
            cards[0] = table.hands[this.seat][this.combos[pick].indexes[0]];
            result = this.buildCombo(cards, this.seat);
            this.combos[pick] = null;
        }
        return result;
    }

    /**
     * Answers a chain with attached groups. The size is split into body and wings, then a body
     * chain above the last rank and the wing groups are sought among the existing groups; no
     * rebuild is done first.
     */
    public LxmlRecord splitPlaneWithWings(final LxmlRecord lastRecord) {
        LxmlRecord result = null;
        final int rank = lastRecord.rank;
        final int size = lastRecord.size;
        int bodySize = 0;
        int wingSize = 0;
        // Split the total size into the triple-chain body and the attached wings.
        switch (size) {
            case 8:
                bodySize = 6;
                wingSize = 2;
                break;
            case 10:
                bodySize = 6;
                wingSize = 4;
                break;
            case 12:
                bodySize = 9;
                wingSize = 3;
                break;
            case 15:
                bodySize = 9;
                wingSize = 6;
                break;
            case 16:
                bodySize = 12;
                wingSize = 4;
                break;
            case 20:
                bodySize = 12;
                wingSize = 8;
                break;
            // Other sizes leave both parts 0, so no wing case applies, ready stays 0 and the
            // method returns null.
            default:
                break;
        }
        int body = 999;
        final int[] wings = { 999, 999, 999, 999 };
        int ready = 0;
        int wingCount = 0;
        // left counts the wing groups still needed, one per 3 body cards, so a 9-card body needs
        // 3.
        int left = bodySize / 3;
        // With no break, body ends on the last slot in combos order whose chain matches type, size
        // and rank.
        for (int i = 0; i < this.points; ++i) {
            if (this.combos[i] != null && this.combos[i].type.equals("\u4e09\u987a") && this.combos[i].rank > rank && this.combos[i].size == bodySize) {
                body = i;
                for (int j = body + 1; j < this.points; ++j) {
                    if (this.combos[j] != null && this.combos[j].type.equals("\u4e09\u987a") && this.combos[j].rank > rank && this.combos[j].size == bodySize && this.combos[j].rank < this.combos[body].rank) {
                        body = j;
                    }
                }
            }
        }
        // Each case fills wings in order as left counts down, and the ++i after a pick skips the
        // next slot. With one-card groups in slots 4, 5, 7 and 9 and a 9-card body, wings become
        // 4, 7 and 9, and ready turns 1.
        for (int i = 0; i < this.points; ++i) {
            if (bodySize == 6 && wingSize == 2) {
                if (this.combos[i] != null && this.combos[i].type.equals("\u5355\u5f20") && left == 2) {
                    wings[0] = i;
                    ++i;
                    --left;
                }
                else if (this.combos[i] != null && this.combos[i].type.equals("\u5355\u5f20") && left == 1) {
                    wings[1] = i;
                    --left;
                    ready = 1;
                    wingCount = 2;
                }
            }
            if (bodySize == 6 && wingSize == 4) {
                if (this.combos[i] != null && this.combos[i].type.equals("\u5bf9\u724c") && left == 2) {
                    wings[0] = i;
                    ++i;
                    --left;
                }
                else if (this.combos[i] != null && this.combos[i].type.equals("\u5bf9\u724c") && left == 1) {
                    wings[1] = i;
                    --left;
                    ready = 1;
                    wingCount = 2;
                }
            }
            if (bodySize == 9 && wingSize == 3) {
                if (this.combos[i] != null && this.combos[i].type.equals("\u5355\u5f20") && left == 3) {
                    wings[0] = i;
                    ++i;
                    --left;
                }
                else if (this.combos[i] != null && this.combos[i].type.equals("\u5355\u5f20") && left == 2) {
                    wings[1] = i;
                    ++i;
                    --left;
                }
                else if (this.combos[i] != null && this.combos[i].type.equals("\u5355\u5f20") && left == 1) {
                    wings[2] = i;
                    --left;
                    ready = 1;
                    wingCount = 3;
                }
            }
            if (bodySize == 9 && wingSize == 6) {
                if (this.combos[i] != null && this.combos[i].type.equals("\u5bf9\u724c") && left == 3) {
                    wings[0] = i;
                    ++i;
                    --left;
                }
                else if (this.combos[i] != null && this.combos[i].type.equals("\u5bf9\u724c") && left == 2) {
                    wings[1] = i;
                    ++i;
                    --left;
                }
                else if (this.combos[i] != null && this.combos[i].type.equals("\u5bf9\u724c") && left == 1) {
                    wings[2] = i;
                    --left;
                    ready = 1;
                    wingCount = 3;
                }
            }
            if (bodySize == 12 && wingSize == 4) {
                if (this.combos[i] != null && this.combos[i].type.equals("\u5355\u5f20") && left == 4) {
                    wings[0] = i;
                    ++i;
                    --left;
                }
                else if (this.combos[i] != null && this.combos[i].type.equals("\u5355\u5f20") && left == 3) {
                    wings[1] = i;
                    ++i;
                    --left;
                }
                else if (this.combos[i] != null && this.combos[i].type.equals("\u5355\u5f20") && left == 2) {
                    wings[2] = i;
                    --left;
                    ++i;
                }
                else if (this.combos[i] != null && this.combos[i].type.equals("\u5355\u5f20") && left == 1) {
                    wings[3] = i;
                    --left;
                    ready = 1;
                    wingCount = 4;
                }
            }
            if (bodySize == 12 && wingSize == 8) {
                if (this.combos[i] != null && this.combos[i].type.equals("\u5bf9\u724c") && left == 4) {
                    wings[0] = i;
                    ++i;
                    --left;
                }
                else if (this.combos[i] != null && this.combos[i].type.equals("\u5bf9\u724c") && left == 3) {
                    wings[1] = i;
                    ++i;
                    --left;
                }
                else if (this.combos[i] != null && this.combos[i].type.equals("\u5bf9\u724c") && left == 2) {
                    wings[2] = i;
                    --left;
                    ++i;
                }
                else if (this.combos[i] != null && this.combos[i].type.equals("\u5bf9\u724c") && left == 1) {
                    wings[3] = i;
                    --left;
                    ready = 1;
                    wingCount = 4;
                }
            }
        }
        // Cards are the body's positions first, then each wing group's positions, giving size
        // cards; the body slot and all wing slots are then nulled.
        if (body != 999 && ready == 1) {
            final int[] cards = new int[size];
            int pos;
            for (pos = 0; pos < bodySize; ++pos) {
                cards[pos] = table.hands[this.seat][this.combos[body].indexes[pos]];
            }
            for (int i = 0; i < wingCount; ++i) {
                for (int j = 0; wings[i] != 999 && j < this.combos[wings[i]].size; ++j) {
                    cards[pos++] = table.hands[this.seat][this.combos[wings[i]].indexes[j]];
                }
            }
            this.combos[body] = null;
            for (int i = 0; i < wingCount; ++i) {
                this.combos[wings[i]] = null;
            }
            return this.buildCombo(cards, this.seat);
        }
        return result;
    }

    /**
     * Counts filled slots below points, skipping the null holes left by merges and plays.
     */
    public int countCombos(final int player) {
        int count = 0;
        for (int i = 0; i < this.points; i++) {
            if (this.combos[i] != null) {
                count++;
            }
        }
        return count;
    }

    public boolean hasBombOrRocket() {
        // Any filled group with power above 1 counts.
        for (int i = 0; i < this.points; i++) {
            if (this.combos[i] != null && this.combos[i].power > 1) {
                return true;
            }
        }
        return false;
    }

    // Decides whether following with the given combination is worth it.
    public boolean shouldPlay(final int index, final int power, final int rank) {
        // Plays when one group is left, or two with a power-above-1 group among them. With 3 or
        // more, it plays only a candidate with the same power as the last play, at most 4 ranks
        // above it and below rank 10; after a rank-5 play, a rank-8 candidate plays and a rank-10
        // one does not.
        final int count = this.countCombos(this.seat);
        final boolean strong = this.hasBombOrRocket();
        boolean play = false;
        if (count == 1) {
            play = true;
        }
        else if (count == 2 && strong) {
            play = true;
        }
        if (count >= 3 && this.combos[index].power == power && this.combos[index].rank - rank <= 4 && this.combos[index].rank < 10) {
            play = true;
        }
        return play;
    }

    public void useSkill() {
        // The target is the seat from getOpponentSeat. Heroes with several effects first roll a
        // variant into their table.game field, with 2, 3 or 4 choices. Each later test pairs a
        // hero name with an optional rolled variant and calls one helper.
        final int target = this.getOpponentSeat(this.seat);
        if (Round.seats[this.seat].heroName.equals("\u7d2b\u8431")) {
            table.game.ziXuanSkill = table.random.nextBounded(2);
        }
        if (Round.seats[this.seat].heroName.equals("\u5f90\u957f\u537f")) {
            table.game.xuChangqingSkill = table.random.nextBounded(2);
        }
        if (Round.seats[this.seat].heroName.equals("\u91cd\u697c")) {
            table.game.chongLouSkill = table.random.nextBounded(2);
        }
        if (Round.seats[this.seat].heroName.equals("\u9f99\u8475")) {
            table.game.longKuiSkill = table.random.nextBounded(2);
        }
        if (Round.seats[this.seat].heroName.equals("\u4e91\u5929\u6cb3")) {
            table.game.yunTianheSkill = table.random.nextBounded(3);
        }
        if (Round.seats[this.seat].heroName.equals("\u97e9\u83f1\u7eb1")) {
            table.game.hanLingshaSkill = table.random.nextBounded(3);
        }
        if (Round.seats[this.seat].heroName.equals("\u67f3\u68a6\u7483")) {
            table.game.liuMengliSkill = table.random.nextBounded(3);
        }
        if (Round.seats[this.seat].heroName.equals("\u6155\u5bb9\u7d2b\u82f1")) {
            table.game.murongZiyingSkill = table.random.nextBounded(3);
        }
        if (Round.seats[this.seat].heroName.equals("\u7384\u9704")) {
            table.game.xuanXiaoSkill = table.random.nextBounded(4);
        }
        // The tests are separate ifs, so every test that matches runs, in this order. Helpers that
        // regroup this seat change combos for the helpers after them.
        if ((Round.seats[this.seat].heroName.equals("\u7d2b\u8431") && table.game.ziXuanSkill == 0) || Round.seats[this.seat].heroName.equals("\u674e\u900d\u9065") || (Round.seats[this.seat].heroName.equals("\u4e91\u5929\u6cb3") && table.game.yunTianheSkill == 1)) {
            this.addCardFromRandom(target);
        }
        if ((Round.seats[this.seat].heroName.equals("\u4e91\u5929\u6cb3") && table.game.yunTianheSkill == 2) || (Round.seats[this.seat].heroName.equals("\u7d2b\u8431") && table.game.ziXuanSkill == 1) || Round.seats[this.seat].heroName.equals("\u8d75\u7075\u513f")) {
            this.discardRandomCard(target);
        }
        if (Round.seats[this.seat].heroName.equals("\u6797\u6708\u5982") || (Round.seats[this.seat].heroName.equals("\u5f90\u957f\u537f") && table.game.xuChangqingSkill == 0) || (Round.seats[this.seat].heroName.equals("\u97e9\u83f1\u7eb1") && table.game.hanLingshaSkill == 1)) {
            this.removeSingleCard();
        }
        if (Round.seats[this.seat].heroName.equals("\u963f\u5974") || (Round.seats[this.seat].heroName.equals("\u97e9\u83f1\u7eb1") && table.game.hanLingshaSkill == 2)) {
            this.giveLowestSingle(target);
        }
        // The non-short-circuit & still evaluates both sides, and ties this hero's effect to seat
        // 1.
        if ((Round.seats[this.seat].heroName.equals("\u82cf\u5a9a") & this.seat == 1) || (Round.seats[this.seat].heroName.equals("\u67f3\u68a6\u7483") && table.game.liuMengliSkill == 0)) {
            this.applyFreeze();
        }
        if ((Round.seats[this.seat].heroName.equals("\u67f3\u68a6\u7483") && table.game.liuMengliSkill == 1) || (Round.seats[this.seat].heroName.equals("\u91cd\u697c") && table.game.chongLouSkill == 1) || Round.seats[this.seat].heroName.equals("\u674e\u5fc6\u5982")) {
            this.discardFrom(target);
        }
        if (Round.seats[this.seat].heroName.equals("\u738b\u5c0f\u864e") || (Round.seats[this.seat].heroName.equals("\u9f99\u8475") && table.game.longKuiSkill == 0) || (Round.seats[this.seat].heroName.equals("\u67f3\u68a6\u7483") && table.game.liuMengliSkill == 2)) {
            this.removeSingleCard();
        }
        if ((Round.seats[this.seat].heroName.equals("\u9f99\u8475") && table.game.longKuiSkill == 1) || (Round.seats[this.seat].heroName.equals("\u6155\u5bb9\u7d2b\u82f1") && table.game.murongZiyingSkill == 0) || Round.seats[this.seat].heroName.equals("\u6c88\u6b3a\u971c") || (Round.seats[this.seat].heroName.equals("\u7384\u9704") && table.game.xuanXiaoSkill == 0)) {
            this.giveSmallSingle(target);
        }
        if (Round.seats[this.seat].heroName.equals("\u666f\u5929") || (Round.seats[this.seat].heroName.equals("\u6155\u5bb9\u7d2b\u82f1") && table.game.murongZiyingSkill == 1) || (Round.seats[this.seat].heroName.equals("\u4e91\u5929\u6cb3") && table.game.yunTianheSkill == 0) || (Round.seats[this.seat].heroName.equals("\u7384\u9704") && table.game.xuanXiaoSkill == 2)) {
            this.addHighCard(target);
        }
        if ((Round.seats[this.seat].heroName.equals("\u6155\u5bb9\u7d2b\u82f1") && table.game.murongZiyingSkill == 2) || Round.seats[this.seat].heroName.equals("\u5510\u96ea\u89c1") || (Round.seats[this.seat].heroName.equals("\u97e9\u83f1\u7eb1") && table.game.hanLingshaSkill == 0) || (Round.seats[this.seat].heroName.equals("\u7384\u9704") && table.game.xuanXiaoSkill == 3)) {
            this.claimTurn();
        }
        if ((Round.seats[this.seat].heroName.equals("\u91cd\u697c") && table.game.chongLouSkill == 0) || (Round.seats[this.seat].heroName.equals("\u7384\u9704") && table.game.xuanXiaoSkill == 1)) {
            this.applyBlock();
        }
    }

    /**
     * Freezes the opponent seat for 3 turns, only when that seat is not current and this
     * seat is not landlord.
     */
    public void applyFreeze() {
        if (this.getOpponentSeat(this.seat) != table.current && !Round.seats[this.seat].landlord) {
            table.game.frozenTurns[this.getOpponentSeat(this.seat)] = 3;
            this.targetSeat = this.getOpponentSeat(this.seat);
            this.actionPending = true;
        }
    }

    public void applyBlock() {
        // Only when this seat is table.current do the other two of seats 0 to 2 get 3 frozen turns
        // and actionPending rise; otherwise nothing changes.
        if (this.seat == table.current) {
            for (int i = 0; i < 3; ++i) {
                if (i != this.seat) {
                    table.game.frozenTurns[i] = 3;
                }
            }
            this.actionPending = true;
            return;
        }
    }

    public void giveLowestSingle(final int target) {
        int pick = 999;
        // Needs more than one group here and over 2 cards in the target hand. The search starts at
        // the first group of the tested type below rank 10 and moves to any later group of lower
        // rank.
        if (this.countCombos(this.seat) > 1 && this.handSize(target) > 2) {
            for (int j = 0; j < this.points; ++j) {
                if (this.combos[j] != null && this.combos[j].type.equals("\u5355\u5f20") && this.combos[j].rank < 10) {
                    pick = j;
                    for (int k = j; k < this.points; ++k) {
                        if (this.combos[k] != null && this.combos[k].type.equals("\u5355\u5f20") && this.combos[k].rank < this.combos[pick].rank) {
                            pick = k;
                        }
                    }
                    break;
                }
            }
            // The card leaves this hand by zeroing its slot, though its group stays in combos, and
            // dealCard places it in the target hand. targetSeat and actionPending are set only
            // when a card moved.
            if (pick != 999 && Round.seats[target].handSize(target) < 20) {
                final int card = table.hands[this.seat][this.combos[pick].indexes[0]];
                table.hands[this.seat][this.combos[pick].indexes[0]] = 0;
                this.dealCard(card, target);
                this.targetSeat = target;
                this.actionPending = true;
            }
            return;
        }
    }

    public void claimTurn() {
        // The test calls chooseCardToPlay, which can remove a combination and sets
        // table.actingSeat. The turn is claimed only when it returns null; the hand is regrouped
        // after the test, so a combination it took out is back.
        if (this.seat != table.current && table.best != null && this.useCount < 2 && this.chooseCardToPlay(table.best) == null) {
            // useCount caps claims at two, and repeatFlags makes the next decideTurn replay
            // table.best.
            ++this.useCount;
            this.repeatFlags[this.seat] = 1;
            this.actionPending = true;
        }
        this.regroupHand(this.seat);
    }

    public void discardFrom(final int target) {
        int pick = 999;
        // Needs over one card in this hand. If the target made the current best play, those cards
        // go back to it first, which regroups it; then its first largest-size group loses a card
        // and is nulled.
        if (this.handSize(this.seat) > 1) {
            if (target == table.current && table.best != null) {
                this.returnCards(table.best, target);
            }
            for (int j = 0; j < Round.seats[target].points; ++j) {
                if (Round.seats[target].combos[j] != null) {
                    pick = j;
                    for (int k = j; k < Round.seats[target].points; ++k) {
                        if (Round.seats[target].combos[k] != null && Round.seats[target].combos[k].size > Round.seats[target].combos[pick].size) {
                            pick = k;
                        }
                    }
                    break;
                }
            }
            if (pick != 999) {
                // Only indexes[0] is zeroed. The group's other cards stay in the hand and are
                // grouped again at the target's next regroup.
                table.hands[target][Round.seats[target].combos[pick].indexes[0]] = 0;
                Round.seats[target].combos[pick] = null;
                this.targetSeat = target;
                this.actionPending = true;
            }
            return;
        }
    }

    public void giveSmallSingle(final int target) {
        int pick = 999;
        if (this.handSize(this.seat) > 1 && this.handSize(target) > 2) {
            // Starts at a random slot and takes the first group of the tested type below rank 12
            // from there on. There is no wrap, so a late start can find nothing.
            for (int j = table.random.nextBounded(this.points); j < this.points; ++j) {
                if (this.combos[j] != null && this.combos[j].type.equals("\u5355\u5f20") && this.combos[j].rank < 12) {
                    pick = j;
                    break;
                }
            }
            if (pick != 999 && Round.seats[target].handSize(target) < 20) {
                final int card = table.hands[this.seat][this.combos[pick].indexes[0]];
                table.hands[this.seat][this.combos[pick].indexes[0]] = 0;
                this.dealCard(card, target);
                this.targetSeat = target;
                this.actionPending = true;
            }
            return;
        }
    }

    public void removeSingleCard() {
        int pick = 999;
        // Removes this seat's lowest group of the tested type: its first card is zeroed, the slot
        // nulled, murongZiyingSkill set to 2, and the hand regrouped. If this seat is
        // table.current with a best play, that play returns to the hand first.
        if (this.handSize(this.seat) > 1) {
            if (this.seat == table.current && table.best != null) {
                this.returnCards(table.best, this.seat);
            }
            for (int j = 0; j < this.points; ++j) {
                if (this.combos[j] != null && this.combos[j].type.equals("\u5355\u5f20")) {
                    pick = j;
                    for (int k = j; k < this.points; ++k) {
                        if (this.combos[k] != null && this.combos[k].type.equals("\u5355\u5f20") && this.combos[k].rank < this.combos[pick].rank) {
                            pick = k;
                        }
                    }
                    break;
                }
            }
            if (pick != 999) {
                table.hands[this.seat][this.combos[pick].indexes[0]] = 0;
                this.combos[pick] = null;
                this.actionPending = true;
                table.game.murongZiyingSkill = 2;
                this.regroupHand(this.seat);
            }
            return;
        }
    }

    public void discardRandomCard(final int target) {
        // Needs over 10 cards in the target. A random start walks forward, wrapping past 19, to
        // the first filled slot; that card is zeroed and the row sorted, then regrouped unless it
        // is seat 0.
        if (this.handSize(target) > 10) {
            if (target == table.current && table.best != null) {
                this.returnCards(table.best, target);
            }
            int pick = table.random.nextBounded(20);
            while (table.hands[target][pick] == 0) {
                if (++pick > 19) {
                    pick = 0;
                }
            }
            table.hands[target][pick] = 0;
            this.actionPending = true;
            this.targetSeat = target;
            CardPlayer.sortHand(table.hands[target]);
            if (target != 0) {
                Round.seats[target].regroupHand(target);
            }
            return;
        }
    }

    public void addHighCard(final int target) {
        // Needs over 10 cards in the target and under 20 here. The scan down from slot 19 stops at
        // the target's last filled slot, whose card insertCard moves to this hand.
        if (this.handSize(target) > 10 && this.handSize(this.seat) < 20) {
            if (target == table.current && table.best != null) {
                this.returnCards(table.best, target);
            }
            int i;
            for (i = 19; table.hands[target][i] == 0; --i) {}
            this.insertCard(i, target);
            this.targetSeat = target;
            this.actionPending = true;
            return;
        }
    }

    public void addCardFromRandom(final int target) {
        // Uses the same checks as addHighCard, but the card is the first filled slot from a random
        // start, wrapping past 19.
        if (this.handSize(target) > 10 && this.handSize(this.seat) < 20) {
            if (target == table.current && table.best != null) {
                this.returnCards(table.best, target);
            }
            int pick = table.random.nextBounded(20);
            while (table.hands[target][pick] == 0) {
                if (++pick > 19) {
                    pick = 0;
                }
            }
            this.insertCard(pick, target);
            this.actionPending = true;
            this.targetSeat = target;
            return;
        }
    }

    // Moves a card from another hand into this player's hand, keeping it ordered by value.
    public void insertCard(final int index, final int from) {
        // Stays 1 when no held card has a higher value than the new one.
        int append = 1;
        final int card = table.hands[from][index];
        // The source loses the card first and is sorted and regrouped, except seat 0, which is
        // only sorted.
        table.hands[from][index] = 0;
        CardPlayer.sortHand(table.hands[from]);
        if (from != 0) {
            Round.seats[from].regroupHand(from);
        }
        // The card goes before the first slot whose value is higher. Slots i to 18 shift right by
        // one, overwriting slot 19's old content; the callers move a card only when this hand
        // holds under 20.
        for (int i = 0; i < 20; ++i) {
            if (CardPlayer.getCardValue(CardPlayer.getSuit(table.hands[this.seat][i]), CardPlayer.getFace(table.hands[this.seat][i])) > CardPlayer.getCardValue(CardPlayer.getSuit(card), CardPlayer.getFace(card))) {
                for (int j = 18; j >= i; --j) {
                    table.hands[this.seat][j + 1] = table.hands[this.seat][j];
                }
                table.hands[this.seat][i] = card;
                append = 0;
                break;
            }
        }
        // With no higher card, it fills the last empty slot found scanning down from 19, never
        // slot 0.
        if (append == 1) {
            for (int k = 19; k > 0; --k) {
                if (table.hands[this.seat][k] == 0) {
                    table.hands[this.seat][k] = card;
                    break;
                }
            }
        }
        // used and points are reset and the row sorted before regrouping, so the groups match the
        // new card order.
        for (int l = 0; l < 20; ++l) {
            this.used[l] = 0;
        }
        this.points = 0;
        CardPlayer.sortHand(table.hands[this.seat]);
        this.regroupHand(this.seat);
    }

    public void dealCard(final int card, final int player) {
        // Gives a card to player. If player holds the current best play, that play goes back to it
        // first; then the row is compacted, the card placed, the row sorted, and any seat but 0
        // regrouped.
        if (player == table.current && table.best != null) {
            this.returnCards(table.best, player);
        }
        for (int i = 0; i < 20; ++i) {
            Round.seats[player].used[i] = 0;
        }
        Round.seats[player].points = 0;
        int count = 0;
        for (int j = 0; j < 20; ++j) {
            if (table.hands[player][j] > 0) {
                if (count != j) {
                    table.hands[player][count] = table.hands[player][j];
                    table.hands[player][j] = 0;
                }
                ++count;
            }
        }
        // After compaction, a hand under 20 cards has slot 19 empty, so the card lands there
        // before sorting.
        for (int k = 19; k > 0; --k) {
            if (table.hands[player][k] == 0) {
                table.hands[player][k] = card;
                break;
            }
        }
        CardPlayer.sortHand(table.hands[player]);
        if (player != 0) {
            for (int l = 0; l < 20; ++l) {
                Round.seats[player].used[l] = 0;
            }
            Round.seats[player].points = 0;
            Round.seats[player].regroupHand(player);
            return;
        }
    }

    public int getOpponentSeat(final int player) {
        // For a landlord, returns whichever other seat holds fewer cards, with ties going to the
        // higher index; with seat 0 landlord and seats 1 and 2 at 5 and 3 cards, the result is 2.
        // Otherwise it returns the last seat flagged landlord, or 0 when none is.
        int result = 0;
        if (Round.seats[player].landlord) {
            for (int i = 0; i < 3; ++i) {
                if (i != player) {
                    result = i;
                    for (int j = 0; j < 3; ++j) {
                        if (j != player && this.handSize(j) < this.handSize(result)) {
                            result = j;
                            break;
                        }
                    }
                }
            }
            return result;
        }
        for (int k = 0; k < 3; ++k) {
            if (Round.seats[k].landlord) {
                result = k;
            }
        }
        return result;
    }

    /**
     * Puts the cards of the last play (table.lastPlayCards) back into the player's hand, sorted, and
     * regroups it unless it is seat 0.
     */
    public void returnCards(final LxmlRecord record, final int player) {
        // Fills the first empty slots with record.size cards from table.lastPlayCards. Clearing
        // lastPlayCards afterwards means a second call adds nothing.
        for (int i = 0; table.lastPlayCards != null && i < record.size; ++i) {
            for (int k = 0; k < 20; ++k) {
                if (table.hands[player][k] == 0) {
                    table.hands[player][k] = table.lastPlayCards[i];
                    break;
                }
            }
        }
        table.lastPlayCards = null;
        // Packs the nonzero cards to the front again before sorting and regrouping.
        int count = 0;
        for (int j = 0; j < 20; ++j) {
            final int card = table.hands[player][j];
            table.hands[player][j] = 0;
            if (card > 0) {
                table.hands[player][count++] = card;
            }
        }
        CardPlayer.sortHand(table.hands[player]);
        if (player != 0) {
            Round.seats[player].regroupHand(player);
        }
    }
}
