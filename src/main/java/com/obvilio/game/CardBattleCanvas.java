package com.obvilio.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import com.obvilio.engine.ImageFont;
import com.obvilio.lxml.PropertyLoader;

/**
 * The main canvas: its own thread runs the frames, and paint draws the screen of gameState. Keys
 * come in as bits (see keyPressed); the card table (states 1 and 2) lives here.
 */
public class CardBattleCanvas extends Canvas implements Runnable {
	/**
	 * paint clips every frame to this size.
	 */
	public static final int screenWidth = 320, screenHeight = 240;
	/** The property pack: entry 0 is the global data, entry p + 1 the data of place p. */
	static final String DATA = "/res/xml.bin";
	static MIDlet midlet;

	public static String[] characterNames = new String[20];
	public static String[] characterTitles = new String[20];
	public static String[] characterDescriptions = new String[20];
	public static byte[] itemCounts = new byte[10];

	public MainMenuScreen uiRenderer;
	public StageSelect progress;
	public SkillShop shop;
	public Round battle;
	public CardPlayer currentPlayer;
	public SmsPurchaseScreen smsScreen;
	public ImageFont currentSheet;
	public Font font = Font.getFont (Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public Image backgroundImage, overlayImage;

	public int gameState, frameCounter, animFrame, stateTimer, currentStage, selectedItem, listIndex,
		listOffset, menuSelection, pauseMenuIndex, nextDialogState, selectionMode, skillEffect,
		skillTimer, tempCounter, playerLandlordWins, seat0Unscored, seat2Unscored, cardCount, speedBoostCount;
	/** The variant each hero with several skills drew last (AiPlayer.useSkill). */
	public int ziXuanSkill, xuChangqingSkill, chongLouSkill, longKuiSkill, yunTianheSkill,
		hanLingshaSkill, liuMengliSkill, murongZiyingSkill, xuanXiaoSkill;
	public boolean isFanMode, isScoreMode, isKeyReleased = true, isReady, unlockAll, inBattle,
		isWaiting, hasShield, hasSkipped, isShowingSkill, skillShown, skillLocked, skillsEnabled,
		returnToCampaign, returnToGame, isMidBattleLeave, isLeaveRequested, isTwoPlayers,
		isPlayerFirst, isPaintingBattle, isHeroTurn, isSetupDone, isStartDone, isFirstTurnDone,
		isSecondTurnDone, isThirdTurnDone, isLoadingDone, isItemUsedThisTurn;

	public String[] skillNames = new String[34], skillInfos = new String[34];
	public String[] itemNames = new String[10], itemDescriptions = new String[10];
	public String[] placeSkills = new String[10];
	public String[] popupTextsA = new String[4], popupTextsB = new String[4];
	public String[] cardDetails, cardSummaries;
	public byte[] eventFlags = new byte[20], unlockFlags = new byte[20];
	public byte[] landlordWins = new byte[20], landlordLosses = new byte[20], farmerWins = new byte[20],
		farmerLosses = new byte[20];
	/** [1] and [2]: the opponents' vitality in fan mode. */
	public int[] vitality = new int[3], frozenTurns = new int[3], damageAmounts = new int[3],
		damageTargets = new int[3], heroCardIds = new int[3], itemUsedFlags = new int[10],
		goldRecord = new int[1], resultBuffer = new int[1], visibleItemIds = new int[0];

	/** The effect of each skill card, in the order of AiPlayer.useSkill's heroes and variants. */
	static final int[] SKILL_EFFECTS = {0, 1, 2, -1, 9, 5, 2, 6, 7, 0, 1, 8, 2, 3, 4, 5, 2, 6, 7, 8,
		6, 9, 7, 8, 0, 1, 2, 3, 4, 5, 2, 6, 7, 8};
	/**
	 * Indexed by face 1..13; index 0 is unused.
	 */
	static final String[] FACES = {"", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
	/**
	 * Suit 0 is the jokers, drawn as 小 or 大 instead of a face.
	 */
	static final String[] SUITS = {"王", "黑", "红", "梅", "方"};

	/** The battle's step: 0 deal, 1 bid, 2 play, 3 result, 4 a new round is due. */
	int phase = 4;
	int bidSeat, bidsMade, bidChoice, effectTimer;
	int[] outcall = new int[1];
	/**
	 * Holds only the latest mapped key: a second press before a frame reads it replaces the first.
	 */
	private volatile int keyAction;

	public CardBattleCanvas () {
		setFullScreenMode (true);
		uiRenderer = new MainMenuScreen (this);
	}

	public void run () {
		// State 71 ends the loop and then destroys the MIDlet.
		while (gameState != 71) {
			long start = System.currentTimeMillis ();
			repaint ();
			serviceRepaints ();
			// Aims at 80 ms a frame and sleeps at least 10 ms. A 30 ms frame sleeps 50 ms, a 75 ms
			// frame still sleeps 10 ms.
			long wait = 80 - (System.currentTimeMillis () - start);
			try {
				Thread.sleep (wait > 10 ? wait : 10);
			} catch (InterruptedException e) {
			}
		}
		if (midlet != null) {
			midlet.notifyDestroyed ();
		}
	}

	/**
	 * Number keys: 4 left 1, 6 right 2, 2 up 4, 8 down 8, 5 fire 16, 1 skill cards 32, 3 items
	 * 64, 7 character info 128; the soft keys give 65536 and 131072.
	 */
	protected void keyPressed (int keyCode) {
		int key = 0;
		switch (keyCode) {
		case KEY_NUM4: key = 1; break;
		case KEY_NUM6: key = 2; break;
		case KEY_NUM2: key = 4; break;
		case KEY_NUM8: key = 8; break;
		case KEY_NUM5: key = 16; break;
		case KEY_NUM1: key = 32; break;
		case KEY_NUM3: key = 64; break;
		case KEY_NUM7: key = 128; break;
		case -6: key = 65536; break;
		case -7: key = 131072; break;
		default:
			// Other keys fall back to the game actions; anything else leaves key 0 and keyAction
			// unchanged.
			switch (getGameAction (keyCode)) {
			case LEFT: key = 1; break;
			case RIGHT: key = 2; break;
			case UP: key = 4; break;
			case DOWN: key = 8; break;
			case FIRE: key = 16; break;
			}
		}
		// Unmapped keys also mark the key as held and hide the skill hint.
		isKeyReleased = false;
		isShowingSkill = false;
		if (key != 0) {
			keyAction = key;
		}
	}

	protected void keyReleased (int keyCode) {
		isKeyReleased = true;
	}

	public int getKeyAction () {
		return keyAction;
	}

	public void clearKeyAction () {
		keyAction = 0;
	}

	public int dequeueKey () {
		int key = keyAction;
		keyAction = 0;
		return key;
	}

	public void resetKeyQueue () {
		keyAction = 0;
	}

	protected void paint (Graphics g) {
		// Bidding and computer turns are paced by this counter: every 8th and every 6th frame.
		frameCounter++;
		g.setFont (font);
		g.setClip (0, 0, screenWidth, screenHeight);
		switch (gameState) {
		case 0: uiRenderer.drawLogo (g); break;
		case 16: uiRenderer.drawLoading (g); break;
		case 58: uiRenderer.drawSoundPrompt (g); break;
		case 20: uiRenderer.drawTitleMenu (g); break;
		case 19: uiRenderer.drawSoundConfirm (g, 0, 0); break;
		case 25: uiRenderer.drawTextPage (g, 0); break;
		case 26: uiRenderer.drawTextPage (g, 1); break;
		case 41: uiRenderer.drawModeSelect (g); break;
		case 47: uiRenderer.drawStageList (g); uiRenderer.handleStageMenu (); break;
		case 57: uiRenderer.drawStatsTable (g); break;
		case 46: uiRenderer.drawContinueOrNew (g); break;
		case 66: uiRenderer.drawClearConfirm (g); break;
		// Each frame of the prologue resets both opponents to 100 vitality.
		case 68: vitality[1] = vitality[2] = 100; uiRenderer.drawPrologue (g); break;
		case 11: progress.handleKeys (g, true); break;
		case 32: progress.handleKeys (g, false); progress.showLockedMessage (g); break;
		case 69: progress.handleKeys (g, false); progress.drawConfirmDialog (g); break;
		case 24: case 48: uiRenderer.drawPlaceIntro (g, 0); break;
		// State 1 sets phase 4, so this first table frame runs resetRound, and then stays in state
		// 2.
		case 1: phase = 4; gameState = 2; playBattle (g); break;
		case 2: playBattle (g); break;
		case 10: case 21: uiRenderer.drawPauseMenu (g); break;
		case 59: uiRenderer.drawPlaceMenu (g); break;
		case 62: progress.runScreen (g); break;
		case 55: shop.drawShop (g); break;
		case 5: shop.drawSkillCards (g); break;
		case 56: shop.drawItems (g); break;
		case 7: shop.drawMessage (g); break;
		// The gate is tried every frame until it is paid, when it moves to state 63.
		case 9: case 61: drawBattleScene (g); passGate (); break;
		case 70: smsScreen.tick (); smsScreen.paint (g); break;
		case 63: uiRenderer.drawSaving (g); uiRenderer.finishSave (); break;
		}
	}

	/** Loading step 1: the table, the map, the shop and the global data. */
	public void initGame () {
		// progress must exist before the shop, which takes it, and xmlDoc before updateShopPrices
		// reads through it.
		battle = new Round (this);
		currentPlayer = Round.seats[0];
		progress = new StageSelect (this);
		shop = new SkillShop (this, progress);
		progress.xmlDoc = new PropertyLoader ();
		updateShopPrices ();
		ImageFont.load (21, 1);
		smsScreen = new SmsPurchaseScreen (this);
		smsScreen.smsConfig = new com.downjoy.j2me.smspack.util.a ();
	}

	/** Reads the global data again: prices, skill costs and the names. */
	public void updateShopPrices () {
		progress.xmlDoc.load (DATA, 0);
		progress.parseAll ();
	}

	public void loadLevelResource () {
		// Reloads the place's data when either image is missing.
		if (backgroundImage == null || overlayImage == null) {
			progress.loadLevelData (progress.selected);
		}
	}

	/** Gives the player the skill card named by the place's placeSkill. */
	public void unlockPlaceSkillCard () {
		for (int i = 0; i < 34; i++) {
			// All 34 skill names must be set; every skill whose name matches is given.
			if (skillNames[i].equals (placeSkills[progress.selected])) {
				shop.ownedFlags[i] = 1;
			}
		}
	}

	/** The player has been idle: the cursor card blinks for a while. */
	public void showEffectFlag () {
		effectTimer = 20;
	}

	/**
	 * Applies the place's data (its heroes, their levels and lines) and clears the round: hands,
	 * bids, stakes and the seats' marks; the seats and their names stay. In fan mode a new place,
	 * or one whose opponents are spent, starts them at 100 vitality.
	 */
	public void resetRound () {
		progress.xmlDoc.load (DATA, progress.selected + 1);
		progress.parseAll ();
		// && binds tighter: a different place, or both opponents at 0 or below.
		if (isFanMode && (progress.selected != progress.savedIndex || vitality[1] <= 0 && vitality[2] <= 0)) {
			vitality[1] = vitality[2] = 100;
			progress.savedIndex = progress.selected;
		}
		for (int i = 0; i < 3; i++) {
			CardPlayer p = Round.seats[i];
			for (int j = 0; j < 20; j++) {
				battle.hands[i][j] = 0;
				p.tempCards[j] = 0;
			}
			battle.bids[i] = battle.scores[i] = frozenTurns[i] = 0;
			p.repeatFlags[i] = p.playCount = p.pickedCount = p.cursor = 0;
			p.landlord = p.active = false;
		}
		for (int i = 0; i < 10; i++) {
			itemUsedFlags[i] = 0;
		}
		battle.multiplier = 1;
		battle.best = null;
		battle.lastPlayCards = null;
		battle.settled = false;
		hasShield = skillLocked = inBattle = false;
		skillsEnabled = isFanMode;
		skillTimer = 0;
		shop.setGold (shop.gold);
		currentPlayer = Round.seats[0];
		// Phase 0 deals on the next frame.
		phase = 0;
	}

	/** One frame of the card table: deal, bid, play, result. */
	void playBattle (Graphics g) {
		if (phase == 4) {
			resetRound ();
		}
		drawBattleScene (g);
		int key = getKeyAction ();
		// The right soft key leaves the table at any time except during the player's own turn in
		// play. Fan mode goes to the place menu, other modes to the pause menu once bidding is
		// done, and otherwise the table carries on.
		if (key == 131072 && (phase != 2 || currentPlayer.seat != 0)) {
			clearKeyAction ();
			loadLevelResource ();
			gameState = isFanMode ? 59 : phase > 1 ? 10 : 2;
		} else if (phase == 0) {
			battle.dealInitial (0, 0, 0);
			for (int i = 0; i < 3; i++) {
				CardPlayer.sortHand (battle.hands[i]);
				Round.seats[i].regroupHand (i);
			}
			bidSeat = battle.randomSeat ();
			bidsMade = bidChoice = 0;
			inBattle = true;
			phase = 1;
		} else if (phase == 1) {
			bid (key);
		} else if (phase == 2) {
			playTurn (g);
		} else if (key == 16 || key == 65536) {
			clearKeyAction ();
			endRound ();
		}
	}

	/** Bids go round once from a random seat (0, 2, 1 as Round.takeTurn turns); a 3 ends them. */
	void bid (int key) {
		if (bidSeat == 0) {
			clearKeyAction ();
			if (key == 1 || key == 2) {
				// Left adds 3 mod 4, which is one step back: 0 becomes 3. Right adds 1: 3 becomes
				// 0.
				bidChoice = (bidChoice + (key == 1 ? 3 : 1)) % 4;
				return;
			} else if (key != 16 && key != 65536) {
				return;
			}
			battle.bids[0] = bidChoice;
		} else if (frameCounter % 8 != 0) {
			return;
		} else {
			battle.bids[bidSeat] = Round.seats[bidSeat].scoreHand (battle.hands[bidSeat]);
		}
		bidsMade++;
		// (seat + 2) % 3 goes 0, 2, 1, 0. Bidding stops early on a bid of 3.
		if (battle.bids[bidSeat] < 3 && bidsMade < 3) {
			bidSeat = (bidSeat + 2) % 3;
		} else if (battle.pickLeader () == 999) {
			phase = 0;
		} else {
			int leader = battle.leader;
			battle.dealExtra (Round.seats[leader]);
			CardPlayer.sortHand (battle.hands[leader]);
			Round.seats[leader].regroupHand (leader);
			battle.turn = battle.current = leader;
			battle.beginTurn ();
			phase = 2;
		}
	}

	/** One frame of the seat whose turn it is. */
	void playTurn (Graphics g) {
		CardPlayer p = currentPlayer;
		// The win check comes first, so a hand that has run out settles before anyone moves again.
		if (battle.checkWin ()) {
			settleRound ();
		} else if (skillTimer > 0) {
			skillTimer--;
		} else if (frozenTurns[p.seat] > 0) {
			frozenTurns[p.seat]--;
			battle.beginTurn ();
		} else if (p.seat == 0 || frameCounter % 6 == 0) {
			// decideTurn may clear outcall[0]. For seat 0, a null record with outcall[0] at 0
			// passes. A computer with no record passes only while active.
			outcall[0] = 1;
			LxmlRecord record = p.decideTurn (g, battle.best, outcall);
			if (record != null) {
				play (p, record);
			} else if (p.seat == 0 ? outcall[0] == 0 : p.active) {
				battle.beginTurn ();
			}
		}
	}

	/** A play: a replay of the last record (claimTurn) keeps that record's cards. */
	void play (CardPlayer p, LxmlRecord record) {
		// A record equal to best is a replay, so its cards were already removed and lastPlayCards
		// stays.
		if (record != battle.best) {
			battle.lastPlayCards = new int[record.size];
			for (int i = 0; i < record.size; i++) {
				battle.lastPlayCards[i] = battle.hands[p.seat][record.indexes[i]];
			}
			p.removePlayed (record, p.seat);
		}
		p.repeatFlags[p.seat] = 0;
		battle.best = record;
		battle.current = p.seat;
		p.playCount++;
		// Skill points stop at 4, the full meter.
		if (battle.skillPoints[p.seat] < 4) {
			battle.skillPoints[p.seat]++;
		}
		battle.beginTurn ();
	}

	/** Scores every seat; the player's gold follows seat 0's score. */
	void settleRound () {
		int[] before = new int[3];
		for (int i = 0; i < 3; i++) {
			before[i] = Round.seats[i].roundScore;
			battle.settle (Round.seats[i]);
			damageAmounts[i] = Round.seats[i].roundScore - before[i];
		}
		// The shield keeps seat 0's score from falling, but damageAmounts[0] still shows the loss.
		if (hasShield && damageAmounts[0] < 0) {
			Round.seats[0].roundScore = before[0];
		}
		shop.gold = Round.seats[0].roundScore;
		if (!isFanMode) {
			uiRenderer.saveActorData ();
		} else if (battle.scores[0] == 1) {
			for (int i = 1; i < 3; i++) {
				vitality[i] += damageAmounts[i] < 0 ? damageAmounts[i] : 0;
			}
		}
		currentPlayer = Round.seats[0];
		inBattle = false;
		phase = 3;
	}

	/** After the result: a cleared place goes to the trial gate, else the character's table. */
	void endRound () {
		if (isFanMode && vitality[1] <= 0 && vitality[2] <= 0) {
			progress.stars[progress.selected] = 1;
			// Place 9 goes to state 61, the others to state 9; both run passGate.
			gameState = progress.selected == 9 ? 61 : 9;
		} else {
			gameState = 62;
		}
		phase = 4;
	}

	/**
	 * The trial gate after a cleared place: unpaid, the purchase prompt; paid, the next place is
	 * unlocked (after place 9, the next two characters) and the game is saved.
	 */
	void passGate () {
		// While saveByte is below smsConfig.f (), the prompt shows and nothing is unlocked.
		if (uiRenderer.saveByte < smsScreen.smsConfig.f ()) {
			smsScreen.showPrompt (SmsPurchaseScreen.resultTexts[0], smsScreen.smsConfig.g (), font, 0, 0, 0);
			return;
		}
		// maxUnlocked only rises, and never past 9.
		if (progress.maxUnlocked <= progress.selected && progress.selected < 9) {
			progress.maxUnlocked = (byte) (progress.selected + 1);
		}
		// eventFlags makes this a once-per-stage unlock. The loop starts at 1, so unlockFlags[0]
		// is never set here, and it stops after the first two clear flags.
		if (progress.selected == 9 && eventFlags[currentStage] == 0) {
			eventFlags[currentStage] = 1;
			for (int i = 1, n = 0; i < 20 && n < 2; i++) {
				if (unlockFlags[i] == 0) {
					unlockFlags[i] = 1;
					n++;
				}
			}
		}
		gameState = 63;
	}

	/** The SMS prompt for 1000 gold; back returns to the state given. */
	void buyGold (int from) {
		nextDialogState = from;
		smsScreen.showPrompt ("购买1000金钱需发送" + smsScreen.smsConfig.f () + "条短信" + smsScreen.smsConfig.d (),
			smsScreen.smsConfig.g (), font, 0, 0, 1);
	}

	boolean useSkillCard (int skill) {
		// Skill cards apply only while cards are being played.
		return phase == 2 && applyEffect (SKILL_EFFECTS[skill]);
	}

	/**
	 * Runs a hero's skill effect of AiPlayer on the player's behalf, through a computer seat that
	 * stands in seat 0 meanwhile; true when it took effect.
	 */
	boolean applyEffect (int effect) {
		CardPlayer player = Round.seats[0];
		AiPlayer self = new AiPlayer (player.heroName, 0, 0, 0, 0);
		self.setTable (battle);
		self.landlord = player.landlord;
		// The AiPlayer takes seat 0 so its effect acts on the player's hand; the player is put
		// back before returning.
		Round.seats[0] = self;
		self.regroupHand (0);
		int target = self.getOpponentSeat (0);
		switch (effect) {
		case 0: self.addCardFromRandom (target); break;
		case 1: self.discardRandomCard (target); break;
		case 2: self.removeSingleCard (); break;
		case 3: self.giveLowestSingle (target); break;
		case 4: self.applyFreeze (); break;
		case 5: self.discardFrom (target); break;
		case 6: self.giveSmallSingle (target); break;
		case 7: self.addHighCard (target); break;
		case 8: self.claimTurn (); break;
		case 9: self.applyBlock (); break;
		}
		Round.seats[0] = player;
		// Only repeatFlags[0] is carried back. The picks are cleared because the hand may have
		// changed.
		player.repeatFlags[0] = self.repeatFlags[0];
		for (int i = 0; i < 20; i++) {
			player.tempCards[i] = 0;
		}
		player.pickedCount = player.cursor = 0;
		return self.actionPending;
	}

	/** Uses an item at the table (each once a round); false where it cannot apply. */
	boolean useItem (int item) {
		// itemUsedFlags is cleared by resetRound, so each item works once a round.
		if (phase != 2 || itemUsedFlags[item] != 0) {
			return false;
		}
		switch (item) {
		case 0:
			// Item 0 is refused when the meter is already full.
			if (battle.skillPoints[0] == 4) {
				return false;
			}
			battle.skillPoints[0] = 4;
			break;
		case 1: skillLocked = true; break;
		case 2: frozenTurns[1] = frozenTurns[2] = 1; break;
		// Items 3, 7 and 9 are refused and stay unused when their effect does not apply. Item 8
		// only sets its flag, which makes drawBattleScene show the opponents' hands.
		case 3: if (!applyEffect (2)) return false; break;
		case 4: hasShield = true; break;
		case 5: battle.multiplier *= 2; break;
		case 6: vitality[1] -= 10; vitality[2] -= 10; break;
		case 7: if (!applyEffect (7)) return false; break;
		case 9: if (!applyEffect (6)) return false; break;
		}
		itemUsedFlags[item] = 1;
		return true;
	}

	/** A frame behind a title. */
	public void drawFrame (Graphics g, int x, int y, int width, int height) {
		g.setColor (0xFFF6B6);
		g.fillRect (x, y, width, height);
		g.setColor (0x5C4A2C);
		// drawRect's outline covers width + 1 by height + 1 pixels, one more than the fill.
		g.drawRect (x, y, width, height);
	}

	/** The bar behind a place's name on the map. */
	public void drawPanelBar (Graphics g, int x, int y, int width) {
		g.setColor (0x3B2A14);
		g.fillRoundRect (x, y - 2, width, font.getHeight () + 4, 8, 8);
	}

	void drawCard (Graphics g, int x, int y, int card) {
		g.setColor (0xFFFFFF);
		g.fillRect (x, y, 24, 36);
		g.setColor (0);
		g.drawRect (x, y, 24, 36);
		int suit = CardPlayer.getSuit (card), face = CardPlayer.getFace (card);
		// Suits 2 and 4 are red, and so is suit 0 except card 1.
		g.setColor (suit % 2 == 0 && card != 1 ? 0xCC0000 : 0);
		g.drawString (suit == 0 ? (face == 1 ? "小" : "大") : FACES[face], x + 2, y + 1, Graphics.LEFT | Graphics.TOP);
		g.drawString (SUITS[suit], x + 2, y + 18, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * The card table: the place, the three seats (seat 0 below, 2 right, 1 left), the last play in
	 * the middle, the player's hand with its cursor and picked cards, and the step's texts. Revealed
	 * hands lie clear of the boxes: seat 1's beside its box, seat 2's below its box.
	 */
	public void drawBattleScene (Graphics g) {
		g.setClip (0, 0, screenWidth, screenHeight);
		g.setColor (0x2F6F3F);
		g.fillRect (0, 0, screenWidth, screenHeight);
		if (backgroundImage != null) {
			g.drawImage (backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
		if (overlayImage != null) {
			g.drawImage (overlayImage, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (battle == null) {
			return;
		}
		int[] seatX = {4, 4, screenWidth - 84};
		int[] seatY = {132, 4, 4};
		for (int s = 0; s < 3; s++) {
			CardPlayer p = Round.seats[s];
			g.setColor (0x3B2A14);
			g.fillRect (seatX[s], seatY[s], 80, 58);
			g.setColor (phase == 2 && currentPlayer == p ? 0xFFFF66 : 0xFFFFFF);
			g.drawString (p.heroName + (p.landlord ? "(地主)" : ""), seatX[s] + 2, seatY[s], Graphics.LEFT | Graphics.TOP);
			String line = "牌" + p.handSize (s);
			if (phase == 1) {
				line = s == bidSeat ? "叫分中" : battle.bids[s] + "分";
			} else if (phase == 3) {
				line = (damageAmounts[s] > 0 ? "+" : "") + damageAmounts[s];
			}
			g.drawString (line, seatX[s] + 2, seatY[s] + 19, Graphics.LEFT | Graphics.TOP);
			if (isFanMode) {
				g.drawString ((s == 0 ? "金" + shop.gold : "元气" + vitality[s]) + " 技" + battle.skillPoints[s],
					seatX[s] + 2, seatY[s] + 38, Graphics.LEFT | Graphics.TOP);
			}
			if (s > 0 && (itemUsedFlags[8] != 0 || phase == 3)) {
				for (int i = 0, n = 0; i < 20; i++) {
					if (battle.hands[s][i] != 0) {
						int perRow = s == 1 ? 10 : 5;
						// Seat 1's cards sit in rows of 10 beside its box, seat 2's in rows of 5
						// below it. Seat 1's 12th card (n 11) lands at x 4 + 84 + 12 = 100, y 4 +
						// 30.
						drawCard (g, seatX[s] + (s == 1 ? 84 : 2) + n % perRow * 12, seatY[s] + (s == 1 ? 0 : 59) + n / perRow * 30, battle.hands[s][i]);
						n++;
					}
				}
			}
		}
		if (battle.lastPlayCards != null && phase >= 2) {
			for (int i = 0; i < battle.lastPlayCards.length; i++) {
				// Centred on x 160 with 14 px per card: 3 cards start at x 139.
				drawCard (g, 160 - battle.lastPlayCards.length * 7 + i * 14, 84, battle.lastPlayCards[i]);
			}
			g.setColor (0xFFFFFF);
			g.drawString (Round.seats[battle.current].heroName, 160, 122, Graphics.HCENTER | Graphics.TOP);
		}
		CardPlayer player = Round.seats[0];
		// Index 0 sits at x 290 and higher indexes go left; drawing from 19 down puts the lower
		// indexes on top.
		for (int i = 19; i >= 0; i--) {
			int card = battle.hands[0][i];
			if (card != 0) {
				boolean picked = false;
				for (int j = 0; j < player.pickedCount; j++) {
					picked |= player.tempCards[j] == card;
				}
				int x = 290 - i * 14, y = picked ? 190 : 200;
				drawCard (g, x, y, card);
				// While effectTimer runs, the cursor shows 2 frames out of every 4.
				if (phase == 2 && currentPlayer == player && i == player.cursor && (effectTimer == 0 || frameCounter % 4 < 2)) {
					g.setColor (0x0055FF);
					g.drawRect (x + 1, y + 1, 22, 34);
				}
			}
		}
		// Counts down once per table frame, from showEffectFlag's 20.
		if (effectTimer > 0) {
			effectTimer--;
		}
		g.setColor (0xFFFFFF);
		String text = null;
		if (phase == 1 && bidSeat == 0) {
			text = "叫分：< " + bidChoice + " >  按5确定";
		} else if (phase == 1 && isFanMode) {
			// One of the four lines, picked by tempCounter.
			text = Round.seats[1].heroName + "：" + popupTextsA[tempCounter % 4];
			g.drawString (Round.seats[2].heroName + "：" + popupTextsB[tempCounter % 4], 160, 150, Graphics.HCENTER | Graphics.TOP);
		} else if (phase == 3) {
			text = (battle.winner ? "地主胜利" : "农民胜利") + "  按5键继续";
		} else if (skillTimer > 0) {
			text = currentPlayer.heroName + "发动技能！";
		} else if (isShowingSkill) {
			text = isFanMode && battle.skillPoints[0] == 4 ? "技能已满，按1键使用技能卡" : "选好牌按5出牌，不选牌为不出";
		}
		if (text != null) {
			g.drawString (text, 160, 170, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
