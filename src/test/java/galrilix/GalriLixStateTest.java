package galrilix;

import static galrilix.TestUser.at;
import static galrilix.TestUser.card;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import galrilix.backend.GalriLixLocal;

import inknet.NetUser;

import org.junit.Test;

/**
 * The rules the game rests on, through GalriLixState and its backend.
 */
public class GalriLixStateTest
{
  /** A game dealt with the pile card and the seven stack tops given by rank. */
  static GalriLixState dealt(int nVariant, int pileRank, int[] topRanks)
  {
    // Counts uses per rank so repeated ranks take different suits; at most 4 of one rank.
    int[] uses = new int[14];
    int[] cardAt = TestUser.empty();
    cardAt[35] = card(pileRank, uses[pileRank]++);
    for (int stack = 0; stack < 7; stack++)
      cardAt[at(stack, 4)] = card(topRanks[stack], uses[topRanks[stack]]++);
    GalriLixState game = new GalriLixState(new TestUser(TestUser.deck(cardAt)), nVariant);
    assertTrue(game.dealCards());
    return game;
  }

  static boolean[] legal(GalriLixState game)
  {
    boolean[] stacks = new boolean[7];
    for (int stack = 0; stack < 7; stack++)
      stacks[stack] = game.m_bLegalMoves[GalriLixState.FIRST_STACK + stack];
    return stacks;
  }

  @Test
  public void moveRule()
  {
    // One rank apart either way, whatever the suit; the same rank or further is not
    boolean[] expected = { true, true, false, false, false, false, false };
    // On a 5 only the 4 and the 6 play.
    assertArrayEquals(expected, legal(dealt(0, 5, new int[] { 4, 6, 5, 3, 7, 13, 1 })));

    // Untimed: a King on the pile blocks everything; Ace and King don't connect
    assertArrayEquals(new boolean[7], legal(dealt(0, 13, new int[] { 12, 1, 12, 1, 12, 1, 12 })));
    assertArrayEquals(expected, legal(dealt(0, 1, new int[] { 2, 2, 13, 13, 3, 4, 5 })));

    // Timed: King and Ace connect both ways
    boolean[] wrap = { true, true, true, false, false, false, false };
    assertArrayEquals(wrap, legal(dealt(1, 13, new int[] { 1, 12, 1, 2, 11, 13, 10 })));
    assertArrayEquals(wrap, legal(dealt(1, 1, new int[] { 13, 2, 13, 12, 3, 1, 11 })));

    // An illegal move changes nothing
    GalriLixState game = dealt(0, 5, new int[] { 4, 6, 5, 3, 7, 13, 1 });
    assertFalse(game.moveCard(GalriLixState.FIRST_STACK + 2));
    assertEquals(5, game.m_stacksShowing[GalriLixState.FIRST_STACK + 2].size());
    assertEquals(0, game.getScore());

    // Once the player has surrendered, a legal move or a flip changes nothing
    game.surrender();
    // Legal, so true, yet nothing moves after surrender.
    assertTrue(game.moveCard(GalriLixState.FIRST_STACK));
    assertTrue(game.flipCards());
    assertEquals(5, game.m_stacksShowing[GalriLixState.FIRST_STACK].size());
    assertEquals(16, game.m_stacksShowing[GalriLixState.DECK_STACK].size());
    assertFalse(game.winner());
    assertEquals(0, game.getScore());
  }

  @Test
  public void dealWithoutNetworkBackendScoresLocally()
  {
    GalriLixState game = new GalriLixState(new NetUser(), 0);
    assertTrue(game.dealCards());
    assertEquals(16, game.m_stacksShowing[GalriLixState.DECK_STACK].size());
    assertEquals(1, game.m_stacksShowing[GalriLixState.DISCARD_STACK].size());
    assertEquals(GalriLixState.HIDDEN_CARD, game.getTopCard(GalriLixState.DECK_STACK));
    assertFalse(game.gameOver());
  }

  @Test
  public void winBonusCountsUnflippedStockAndNewGameStartsAfresh()
  {
    GalriLixLocal local = new GalriLixLocal();
    local.initialize(new NetUser(), 0);
    local.startGame();
    // Three flips leave 13 stock cards.
    for (int flip = 0; flip < 3; flip++)
      local.pickCard(0);
    int score = 0;
    for (int move = 0; move < 34; move++)
      score = local.pickCard(1 + move % 7);
    // 34 * 50 + 5 * 561 = 4505.
    assertEquals(34 * 50 + 5 * 34 * 33 / 2, score);
    // The 35th card scores 50 + 170 = 220, then 1000 and 13 * 250 = 3250: 8975.
    assertEquals(score + 50 + 5 * 34 + 1000 + 13 * 250, local.pickCard(1));

    // A new game scores its first card as the first of a run
    local.startGame();
    assertEquals(50, local.pickCard(1));
  }

  @Test
  public void timeLeftBeforeTheTimerStarts()
  {
    // An untimed game reports -1.
    assertEquals(-1, dealt(0, 5, new int[] { 1, 2, 3, 4, 6, 7, 8 }).getTimeLeft());
    GalriLixState timed = dealt(1, 5, new int[] { 1, 2, 3, 4, 6, 7, 8 });
    assertEquals(120, timed.getTimeLeft());
    timed.startTimer();
    // Allows up to a second to pass since the timer started.
    assertTrue(timed.getTimeLeft() >= 119);
    assertFalse(timed.gameOver());
  }
}
