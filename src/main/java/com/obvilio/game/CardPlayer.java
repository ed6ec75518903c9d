/*
 * Models one seat at a card table and sorts selections of card ids into typed combinations. Each
 * card is an int that getSuit and getFace split into suit and face, and getCardValue turns the
 * pair into an ordering value. Sorting, sequence checks and ranks all use that value. buildCombo
 * takes a selection already in value order and tests it against fixed-position patterns, helped by
 * isSequenceEligible, isPairSequence, isTripleSequence and getQuadRank. It fills an LxmlRecord
 * whose indexes come from indexOfCard. The shared state is the Round given to setTable: handSize,
 * indexOfCard and removePlayed read or clear its hands rows, so setTable must run before them.
 */
package com.obvilio.game;

import javax.microedition.lcdui.Graphics;

public class CardPlayer {
	/**
	 * Null until setTable is called, so any method that reads table.hands or table.lastPlayCards
	 * throws NullPointerException before then.
	 */
	Round table; 

	public String heroName;
	public int seat;
	public int points;
	public boolean landlord = false;
	public int roundScore=0;
	/**
	 * Sized to 20, the same slot count that handSize, removePlayed and sortHand scan.
	 */
	protected int[] hand = new int[20];
	public boolean active = true;
	public LxmlRecord[] combos = new LxmlRecord[20];
	public int[] used = new int[20];
	public int cursor = 0;
	public int[] tempCards = new int[20];
	public int pickedCount = 0;
	public boolean isLord = false;
	public boolean isFarmer = false;
	public boolean isAuto = false;
	public int[] cardCounts = {0,0,0};
	public int[] suitCounts = {0,0,0};
	public int[] recentCards = new int[20];
	public int[] repeatFlags = {0,0,0};
	public int playCount = 0;
	public int rank;
	public int aiLevel;
	public int skillLevel;
	public CardPlayer(String name_,int seat_)
	{
		heroName = name_;
		seat = seat_;
	}
	public void setTable(Round table)
	{
		this.table = table;
	}
	/**
	 * The base version ignores its argument and returns 0 for every hand.
	 */
	public int scoreHand(int[] hand_)
	{
		return 0;
	}
	public void regroupHand(int player)
	{
		
	}
	/**
	 * The base version ignores all three arguments and returns null.
	 */
	public LxmlRecord decideTurn(Graphics g,LxmlRecord inRecord,int[] outcall)
	{
		return null;
	}
	/**
	 * Counts the non-zero slots in row `player` of table.hands. The argument selects a hand row, and
	 * all 20 slots are scanned.
	 */
	public int handSize(int player)
	{
		int sum = 0;
		for(int i=0;i<20;i++)
		{
			if(table.hands[player][i]!=0)
				sum++;
		}
		return sum;
	}
	/**
	 * Classifies a selection of card ids as a playable combination, or returns null when no
	 * pattern matches. The list is expected sorted ascending by value, since the pattern checks
	 * compare fixed positions. The record's rank is used for comparison, and indexes
	 * holds the hand slots of the cards. power is 3 for a two suit-0 pair, 2 for four of a kind,
	 * and 1 otherwise.
	 */
	public LxmlRecord buildCombo(int[] cardlist,int player_index)
	{
		// A single card always forms a combination, and its rank is just its ordering value: card
		// 113 (suit 1, face 13) gets rank 11.
		if(cardlist.length == 1)
		{
			int curr_hand_color = getSuit(cardlist[0]);
			int curr_hand_number = getFace(cardlist[0]);
			LxmlRecord singleCard = new LxmlRecord();
			singleCard.size = 1;
			singleCard.power = 1;
			singleCard.rank = getCardValue(curr_hand_color,curr_hand_number);
			singleCard.type = "单张";
			singleCard.indexes = new int[singleCard.size];
			singleCard.indexes[0] = indexOfCard(cardlist[0],player_index);
			return singleCard;
		}
		else if(cardlist.length == 2)
		{
			// Two suit-0 cards are tested before value equality, so such a pair takes this type
			// whatever their faces. No rank is assigned here, only size, power, type and indexes.
			if(getSuit(cardlist[0])==0&&getSuit(cardlist[1])==0)
			{
				LxmlRecord pair = new LxmlRecord();
				pair.size = 2;
				pair.power = 3;
				pair.type = "火箭";
				pair.indexes = new int[pair.size];
				pair.indexes[0] = indexOfCard(cardlist[0],player_index);
				pair.indexes[1] = indexOfCard(cardlist[1],player_index);
				return pair;
			}
			else if(getCardValue(getSuit(cardlist[0]),getFace(cardlist[0])) == getCardValue(getSuit(cardlist[1]),getFace(cardlist[1])))
			{
				int curr_hand_color = getSuit(cardlist[0]);
				int curr_hand_number = getFace(cardlist[0]);
				LxmlRecord pair = new LxmlRecord();
				pair.size = 2;
				pair.power = 1;
				pair.rank = getCardValue(curr_hand_color,curr_hand_number);
				pair.type = "对牌";
				pair.indexes = new int[pair.size];
				pair.indexes[0] = indexOfCard(cardlist[0],player_index);
				pair.indexes[1] = indexOfCard(cardlist[1],player_index);
				return pair;
				
			}
			else
			{
				return null;
			}
		}
		else if(cardlist.length == 3)
		{
			// Three cards must match on face, and any suit-0 card rejects them even when all faces
			// agree.
			if(getFace(cardlist[0])==getFace(cardlist[1])&&getFace(cardlist[1])==getFace(cardlist[2]))
			{
				if(getSuit(cardlist[0])<1||getSuit(cardlist[1])<1||getSuit(cardlist[2])<1)
				{
					return null;
				}
				else
				{
				int curr_hand_color = getSuit(cardlist[0]);
				int curr_hand_number = getFace(cardlist[0]);
				LxmlRecord pair = new LxmlRecord();
				pair.size = 3;
				pair.power = 1;
				pair.rank = getCardValue(curr_hand_color,curr_hand_number);
				pair.type = "三张牌";
				pair.indexes = new int[pair.size];
				pair.indexes[0] = indexOfCard(cardlist[0],player_index);
				pair.indexes[1] = indexOfCard(cardlist[1],player_index);
				pair.indexes[2] = indexOfCard(cardlist[2],player_index);
				return pair;
				}
			}
			else
			{
				return null;
			}
		}
		else if(cardlist.length == 4)
		{
			// Four cards of one face with no suit-0 card make the power-2 type. This is tried
			// before the three-plus-one check, which a quad would also pass.
			if(getSuit(cardlist[0])>=1&&getSuit(cardlist[1])>=1&&getSuit(cardlist[2])>=1&&getSuit(cardlist[3])>=1&&getFace(cardlist[0])==getFace(cardlist[1])&&getFace(cardlist[1])==getFace(cardlist[2])&&getFace(cardlist[2])==getFace(cardlist[3]))
			{
				int curr_hand_color = getSuit(cardlist[0]);
				int curr_hand_number = getFace(cardlist[0]);
				LxmlRecord pair = new LxmlRecord();
				pair.size = 4;
				pair.power = 2;
				pair.rank = getCardValue(curr_hand_color,curr_hand_number);
				pair.type = "炸弹";
				pair.indexes = new int[pair.size];
				pair.indexes[0] = indexOfCard(cardlist[0],player_index);
				pair.indexes[1] = indexOfCard(cardlist[1],player_index);
				pair.indexes[2] = indexOfCard(cardlist[2],player_index);
				pair.indexes[3] = indexOfCard(cardlist[3],player_index);
				return pair;
			}
											
			else if(getSuit(cardlist[1])>=1&&getSuit(cardlist[2])>=1&&getSuit(cardlist[3])>=1&&getFace(cardlist[1])==getFace(cardlist[2])&&getFace(cardlist[2])==getFace(cardlist[3])||getSuit(cardlist[0])>=1&&getSuit(cardlist[1])>=1&&getSuit(cardlist[2])>=1&&getFace(cardlist[1])==getFace(cardlist[2])&&getFace(cardlist[2])==getFace(cardlist[0]))
			{
				int curr_hand_color = getSuit(cardlist[2]);
				int curr_hand_number = getFace(cardlist[2]);
				LxmlRecord pair = new LxmlRecord();
				pair.size = 4;
				pair.power = 1;
				pair.rank = getCardValue(curr_hand_color,curr_hand_number);
				pair.type = "三带一";
				pair.indexes = new int[pair.size];
				pair.indexes[0] = indexOfCard(cardlist[0],player_index);
				pair.indexes[1] = indexOfCard(cardlist[1],player_index);
				pair.indexes[2] = indexOfCard(cardlist[2],player_index);
				pair.indexes[3] = indexOfCard(cardlist[3],player_index);
				return pair;
				
			}
			else
			{
				return null;
			}
		}
		else if(cardlist.length == 5)
		{
			int[] number = new int[5];
			int[] value = new int[5];
			for(int i=0;i<5;i++)
			{
				number[i] = getFace(cardlist[i]);
				value[i] = getCardValue(getSuit(cardlist[i]),number[i]);
			}
			// The shape is triple then pair, or pair then triple. Only the triple's suits are
			// checked, and the pair matches on face. The middle card cardlist[2] belongs to the
			// triple either way, so 5,5,9,9,9 takes rank 7 from face 9.
			if(number[0]==number[1]&&number[1]==number[2]&&number[3]==number[4]&&getSuit(cardlist[0])>=1&&getSuit(cardlist[1])>=1&&getSuit(cardlist[2])>=1||number[2]==number[3]&&number[3]==number[4]&&number[0]==number[1]&&getSuit(cardlist[2])>=1&&getSuit(cardlist[3])>=1&&getSuit(cardlist[4])>=1)
			{
				int curr_hand_color = getSuit(cardlist[2]);
				int curr_hand_number = getFace(cardlist[2]);
				LxmlRecord Threewithtwo = new LxmlRecord();
				Threewithtwo.size = 5;
				Threewithtwo.power = 1;
				Threewithtwo.rank = getCardValue(curr_hand_color,curr_hand_number);
				Threewithtwo.type = "三带二";
				Threewithtwo.indexes = new int[Threewithtwo.size];
				Threewithtwo.indexes[0] = indexOfCard(cardlist[0],player_index);
				Threewithtwo.indexes[1] = indexOfCard(cardlist[1],player_index);
				Threewithtwo.indexes[2] = indexOfCard(cardlist[2],player_index);
				Threewithtwo.indexes[3] = indexOfCard(cardlist[3],player_index);
				Threewithtwo.indexes[4] = indexOfCard(cardlist[4],player_index);
				return Threewithtwo;
			}
			else if(!isSequenceEligible(cardlist)||value[0]+1!=value[1]||value[1]+1!=value[2]||value[2]+1!=value[3]||value[3]+1!=value[4])
			{
				return null;
			}
			else
			{
				// The highest card, which is last in sorted order, sets the rank.
				int curr_hand_color = getSuit(cardlist[4]);
				int curr_hand_number = getFace(cardlist[4]);
				LxmlRecord Orderone = new LxmlRecord();
				Orderone.size = 5;
				Orderone.power = 1;
				Orderone.rank = getCardValue(curr_hand_color,curr_hand_number);
				Orderone.type = "单顺";
				Orderone.indexes = new int[Orderone.size];
				Orderone.indexes[0] = indexOfCard(cardlist[0],player_index);
				Orderone.indexes[1] = indexOfCard(cardlist[1],player_index);
				Orderone.indexes[2] = indexOfCard(cardlist[2],player_index);
				Orderone.indexes[3] = indexOfCard(cardlist[3],player_index);
				Orderone.indexes[4] = indexOfCard(cardlist[4],player_index);
				return Orderone;
			}
		}
		else if(cardlist.length > 5)
		{
			int[] number = new int[cardlist.length];
			int[] value = new int[cardlist.length];
			for(int i=0;i<cardlist.length;i++)
			{
				number[i] = getFace(cardlist[i]);
				value[i] = getCardValue(getSuit(cardlist[i]),number[i]);
			}
			// For eligible lists the straight is tried first, then pairs, then triples. If none
			// matches, control falls through to the airplane and four-with-kickers checks below
			// instead of returning.
			if(isSequenceEligible(cardlist))
			{
				boolean flag = true;
				for(int i=0;i<cardlist.length-1;i++)
				{
					if(value[i]+1!=value[i+1])
					{
						flag = false;
						break;
					}
				}
				if(flag==true)
				{
					int curr_hand_color = getSuit(cardlist[cardlist.length-1]);
					int curr_hand_number = getFace(cardlist[cardlist.length-1]);
					LxmlRecord Ordermore = new LxmlRecord();
					Ordermore.size = cardlist.length;
					Ordermore.power = 1;
					Ordermore.rank = getCardValue(curr_hand_color,curr_hand_number);
					Ordermore.type = "单顺";
					Ordermore.indexes = new int[Ordermore.size];
					for(int i=0;i<cardlist.length;i++)
					{
						Ordermore.indexes[i] = indexOfCard(cardlist[i],player_index);
					}	
					return Ordermore;
				}
				else if(isPairSequence(cardlist))
				{
					int curr_hand_color = getSuit(cardlist[cardlist.length-1]);
					int curr_hand_number = getFace(cardlist[cardlist.length-1]);
					LxmlRecord Pair = new LxmlRecord();
					Pair.size = cardlist.length;
					Pair.power = 1;
					Pair.rank = getCardValue(curr_hand_color,curr_hand_number);
					Pair.type = "双顺";
					Pair.indexes = new int[Pair.size];
					for(int i=0;i<cardlist.length;i++)
					{
						Pair.indexes[i] = indexOfCard(cardlist[i],player_index);
					}	
					return Pair;
				}
				else if(isTripleSequence(cardlist))
				{
					int curr_hand_color = getSuit(cardlist[cardlist.length-1]);
					int curr_hand_number = getFace(cardlist[cardlist.length-1]);
					LxmlRecord Piles = new LxmlRecord();
					Piles.size = cardlist.length;
					Piles.power = 1;
					Piles.rank = getCardValue(curr_hand_color,curr_hand_number);
					Piles.type = "三顺";
					Piles.indexes = new int[Piles.size];
					for(int i=0;i<cardlist.length;i++)
					{
						Piles.indexes[i] = indexOfCard(cardlist[i],player_index);
					}	
					return Piles;
				}
				
			}
			else if(cardlist.length==16)
			{
				return null;
			}
				
			// Airplane shapes: kk is the number of consecutive triples, from 2 to 4.
			if(cardlist.length>=8)
			{
				for(int kk=2;kk<=4;kk++)
				{
					// Single-card wings: the total length is 4*kk, so 8, 12 or 16 cards. A window
					// of 3*kk consecutive cards slides from offset 0 to kk, and the first window
					// that forms a triple sequence wins. The kk leftover cards are not inspected.
					// Example 3,3,3,4,4,4,7,9: kk=2, and the window at h=0 is 3,3,3,4,4,4, giving
					// rank 2 from face 4.
					if(cardlist.length==kk*3+kk)
					{               
						int k=0;
						int[] dumphand = new int[cardlist.length-kk];
						for(int h=0;h<=kk;h++)
						{
							k=0;
							for(int l=h;l<cardlist.length-kk+h;l++)
							{
								dumphand[k]=cardlist[l];
								k++;
							}
							if(isTripleSequence(dumphand))
							{
								int curr_hand_color = getSuit(dumphand[dumphand.length-1]);
								int curr_hand_number = getFace(dumphand[dumphand.length-1]);
								LxmlRecord Aircraft = new LxmlRecord();
								Aircraft.size = cardlist.length;
								Aircraft.power = 1;
								Aircraft.rank = getCardValue(curr_hand_color,curr_hand_number);
								Aircraft.type = "飞机带翅膀";
								Aircraft.indexes = new int[Aircraft.size];
								for(int j=0;j<cardlist.length;j++)
								{
									Aircraft.indexes[j] = indexOfCard(cardlist[j],player_index);
								}	
								return Aircraft;
							}
						}
					} 
					else if(cardlist.length==kk*3+kk*2)
					{                       
						boolean flag = false;
						int k=0;
						int[] dumphand = new int[cardlist.length-kk*2];
						for(int h=0;h<=kk*2;h=h+2)
						{
							k=0;
							flag=true;
							for(int l=h;l<cardlist.length-kk*2+h;l++)
							{
								dumphand[k]=cardlist[l];
								k++;
							}
							// The leading wing cards must pair up by ordering value, two at a
							// time.
							for(int l=0;l<h;l=l+2)
							{
								if(getCardValue(getSuit(cardlist[l]),getFace(cardlist[l]))!=getCardValue(getSuit(cardlist[l+1]),getFace(cardlist[l+1])))
								{
									flag = false;
									break; 
								}
							}
							// The trailing wing cards are checked the same way. Their count is
							// 2*kk-h, which is always even, so y+1 stays in range, and the loop is
							// skipped once flag is false.
							for(int y = cardlist.length-kk*2+h;flag&&y<cardlist.length;y=y+2)
							{
								if(getCardValue(getSuit(cardlist[y]),getFace(cardlist[y]))!=getCardValue(getSuit(cardlist[y+1]),getFace(cardlist[y+1])))
								{
									flag = false;
									break; 
								}
							}
							// Rank comes from the window's last card, the top of the triple run,
							// not from the wings.
							if(isTripleSequence(dumphand)&&flag==true)
							{
								int curr_hand_color = getSuit(dumphand[dumphand.length-1]);
								int curr_hand_number = getFace(dumphand[dumphand.length-1]);
								LxmlRecord Aircraft = new LxmlRecord();
								Aircraft.size = cardlist.length;
								Aircraft.power = 1;
								Aircraft.rank = getCardValue(curr_hand_color,curr_hand_number);
								Aircraft.type = "飞机带翅膀";
								Aircraft.indexes = new int[Aircraft.size];
								for(int j=0;j<cardlist.length;j++)
								{
									Aircraft.indexes[j] = indexOfCard(cardlist[j],player_index);
								}	
								return Aircraft;
							}
							
						}
					}
				}
			}
			// Only 6 or 8 cards can be a quad with kickers, and an 8-card list reaches here after
			// failing the airplane test. Other lengths above 5 that matched nothing end as null.
			if(cardlist.length==6||cardlist.length==8)
			{
				if(getQuadRank(cardlist)!=0)
				{
					LxmlRecord FourWith = new LxmlRecord();
					FourWith.size = cardlist.length;
					FourWith.power = 1;
					FourWith.rank = getQuadRank(cardlist);
					FourWith.type = "四带二";
					FourWith.indexes = new int[FourWith.size];
					for(int i=0;i<cardlist.length;i++)
					{
						FourWith.indexes[i] = indexOfCard(cardlist[i],player_index);
					}	
					return FourWith;
				}
				else
				{
					return null;
				}
			}
			else
			{
				return null;
			}
		}	
		else
		{
			return null;
		}
	}
	/**
	 * Requires an eligible list of even length, read as pairs of equal value, each pair one above
	 * the one before. Faces 3,3,4,4,5,5 give values 1,1,2,2,3,3 and return true.
	 */
	public boolean isPairSequence(int[] handlist)
	{
		boolean judge = true;
		if(!isSequenceEligible(handlist))
		{
			judge = false;
			return judge;
		}
		else
		{
			int[] x = new int[handlist.length];
			int[] y = new int[handlist.length];
			for(int i = 0;i<handlist.length;i++)
			{
				x[i] = getFace(handlist[i]);
				y[i]=getCardValue(getSuit(handlist[i]),x[i]);
				
			}
			// An odd count cannot split into pairs.
			if(handlist.length%2==0)
			{
				// every pair must match and be followed by the next higher pair
				for(int i=0;i<handlist.length;i=i+2)
				{
					// The i+2 bound stops the last pair from being compared with a slot past the
					// end. judge stays false once cleared, so the loop runs to the end without
					// changing the result.
					if(y[i]!=y[i+1]||(i+2<handlist.length&&y[i]+1!=y[i+2]))
						judge = false;
				}
				return judge;
			}
			else
			{
					judge = false;
					return judge;
			}
					
		}
	}
	/**
	 * Same test as isPairSequence but in groups of three. 6,6,6,7,7,7 gives values 4,4,4,5,5,5 and
	 * returns true, while 6,6,6,8,8,8 fails the step test.
	 */
	public boolean isTripleSequence(int[] handlist)
	{
		boolean judge = true;
		if(!isSequenceEligible(handlist))
		{
			judge = false;
			return judge;
		}
		else
		{
			int[] x = new int[handlist.length];
			int[] y = new int[handlist.length];
			for(int i = 0;i<handlist.length;i++)
			{
				x[i] = getFace(handlist[i]);
				y[i]=getCardValue(getSuit(handlist[i]),x[i]);
				
			}
			if(handlist.length%3==0)
			{
				// every triple must match and be followed by the next higher triple
				for(int i=0;i<handlist.length;i=i+3)
				{
					if(y[i]!=y[i+1]||y[i]!=y[i+2]||(i+3<handlist.length&&y[i]+1!=y[i+3]))
						judge = false;
				}
				return judge;
			}
			else
			{
					judge = false;
					return judge;
			}
					
		}
	}
	/**
	 * Returns the rank of the four-of-a-kind in a sorted 6- or 8-card list, or 0 when there is
	 * none. With 6 cards the quad sits at the front, the back or between the two kickers. With 8
	 * cards it can also sit in the middle, and the remaining cards must form two pairs by face.
	 * Suit-0 cards cannot be part of the quad.
	 */
	public int getQuadRank(int[] handlist)
	{
		// 0 can mean no quad because every face from 1 to 13 maps to a value of at least 1, with
		// face 3 lowest at 1.
		int judge = 0;
		if(handlist.length==6)
		{
			// In the 6-card case the two kickers are not compared with each other.
			if(getFace(handlist[0])==getFace(handlist[1])&&getFace(handlist[1])==getFace(handlist[2])&&getFace(handlist[2])==getFace(handlist[3])&&getSuit(handlist[0])>=1&&getSuit(handlist[1])>=1&&getSuit(handlist[2])>=1&&getSuit(handlist[3])>=1)
				judge = getCardValue(getSuit(handlist[0]),getFace(handlist[0]));
			else if(getFace(handlist[4])==getFace(handlist[5])&&getFace(handlist[2])==getFace(handlist[3])&&getFace(handlist[3])==getFace(handlist[4])&&getSuit(handlist[2])>=1&&getSuit(handlist[3])>=1&&getSuit(handlist[4])>=1&&getSuit(handlist[5])>=1)
				judge = getCardValue(getSuit(handlist[5]),getFace(handlist[5]));
			else if(getFace(handlist[1])==getFace(handlist[2])&&getFace(handlist[2])==getFace(handlist[3])&&getFace(handlist[3])==getFace(handlist[4])&&getSuit(handlist[1])>=1&&getSuit(handlist[2])>=1&&getSuit(handlist[3])>=1&&getSuit(handlist[4])>=1)
				judge = getCardValue(getSuit(handlist[1]),getFace(handlist[1]));
			return judge;
		}
		else if(handlist.length==8)
		{
			if(getFace(handlist[0])==getFace(handlist[1])&&getFace(handlist[1])==getFace(handlist[2])&&getFace(handlist[2])==getFace(handlist[3])&&getSuit(handlist[0])>=1&&getSuit(handlist[1])>=1&&getSuit(handlist[2])>=1&&getSuit(handlist[3])>=1&&getFace(handlist[4])==getFace(handlist[5])&&getFace(handlist[6])==getFace(handlist[7]))
				judge = getCardValue(getSuit(handlist[0]),getFace(handlist[0]));
			else if(getFace(handlist[7])==getFace(handlist[6])&&getFace(handlist[6])==getFace(handlist[5])&&getFace(handlist[5])==getFace(handlist[4])&&getSuit(handlist[4])>=1&&getSuit(handlist[5])>=1&&getSuit(handlist[6])>=1&&getSuit(handlist[7])>=1&&getFace(handlist[3])==getFace(handlist[2])&&getFace(handlist[1])==getFace(handlist[0]))
				judge = getCardValue(getSuit(handlist[7]),getFace(handlist[7]));
			else if(getFace(handlist[2])==getFace(handlist[3])&&getFace(handlist[3])==getFace(handlist[4])&&getFace(handlist[4])==getFace(handlist[5])&&getSuit(handlist[2])>=1&&getSuit(handlist[3])>=1&&getSuit(handlist[4])>=1&&getSuit(handlist[5])>=1&&getFace(handlist[0])==getFace(handlist[1])&&getFace(handlist[6])==getFace(handlist[7]))
				judge = getCardValue(getSuit(handlist[2]),getFace(handlist[2]));
			return judge;
		}
		else
		{
			return judge; 
		}
	}
	/**
	 * Ids above 100 keep the suit in the hundreds, so 113 gives suit 1. Ids up to 100 keep it in
	 * the tens, so 37 gives suit 3 and a single-digit id gives suit 0.
	 */
	public static int getSuit(int card)
	{
		int suit = 0;
		if(card>100)
		{
			
			suit = card/100;
		}
		else
		{
			suit = card/10;
		}
		return suit;
	}
	/**
	 * Mirrors getSuit by taking the remainder by 100 or by 10: 113 gives face 13 and 37 gives face
	 * 7.
	 */
	public static int getFace(int card)
	{
		int face = 0;
		if(card>100)
		{
			face = card%100;
		}
		else
		{
			face = card%10;
		}
		return face;
	}
	/**
	 * On any non-zero suit, faces 3 to 13 map to 1 to 11, face 1 to 12 and face 2 to 13. On suit
	 * 0, faces 1 and 2 rise to 14 and 15, and other suit-0 faces use the general rules.
	 */
	public static int getCardValue(int suit,int face)
	{
		if(suit == 0)
		{
			if(face == 1)
			{
				return 14;
			}
			else if(face == 2)
			{
				return 15;
			}
		}
		if(face >= 3&&face<=13)
		{
			return face-2;
		}
		return face+11;
	}
	/**
	 * Scans the player's row from slot 0 and returns the first slot holding id. The id must be
	 * present, or the scan runs past the row and throws ArrayIndexOutOfBoundsException. If a
	 * selection repeats an id, both entries get the same slot.
	 */
	public int indexOfCard(int id,int player)
	{
		int index = 0;
		while(table.hands[player][index]!=id)
		{
			index++;
		}
		return index;
	}
	/**
	 * Rejects a list that contains any suit-0 card or any face-2 card, and an empty list passes.
	 * Every sequence type depends on this, so those cards never appear in a straight, pair run or
	 * triple run.
	 */
	public boolean isSequenceEligible(int[] cardlist)
	{

		for(int i=0;i<cardlist.length;i++)
		{
			if(getSuit(cardlist[i])==0)
			{
				return false;
			}
			if(getFace(cardlist[i])==2)
			{
				return false;
			}
			
		}
		return true;
	}
	/**
	 * Clears from the player's row every slot matching one of the first record.size entries of
	 * table.lastPlayCards. Cleared slots become 0, which sortHand treats as empty.
	 */
	public void removePlayed(LxmlRecord record,int player)
	{
      // Each of the first record.size entries of lastPlayCards is compared with all 20 slots, and
      // every matching slot is cleared, not just the first. lastPlayCards must hold at least
      // record.size entries.
      for(int j=0;j<record.size;j++)
      {
    	  for(int i=0;i<20;i++)
    	  {
    		  if(table.hands[player][i]==table.lastPlayCards[j])
    			  table.hands[player][i]=0;
    	  }
      }
	}
	/**
	 * Sorts in place, ascending by ordering value, and looks at no more than the first 20 slots.
	 */
	public static void sortHand(int[] cardlist)
	{
		int last_need_sort_index = 20-1;
		int empty_counter = 0;

		int min_i = 0;
		int min_value = 0;
		
		// Walks back from slot 19, counting slots that are past the array's end or hold 0, and
		// stops at the last real card. Only this trailing run is left out, so a 0 between cards is
		// sorted along with them.
		while(last_need_sort_index >= 0 && (last_need_sort_index >= cardlist.length|| cardlist[last_need_sort_index] == 0))
		{
			empty_counter++;
			last_need_sort_index--; 
		}
		
		// This is now the count of leading slots to sort: a 5-element array with no zeros gives
		// 20-15 = 5.
		last_need_sort_index = 20 - empty_counter;
		
		// Bubble sort: each pass carries the smallest remaining value down to position i. For
		// [112, 33] the values are 10 and 1, so the two swap to give [33, 112].
		for(int i=0;i<last_need_sort_index-1;i++)
		{
			for(int j=last_need_sort_index-1;j>i;j--)
			{				
				// Strict less-than keeps cards of equal value in their existing order.
				if(getCardValue(getSuit(cardlist[j]),getFace(cardlist[j]))<getCardValue(getSuit(cardlist[j-1]),getFace(cardlist[j-1])))
				{	
					min_value = cardlist[j];
					cardlist[j] = cardlist[j-1];
					cardlist[j-1] = min_value;
				}
			}
		}
	}
}
