/*
 * Plays whole games through a GalriLixCanvas started as the host starts it: InitCanvas, initGame,
 * then setImages, which starts its threads. Each test deals a fixed order built with TestUser, or
 * a shuffled deck for null, and sends mouse events through setEvent. Because the event thread
 * handles them later, every check after an event polls with waitFor. Stub clips record which sound
 * played, and @After destroys the canvas.
 */
package galrilix;

import static galrilix.TestUser.at;
import static galrilix.TestUser.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import inknet.GameFrame;

import java.applet.AudioClip;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import sprite.ButtonSprite;
import sprite.CardSprite;
import sprite.NumberSprite;
import sprite.Sprite;

/**
 * The jobs played through the canvas as the host starts it, with the shipped data files and art,
 * clicked at the data file's positions.
 */
public class GalriLixCanvasTest
{
  // Sprite slots of GalriLixCanvas
  static final int DEAL = 5, PLAY = 6, SIDE = 7, TIMER = 75, SCORE = 77, HINT = 81,
    PROMPT = 82, RESULT = 83, SURRENDER = 84, STAND = 85, SCORE_COPY = 86, INFO = 87,
    END_1 = 88, END_2 = 89;

  GalriLixCanvas canvas;
  TestUser user;
  /**
   * Set at a clip's index when that clip plays.
   */
  boolean[] played = new boolean[4];

  /**
   * nTimerStart reaches the backend config before setImages starts the threads; the untimed tests
   * pass -1.
   */
  void start(String strDataFile, int[] deck, int nTimerStart) throws Exception
  {
    user = new TestUser(deck);
    canvas = new GalriLixCanvas();
    canvas.setSize(640, 480);
    canvas.InitCanvas(GameFrame.gameFolder(), user, strDataFile, 1);
    canvas.initGame();
    user.backend.getGolfConfig().m_nTimerStart = nTimerStart;
    Object[] clips = new Object[4];
    for (int i = 0; i < clips.length; i++)
    {
      final int n = i;
      clips[i] = new AudioClip()
      {
        public void play() { played[n] = true; }
        public void loop() {}
        public void stop() {}
      };
    }
    canvas.setImages(GameFrame.loadImages(), clips);
  }

  @After
  public void stop()
  {
    canvas.destroy();
  }

  void send(int id, int x, int y)
  {
    canvas.setEvent(new Event(canvas, 0, id, x, y, 0, 0));
  }

  void click(int x, int y)
  {
    send(Event.MOUSE_DOWN, x, y);
  }

  /** Clicks inside the sprite placed at the data file's x, y at index. */
  void clickAt(int index)
  {
    // The pair at index is a sprite's top-left corner, so 10 px in lands inside it; 11 and 12 are
    // the Deal button's.
    click(canvas.m_nDataFile[index] + 10, canvas.m_nDataFile[index + 1] + 10);
  }

  void clickSprite(int slot)
  {
    Sprite target = (Sprite)canvas.m_sprites[slot];
    click(target.getX() + 5, target.getY() + 5);
  }

  /** Clicks the top card of a stack (0 to 6) holding nCards, fanned 20 px apart. */
  void clickStack(int stack, int nCards)
  {
    // For a stack of 5 the top card is fanned 80 px down, so the click lands at the stack's y plus
    // 90.
    click(canvas.m_nDataFile[49 + stack] + 10, canvas.m_nDataFile[58 + stack] + 20 * (nCards - 1) + 10);
  }

  void clickStock()
  {
    click(canvas.m_nDataFile[47] + 10, canvas.m_nDataFile[56] + 10);
  }

  void waitFor(BooleanSupplier condition) throws InterruptedException
  {
    // About 20 seconds of 20 ms polls before failing.
    for (int i = 0; i < 1000; i++)
    {
      if (condition.getAsBoolean())
        return;
      Thread.sleep(20);
    }
    fail("timed out");
  }

  int score()
  {
    return ((NumberSprite)canvas.m_sprites[SCORE]).getNumber();
  }

  boolean visible(int slot)
  {
    return ((Sprite)canvas.m_sprites[slot]).visible();
  }

  boolean enabled(int slot)
  {
    return ((ButtonSprite)canvas.m_sprites[slot]).enabled();
  }

  /** Card sprites in a hand: 0 the stock, 1 the pile, 2 to 8 the stacks. */
  int cards(int hand)
  {
    int n = 0;
    for (int i = 20; i < 72; i++)
      if (((CardSprite)canvas.m_sprites[i]).hand() == hand)
        n++;
    return n;
  }

  void deal() throws InterruptedException
  {
    clickAt(11);
    waitFor(() -> canvas.state == 2);
  }

  @Test
  public void startShowsTableWithSideButtonAndHover() throws Exception
  {
    start(null, null, -1);
    assertTrue(visible(HINT) && enabled(DEAL) && visible(DEAL) && visible(SIDE));
    assertFalse(visible(PLAY) || visible(TIMER));

    // Hover over Deal: pressed frame and hand cursor, back when the mouse leaves
    ButtonSprite dealButton = (ButtonSprite)canvas.m_sprites[DEAL];
    send(Event.MOUSE_MOVE, canvas.m_nDataFile[11] + 5, canvas.m_nDataFile[12] + 5);
    waitFor(() -> canvas.getCursor().getType() == Cursor.HAND_CURSOR);
    assertEquals(0, dealButton.m_nFrame);
    send(Event.MOUSE_MOVE, 5, 5);
    waitFor(() -> canvas.getCursor().getType() == Cursor.DEFAULT_CURSOR);
    assertEquals(1, dealButton.m_nFrame);

    clickAt(15);
    waitFor(() -> user.commands.size() == 1);
    assertEquals("casino", user.commands.elementAt(0));
  }

  @Test
  public void dealThenPlayCardsAndFlip() throws Exception
  {
    // Stack 0 runs 3 then 4 onto the 2; stack 2's 5 fits only once the flip puts 6 on the pile.
    int[] cardAt = TestUser.empty();
    cardAt[35] = card(2, 0);           // pile
    cardAt[at(0, 4)] = card(3, 1);     // suits are ignored
    cardAt[at(0, 3)] = card(4, 0);
    cardAt[at(1, 4)] = card(13, 0);    // illegal on 2
    cardAt[at(2, 4)] = card(5, 0);
    cardAt[at(3, 4)] = card(1, 0);     // legal, but clicked only where covered
    cardAt[36] = card(6, 0);           // first stock card
    start(null, TestUser.deck(cardAt), -1);

    deal();
    assertEquals(16, cards(0));
    assertEquals(1, cards(1));
    for (int hand = 2; hand <= 8; hand++)
      assertEquals(5, cards(hand));
    assertFalse(visible(DEAL));
    assertTrue(enabled(PLAY));

    clickStack(1, 5);                  // illegal
    // Stack 3's x and y with no fan offset: its bottom card, under four others.
    click(canvas.m_nDataFile[52] + 10, canvas.m_nDataFile[61] + 10); // covered
    clickStack(0, 5);
    // A card scores 50 plus 5 for each earlier card in the run: 50, then 55 for 105; after the
    // flip the 5 scores 50 again, 155.
    waitFor(() -> score() == 50);
    clickStack(0, 4);                  // second card of the run
    waitFor(() -> score() == 105);
    clickStock();
    waitFor(() -> cards(0) == 15);
    clickStack(2, 5);                  // the flip restarted the run
    waitFor(() -> score() == 155);
    assertEquals(3, cards(2));
    assertEquals(5, cards(3));         // the illegal card stayed
    assertEquals(4, cards(4));
    assertEquals(5, cards(5));         // and so did the covered one
    assertEquals(5, cards(1));
  }

  @Test
  public void clearingAllCardsWinsAndDealsAgain() throws Exception
  {
    // One run over all 35 cards: ranks up to Queen and back, never a King on the pile
    int[] ranks = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1,
      2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 11, 10 };
    int[] uses = new int[14];
    int[] cardAt = TestUser.empty();
    cardAt[35] = card(ranks[0], uses[ranks[0]]++);
    for (int move = 0; move < 35; move++)
      cardAt[at(move / 5, 4 - move % 5)] = card(ranks[move + 1], uses[ranks[move + 1]]++);
    start(null, TestUser.deck(cardAt), -1);
    deal();

    for (int move = 0; move < 35; move++)
    {
      final int scoreBefore = score();
      // The stack holds 5 - move % 5 cards then, so this hits its top card.
      clickStack(move / 5, 5 - move % 5);
      waitFor(() -> score() != scoreBefore && !canvas.m_bWaiting);
    }
    // 35 cards in one run, then 1000 and 250 for each of the 16 unflipped stock cards
    assertEquals(35 * 50 + 5 * 35 * 34 / 2 + 1000 + 16 * 250, score());

    // Collected at the collect point, the cards cast a checkered shadow 5 px to the right
    waitFor(() -> canvas.state == 1);
    BufferedImage screen = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
    canvas.paint(screen.getGraphics());
    // The two pixels' green bytes must share no set bit, which holds when either has no green.
    int shadowX = canvas.m_nDataFile[25] + 61, shadowY = canvas.m_nDataFile[26] + 50;
    assertEquals(0, screen.getRGB(shadowX, shadowY) & screen.getRGB(shadowX + 1, shadowY) & 0xff00);

    // A new deal follows by itself: 16 stock cards and one pile card again, the score kept,
    // nothing cashed out.
    waitFor(() -> canvas.state == 2 && cards(1) == 1);
    assertEquals(16, cards(0));
    assertTrue(played[2]);
    assertEquals(35 * 50 + 5 * 35 * 34 / 2 + 1000 + 16 * 250, score());
    assertTrue(user.cashOuts.isEmpty());
  }

  @Test
  public void lossCashesOutAndEndButtonReturnsToTable() throws Exception
  {
    // One Ace to play on the 2, then nothing the stock gives connects
    int[] cardAt = TestUser.empty();
    cardAt[35] = card(2, 0);
    cardAt[at(0, 4)] = card(1, 0);
    cardAt[at(0, 3)] = card(13, 0);
    // Every top here, and stack 0's King under the Ace, is at least two ranks from each stock
    // rank, so no flip opens a move.
    int[] tops = { card(7, 0), card(7, 1), card(7, 2), card(7, 3), card(13, 1), card(13, 2) };
    for (int stack = 1; stack < 7; stack++)
      cardAt[at(stack, 4)] = tops[stack - 1];
    int[] stockRanks = { 3, 4, 5, 10, 11 };
    // Suits run i / 5, 0 to 3, so each repeated stock rank is a different card.
    for (int i = 0; i < 16; i++)
      cardAt[36 + i] = card(stockRanks[i % 5], i / 5);
    start(null, TestUser.deck(cardAt), -1);
    deal();

    clickStack(0, 5);
    waitFor(() -> score() == 50);
    for (int i = 0; i < 16; i++)
      clickStock();
    // State 7 shows the result after cashing out 50; the canvas reaches state 8 by itself.
    waitFor(() -> canvas.state == 7);
    assertEquals(1, user.cashOuts.size());
    assertEquals(Integer.valueOf(50), user.cashOuts.elementAt(0));
    assertTrue(visible(RESULT) && visible(SCORE_COPY));
    assertEquals(50, ((NumberSprite)canvas.m_sprites[SCORE_COPY]).getNumber());

    waitFor(() -> canvas.state == 8);
    assertTrue(visible(INFO) && enabled(END_1) && enabled(END_2));
    assertFalse(visible(RESULT));
    // The end button at pair 72 returns to the table without running a command.
    clickAt(72);
    waitFor(() -> canvas.state == 0);
    assertTrue(enabled(DEAL) && visible(HINT));
    assertFalse(visible(INFO));
    assertTrue(user.commands.isEmpty());
  }

  @Test
  public void giveUpStandThenSurrenderAndGoToCasino() throws Exception
  {
    start(null, null, -1);
    deal();
    clickAt(13);
    waitFor(() -> canvas.state == 6);
    assertTrue(visible(PROMPT) && enabled(SURRENDER) && enabled(STAND));
    assertFalse(enabled(PLAY));

    clickSprite(STAND);
    waitFor(() -> canvas.state == 2);
    assertFalse(visible(PROMPT));
    assertTrue(enabled(PLAY));

    clickAt(13);
    waitFor(() -> canvas.state == 6);
    clickSprite(SURRENDER);
    waitFor(() -> canvas.state == 8);
    assertEquals(1, user.cashOuts.size());
    assertTrue(visible(INFO) && enabled(END_2));

    // The end button at pair 79 runs the casino command on its way back to the table.
    clickAt(79);
    waitFor(() -> canvas.state == 0);
    assertEquals("casino", user.commands.elementAt(0));
  }

  @Test
  public void timedGameEndsWhenTimeRunsOut() throws Exception
  {
    // No card is played, so only the timer, started at 2, can end this game.
    start("galrilix_timed.dat", null, 2);
    assertTrue(visible(TIMER));
    assertEquals(2, ((NumberSprite)canvas.m_sprites[TIMER]).getNumber());
    deal();
    waitFor(() -> canvas.state == 7 && user.cashOuts.size() == 1 && !enabled(PLAY));
    assertEquals(0, ((NumberSprite)canvas.m_sprites[TIMER]).getNumber());
    assertTrue(played[3]);
    assertTrue(visible(RESULT));
  }
}
