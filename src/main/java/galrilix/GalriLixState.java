package galrilix;

import galrilix.backend.GalriLixConfig;
import galrilix.backend.GalriLixDeck;
import galrilix.backend.GalriLixLocal;
import galrilix.backend.GalriLixNet;

import inknet.NetUser;
import inknet.User;

import java.util.Vector;

/**
 * Game model for golf solitaire: seven tableau stacks of five cards each, a face-down deck and a
 * discard pile, with per-stack move legality kept in m_bLegalMoves.
 */
public class GalriLixState
{
  public static final int NUM_STACKS = 9;
  public static final int DECK_STACK = 0;
  public static final int DISCARD_STACK = 1;
  public static final int FIRST_STACK = 2;
  public static final int SECOND_STACK = 3;
  public static final int THIRD_STACK = 4;
  public static final int FOURTH_STACK = 5;
  public static final int FIFTH_STACK = 6;
  public static final int SIXTH_STACK = 7;
  public static final int SEVENTH_STACK = 8;

  public static final int HIDDEN_CARD = -1;
  public static final int NONE = -1;

  public static final int MOVEABLE = 1;

  /**
   * Indexed by stack number; only tableau entries can become true, and they are rebuilt after
   * every deal, move and flip.
   */
  public boolean[] m_bLegalMoves = new boolean[NUM_STACKS];

  public boolean m_gameOver;
  public boolean m_bWinner; // True if game over and won the game
  public User m_user;

  public GalriLixConfig m_config;

  /**
   * What the player may see; deck entries hold HIDDEN_CARD, while tableau and discard entries hold
   * the same Integer objects as actualStacks.
   */
  public Vector[] m_stacksShowing;
  private Vector[] actualStacks;

  /**
   * Set to -1 by dealCards before a new game, meaning the timer has not started.
   */
  private long timerEnd;            // Absolute system time in millisec when timer ends
  private GalriLixNet net;

  public void endGame()
  {
  }

  public void startTimer()
  {
    // With the timed variant, 120 seconds gives a deadline 120000 ms from now.
    timerEnd = System.currentTimeMillis() + m_config.m_nTimerStart * 1000;
  }

  public boolean canFlip()
  {
    if (m_stacksShowing[DECK_STACK].size() > 0)
      return true;
    else
      return false;
  }

  /**
   * Falls back to a local scorer when the user offers no network interface, so net is never null
   * after construction.
   */
  public GalriLixState(User user, int nGolfVariant)
  {
    m_user = user;

    if (user instanceof NetUser)
      net = (GalriLixNet)((NetUser)user).getInterface("galrilix.backend.GalriLixNet");

    if (net == null)
      net = new GalriLixLocal();

    net.initialize(user, nGolfVariant);

    m_config = net.getGolfConfig();

    // Starts as over, so no move is accepted until dealCards runs.
    m_gameOver = true;
    m_bWinner = false;             // Hasn't won the game yet
  }

  public int getScore()
  {
    return net.getScore();
  }

  public GalriLixConfig getConfig()
  {
    return m_config;
  }

  // Return -1 if no timer, or else return the number of seconds left
  public int getTimeLeft()
  {
    if (m_config.m_nTimerStart < 0)
      return -1;
    // Before startTimer runs, the full starting time is reported.
    if (timerEnd == -1)
      return m_config.m_nTimerStart;

    long tm = System.currentTimeMillis();
    // Integer division truncates, so 1999 ms left reports as 1 second.
    int nSecsLeft = (int)((timerEnd - tm) / 1000);
    // Reading the time can end the game once the deadline has passed.
    if (nSecsLeft < 0)
    {
      nSecsLeft = 0;
      m_gameOver = true;
    }
    return nSecsLeft;
  }

  // Returns visible card at the base of the stack, or HIDDEN_CARD if hidden,
  // or NONE if nothing there
  public int getBaseCard(int nStackIndex)
  {
    // Deck and discard have no hidden base, so their top card stands in for the base.
    if (nStackIndex < FIRST_STACK)
    {     // Return visible top card if deck or discard pile
      return getTopCard(nStackIndex);
    } else
    {     // Otherwise, return the base showing card (if any)
      int nBaseIndex = getBaseIndex(nStackIndex);
      Vector showStack = m_stacksShowing[nStackIndex];
      // An empty tableau stack leaves the base index equal to its size, so NONE is returned.
      if (nBaseIndex >= showStack.size())
        return GalriLixState.NONE;
      Integer stackCard = (Integer)showStack.elementAt(nBaseIndex);
      return stackCard.intValue();
    }
  }

  public boolean winner()
  {
    return m_bWinner;
  }

  public boolean dealCards()
  {
    // After a win the score and timer carry over into the next deal; only a fresh game resets them
    // and asks the backend to start.
    if (m_bWinner == false)
    {
      timerEnd = -1;
      if (net.startGame() == false)
        return false;
    }

    GalriLixDeck golfDeck = net.getNewDeck();

    // 35 tableau cards plus one discard leave 16 for the deck.
    int nCardsLeft = 52;
    Integer showing = new Integer(HIDDEN_CARD);
    actualStacks = new Vector[NUM_STACKS];
    m_stacksShowing = new Vector[NUM_STACKS];

    for (int i = 0; i < NUM_STACKS; i++)
    {
      actualStacks[i] = new Vector();
      m_stacksShowing[i] = new Vector();
    }

    for (int i = 0; i < 5; i++)
    {
      for (int stack = GalriLixState.FIRST_STACK; stack < GalriLixState.NUM_STACKS; stack++)
      {
        Integer card = new Integer(golfDeck.getCard());
        actualStacks[stack].addElement(card);
        m_stacksShowing[stack].addElement(card);
        nCardsLeft--;
      }
    }

    // Put one card in discard stack
    Integer card = new Integer(golfDeck.getCard());
    actualStacks[GalriLixState.DISCARD_STACK].addElement(card);
    m_stacksShowing[GalriLixState.DISCARD_STACK].addElement(card);
    nCardsLeft--;

    // The deck stores real cards in actualStacks but only the shared HIDDEN_CARD marker in the
    // showing stacks.
    while (nCardsLeft-- > 0)
    {
      card = new Integer(golfDeck.getCard());
      actualStacks[DECK_STACK].addElement(card);
      m_stacksShowing[DECK_STACK].addElement(showing);
    }

    updateLegalMoves();
    m_gameOver = false;
    m_bWinner = false;
    return true;
  }

  public int getBaseIndex(int nStackIndex)
  {
    Vector stacksShowing = m_stacksShowing[nStackIndex];

    // Deck and Discard piles
    if (nStackIndex < FIRST_STACK)
      return stacksShowing.size() - 1;

    int nIndex;
    // Returns the index of the first face-up card, or the stack size when all are hidden or the
    // stack is empty.
    for (nIndex = 0; nIndex < stacksShowing.size(); nIndex++)
    {
      Integer stackCard = (Integer)stacksShowing.elementAt(nIndex);
      if (stackCard.intValue() != HIDDEN_CARD)
        break;
    }

    return nIndex;
  }

  // Move a card from the specified stack to the discard pile
  public boolean moveCard(int nStackIndex)
  {
    // An illegal move, or any move once the game is over, changes nothing and reports the
    // current game-over state.
    if (m_gameOver || m_bLegalMoves[nStackIndex] == false)
      return m_gameOver;

    // Tableau stack indices 2 to 8 reach the backend as 1 to 7, which keeps them apart from 0, the
    // deck flip.
    net.pickCard(nStackIndex - 1);

    // Move the top card from the current stack to the discard pile
    int nTopIndex = m_stacksShowing[nStackIndex].size() - 1;
    Vector stack = m_stacksShowing[nStackIndex];
    Vector showPile = m_stacksShowing[DISCARD_STACK];
    Vector actualPile = actualStacks[DISCARD_STACK];

    // Only the single top card moves, because the loop starts at the last index.
    for (int i = nTopIndex; i < stack.size(); i++) {
      showPile.addElement(stack.elementAt(i));
      actualPile.addElement(stack.elementAt(i));
    }
    stack.setSize(nTopIndex);
    actualStacks[nStackIndex].setSize(nTopIndex);
    int nCardsLeft = 0;

    boolean bLegalMoves = updateLegalMoves();
    for (int i = GalriLixState.FIRST_STACK; i < NUM_STACKS; i++)
      nCardsLeft += actualStacks[i].size();

    if (nCardsLeft == 0) {
      // Clearing the tableau adds bonus seconds to the deadline; in the untimed variant the bonus
      // is 0.
      timerEnd += m_config.m_nBonusTime * 1000L;
      m_gameOver = true;
      m_bWinner = true;
    } else if (!bLegalMoves && actualStacks[DECK_STACK].size() == 0) {
      m_gameOver = true;
      m_bWinner = false;
    }

    return m_gameOver;
  }

  public boolean surrender()
  {
    m_gameOver = true;
    m_bWinner = false;
    return true;
  }

  public boolean gameOver()
  {
    return m_gameOver;
  }

  private boolean updateLegalMoves()
  {
    boolean bLegalMoves = false;

    for (int i = 0; i < GalriLixState.NUM_STACKS; i++)
    {
      m_bLegalMoves[i] = false;
    }

    // Get discard stack cards
    int nDiscPile = getTopCard(GalriLixState.DISCARD_STACK);
    int nDiscPileValue = GalriLixDeck.cardValue(nDiscPile);

    // Check for King on Discpile, which means no more moves
    if (nDiscPileValue == GalriLixDeck.KING &&
         m_config.m_bWrapAround == false)
    {
      return false;
    }

    for (int stack = GalriLixState.FIRST_STACK; stack < GalriLixState.NUM_STACKS; stack++)
    {
      if (actualStacks[stack].size() == 0)
        continue;

      int topCard = getTopCard(stack);
      int cardValue = GalriLixDeck.cardValue(topCard);

      // A card is playable when it is exactly one rank above or below the discard top; suits are
      // ignored.
      if (cardValue == nDiscPileValue + 1 ||
           cardValue == nDiscPileValue - 1)
      {
        bLegalMoves = true;
        m_bLegalMoves[stack] = true;
      } else if ( m_config.m_bWrapAround &&
                (
                  (cardValue == GalriLixDeck.ACE && nDiscPileValue == GalriLixDeck.KING) ||
                  (nDiscPileValue == GalriLixDeck.ACE && cardValue == GalriLixDeck.KING)
                )
              )
    {
        bLegalMoves = true;
        m_bLegalMoves[stack] = true;
      }
    }
    return bLegalMoves;
  }

  public boolean flipCards()
  {
    // Return if the game is over or the deck is empty
    if (m_gameOver || actualStacks[GalriLixState.DECK_STACK].size() == 0)
      return m_gameOver;

    net.pickCard(GalriLixState.DECK_STACK);
    // Cards are drawn from the front of the deck, while getTopCard reads the back, but every deck
    // entry is hidden, so the shown card is the same.
    Integer card = (Integer)actualStacks[DECK_STACK].firstElement();

    actualStacks[DECK_STACK].removeElementAt(0);
    m_stacksShowing[DECK_STACK].removeElementAt(0);

    actualStacks[DISCARD_STACK].addElement(card);
    m_stacksShowing[DISCARD_STACK].addElement(card);
    // Flipping the last deck card with no move left ends the game as a loss.
    if (updateLegalMoves() == false)
      if (actualStacks[DECK_STACK].size() == 0) {
      m_gameOver = true;
      m_bWinner = false;
    }

    return m_gameOver;
  }

  // Return the card on the top of the stack,
  // or NONE if the stack is empty
  public int getTopCard(int nStackIndex)
  {
    Vector stacksShowing = m_stacksShowing[nStackIndex];

    if (stacksShowing.size() == 0)
      return NONE;

    Integer stackCard = (Integer)stacksShowing.lastElement();

    return stackCard.intValue();
  }

}
