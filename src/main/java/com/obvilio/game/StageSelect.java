/*
 * Runs the stage-selection screen for a map of ten places and loads game text and numbers from a
 * parsed property document. handleKeys draws the map, moves the selection between 0 and 9, and on
 * key 16 or 65536 routes by unlock state and by savedIndex to game state 69, 48 or 32.
 * drawConfirmDialog and showLockedMessage then lead to state 48 or back to state 11. Each screen
 * method works by writing game.gameState and clearing the pending key action. parseAll feeds
 * entries to applyEntry, which copies them into arrays on this object, on game and on Round.seats.
 */
package com.obvilio.game;

import com.obvilio.lxml.Property;
import com.obvilio.lxml.PropertyLoader;
import com.obvilio.util.ResourceUtil;
import com.obvilio.util.TextUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StageSelect {
		public byte selected = 0;
		public byte maxUnlocked = 0;
		/**
		 * One entry per place; pickRandomIndex counts only how many entries are positive, not
		 * which ones.
		 */
		public byte[] stars = new byte[10];
		public CardBattleCanvas game;
		Image mapImage;
		String[] placeInfos = new String[10];
		/**
		 * Compared with selected on confirm: a different stage goes to state 69, the same one
		 * straight to state 48.
		 */
		byte savedIndex = 0;
		public String[] extraNames = new String[10];
		int frameCounter;
		String confirmMessage = "重新选择关卡的话，原来关卡的对手可是会恢复元气的，确定重选吗？";
		String[] placeNames = new String[10];

		/**
		 * Label anchor of each place, indexed by selected; the marker bar spans x-40 to x+40 at
		 * the same y as the text.
		 */
		int[] xPositions = {275, 180, 270, 270, 200, 40, 40, 120, 200, 80};
		int[] yPositions = {45, 50, 100, 180, 200, 180, 120, 150, 120, 40};

		int pendingIndex = 0;
		int tick = 0;

		public PropertyLoader xmlDoc;
		/**
		 * Index of the next entry parseAll will apply; it persists between calls, so entries
		 * already applied are not applied again.
		 */
		private int parsedCount;
		/**
		 * Position k picks the k-th branch of applyEntry, so reordering this array changes which
		 * field each entry name fills.
		 */
		private static final String[] XML_KEYS = {
			"name1", "name2", "robot1Level", "robot2Level", "dialog1", "dialog2",
			"skillname", "skillInfo", "peoplename", "peopleInfo1", "peopleInfo2",
			"peopleInfo3", "place", "placeInfo", "placeSkill", "skillCost",
			"shici", "item", "itemInfo", "itemCost"
		};

			public StageSelect(CardBattleCanvas game)
			{
				this.game = game;
				System.gc();
			}

			public boolean canEnter()
			{
				// When unlockAll is set, the unlock check is skipped entirely.
				if (game.unlockAll)
					return true;
				// Example: with maxUnlocked 3, places 0 to 3 pass and place 4 fails.
				if (selected <= maxUnlocked) {
					return true;
				}
				return false;
			}

			public void showLockedMessage(Graphics graphics)
			{
				// Counts calls while the message is shown; on the 16th call the count passes 15,
				// resets to 0 and the state returns to 11.
				frameCounter += 1;
				int x = 35;
				int y = CardBattleCanvas.screenHeight / 3;
				game.uiRenderer.drawPanel(graphics, x - 15, y - 10, 132, 60);
                // The clip is set to the whole screen after the panel is drawn, so the string
                // draws whatever clip drawPanel leaves.
                graphics.setClip(0, 0, CardBattleCanvas.screenWidth, CardBattleCanvas.screenHeight);
				graphics.setColor(0);
				graphics.drawString("你尚未达到进入条件", x, y, Graphics.LEFT | Graphics.TOP);
				if (frameCounter > 15)
				{
					frameCounter = 0;
					game.gameState = 11;
				}

				// The key is cleared on every frame, so input pressed while the message is up is
				// discarded.
				game.clearKeyAction();
			}

			public void drawConfirmDialog(Graphics graphics)
			{
				// The box height follows the wrapped line count: 3 lines at width screenWidth-80
				// give a 75-pixel box, and the text steps 18 pixels per line inside it.
				int lines = TextUtil.countLines(graphics, confirmMessage, CardBattleCanvas.screenWidth - 80);
				game.uiRenderer.drawInset(graphics, 10, game.shop.offsetY, CardBattleCanvas.screenWidth - 20, lines * 20 + 15);
                game.uiRenderer.drawArrows(graphics, true, true);
                graphics.setColor(0);
                graphics.setClip(0, 0, CardBattleCanvas.screenWidth, CardBattleCanvas.screenHeight);

                TextUtil.drawWrappedText(graphics, confirmMessage, 0, lines, 40, game.shop.offsetY + 10, CardBattleCanvas.screenWidth - 80, 18);

				// Keys other than 16, 65536 and 131072 are left pending and the dialog stays up.
				switch (game.getKeyAction())
				{
				case 16:
				case 65536:
					game.updateShopPrices();
					game.gameState = 48;
					game.clearKeyAction();
					break;
				case 131072:
					game.gameState = 11;
					game.clearKeyAction();
					break;
				}
			}

			public void handleKeys(Graphics graphics, boolean acceptInput)
			{
				game.currentPlayer.seat = 0;
				drawBackground(graphics);
				// The key is read before the acceptInput check, so when input is off the map still
				// draws but the key is neither handled nor cleared.
				int key = game.getKeyAction();
				if (!acceptInput) {
                    return;
                }
				switch (key)
				{
				case 2:
					// The byte wraps 0 to -1, which the check clamps back to 0; key 1 likewise
					// clamps at 9.
					selected = ((byte)(selected - 1));
					if (selected < 0) {
						selected = 0;

					}

					game.clearKeyAction();
					break;
				case 1:
					selected = ((byte)(selected + 1));
					if (selected > 9) {
						selected = 9;

					}

					game.clearKeyAction();
					break;
				case 65536:
				case 16:
					// The cached list is replaced whenever the shop returns a list, and kept only
					// when the shop returns null and a list already exists.
					if ((game.cardDetails == null) || (game.shop.ownedCardNames() != null))
						game.cardDetails = game.shop.ownedCardNames();
					if ((game.cardSummaries == null) || (game.shop.ownedCardLabels() != null))
						game.cardSummaries = game.shop.ownedCardLabels();

					if (canEnter()) {
						// Locked places go to state 32; an unlocked place differing from
						// savedIndex goes to state 69, and the same place goes directly to 48.
						if (selected != savedIndex) {
							game.gameState = 69;
						} else {
							game.gameState = 48;

						}

					}
					else
						game.gameState = 32;

					game.clearKeyAction();
					break;
				case 131072:
					game.uiRenderer.introDone = true;
					game.uiRenderer.resumed = false;
					game.uiRenderer.selectedIndex = 0;
					game.gameState = 20;
					game.clearKeyAction();
					break;
				}
			}

			public void runScreen(Graphics graphics)
			{
				game.isTwoPlayers = false;
				game.isPlayerFirst = false;
				drawFrame(graphics);
				switch (game.getKeyAction()){

                    // Other keys fall to the empty default and stay pending.
                    case 16, 65536 -> {
                        // Confirm leads to state 59 when isFanMode is set and to state 2
                        // otherwise.
                        if (game.isFanMode) {
                            game.selectedItem = 0;
                            game.menuSelection = 0;
                            game.gameState = 59;
                        } else {
                            game.gameState = 2;
                        }
                        game.currentPlayer.seat = 0;
                        game.clearKeyAction();
                    }
                    default -> {
                    }
                }
			}

			public void drawFrame(Graphics graphics)
			{
				game.selectionMode = 10;
				game.uiRenderer.drawStatsTable(graphics);
			}

			public void loadLevelData(int level) {
				// Levels outside 0 to 9 reach the empty default and leave both images unchanged.
				switch (level) {
					default -> {
                    }
					case 0 -> {
						game.backgroundImage = ResourceUtil.loadImage("/res/inmap1.bin", 0);
						game.overlayImage = ResourceUtil.loadImage("/res/indesk1.bin", 0);
					}
					case 1 -> {
						game.backgroundImage = ResourceUtil.loadImage("/res/inmap1.bin", 1);
						game.overlayImage = ResourceUtil.loadImage("/res/indesk1.bin", 1);
					}
					case 2 -> {
						game.backgroundImage = ResourceUtil.loadImage("/res/inmap1.bin", 2);
						game.overlayImage = ResourceUtil.loadImage("/res/indesk1.bin", 2);
					}
					case 3 -> {
						game.backgroundImage = ResourceUtil.loadImage("/res/inmap1.bin", 3);
						game.overlayImage = ResourceUtil.loadImage("/res/indesk1.bin", 3);
					}
					case 4 -> {
						game.backgroundImage = ResourceUtil.loadImage("/res/inmap1.bin", 4);
						// Level 4 takes map frame 4 but overlay frame 1; levels 5 to 9 switch to
						// the second map and desk files.
						game.overlayImage = ResourceUtil.loadImage("/res/indesk1.bin", 1);
					}
					case 5 -> {
						game.backgroundImage = ResourceUtil.loadImage("/res/inmap2.bin", 0);
						game.overlayImage = ResourceUtil.loadImage("/res/indesk2.bin", 0);
					}
					case 6 -> {
						game.backgroundImage = ResourceUtil.loadImage("/res/inmap2.bin", 1);
						game.overlayImage = ResourceUtil.loadImage("/res/indesk2.bin", 1);
					}
					case 7 -> {
						game.backgroundImage = ResourceUtil.loadImage("/res/inmap2.bin", 2);
						game.overlayImage = ResourceUtil.loadImage("/res/indesk2.bin", 2);
					}
					case 8 -> {
						game.backgroundImage = ResourceUtil.loadImage("/res/inmap2.bin", 3);
						game.overlayImage = ResourceUtil.loadImage("/res/indesk2.bin", 3);
					}
					case 9 -> {
						game.backgroundImage = ResourceUtil.loadImage("/res/inmap2.bin", 4);
						game.overlayImage = ResourceUtil.loadImage("/res/indesk2.bin", 4);
					}
				}
			}

			public void drawBackground(Graphics graphics)
			{
				// Both level images are released whenever either is set, so after this call both
				// are null.
				if ((game.backgroundImage != null) || (game.overlayImage != null))
				{
					game.backgroundImage = null;
					game.overlayImage = null;
				}
				// The map goes down first so the marker and label drawn next sit on top of it.
				graphics.drawImage(mapImage, 0, 0, Graphics.LEFT | Graphics.TOP);
				drawSelectedPlace(graphics);
			}

			public void drawSelectedPlace(Graphics graphics) {
				// The 80-pixel bar is centered on the label's x position.
				game.drawPanelBar(graphics, xPositions[selected] - 40, yPositions[selected], 80);
				// Only maxUnlocked decides the style: places up to it get outlined text, later
				// ones a flat color with the same centered anchor.
				if (selected <= maxUnlocked)
					TextUtil.drawOutlinedText(graphics, placeNames[selected], xPositions[selected], yPositions[selected], 16775606, 14305116, 2);
				else {
					graphics.setColor(9015184);
					graphics.drawString(placeNames[selected], xPositions[selected], yPositions[selected], Graphics.TOP | Graphics.HCENTER);
				}
			}

			public byte pickRandomIndex(int current)
			{
				// Only the number of starred places matters; the draw below picks from 0 to
				// count-1 whatever their positions.
				int count = 0;
				for (int j = 0; j < 10; j++)
				{
					if (stars[j]>0) {
						count++;
					}
				}
				int index = 0;
				if (count > 0)
				{
					// With no starred place the draw is skipped and 0 is returned.
					index = game.battle.random.nextBounded(count);
					// step past the index matching the current id, wrapping to 0
					if ((current != 0) && ((index == (current - 1) / 2) || ((current == 15) && (index == 9))))
					{
						// Example: current 5 maps to (5-1)/2 = 2, so a draw of 2 becomes 3, or 0
						// when count is 3. With count 1 a match wraps back to 0, so the skip
						// cannot avoid it.
						index++;
						if (index >= count) {
							index = 0;
						}
					}
				}
				return (byte)index;
			}

			/**
			 * The place of a character: the heroes of place p are characters 2p + 1 and 2p + 2,
			 * the rule that pickRandomIndex applies.
			 */
			public byte placeOf(int stage)
			{
				// Integer division truncates toward zero, so stage 0 also gives (0-1)/2 = 0, the
				// same place as stages 1 and 2, and stage 20 gives 9.
				return (byte) ((stage - 1) / 2);
			}

			public void parseAll()
			{
				// Only entries from parsedCount onward are applied, so calling again after the
				// document has grown applies just the new ones.
				int count = xmlDoc.getCount();
				while (parsedCount < count) {
                    applyEntry(xmlDoc.getEntry(parsedCount));
                    parsedCount += 1;
                }
			}

			private void applyEntry(Property entry) {
				String name = entry.getName();
				// compareTo returning 0 means an exact name match; an entry with an unknown name
				// falls through every branch and is ignored.
				if (name.compareTo(XML_KEYS[0]) == 0) {
					Round.seats[1].heroName = entry.getValue();
				} else if (name.compareTo(XML_KEYS[1]) == 0) {
					Round.seats[2].heroName = entry.getValue();
				} else if (name.compareTo(XML_KEYS[2]) == 0) {
					int[] values = entry.getIntValues();
					// The three integers are read in order as rank, AI level and skill level;
					// fewer than three values throws ArrayIndexOutOfBoundsException.
					Round.seats[1].rank = values[0];
					Round.seats[1].aiLevel = values[1];
					Round.seats[1].skillLevel = values[2];
				} else if (name.compareTo(XML_KEYS[3]) == 0) {
					int[] values = entry.getIntValues();
					Round.seats[2].rank = values[0];
					Round.seats[2].aiLevel = values[1];
					Round.seats[2].skillLevel = values[2];
				} else if (name.compareTo(XML_KEYS[4]) == 0) {
					String[] values = entry.getStringValues();
                    // Each branch copies a fixed count, so the entry must hold at least that many
                    // values or the copy throws partway through.
                    for (int i = 0; i < 4; i++) game.popupTextsA[i] = values[i];
				} else if (name.compareTo(XML_KEYS[5]) == 0) {
					String[] values = entry.getStringValues();
                    for (int i = 0; i < 4; i++) game.popupTextsB[i] = values[i];
				} else if (name.compareTo(XML_KEYS[6]) == 0) {
					String[] values = entry.getStringValues();
					System.out.println(" LXML_NAME_SKILLNAME  " + values.length);
                    for (int i = 0; i < 34; i++) game.skillNames[i] = values[i];
				} else if (name.compareTo(XML_KEYS[7]) == 0) {
					String[] values = entry.getStringValues();
					System.out.println("  LXML_NAME_SKILLINFO " + values.length);
                    for (int i = 0; i < 34; i++) game.skillInfos[i] = values[i];
				} else if (name.compareTo(XML_KEYS[8]) == 0) {
					String[] values = entry.getStringValues();
					System.out.println(" LXML_NAME_PEOPLENAME  " + values.length);
                    for (int i = 0; i < 20; i++) CardBattleCanvas.characterNames[i] = values[i];
				} else if (name.compareTo(XML_KEYS[9]) == 0) {
					String[] values = entry.getStringValues();
					System.out.println(" LXML_NAME_PEOPLEINFO1  " + values.length);
                    for (int i = 0; i < 20; i++) CardBattleCanvas.characterTitles[i] = values[i];
				} else if (name.compareTo(XML_KEYS[10]) == 0) {
					String[] values = entry.getStringValues();
					System.out.println(" LXML_NAME_PEOPLEINFO2  " + values.length);
                    // peopleInfo2 fills descriptions 0 to 9 and peopleInfo3 fills 10 to 19, so
                    // both entries are needed for all twenty characters.
                    for (int i = 0; i < 10; i++) CardBattleCanvas.characterDescriptions[i] = values[i];
				} else if (name.compareTo(XML_KEYS[11]) == 0) {
					String[] values = entry.getStringValues();
					System.out.println(" LXML_NAME_PEOPLEINFO3  " + values.length);
                    for (int i = 0; i < 10; i++) CardBattleCanvas.characterDescriptions[i + 10] = values[i];
				} else if (name.compareTo(XML_KEYS[12]) == 0) {
					String[] values = entry.getStringValues();
					System.out.println(" LXML_NAME_PLACE  " + values.length);
                    for (int i = 0; i < 10; i++) placeNames[i] = values[i];
				} else if (name.compareTo(XML_KEYS[13]) == 0) {
					String[] values = entry.getStringValues();
					System.out.println(" LXML_NAME_PLACEINFO  " + values.length);
                    for (int i = 0; i < 10; i++) placeInfos[i] = values[i];
				} else if (name.compareTo(XML_KEYS[14]) == 0) {
					String[] values = entry.getStringValues();
					System.out.println(" LXML_NAME_PLACESKILL  " + values.length);
                    for (int i = 0; i < 10; i++) game.placeSkills[i] = values[i];
				} else if (name.compareTo(XML_KEYS[15]) == 0) {
					int[] values = entry.getIntValues();
					System.out.println(" LXML_NAME_SKILLCOST  " + values.length);
                    // Only the first 26 values are copied; any extra values are ignored.
                    for (int i = 0; i < 26; i++) game.shop.skillCosts[i] = values[i];
				} else if (name.compareTo(XML_KEYS[16]) == 0) {
					String[] values = entry.getStringValues();
					System.out.println(" LXML_NAME_SHICI  " + values.length);
                    for (int i = 0; i < 10; i++) game.uiRenderer.poems[i] = values[i];
				} else if (name.compareTo(XML_KEYS[17]) == 0) {
					String[] values = entry.getStringValues();
					System.out.println(" LXML_NAME_ITEM  " + values.length);
                    for (int i = 0; i < 10; i++) game.itemNames[i] = values[i];
				} else if (name.compareTo(XML_KEYS[18]) == 0) {
					String[] values = entry.getStringValues();
					System.out.println(" LXML_NAME_ITEMINFO  " + values.length);
                    for (int i = 0; i < 10; i++) game.itemDescriptions[i] = values[i];
				} else if (name.compareTo(XML_KEYS[19]) == 0) {
					int[] values = entry.getIntValues();
					System.out.println(" LXML_NAME_ITEMINFO  " + values.length);
					// Stored prices are five times the listed value: a listed 12 becomes 60.
					for (int i = 0; i < 10; i++) game.shop.prices[i] = (values[i] * 5);
				}
			}
		}
