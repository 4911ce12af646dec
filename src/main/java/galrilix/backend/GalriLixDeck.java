/*
 * Models a shoe of 52 × nDecks cards coded 0 to 51, where the code divided by 13 gives the suit
 * and the code modulo 13 plus one gives the value. getCard deals in order and reshuffles the same
 * cards once they run out. seedDeck resets the order before shuffling, so one seed always yields
 * the same deal for a given deck size.
 */
package galrilix.backend;

import java.util.Random;

public class GalriLixDeck
{
  // Suit information
  public static final int HEARTS =   0;
  public static final int CLUBS =    1;
  public static final int DIAMONDS = 2;
  public static final int SPADES =   3;

  // Color information
  public static final int BLACK = 1;
  public static final int RED = 0;

  // Value information
  public static final int ACE =   1;
  public static final int DEUCE = 2;
  public static final int THREE = 3;
  public static final int FOUR =  4;
  public static final int FIVE =  5;
  public static final int SIX =   6;
  public static final int SEVEN = 7;
  public static final int EIGHT = 8;
  public static final int NINE =  9;
  public static final int TEN =   10;
  public static final int JACK =  11;
  public static final int QUEEN = 12;
  public static final int KING =  13;

  int []cards;
  int nextIndex;
  Random random;

  /**
   * For example, card 25 gives 25 % 13 + 1 = 13 (King) in suit 25 / 13 = 1 (clubs), and card 26
   * gives an Ace.
   */
  public static int cardValue(int nCard)
  {
    return (nCard % 13) + 1;
  }

  public void reshuffle()
  {
    int nDeckSize = cards.length;

    // Do random swaps
    for (int i = 0; i < 100000; i++)
    {
      int nRand1 = random.nextInt();
      int nRand2 = random.nextInt();

      // Must be positive numbers
      nRand1 /= 2;
      nRand2 /= 2;

      if (nRand1 < 0)
        nRand1 *= -1;

      if (nRand2 < 0)
        nRand2 *= -1;

      nRand1 %= nDeckSize;
      nRand2 %= nDeckSize;

      // Do the swap
      int nTemp = cards[nRand1];
      cards[nRand1] = cards[nRand2];
      cards[nRand2] = nTemp;
    }

    // Okay, we have a random deck
    nextIndex = 0;
  }

  public GalriLixDeck(int nDecks)
  {
    cards = new int[52 * nDecks];
    // Codes repeat every 52, so a two-deck shoe holds each code twice.
    for (int i = 0; i < cards.length; i++)
      cards[i] = i % 52;
    random = new Random();

    reshuffle();
    reshuffle();
  }

  public synchronized int getCard()
  {
    // Once every card has been dealt, the same cards are shuffled again and dealing restarts from
    // index 0. synchronized keeps nextIndex consistent across threads.
    if (nextIndex >= cards.length)
      reshuffle();

    return cards[nextIndex++];
  }

  public static int cardSuit(int nCard)
  {
    return nCard / 13;
  }

  // Return 1 if Spades and Clubs, otherwise 0
  public static int cardColor(int nCard)
  {
    int nSuit = cardSuit(nCard);
    switch (nSuit)
    {
    case HEARTS:
    case DIAMONDS: return RED;
    default: return BLACK;
    }
  }

  // Seed the deck
  public void seedDeck(long nSeed)
  {
    random.setSeed(nSeed);
    for (int i = 0; i < cards.length; i++)
      cards[i] = i % 52;

    reshuffle();
    reshuffle();
  }

  // Set the deck to the specified cards
  public void setDeck(int []cardList)
  {
    // cardList must hold at least cards.length entries. nextIndex is left unchanged.
    for (int i = 0; i < cards.length; i++)
      cards[i] = cardList[i];
  }
}
