package com.obvilio.game;

import javax.microedition.lcdui.Graphics;

public class SkillShop {
	public int[] handCounts=new int[34];
	public int[] prices=new int[10];
	int marginX=35, offsetY = CardBattleCanvas.screenHeight/3, boxX=50, boxY=160;
	public CardBattleCanvas game;	
	public StageSelect panel;
	public int count=0;
	public int gold=0;
	public int selected=0;
	public int selectedIndex=0;
	public int[] goldHistory=new int[20];	
	public int[] ownedFlags={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	int lastGold=0;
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
	public int firstOwnedItem() {
		int index=0;
		for(int i=0;i<10;i++) {
			// Returns 0 both when item 0 is owned and when nothing is owned.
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
	public int[] ownedItemIndices(){
		int count=0;
		for(int i=0;i<10;i++) {
			if(CardBattleCanvas.itemCounts[i]>0)
				count++;
		}
		// The first pass sizes the array exactly, so no slot is left empty.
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
			// Returns 0 both when card 0 is owned and when no card is owned.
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
				{names[k]=game.cardTitles[i];k++;}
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
				{labels[k]=game.cardTexts[i];k++;}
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
	public void setGold(int value) {
		gold=value;
		// Seat 0's round score mirrors the gold value, so the two stay equal after this call.
		Round.seats[0].roundScore=gold;
	}
	public boolean hasMaxSkill() {
		// True only at exactly 4 wins for seat 0.
		if(game.battle.wins[0]==4) return true;
		return false;
	}	
	public void showSkillInsufficient(Graphics g) {
		game.uiRenderer.drawPanel(g, boxX-10, boxY, CardBattleCanvas.screenWidth - 60, 50);
		g.setColor(0);
		// The clip is reset to the full screen so the message is not cut off by an earlier clip.
		g.setClip(0, 0, CardBattleCanvas.screenWidth, CardBattleCanvas.screenHeight);
			g.drawString("技能值不足！", boxX+5, boxY+10, Graphics.TOP|Graphics.LEFT);
		// State 7 with a 15-tick timer shows the message for a while before play goes on.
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
		// Spending down to exactly 0 gold is allowed.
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
		// One slot per stage, so currentStage must stay below 20.
		goldHistory[game.currentStage]=gold;
		return goldHistory;
	}
	public void showItemUnusable(Graphics g) {
		game.uiRenderer.drawPanel(g, boxX-10, boxY-15, CardBattleCanvas.screenWidth - 50, 80);
		g.setColor(0);
		g.setClip(0, 0, CardBattleCanvas.screenWidth, CardBattleCanvas.screenHeight);
			g.drawString("该道具不能使用！", boxX, boxY, Graphics.TOP|Graphics.LEFT);
		game.gameState = 7;itemMsgShown=true;game.stateTimer = 15;
	}	
	public void reset(){
		count=0;
		for(int i=0;i<34;i++) {
			ownedFlags[i]=0;
		}
		for(int i=0;i<10;i++) {
			// itemCounts is static, so this clears the counts for every user of the class.
			CardBattleCanvas.itemCounts[i]=0;
		}
	}
}
