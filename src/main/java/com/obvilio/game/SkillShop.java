/*
 * Runs the shop and the in-battle screens for skill cards and items. There are 34 skill cards,
 * each owned at most once through ownedFlags, and 10 items whose counts live in the static
 * CardBattleCanvas.itemCounts; both are paid from gold, which commitGold copies to the canvas's
 * gold record. Each draw method reads one key action, acts on it and clears it. A refused action
 * draws a panel, sets one message flag and switches the canvas to state 7. drawMessage then
 * redraws the screen underneath with that panel until stateTimer runs out, and returns to state
 * 55, 56 or 5.
 */
package com.obvilio.game;

import javax.microedition.lcdui.Graphics;

import com.obvilio.util.TextUtil;

public class SkillShop {
	/**
	 * Skill card prices by card index; 0 or less marks a card that cannot be bought.
	 */
	public int[] skillCosts=new int[34];
	public int[] prices=new int[10];
	int marginX=35, offsetY = CardBattleCanvas.screenHeight/3, boxX=50, boxY=160;
	public CardBattleCanvas game;	
	public StageSelect panel;
	public int count=0;
	public int gold=0;
	public int selected=0;
	public int selectedIndex=0;
	/**
	 * Gold per stage, stored by recordGold under game.currentStage.
	 */
	public int[] savedGold=new int[20];	
	/**
	 * One flag per skill card: 0 means not owned, anything else means owned.
	 */
	public int[] ownedFlags={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	int lastGold=0;
	/**
	 * These flags tell drawMessage which message to redraw and which screen to go back to.
	 */
	boolean skillMsgShown=false, cannotUseMsgShown=false, priceMsgShown=false,
			extraFlag=false, itemMsgShown=false, spareFlag=false;	
	public int countOwnedItems(){
		int count=0;
		for(int i=0;i<10;i++) {
			if(CardBattleCanvas.itemCounts[i]>0)
				count++;
		}
		return count;
	}
	/**
	 * Returns 0 both when item 0 is owned first and when nothing is owned; lastOwnedItem and the
	 * card versions do the same, so countOwnedItems or countOwnedCards must tell these cases
	 * apart.
	 */
	public int firstOwnedItem() {
		int index=0;
		for(int i=0;i<10;i++) {
			if(CardBattleCanvas.itemCounts[i]>0)
				{index=i;break;}
		}
		return index;
	}
	public int lastOwnedItem() {
		int index=0;
		for(int i=0;i<10;i++) {
			if(CardBattleCanvas.itemCounts[i]>0)
				{index=i;}
		}
		return index;
	}
	/**
	 * Counts first, then fills, so the array has one slot per owned item in index order; counts
	 * 0,2,0,5 give 1,3.
	 */
	public int[] ownedItemIndices(){
		int count=0;
		for(int i=0;i<10;i++) {
			if(CardBattleCanvas.itemCounts[i]>0)
				count++;
		}
		int[] indices=new int[count];
		int k=0;
		for(int i=0;i<10;i++) {
			if(CardBattleCanvas.itemCounts[i]>0)
				{indices[k]=i;k++;}
		}
		return indices;
	}
	public int firstOwnedCard() {
		int index=0;
		for(int i=0;i<34;i++) {
			if(ownedFlags[i]!=0)
				{index=i;break;}
		}
		return index;
	}
	public int lastOwnedCard() {
		int index=0;
		for(int i=0;i<34;i++) {
			if(ownedFlags[i]!=0)
				{index=i;}
		}
		return index;
	}
	public int countOwnedCards() {
		int count=0;
		for(int i=0;i<34;i++) {
			if(ownedFlags[i]!=0)
				count++;
		}
		return count;
	}
	/**
	 * Uses the same two passes, turning each owned card into its name; ownedCardLabels does the
	 * same with skillInfos.
	 */
	public String[] ownedCardNames() {
		int count=0;
		for(int i=0;i<34;i++) {
			if(ownedFlags[i]!=0)
				count++;
		}
		String[] names=new String[count];
		int k=0;
		for(int i=0;i<34;i++) {
			if(ownedFlags[i]!=0)
				{names[k]=game.skillNames[i];k++;}
		}
		return names;
	}
	public String[] ownedCardLabels() {
		int count=0;
		for(int i=0;i<34;i++) {
			if(ownedFlags[i]!=0)
				count++;
		}
		String[] labels=new String[count];
		int k=0;
		for(int i=0;i<34;i++) {
			if(ownedFlags[i]!=0)
				{labels[k]=game.skillInfos[i];k++;}
		}
		return labels;
	}
	public SkillShop(CardBattleCanvas game,StageSelect panel) {
		this.game=game;
		this.panel=panel;
	}
	public void commitGold() {
		game.goldRecord[0]=gold;
		lastGold=gold;
	}
	/**
	 * Keeps seat 0's roundScore equal to gold.
	 */
	public void setGold(int value) {
		gold=value;
		Round.seats[0].roundScore=gold;
	}
	public boolean hasMaxSkill() {
		// True only at exactly 4 skill points for seat 0.
		if(game.battle.skillPoints[0]==4) return true;
		return false;
	}	
	/**
	 * Each message method sets state 7 and a stateTimer of 15 frames along with its own flag.
	 */
	public void showSkillInsufficient(Graphics g) {
		game.uiRenderer.drawPanel(g, boxX-10, boxY, CardBattleCanvas.screenWidth - 60, 50);
		g.setColor(0);
		g.setClip(0, 0, CardBattleCanvas.screenWidth, CardBattleCanvas.screenHeight);
			g.drawString("技能值不足！", boxX+5, boxY+10, Graphics.TOP|Graphics.LEFT);
		game.gameState = 7;skillMsgShown=true;game.stateTimer = 15;
	}
	public void showSkillUnusable(Graphics g) {
		game.uiRenderer.drawPanel(g, boxX-10, boxY, CardBattleCanvas.screenWidth - 60, 50);
		g.setColor(0);
		g.setClip(0, 0, CardBattleCanvas.screenWidth, CardBattleCanvas.screenHeight);
			g.drawString("该技能不能使用！", boxX+5, boxY+10, Graphics.TOP|Graphics.LEFT);
		game.gameState = 7;cannotUseMsgShown=true;game.stateTimer = 15;
	}
	public boolean canAfford(int selectedIndex) {		
		if(gold-prices[selectedIndex]>=0) return true;
		else return false;
	}
	public void showPurchaseLimit(Graphics g) {
		game.uiRenderer.drawPanel(g, boxX-10, boxY-45, CardBattleCanvas.screenWidth - 50, 80);
		g.setColor(0);
		g.setClip(0, 0, CardBattleCanvas.screenWidth, CardBattleCanvas.screenHeight);
			g.drawString("金钱不足或达到", boxX, boxY-30, Graphics.TOP|Graphics.LEFT);
			g.drawString("购买上限！", boxX, boxY-10, Graphics.TOP|Graphics.LEFT);
		game.gameState = 7;priceMsgShown=true;game.stateTimer = 15;
	}
	public int[] recordGold() {
		savedGold[game.currentStage]=gold;
		return savedGold;
	}
	public void showItemUnusable(Graphics g) {
		game.uiRenderer.drawPanel(g, boxX-10, boxY-15, CardBattleCanvas.screenWidth - 50, 80);
		g.setColor(0);
		g.setClip(0, 0, CardBattleCanvas.screenWidth, CardBattleCanvas.screenHeight);
			g.drawString("该道具不能使用！", boxX, boxY, Graphics.TOP|Graphics.LEFT);
		game.gameState = 7;itemMsgShown=true;game.stateTimer = 15;
	}	
	/**
	 * Clears what is owned; gold is left unchanged.
	 */
	public void reset(){
		count=0;
		for(int i=0;i<34;i++) {
			ownedFlags[i]=0;
		}
		for(int i=0;i<10;i++) {
			CardBattleCanvas.itemCounts[i]=0;
		}
	}
	/**
	 * The shop: LEFT and RIGHT switch between skill cards and items, UP and DOWN choose, FIRE buys
	 * with gold, the left soft key buys gold and the right one goes back to the place menu.
	 */
	public void drawShop(Graphics g) {
		game.uiRenderer.drawHeader(g, true);
		// first keeps a six-row window: indices 0 to 5 show from row 0, and after that the
		// selected index is the bottom row, so index 8 shows 3 to 8.
		int n=selected==0?34:10, first=selectedIndex<6?0:selectedIndex-5, w=CardBattleCanvas.screenWidth;
		g.setClip(0, 0, w, CardBattleCanvas.screenHeight);
		g.setColor(0);
		g.drawString(selected==0?"< 技能卡 >":"< 道具 >", marginX, 30, Graphics.TOP|Graphics.LEFT);
		g.drawString("金钱："+gold, w-marginX, 30, Graphics.TOP|Graphics.RIGHT);
		for(int i=first;i<n&&i<first+6;i++) {
			int y=52+(i-first)*20, cost=selected==0?skillCosts[i]:prices[i];
			g.setColor(i==selectedIndex?0xC00000:0);
			g.drawString(selected==0?game.skillNames[i]:game.itemNames[i], marginX, y, Graphics.TOP|Graphics.LEFT);
			g.drawString(selected==0?(ownedFlags[i]!=0?"已有":""):"x"+CardBattleCanvas.itemCounts[i], 170, y, Graphics.TOP|Graphics.LEFT);
			g.drawString(cost>0?String.valueOf(cost):"非卖品", w-marginX, y, Graphics.TOP|Graphics.RIGHT);
		}
		g.setColor(0);
		TextUtil.drawWrappedText(g, selected==0?game.skillInfos[selectedIndex]:game.itemDescriptions[selectedIndex], 0, 2, marginX, 176, w-2*marginX, 18);
		g.drawString("购买金钱", 6, CardBattleCanvas.screenHeight-4, Graphics.BOTTOM|Graphics.LEFT);
		g.drawString("返回", w-6, CardBattleCanvas.screenHeight-4, Graphics.BOTTOM|Graphics.RIGHT);
		switch(game.getKeyAction()) {
		// selectedIndex returns to 0 because the card list has 34 entries and the item list only
		// 10.
		case 1: case 2: selected=1-selected; selectedIndex=0; break;
		// Adding n-1 and taking mod n steps back with wrap, so 0 goes to 33 on the card tab.
		case 4: selectedIndex=(selectedIndex+n-1)%n; break;
		case 8: selectedIndex=(selectedIndex+1)%n; break;
		case 16:
			// The key is cleared before a refused purchase returns early, so the message screen
			// does not act on it again.
			game.clearKeyAction();
			// A card is refused when owned, not for sale or too dear; an item is refused when too
			// dear or already at 9.
			if(selected==0?ownedFlags[selectedIndex]!=0||skillCosts[selectedIndex]<=0||gold<skillCosts[selectedIndex]
					:!canAfford(selectedIndex)||CardBattleCanvas.itemCounts[selectedIndex]>=9) {
				showPurchaseLimit(g);
				return;
			}
			if(selected==0) {gold-=skillCosts[selectedIndex];ownedFlags[selectedIndex]=1;}
			else {gold-=prices[selectedIndex];CardBattleCanvas.itemCounts[selectedIndex]++;}
			commitGold();
			break;
		case 65536: game.buyGold(55); break;
		case 131072: game.gameState=59; break;
		}
		game.clearKeyAction();
	}
	/**
	 * The skill cards owned (key 1 at the table): UP and DOWN go through them, FIRE uses the one
	 * shown when the skill meter is full, the right soft key goes back to the table.
	 */
	public void drawSkillCards(Graphics g) {
		boolean none=countOwnedCards()==0;
		drawList(g, "技能卡  技能值："+game.battle.skillPoints[0]+"/4", none?"没有技能卡":game.skillNames[game.selectedItem], none?"":game.skillInfos[game.selectedItem]);
		int key=game.getKeyAction();
		game.clearKeyAction();
		if(key==1||key==2||key==4||key==8) {
			// Adding 33 mod 34 steps back by one. The loop skips cards not owned; when none are
			// owned it runs once.
			do {game.selectedItem=(game.selectedItem+(key==1||key==4?33:1))%34;} while(!none&&ownedFlags[game.selectedItem]==0);
		} else if((key==16||key==65536)&&!none) {
			// A card needs exactly 4 skill points and a true from useSkillCard; after that the
			// points return to 0.
			if(!hasMaxSkill()) {showSkillInsufficient(g);return;}
			if(!game.useSkillCard(game.selectedItem)) {showSkillUnusable(g);return;}
			game.battle.skillPoints[0]=0;
			game.skillTimer=15;
			game.gameState=2;
		} else if(key==16||key==65536||key==131072) game.gameState=2;
	}
	/**
	 * The items owned (key 3 at the table, game.visibleItemIds): FIRE uses the one shown and lowers
	 * its count.
	 */
	public void drawItems(Graphics g) {
		int[] ids=game.visibleItemIds;
		boolean none=ids.length==0;
		// With no items, id 0 only fills the lookup and is never used.
		int id=none?0:ids[game.selectedItem];
		drawList(g, "道具", none?"没有道具":game.itemNames[id]+" x"+CardBattleCanvas.itemCounts[id], none?"":game.itemDescriptions[id]);
		int key=game.getKeyAction();
		game.clearKeyAction();
		if((key==1||key==2||key==4||key==8)&&!none) {
			// selectedItem indexes visibleItemIds, not itemCounts, so it wraps on ids.length.
			game.selectedItem=(game.selectedItem+(key==1||key==4?ids.length-1:1))%ids.length;
		} else if((key==16||key==65536)&&!none) {
			if(!game.useItem(id)) {showItemUnusable(g);return;}
			CardBattleCanvas.itemCounts[id]--;
			game.gameState=2;
		} else if(key==16||key==65536||key==131072) game.gameState=2;
	}
	void drawList(Graphics g, String title, String name, String info) {
		game.drawBattleScene(g);
		game.uiRenderer.drawInset(g, 20, 30, CardBattleCanvas.screenWidth-40, 150);
		g.setClip(0, 0, CardBattleCanvas.screenWidth, CardBattleCanvas.screenHeight);
		g.setColor(0);
		g.drawString(title, marginX, 40, Graphics.TOP|Graphics.LEFT);
		g.drawString("< "+name+" >", marginX, 62, Graphics.TOP|Graphics.LEFT);
		TextUtil.drawWrappedText(g, info, 0, 4, marginX, 84, CardBattleCanvas.screenWidth-2*marginX, 18);
	}
	/**
	 * State 7: the message shown last stays over its screen for stateTimer frames, then that screen
	 * resumes.
	 */
	public void drawMessage(Graphics g) {
		// The screen to go back to, chosen from the flags: 55 is the shop, 56 the items and 5 the
		// skill cards.
		int timer=game.stateTimer-1, back=priceMsgShown?55:itemMsgShown?56:5;
		// Keys are cleared first so the screen redrawn underneath does not act on a pending key.
		game.clearKeyAction();
		if(back==55) drawShop(g);
		else if(back==56) drawItems(g);
		else drawSkillCards(g);
		if(skillMsgShown) showSkillInsufficient(g);
		else if(cannotUseMsgShown) showSkillUnusable(g);
		else if(priceMsgShown) showPurchaseLimit(g);
		else showItemUnusable(g);
		// The message methods reset stateTimer to 15, so the value lowered before them is written
		// back; from 15 the message lasts 15 frames.
		game.stateTimer=timer;
		if(timer<=0) {
			game.gameState=back;
			skillMsgShown=cannotUseMsgShown=priceMsgShown=itemMsgShown=false;
		}
	}
}
