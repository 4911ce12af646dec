package galrilix;

import galrilix.backend.GalriLixDeck;
import galrilix.backend.GalriLixLocal;

import inknet.NetUser;

import java.util.Arrays;
import java.util.Vector;

/**
 * The tests' player: records cash-outs and commands, and hands in a local backend that deals the
 * given order, or a shuffled deck when there is none.
 */
class TestUser extends NetUser
{
  Vector cashOuts = new Vector();
  Vector commands = new Vector();
  GalriLixLocal backend;

  TestUser(final int[] deck)
  {
    backend = new GalriLixLocal()
    {
      public GalriLixDeck getNewDeck()
      {
        GalriLixDeck newDeck = super.getNewDeck();
        // Without a deck the backend keeps its shuffled order.
        if (deck != null)
          newDeck.setDeck(deck);
        return newDeck;
      }
    };
  }

  /**
   * A deal order from the cards given by position (rows of seven across the stacks, 35 the pile,
   * 36 on the stock, the first flipped); -1 positions take the unused cards in order.
   */
  static int[] deck(int[] cardAt)
  {
    // Placed cards are marked; each -1 takes the lowest unused card. Example: with only position
    // 35 set to 1, position 0 gets 0 and position 1 gets 2.
    boolean[] used = new boolean[52];
    for (int i = 0; i < 52; i++)
      if (cardAt[i] >= 0)
        used[cardAt[i]] = true;
    int next = 0;
    for (int i = 0; i < 52; i++)
      if (cardAt[i] < 0)
      {
        while (used[next])
          next++;
        cardAt[i] = next++;
      }
    // Fills and returns the same array.
    return cardAt;
  }

  /**
   * Position of the card in row (0 the bottom) of a stack (0 to 6).
   */
  static int at(int stack, int row)
  {
    // Example: stack 2, row 4 is position 30.
    return row * 7 + stack;
  }

  /**
   * A card of the rank, suit 0 to 3.
   */
  static int card(int rank, int suit)
  {
    // Cards run 0 to 51: card(1, 0) is 0, card(13, 3) is 51.
    return suit * 13 + rank - 1;
  }

  static int[] empty()
  {
    int[] cardAt = new int[52];
    Arrays.fill(cardAt, -1);
    return cardAt;
  }

  public void cashOut(int nAmount)
  {
    cashOuts.addElement(new Integer(nAmount));
  }

  public void runCommand(String strCommand)
  {
    commands.addElement(strCommand);
  }

  public Object getInterface(String strInterface)
  {
    // Only this interface name gets the backend; any other gets null.
    return strInterface.equals("galrilix.backend.GalriLixNet") ? backend : null;
  }
}
