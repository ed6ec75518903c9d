/*
 * Drives the human-controlled seat of a letter-card game. The player moves a cursor over the 20
 * slots of table.hands[0], adds or removes letters in the tempCards pick buffer, and on confirm
 * the sorted picks go to buildCombo and are kept only if table.isBetter accepts the result.
 * decideTurn is the per-frame entry: it moves the cursor off empty or just-played slots, then
 * hands key handling to processKey, which reports back through m[0] and the selected and finished
 * fields. Some other keys switch table.game to other screens.
 */
package com.obvilio.game;

import javax.microedition.lcdui.Graphics;

public class LetterBoard extends CardPlayer {
  /**
   * Calls since the direction was last set; movement happens at 0 and again every call after 4,
   * which gives a key-repeat delay.
   */
  int moveCount;
  /**
   * Combination accepted in the current call; decideTurn clears it first, so it is null unless a
   * confirm succeeded.
   */
  LxmlRecord selected = null;
  boolean finished = false;
  /**
   * Calls that ended in the fallback branch; after 71 in a row a hint effect is shown.
   */
  int idleCount = 0;
  int pickedSum = 0;
  /**
   * 1 moves the cursor right and 2 moves it left; it stays set until the key is released.
   */
  int direction;
  public LetterBoard(String text, int i) {
    super(text, i);
  }

  /**
   * Returns 0 for any hand.
   */
  public  int scoreHand(int[] text) {

    return 0;
  }

  /**
   * True only when lastPlayCards exists, table.current is 0 and the letter under the cursor equals
   * one of its entries; each entry before a match is printed.
   */
  public boolean isInLastPlay()
  {
    if(table.lastPlayCards==null) return false;
    if (table.current != 0) {
          return false;
        }
        //字母对比一下是否有用过的
        for (int e = 0; e < table.lastPlayCards.length; e++) {
          if (table.hands[0][cursor] ==
              table.lastPlayCards[e]
              ) {
            return true;
          }
          System.out.println(table.lastPlayCards[e]);
        }
        return false;
  }

  public LxmlRecord decideTurn(Graphics graphics, LxmlRecord option,
                              int[] m) {
    // 跳过已用过的字母和空位
    while (isInLastPlay()||table.hands[0][cursor] == 0) {
      cursor++;
      if (cursor > 19) {
        cursor = 19;
        break;
      }

    }

    // While repeatFlags[0] is 1, the passed option is returned unchanged and no keys are read.
    if (repeatFlags[0] == 1) {
      table.actingSeat = 0;
      return option;
    }

    selected = null;
    finished = false;
    table.game.hasSkipped = false;
    processKey(m);
    // A pass and an ordinary frame both return null; callers tell them apart by hasSkipped and
    // m[0].
    if (finished) {
      return null;
    } else {
      return selected;
    }
  }
  public void processKey(int[] m)
  {
    // Reset every call because it only accumulates on confirm.
    pickedSum = 0;
    int k = table.game.getKeyAction();
    if (k != 0) {
      idleCount = 0;
    }
    // Resetting moveCount makes the first step happen in this same call, through the direction
    // branches below.
    if (k == 1 || k == 2) {
        direction = k;
        moveCount = 0;
        table.game.clearKeyAction();
      } else
    if (table.game.isKeyReleased) {
      direction = 0;
    }
    if (k == 16) {//已发牌确定
      //没选中牌出来的动作
      for (int e = 0; e < 20; e++) {
        pickedSum=pickedSum+ tempCards[e];
      }

      // With nothing picked, passing is refused when this seat leads (table.current == seat);
      // otherwise the turn ends as a skip.
      if (pickedSum == 0) {
        table.game.clearKeyAction();
        if (table.current == seat) {
          m[0] = 1;
          return;
        }
        finished = true;
        m[0] = 0;
        table.game.hasSkipped = true;
        table.actingSeat = seat;
        return;
      }
      // Only the first pickedCount entries are copied; the add and remove branches keep picks
      // packed at the front.
      int[] temp = new int[pickedCount];
      for (int i = 0; i < pickedCount; i++) {
        temp[i] = tempCards[i];
      }
      CardPlayer.sortHand(temp);
      LxmlRecord combo = buildCombo(temp, 0);
      // An invalid or too-weak combination clears all picks and keeps the turn (m[0] = 1).
      if (combo == null) {

        for (int cardIdx = 0; cardIdx < pickedCount; cardIdx++) {
          tempCards[cardIdx] = 0;
        }
        pickedCount = 0;
        m[0] = 1;
      } else if (table.isBetter(combo) == false) {

        for (int cardIdx = 0; cardIdx < pickedCount; cardIdx++) {
          tempCards[cardIdx] = 0;
        }
        pickedCount = 0;
        m[0] = 1;
      } else {

        // On acceptance the turn ends (m[0] = 0) and the cursor goes back to slot 0.
        selected = combo;
        table.actingSeat = seat;

        for (int cardIdx = 0; cardIdx < pickedCount; cardIdx++) {
          tempCards[cardIdx] = 0;
        }
        m[0] = 0;
        pickedCount = 0;
        cursor = 0;
      }

      table.game.clearKeyAction();
    } else if ((direction == 2) &&
               ((moveCount == 0) || (moveCount > 4))) {
      // Left moves wrap from 0 to 19, skipping empty slots and letters from the last play.
      do {
        cursor--;
        if (cursor < 0) {
          cursor = 19;
        }
      } while ((table.hands[0][cursor] == 0)||(isInLastPlay()==true));
      m[0] = 1;
    } else if (k == 4) {
      // A letter already in the picks is not added again, so two slots with the same value can't
      // both be picked.
      boolean b = true;
      for (int cardIdx = 0; cardIdx < pickedCount; cardIdx++) {
        if (tempCards[cardIdx] == table.hands[0][cursor]) {
          b = false;
          break;
        }
      }
      if ((b == true)&&(isInLastPlay()==false)) {//备选牌中没有添加这张牌

        tempCards[pickedCount] = table.hands[0][cursor];
        pickedCount++;
      }
      m[0] = 1;
      table.game.clearKeyAction();
    } else if (k == 8) {
      // Removes the first matching pick and shifts the rest left: picks [3,7,9] minus 7 become
      // [3,9,0] with count 2.
      for (int e = 0; e < pickedCount; e++) {
        if (tempCards[e] == table.hands[0][cursor]) {
          tempCards[e] = 0;

          for (int f = e; f < (pickedCount - 1); f++) {
              tempCards[f] = tempCards[f + 1];
          }
          tempCards[pickedCount - 1] = 0;
          pickedCount--;
          break;
        }
      }
      m[0] = 1;
      table.game.clearKeyAction();
    } else if ((direction == 1) &&
               ((moveCount == 0) || (moveCount > 4))) {
      do {
        cursor++;
        if (cursor > 19) {
          cursor = 0;
        }
      } while ((table.hands[0][cursor] == 0)||(isInLastPlay()==true));
      m[0] = 1;

    } else if (k == 131072) {
      table.game.loadLevelResource();
      if(table.game.isFanMode==true)
      {
        table.game.gameState=59;
      }else
      table.game.gameState = 10;
      table.game.clearKeyAction();
    }
    else if (k == 32 && table.game.isFanMode==true) {
        table.game.loadLevelResource();
        table.game.returnToCampaign = true;
        table.game.gameState = 5;
        table.game.listOffset = 0;
        table.game.listIndex = 0;
        table.game.selectedItem = table.game.shop.firstOwnedCard();
        table.game.clearKeyAction();
      }else
      if(k==64 && table.game.isFanMode==true)//道具牌
      {
        table.game.returnToGame = true;
        table.game.selectedItem = 0;
        //道具牌
        table.game.visibleItemIds = table.game.shop.ownedItemIndices();
        table.game.gameState = 56;
        table.game.clearKeyAction();
    } else {
      // Reached for no key, unhandled keys, and direction frames inside the repeat delay.
      m[0] = 1;
      idleCount++;
      if (idleCount > 70) {
        table.game.showEffectFlag();
        table.game.isShowingSkill = true;
        idleCount = 0;
      }
      table.game.clearKeyAction();
    }

    // Incremented on every call, whatever branch ran.
    moveCount++;
  }


}
