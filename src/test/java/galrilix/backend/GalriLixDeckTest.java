/*
 * Checks GalriLixDeck's shuffling and card arithmetic. A seed must fix the order of a full 52-card
 * permutation, and setDeck must fix the order outright. Card numbers 0 to 51 fall into blocks of
 * 13 that give value, suit and color.
 */
package galrilix.backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class GalriLixDeckTest
{
  /**
   * Calls getCard nCards times in a row, so a count above 52 runs past the end of the deck.
   */
  static int[] draw(GalriLixDeck deck, int nCards)
  {
    int[] cards = new int[nCards];
    for (int i = 0; i < nCards; i++)
      cards[i] = deck.getCard();
    return cards;
  }

  /**
   * Sorts a copy so the drawn order stays usable for later comparisons; a sorted draw equal to
   * 0..51 proves the draw had no duplicates or gaps.
   */
  static int[] sorted(int[] cards)
  {
    int[] copy = cards.clone();
    Arrays.sort(copy);
    return copy;
  }

  @Test
  public void seedSetAndDraw()
  {
    int[] all = new int[52];
    for (int i = 0; i < 52; i++)
      all[i] = i;

    GalriLixDeck deck = new GalriLixDeck(1);
    deck.seedDeck(42);
    int[] first = draw(deck, 52);
    assertArrayEquals(all, sorted(first));
    // The extra draws move the deck's position, so the reseed below must restart the order rather
    // than continue from where drawing stopped.
    draw(deck, 7);
    deck.seedDeck(42);
    assertArrayEquals(first, draw(deck, 52));
    deck.seedDeck(43);
    assertFalse(Arrays.equals(first, draw(deck, 52)));

    // Past the last card the same cards are reshuffled
    assertArrayEquals(all, sorted(draw(deck, 52)));

    int[] reversed = new int[52];
    for (int i = 0; i < 52; i++)
      reversed[i] = 51 - i;
    deck = new GalriLixDeck(1);
    deck.setDeck(reversed);
    assertArrayEquals(reversed, draw(deck, 52));
  }

  @Test
  public void valueSuitAndColor()
  {
    assertEquals(GalriLixDeck.ACE, GalriLixDeck.cardValue(0));
    assertEquals(GalriLixDeck.KING, GalriLixDeck.cardValue(12));
    assertEquals(GalriLixDeck.ACE, GalriLixDeck.cardValue(13));
    assertEquals(GalriLixDeck.KING, GalriLixDeck.cardValue(51));
    int[] suits = { GalriLixDeck.HEARTS, GalriLixDeck.CLUBS, GalriLixDeck.DIAMONDS, GalriLixDeck.SPADES };
    int[] colors = { GalriLixDeck.RED, GalriLixDeck.BLACK, GalriLixDeck.RED, GalriLixDeck.BLACK };
    for (int suit = 0; suit < 4; suit++)
    {
      // suit * 13 + 12 is the last card of each block, for example 38 for suit 2, while color is
      // checked at the block's first card, so both ends of each block are covered.
      assertEquals(suits[suit], GalriLixDeck.cardSuit(suit * 13 + 12));
      assertEquals(colors[suit], GalriLixDeck.cardColor(suit * 13));
    }
  }
}
