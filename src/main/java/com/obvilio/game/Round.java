/*
 * Deals and scores one three-seat card round. The constructor fills the static seats array with
 * one LetterBoard and two AiPlayer objects and gives each this round. dealInitial and dealExtra
 * draw cards from the available table into hands, pickLeader picks the leader from bids, and
 * beginTurn rotates play. checkWin sets winner when a hand empties, and settle reads it with
 * leader, level and multiplier to move each seat's roundScore and the canvas counters.
 */
package com.obvilio.game;

import com.obvilio.util.RandomSource;

public class Round {
	public CardBattleCanvas game;
	/**
	 * One row per suit code 0 to 4 and one column per point 1 to 13; 1 means the card is still in
	 * the deck. Column 0 is never set to 1.
	 */
	protected int[][] available=new int[5][14];
	protected int[] bids={0,0,0};
	/**
	 * Up to 20 card codes per seat: 17 dealt, plus 3 extras in slots 17 to 19; 0 marks an empty
	 * slot.
	 */
	protected int[][] hands=new int[3][20];
	protected int actingSeat;
	protected int turn;
	protected int current;
	protected LxmlRecord best;
	protected int[] lastPlayCards;
	protected int leader;
	protected int[] skillPoints=new int[3];
	protected int level;
	protected int multiplier=1;
	protected int maxValue=999;
	protected boolean winner=false;
	RandomSource random = new RandomSource();
	public static CardPlayer seats[]=new CardPlayer[3];
	public boolean ready=false;
	public int spare=0;
	public int count=0;
	public int lastIndex=0;
	public int[] scores=new int[3];
	boolean settled=false;
	public Round(CardBattleCanvas game){
		this.game=game;
		seats[0]=new LetterBoard("0",0);
		seats[1]=new AiPlayer("1",1,0,2,2);
		seats[2]=new AiPlayer("2",2,0,2,2);
		for(int i=0;i<3;i++)
			seats[i].setTable(this);
	}
	/**
	 * Returns the seat whose number equals turn, then lowers turn with wrap, so starting from turn
	 * 1 the order is 1, 0, 2, 1.
	 */
	public CardPlayer takeTurn() {
		CardPlayer taker=null;
		for(int i=0;i<3;i++) {
			if(seats[i].seat==turn) {
				taker=seats[i];
			}
		}
		turn--;
		if(turn<0) {
			turn=2;
		}
		return taker;
	}
	public void beginTurn() {
		game.currentPlayer=takeTurn();
		for(int i=0;i<3;i++) {
			if(seats[i].seat!=game.currentPlayer.seat) {
				seats[i].active=false;
			}
		}
	}
	//任意一家手牌出完即本局结束
	public boolean checkWin() {
		// A hand sums to 0 only when it is empty, because every card code is positive. Codes
		// listed in lastPlayCards are not counted for the current seat.
		int[] leaders=new int[3];
		for(int i=0;i<20;i++) {
			leaders[0]+=hands[0][i];
			leaders[1]+=hands[1][i];
			leaders[2]+=hands[2][i];
			if(lastPlayCards!=null) {
				for(int j=0;j<lastPlayCards.length;j++) {
					if(hands[current][i]==lastPlayCards[j]) {
						leaders[current]-=hands[current][i];
					}
				}
			}
		}
		winner=false;
		if(leaders[0]!=0&&leaders[1]!=0&&leaders[2]!=0) {
			return false;
		}else {
			for(int i=0;i<3;i++) {
				if(seats[i].seat==leader&&leaders[i]==0) {
					winner=true;
				}
			}
		    game.tempCounter++;
			return true;
		}		
	}
	public int randomSeat() {
		int j=random.nextBounded(3);
		if(j<0) j=-j;
		return j;
	}
	public int pickLeader() {
		// The highest bid, from 3 down to 1, takes the lead. If every bid is 0, the result is
		// maxValue (999).
		for(int i=3;i>0;i--) {
			for(int j=0;j<3;j++) {
				if(bids[j]==i) {
					leader=j;
					level=i;
					seats[j].landlord=true;
					return leader;
				}				
			}
		}
		return maxValue;
	}
	/**
	 * With all three offsets 0 the deck is rebuilt with 54 cards: codes 1 and 2 in row 0, plus
	 * points 1 to 13 in rows 1 to 4. A nonzero offset keeps that many leading cards of the hand.
	 */
	public void dealInitial(int k0,int k1,int k2) {	
		if(k0==0&&k1==0&&k2==0) {
			available[0][1]=1;
			available[0][2]=1;
			for(int i=1;i<=4;i++)
				for(int j=1;j<=13;j++)
					available[i][j]=1;
		}
		for(int i=k0;i<17;i++)
			hands[0][i]=drawCard();
		for(int i=k1;i<17;i++)
			hands[1][i]=drawCard();
		for(int i=k2;i<17;i++)
			hands[2][i]=drawCard();
	}
	//牌编码：花色*10+点数，两位点数时为花色*100+点数
	public int drawCard() {
		int i=random.nextBounded(5);
		int j=random.nextBounded(14);
		if(i<0) i=-i;
		if(j<0) j=-j;
		while(available[i][j]!=1) {
			j++;
			if(j>13&&i<4) {i++;j=1;}
			else if(j>13&&i==4) {i=0;j=1;}
		}
		if(j<10) {
			available[i][j]=0;
			return (i*10+j);
		}else {
			available[i][j]=0;
			return (i*100+j);
		}	
	}	  
	/**
	 * The 51 cards from dealInitial plus these 3 use up the 54-card deck.
	 */
	public void dealExtra(CardPlayer p) {
		for(int i=17;i<20;i++)
			hands[p.seat][i]=drawCard();
	}
	/**
	 * When current equals the acting seat, the last play was its own, so any play is accepted;
	 * otherwise higher power wins, or the same type and size with a higher rank.
	 */
	public boolean isBetter(LxmlRecord candidate) {
		if(current==game.currentPlayer.seat) return true;
		if(candidate.power>best.power) return true;
		else if((candidate.type==best.type)&&(candidate.size==best.size)&&(candidate.rank>best.rank))
			return true;
		else if(candidate==null) return false;
		else return false;
	}
	public void settle(CardPlayer p) {
		int count=0;
		// The multiplier is adjusted only once per round, though settle runs for each seat.
		if(!settled) {
			if(winner) {
				for(int i=0;i<3;i++) {
					if(i!=leader)
					for(int j=0;j<19;j++) {
						if(hands[seats[i].seat][j]!=0)
							count++;
					}
				}
				if(count==34) 
					multiplier=multiplier*2;
				if(leader==0)
					game.playerLandlordWins++;
				
			}else {
				if(seats[leader].playCount==1)
					multiplier=multiplier*2;
			}			
			settled=true;
		}
		// The landlord moves by level*multiplier*20 and a farmer by level*multiplier*10; at level
		// 3 and multiplier 2 that is 120 and 60. scores marks the winning seats with 1.
		if(p.landlord) {
			if(!winner) {
				if(p.seat==0) {
					p.roundScore-=level*multiplier*2*10;
					if(game.isScoreMode)
						game.landlordLosses[game.currentStage]++;
				}
				else
					p.roundScore-=level*multiplier*2*10;
				for(int i=0;i<3;i++) {
					if(i!=p.seat) 
						scores[i]=1;						
				}					
			}else {
				if(p.seat==0) {
					p.roundScore+=level*multiplier*2*10;
					scores[0]=1;
					if(game.isScoreMode)
						game.landlordWins[game.currentStage]++;
				}
				else if(p.seat==1) {
					p.roundScore+=level*multiplier*2*10;
					scores[1]=1;
				}else if(p.seat==2) {
					p.roundScore+=level*multiplier*2*10;
					scores[2]=1;
				};
			}
		}else {
			if(winner) {
				if(p.seat==0) {
					p.roundScore-=level*multiplier*10;
					if(game.isScoreMode)
						game.farmerLosses[game.currentStage]++;
				}
				else
					p.roundScore-=level*multiplier*10;
				
			}else {
				if(p.seat==0) {
					p.roundScore+=level*multiplier*10;
					if(game.isScoreMode)
						game.farmerWins[game.currentStage]++;
				}
				else
					p.roundScore+=level*multiplier*10;;
				scores[p.seat]=1;
			}
		}
		// Seats 0 and 2 each count settlements in a row without a win mark, back to 0 once scores
		// shows one.
		if(scores[0]!=1)
			game.seat0Unscored++;
		if(scores[0]==1) 
			game.seat0Unscored=0;
		if(scores[2]!=1) 
			game.seat2Unscored++;
		if(scores[2]==1) 
			game.seat2Unscored=0;
	}
}
