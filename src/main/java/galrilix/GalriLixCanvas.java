package galrilix;

import galrilix.backend.GalriLixDeck;

import inknet.User;

import java.awt.Event;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;
import java.util.Vector;

import sprite.AnimateSprite;
import sprite.ButtonSprite;
import sprite.CardSprite;
import sprite.GameCanvas;
import sprite.NumberSprite;
import sprite.Sprite;
import sprite.SpriteBase;

/**
 * Card sprites occupy slots FIRST_CARD to FIRST_CARD + DECK_SIZE - 1 (20 to 71), so TIMER_SPRITE
 * and everything after must stay above 71; slot order is also drawing order, so later slots are
 * drawn on top.
 */
public class GalriLixCanvas extends GameCanvas {
	// Sprite constants
	private final int DEALER_SPRITE = 2;
	private final int DEAL_BUTTON = 5;
	private final int FIRST_BUTTON = 5;
	private final int PLAY_BUTTON = 6;
	private final int LAST_BUTTON = 6;
	private final int CASINO_BUTTON = 7;
	private final int FIRST_CARD = 20;
	private final int TIMER_SPRITE = 75;
	private final int SCORE_SPRITE = 77;
	private final int TEMP_SPRITE = 79;
	private final int UNUSED_SPRITE = 80;
	private final int HINT_SPRITE = 81;
	private final int PROMPT_SPRITE = 82;
	private final int RESULT_SPRITE = 83;
	private final int SURRENDER_BUTTON = 84;
	private final int STAND_BUTTON = 85;
	private final int SCORE_COPY_SPRITE = 86;
	private final int INFO_SPRITE = 87;
	private final int END_BUTTON_1 = 88;
	private final int END_BUTTON_2 = 89;
	/**
	 * The array has END_BUTTON_2 + 5 = 94 slots, leaving the highest index in use at 89.
	 */
	private final int SPRITE_COUNT = END_BUTTON_2 + 5;
	/**
	 * SIDE_BUTTON works out to 7, the same slot as CASINO_BUTTON, so the side button is the one
	 * handleInput tests as the casino link.
	 */
	private final int SIDE_BUTTON = DEAL_BUTTON + 2;

	// Game parameters
	private final int STOCK_HAND = 0;
	private final int HAND_FOUR = 4;
	private final int PILE_HAND = 1;
	private final int HAND_TWO = 2;
	private final int HAND_THREE = 3;
	private final int HAND_FIVE = 5;
	private final int HAND_SIX = 6;
	private final int NO_CARD = -1;
	private final int LAST_HAND = 8;
	private final int DECK_SIZE = 52;

	// Game variables
	private int resultTimer = 0;
	/**
	 * State values seen here are 0 waiting to deal, 1 dealing, 2 playing, 4 collecting, 5 moving a
	 * card, 6 surrender prompt, 7 result shown and 8 end buttons shown. The field is volatile
	 * because nextFrame sets it on the timer thread.
	 */
	volatile int state = 0;
	private GalriLixState game = null;						// Current game
	private int pendingCount = 0;
	private SpriteBase pressedSprite = null;				// Pressed button
	private int[] handX;									// Hand positions
	private int[] handY;
	private int cardWidth;									// Common dimensions of all cards
	private int cardHeight;
	private int collectX;									// Position to collect cards
	private int collectY;
	private int dealX;										// Position to deal cards
	private int dealY;
	private Vector movingCards = new Vector();				// Keep track of moving cards
	private int deckX;										// Dealer position
	private int deckY;

	/**
	 * This holds the score at the moment the game ends, so the later cash-out pays that value even
	 * if the game's score changes afterwards.
	 */
	private int cashedScore;

	private void hideSurrenderChoices() {
		m_sprites[PROMPT_SPRITE].show(false);
		((ButtonSprite)m_sprites[SURRENDER_BUTTON]).enable(false);
		((ButtonSprite)m_sprites[STAND_BUTTON]).enable(false);
	}

    /**
     * Only the saved event is handled. Nothing is done until a game exists.
     */
    public boolean processEvent() 
    {
        if ( game == null )
            return true;
        if ( m_saveEvent == null )
            return true;
        Event evt = m_saveEvent;

        switch (m_saveEvent.id) {
        // handleInput can block inside dealHand and waitAnimation, so the wait cursor covers the
        // whole step, and the buttons are refreshed only once the new state is settled.
        case Event.MOUSE_DOWN:
            waitCursor();
            handleInput(evt);
            updateActionButtons();
            normalCursor();
            break;
        case Event.MOUSE_MOVE:
        case Event.MOUSE_DRAG:
            handleMouseMove(evt);
            break;
        case Event.ACTION_EVENT:
            if ( evt.arg instanceof String ) {
                // "TIME" is posted when the result panel's countdown runs out; it swaps the result
                // panel for the end buttons.
                if (((String) evt.arg).equals("TIME") ) {
                    hideResult();
                    ((ButtonSprite)m_sprites[SURRENDER_BUTTON]).enable(false);
                    ((ButtonSprite)m_sprites[STAND_BUTTON]).enable(false);
                    showEndButtons();
                    state = 8;
                }
                // "TIMEOUT" is posted by nextFrame when the clock ends the game; the cash-out
                // happens here, on the event thread, using the score saved at that moment.
                if (((String) evt.arg).equals("TIMEOUT") ) {
                    state = 7;
                    m_user.cashOut(cashedScore);
                    showResult();
                    updateActionButtons();
                }
            }
            break;
        }
        return true;
    }

	private void setScore(int score) {
		((NumberSprite)m_sprites[SCORE_SPRITE]).setNumber(score);
		((NumberSprite)m_sprites[SCORE_COPY_SPRITE]).setNumber(score);
	}

	/**
	 * States 6, 7 and 8 disable both buttons, state 0 allows only Deal, and a game still running
	 * allows only Play.
	 */
	private void updateActionButtons() {
		if (state == 7) {
			((ButtonSprite)m_sprites[DEAL_BUTTON]).enable(false);
			((ButtonSprite)m_sprites[PLAY_BUTTON]).enable(false);
			return;
		}
		if (state == 8) {
			((ButtonSprite)m_sprites[DEAL_BUTTON]).enable(false);
			((ButtonSprite)m_sprites[PLAY_BUTTON]).enable(false);
			return;
		}
		if (state == 6) {
			((ButtonSprite)m_sprites[DEAL_BUTTON]).enable(false);
			((ButtonSprite)m_sprites[PLAY_BUTTON]).enable(false);
			return;
		}
		if (state == 0) {
			((ButtonSprite)m_sprites[DEAL_BUTTON]).enable(true);
			((ButtonSprite)m_sprites[PLAY_BUTTON]).enable(false);
			return;
		}
		if (game != null && !game.gameOver()) {
			((ButtonSprite)m_sprites[DEAL_BUTTON]).enable(false);
			((ButtonSprite)m_sprites[PLAY_BUTTON]).enable(true);
			return;
		}

		// Remaining cases allow dealing cards

		for ( int i = FIRST_BUTTON; i <= LAST_BUTTON; i++ )
			if ( m_sprites[i] != null )
				((ButtonSprite)m_sprites[i]).enable(false);
		((ButtonSprite)m_sprites[DEAL_BUTTON]).enable(true);
	}


	/*
	 * rebalanceCards
	 * 
	 * After flipping cards, move the card sprites that left the stock
	 * to the end of the sprite list as pile cards, and re-place the
	 * pile cards.
	 */
    private void rebalanceCards() {
        // The stock's size is read once; sprites whose card index reaches this value have left the
        // stock and are moved to the pile below.
        int       stockSize = game.m_stacksShowing[STOCK_HAND].size();
        int       pileSize = game.m_stacksShowing[PILE_HAND].size();
        CardSprite card;

        // The loop does not advance i after a sprite is moved to the end, so the sprite shifted
        // into slot i is examined next; moved sprites carry PILE_HAND and are not moved again.
        int i = FIRST_CARD;
        while (i < FIRST_CARD + DECK_SIZE)
        {
            card = (CardSprite) m_sprites[i];
            int hand = card.hand();
            if ( hand == STOCK_HAND )
            {
                int cardIndex = card.card();
                if (cardIndex >= stockSize)
                {
                    // Shifting under the canvas lock keeps nextFrame from walking m_sprites while
                    // the card slots are being rotated.
                    synchronized ( this ) {
                        for (int j = i; j < FIRST_CARD + DECK_SIZE - 1; j++) 
                            m_sprites[j] = m_sprites[j + 1];
                        m_sprites[FIRST_CARD + DECK_SIZE - 1] = card;
                    }
                    // A flip moves one card, so the card that left the stock has a cardIndex equal
                    // to stockSize and lands on the pile's new top; for example, with stockSize 10,
                    // pileSize 3 and cardIndex 10, the card goes to pile index 2.
                    int at = pileSize - 1 + (cardIndex - stockSize);
                    setCardSprite(FIRST_CARD + DECK_SIZE - 1,
                            ((Integer) game.m_stacksShowing[PILE_HAND].elementAt(at)).intValue());
                    card.setHand(PILE_HAND, at);
                    // The sprite list has shifted, so check the same index again
                    continue;
                }
            }
            else if ( hand == PILE_HAND )
                placeCard(card, true);
            i++;
        }
    }

	/*
	 * dealHand
	 * 
	 * Deal the next hand.
	 * Return true if cards were dealt, false if game over.
	 */
    private boolean dealHand() {

        for ( int i = FIRST_BUTTON; i <= LAST_BUTTON; i++ )
            if ( m_sprites[i] != null )
                ((ButtonSprite)m_sprites[i]).enable(false);

        setScore(game.getScore());

        // Move dealer into position.

        ((AnimateSprite)m_sprites[DEALER_SPRITE]).setDestination(deckX, deckY, 15);
        m_bWaiting = true;

        m_sprites[HINT_SPRITE].show(false);

        if (!game.dealCards() ) {
            ((AnimateSprite)m_sprites[DEALER_SPRITE]).setDestination(deckX, 
                    450, 15);
            m_sprites[HINT_SPRITE].show(true);
            return false;
        }

        setScore(game.getScore());

        waitAnimation();

        // Sprites are handed out in order: 5 rows across the 7 stacks (35 sprites), then the pile,
        // then the stock. Together these must not go past the 52 card slots.
        int spriteIndex = FIRST_CARD;
        int stackIndex = 0;

        // State 1 makes handleInput ignore clicks while the deal runs.
        state = 1;

        // Deal five rows of cards to the stacks
        int size;

        for (int i = 0; i < 5; i++)
        {
            for (int j = HAND_TWO; j <= LAST_HAND;  j++) {
                setCardSprite(spriteIndex, ((Integer) game.m_stacksShowing[j]
                        .elementAt(stackIndex)).intValue());
                CardSprite card = (CardSprite) m_sprites[spriteIndex];
                card.setPosition(dealX, dealY);
                card.setShadowOffset(0, 0);
                card.setHand(j, stackIndex);
                placeCard(card, true);
                setDealerFrame(1);
                playCardSound();
                spriteIndex++;
                sleep(60);
                setDealerFrame(0);
                sleep(60);
            }
            stackIndex++;
        }

        // Deal pile cards

        size = game.m_stacksShowing[PILE_HAND].size();

        for (int i = 0; i < size; i++) {
            setCardSprite(spriteIndex, ((Integer) game.m_stacksShowing[PILE_HAND]
                    .elementAt(i)).intValue());
            CardSprite card = (CardSprite) m_sprites[spriteIndex];
            card.setHand(PILE_HAND, i);
            card.setPosition(dealX, dealY);
            card.setShadowOffset(0, 0);
            placeCard(card, true);
            spriteIndex++;
        }

        m_bWaiting = true;
        waitAnimation();

        // Deal stock cards

        // Move dealer away

        ((AnimateSprite)m_sprites[DEALER_SPRITE]).setDestination(
                deckX, 450, 5);

        size = game.m_stacksShowing[STOCK_HAND].size();

        for (int i = 0; i < size; i++) {
            setCardSprite(spriteIndex, ((Integer) game.m_stacksShowing[STOCK_HAND]
                    .elementAt(i)).intValue());
            CardSprite card = (CardSprite)m_sprites[spriteIndex];
            card.setHand(STOCK_HAND, i);
            card.setPosition(dealX, dealY);
            card.setShadowOffset(0, 0);
            placeCard(card, true);
            spriteIndex++;
        }

        m_bWaiting = true;
        waitAnimation();

        // Clicks queued during the deal animation are thrown away so they do not act on the
        // freshly dealt layout.
        clearEvents(Event.MOUSE_DOWN);

        state = 2;

        return true;
    }

	public void destroy()
	{
		if ( game != null )
			game.endGame();
		super.destroy();
	}

	/*
	 * handleMouseMove
	 * 
	 * Respond to the mouse moving or dragging over a button.
	 */
    private boolean handleMouseMove(Event evt) {
        // Check for dragging pressed button away

        if ( pressedSprite != null ) {
            if ( pressedSprite.hittest(evt.x, evt.y) ) 
                return true;
            if ( pressedSprite instanceof ButtonSprite ) {
                if ( ((ButtonSprite)pressedSprite).enabled() )
                    ((ButtonSprite)pressedSprite).setState(1);
            }
            else
                pressedSprite.show(false);
            pressedSprite = null;
            normalCursor();
        }

        int buttonIds[] = {
                DEAL_BUTTON,
                PLAY_BUTTON,
                CASINO_BUTTON,
                SURRENDER_BUTTON,
                STAND_BUTTON,
                END_BUTTON_2,
                END_BUTTON_1
        };

        // Check each button in turn for pressing
        for ( int i = 0;
        i < buttonIds.length;
        i++ ) {
            if ( m_sprites[buttonIds[i]] != null &&
                    m_sprites[buttonIds[i]] instanceof ButtonSprite )
            {
                ButtonSprite each = (ButtonSprite)m_sprites[buttonIds[i]];
                if ( each.enabled() ) {
                    if ( each.hittest(evt.x, evt.y) ) {
                        each.setState(2);
                        pressedSprite = each;
                        handCursor();
                    }
                }
            }
        }
        return true;
    }

	private void showResult()
	{
		Sprite result = (Sprite)m_sprites[RESULT_SPRITE];
		result.waitForImage(this);
		result.show(true);
		// The score copy is placed using data-file offsets 41 and 42, taken from the result
		// panel's position; resultTimer then counts 100 frames before "TIME" is posted.
		m_sprites[SCORE_COPY_SPRITE].setPosition(m_nDataFile[41] + 
				result.getX(), m_nDataFile[42] + result.getY());
		m_sprites[SCORE_COPY_SPRITE].show(true);
		resultTimer = 100;
	}

	private void showEndButtons()
	{
		m_sprites[INFO_SPRITE].show(true);
		((ButtonSprite)m_sprites[END_BUTTON_1]).enable(true);
		((ButtonSprite)m_sprites[END_BUTTON_2]).enable(true);
	}

	private void hideEndButtons()
	{
		m_sprites[INFO_SPRITE].show(false);
		((ButtonSprite)m_sprites[END_BUTTON_1]).enable(false);
		((ButtonSprite)m_sprites[END_BUTTON_2]).enable(false);
	}

    /*
     * InitCanvas
     * 
     * Initialize data
     */
    public void InitCanvas(URL url, User user, String strDataFile,
            int nVersion)
    {
        super.InitCanvas(url, user, strDataFile, nVersion);
        // An empty or missing data-file name falls back to "galrilix.dat".
        if (strDataFile == null || strDataFile.length() == 0)
            m_strDataFile = "galrilix.dat";
        // The sprite array must exist before setImages fills it by the fixed slot constants.
        m_sprites = new SpriteBase[SPRITE_COUNT];
        loadDataFile(url);
    }

	/*
	 * initGame
	 * 
	 * Start a new game
	 */
    public boolean initGame()
    {
        // Config is 0 when no data file was loaded. Any earlier game is ended before it is
        // replaced.
        int config = 0;
        m_bBetsActive = false;
        if ( m_nDataFile != null )
            config = m_nDataFile[0];

        if ( game != null )
        {
            game.endGame();
        }
        game = new GalriLixState(m_user , config );

        return true;
    }

    /*
     * placeCard
     * 
     * Set the destination or position for a card to show it
     * in its position in the hand.
     * If the animate flag is true, set the destination so
     * it animates to the position; else place it in position with
     * no delay.
     * 
     * Use the size of the hand to determine spacing between cards and
     * allow overlap so all cards fit.
     */
    private void placeCard(CardSprite card, boolean animate) {
        int hand = card.hand();
        int cardIndex = card.card();

        int x = handX[hand];
        int y = handY[hand];
        int size = game.m_stacksShowing[hand].size();

        // Stacks 2 to 8 fan downward with a step of at most 20, shrunk until the whole stack fits
        // in 150 pixels; for example, 9 cards use a step of 16. The stock and pile shift by 1
        // pixel for every 5 cards.
        if ( hand >= HAND_TWO && hand <= LAST_HAND )
        {
            // vertical overlap of cards
            int maxHeight = 20;
            while ( size * maxHeight > 150 ) 
                --maxHeight;
            y += cardIndex * maxHeight;
        }
        else
        {
            // horizontal overlap of cards
            x += ((cardIndex + 4) / 5);
            y -= ((cardIndex + 4) / 5);
        }
        // A card that is already in place gets no new destination. The animation steps are the
        // distance divided by 40, plus 2; for example, 200 pixels gives 7 steps.
        if ( card.getX() == x && card.getY() == y )
            return;
        else
        if (animate)
            card.setDestination(x, y,
                    ((int) Math.sqrt((x - card.getX()) * (x - card.getX())
                            + (y - card.getY()) * (y - card.getY())) / 40 + 2));
        else
            card.setPosition(x, y);
    }

    /*
     * setCardSprite
     * 
     * Set image for next card sprite to be used.
     * If cardNumber is NO_CARD, show the cover image.
     */
    private void setCardSprite(int spriteNum, int cardNumber) {
        int suit = 0;
        int value = 0;

        if ( cardNumber == NO_CARD ) {
            suit = 1;
            value = 0;                      // set cover image
        }
        else {
            // This maps the deck's suit numbering onto the column order of the card image. Value 0
            // with suit 1 is the face-down cover.
            switch ( GalriLixDeck.cardSuit(cardNumber) )
            {
            case 0 :
                suit = 2;
                break;
            case 1 :
                suit = 0;
                break;
            case 2 :
                suit = 3;
                break;
            case 3 :
                suit = 1;
                break;
            default:
                suit = 1;
            }

            // Values are 1 to 13; the suit and the value are taken from the card number separately.
            value = GalriLixDeck.cardValue(cardNumber);
        }

        CardSprite card = (CardSprite)m_sprites[spriteNum];
        card.setCard(suit, value);
        card.show(true);
    }

    /*
     * nextFrame
     * 
     * On timing pulse, update time-out counter
     * and check for game timeout.
     */
    public synchronized void nextFrame()
    {
        boolean wait = false;
        super.nextFrame();
        if ( game != null && !game.gameOver() ) {
            NumberSprite timerSprite = (NumberSprite)m_sprites[TIMER_SPRITE];
            int sec = game.getTimeLeft();
            // A negative time is never displayed. The warning sound plays once per second change
            // at 15 seconds or less.
            if ( sec != timerSprite.getNumber() && sec >= 0 ) {
                if ( sec <= 15 ) 
                    playWarningSound();
                timerSprite.setNumber(sec);
            }
            // The game can end during getTimeLeft; the score is saved here and the cash-out is
            // left to the event thread.
            if ( game.gameOver() ) {
                state = 7;
                cashedScore = game.getScore();
                setEvent(new Event(this, Event.ACTION_EVENT, "TIMEOUT") );
            }
        }

        // Dismiss result panel after delay

        if ( game != null && game.gameOver() && resultTimer > 0 )
        {
            --resultTimer;
            if ( resultTimer == 0 )
                setEvent(new Event(this, Event.ACTION_EVENT, "TIME") );
        }

        // Wait for all animation to complete

        if ( m_bWaiting == true )
        {
            // The waiting thread is released only when no animated sprite is still moving.
            for ( int i = 0; i < m_sprites.length; i++ )
                if ( m_sprites[i] != null &&
                        m_sprites[i] instanceof AnimateSprite &&
                        ((AnimateSprite)m_sprites[i]).Animating() )
                    wait = true;
            if ( wait == false )
            {
                m_bWaiting = false;
                notifyAll();
            }
        }
    }

	/****************************************************************************
	 * setDealerFrame
	 * 
	 * Set the animation frame for the dealer sprite.
	 ****************************************************************************/
	private synchronized void setDealerFrame(int frame)
	{
		if ( m_sprites[DEALER_SPRITE] != null )
			((AnimateSprite)m_sprites[DEALER_SPRITE]).setFrame(frame);
	}

	/**
	 * The clicked sprite is moved to the last card slot so it is drawn above the others, and it is
	 * given the next pile index before the game moves the card.
	 */
	private void moveCard(int from, int spriteNum)
	{
		// Collect sprite objects to move into vector for animating

		movingCards.removeAllElements();
		CardSprite card = (CardSprite)m_sprites[spriteNum];
		if ( card == null )
			return;

		// Move selected sprite to end of list so it is displayed on top

		synchronized ( this ) {
		for ( int i = spriteNum; i < FIRST_CARD + DECK_SIZE - 1; i++ )
			m_sprites[i] = m_sprites[i + 1];
		m_sprites[FIRST_CARD + DECK_SIZE - 1] = card;
		}
		movingCards.addElement(card);

		playCardSound();
		state = 5;

		// Add card to the pile

		card.setHand(PILE_HAND, game.m_stacksShowing[PILE_HAND].size());
		placeCard(card, true);

		m_bWaiting = true;

		// Move card and check for end game

		boolean gameOver = game.moveCard(from);
		setScore(game.getScore() );
		movingCards.removeAllElements();

		if ( gameOver )
		{
			waitAnimation();
			if ( game.winner() )
			{
				playSound(2);
				collectCards(true);
				dealHand();
				state = 2;
			}
			else
			{
				cashedScore = game.getScore();
				m_user.cashOut(cashedScore);
				showResult();
				state = 7;
			}
		}
		else
			state = 2;
	}

	private void hideResult()
	{
		m_sprites[RESULT_SPRITE].show(false);
		((ButtonSprite)m_sprites[SURRENDER_BUTTON]).enable(false);
		((ButtonSprite)m_sprites[STAND_BUTTON]).enable(false);
		m_sprites[SCORE_COPY_SPRITE].show(false);
	}

	private void playCardSound() {
		playSound(0);
	}

	private void showSurrenderChoices() {
		Sprite prompt = (Sprite)m_sprites[PROMPT_SPRITE];
		prompt.waitForImage(this);
		prompt.show(true);
		// The surrender and stand buttons are positioned from data-file offsets 31 to 34, measured
		// from the prompt, so these same offsets also serve for the result-panel layout.
		m_sprites[SURRENDER_BUTTON].setPosition(m_nDataFile[31] + 
				prompt.getX(), m_nDataFile[32] + prompt.getY());
		m_sprites[STAND_BUTTON].setPosition(m_nDataFile[33] + prompt.getX(), 
				m_nDataFile[34] + prompt.getY());

		((ButtonSprite)m_sprites[SURRENDER_BUTTON]).enable(true);
		((ButtonSprite)m_sprites[STAND_BUTTON]).enable(true);
	}

	/*
	 * setImages
	 * 
	 * Load image clips and adjust positions to match new canvas size.
	 */
    public void setImages(Image[] images, Object[] clips) {

        // Images are taken in a fixed order: background, dealer, card, deal and play buttons, side
        // button, number font, prompt, result, surrender/stand strip, hint, info, then the two end
        // buttons. Null entries are skipped only where the code checks for them.
        m_nTempSprite = TEMP_SPRITE;
        m_clips = clips;

        if (m_nDataFile == null)
            return;

        dealX = m_nDataFile[23];
        dealY = m_nDataFile[24];
        collectX = m_nDataFile[25];
        collectY = m_nDataFile[26];
        Rectangle size = bounds();
        setImageSize(size.width, size.height);

        // Set hand positions from the data file

        handX = new int[LAST_HAND + 1];
        handY = new int[LAST_HAND + 1];

        for (int i = 0; i <= LAST_HAND; i++) {
            // The data file stores the 9 x positions starting at index 47 and the 9 y positions
            // starting at index 56.
            handX[i] = m_nDataFile[47 + i];
            handY[i] = m_nDataFile[56 + i];
        }

        int imageCount = 0;
        int currentSprite = 0;
        Sprite newSprite;
        newSprite = new Sprite();
        newSprite.setImage(images[imageCount++]);
        m_sprites[currentSprite++] = newSprite;

        if (images[imageCount] != null) {

            // Get dealer position

            deckX = m_nDataFile[4];
            deckY = m_nDataFile[5];

            // Initialize animator sprite from two-step animation graphic

            newSprite = new AnimateSprite(images[imageCount], 1, 2, null);
            ((AnimateSprite)newSprite).setFrame(0);
            newSprite.setPosition(deckX, 450);
            ((AnimateSprite)newSprite).setClip(new Rectangle(m_nDataFile[43], m_nDataFile[44],
                    m_nDataFile[45], m_nDataFile[46]));
            m_sprites[DEALER_SPRITE] = newSprite;
        }
        imageCount++;

        // Initialize card sprites from copies of one graphic

        currentSprite = FIRST_CARD;
        newSprite = new CardSprite();
        newSprite.setImage(images[imageCount++]);
        ((CardSprite) newSprite).createShadow();
        newSprite.show(false);
        m_sprites[currentSprite++] = newSprite;
        // Every card clone shares this size, which isOverHand uses for hit testing.
        cardWidth = newSprite.getWidth();
        cardHeight = newSprite.getHeight();
        while (currentSprite < FIRST_CARD + DECK_SIZE) {
            m_sprites[currentSprite++] = ((CardSprite) newSprite).clone(false);
        }

        // Initialize buttons with individual images

        for (int i = FIRST_BUTTON; i <= LAST_BUTTON; i++) {
            if (images[imageCount] != null) {
                ButtonSprite newButton = new ButtonSprite(images[imageCount],
                        2, 1, 0, -1);
                m_sprites[i] = newButton;
            }
            imageCount++;
        }

        m_sprites[DEAL_BUTTON].setPosition(m_nDataFile[11], m_nDataFile[12]);
        m_sprites[PLAY_BUTTON].setPosition(m_nDataFile[13], m_nDataFile[14]);

        ((ButtonSprite)m_sprites[DEAL_BUTTON]).enable(true);

        // Init side button

        if (images[imageCount] != null) {
            ButtonSprite newButton;

            // A side button that would extend below the canvas is built with a different frame
            // layout.
            if (images[imageCount].getHeight(null) + m_nDataFile[16] > size().height)
                newButton = new ButtonSprite(images[imageCount], 2, 1, 0, -1);
            else
                newButton = new ButtonSprite(images[imageCount], 1, 0, -1, -1);

            newButton.setPosition(m_nDataFile[15], m_nDataFile[16]);
            newButton.enable(true);
            m_sprites[SIDE_BUTTON] = newButton;
        }

        imageCount++;

        // Set up number sprites for score and timer
        // and a copy of the score for the result screen

        NumberSprite theNumber;
        theNumber = new NumberSprite(false, false);
        theNumber.setImage(images[imageCount]);
        theNumber.setAlignment(1);
        theNumber.setPosition(m_nDataFile[2], m_nDataFile[3]);
        // The score copy is taken before game.getScore is applied; setScore updates both sprites.
        // The game must already exist at this point.
        m_sprites[SCORE_COPY_SPRITE] = theNumber.copy();
        m_sprites[SCORE_COPY_SPRITE].show(false);
        m_sprites[SCORE_SPRITE] = theNumber;
        setScore(game.getScore());
        theNumber = new NumberSprite(false, false);
        theNumber.setImage(images[imageCount++]);
        theNumber.setAlignment(1);
        theNumber.setPosition(m_nDataFile[8], m_nDataFile[9]);
        // A timer start of -1 means there is no time limit, so the timer is hidden.
        theNumber.show(game.getConfig().m_nTimerStart != -1);
        theNumber.setNumber(game.getConfig().m_nTimerStart);
        m_sprites[TIMER_SPRITE] = theNumber;

        // Initialize prompt and result screens

        newSprite = new Sprite();
        newSprite.setImage(images[imageCount++]);
        newSprite.show(false);
        newSprite.setPosition(m_nDataFile[29], m_nDataFile[30]);
        m_sprites[PROMPT_SPRITE] = newSprite;
        Sprite result = new Sprite();
        result.setImage(images[imageCount++]);
        result.show(false);
        result.setPosition(m_nDataFile[35], m_nDataFile[36]);
        m_sprites[RESULT_SPRITE] = result;

        // Surrender and Stand button images are animator frames in one image
        // Position is offset from result image

        AnimateSprite animateSprite;
        animateSprite = new ButtonSprite(images[imageCount],
                2, 0, -1, -1);
        animateSprite.setPosition(m_nDataFile[31] + result.getX(),
                m_nDataFile[32] + result.getY());
        m_sprites[SURRENDER_BUTTON] = animateSprite;
        animateSprite = new ButtonSprite(images[imageCount],
                2, 1, -1, -1);
        animateSprite.setPosition(m_nDataFile[33] + result.getX(),
                m_nDataFile[34] + result.getY());
        m_sprites[STAND_BUTTON] = animateSprite;
        imageCount++;

        // Initialize hint panel

        newSprite = new Sprite();
        newSprite.setImage(images[imageCount++]);
        newSprite.setPosition(m_nDataFile[27], m_nDataFile[28]);
        m_sprites[HINT_SPRITE] = newSprite;

        // Initialize the info panel and buttons

        int index = 65;
        newSprite = new Sprite();
        newSprite.setImage(images[imageCount++]);
        newSprite.setPosition(m_nDataFile[index++], m_nDataFile[index++]);
        newSprite.show(false);
        m_sprites[INFO_SPRITE] = newSprite;
        newSprite = new ButtonSprite(images[imageCount++], 
                m_nDataFile[index], m_nDataFile[index + 1], 
                m_nDataFile[index + 2], m_nDataFile[index + 3], m_nDataFile[index + 4]);
        ((ButtonSprite)newSprite).enable(false);
        m_sprites[END_BUTTON_1] = newSprite;
        newSprite.setPosition(m_nDataFile[index + 5], m_nDataFile[index + 6]);
        index += 7;
        newSprite = new ButtonSprite(images[imageCount++], 
                m_nDataFile[index], m_nDataFile[index + 1], 
                m_nDataFile[index + 2], m_nDataFile[index + 3], m_nDataFile[index + 4]);
        ((ButtonSprite)newSprite).enable(false);
        m_sprites[END_BUTTON_2] = newSprite;
        newSprite.setPosition(m_nDataFile[index + 5], m_nDataFile[index + 6]);

        super.setImages(images, clips);
    }

    private boolean isOverHand(int hand, int x, int y) {
        int maxHeight = cardHeight;
        // Only stacks are given extra height here, at 15 per card.
        if ( hand >= HAND_TWO )
            maxHeight += 15 * (game.m_stacksShowing[hand].size() - 1);
        if ( x >= handX[hand] && x <= handX[hand] + cardWidth &&
                y >= handY[hand] && y <= handY[hand] + maxHeight )
            return true;
        else
            return false;
    }

    /**
     * Returns true whether or not a flip happened. A flip that ends the game pays out and shows the
     * result.
     */
    private boolean flipCards() {
        if ( game.canFlip() == false )
            return true;
        boolean gameOver = game.flipCards();
        rebalanceCards();
        if (gameOver) {
            m_bWaiting = true;
            waitAnimation();
            cashedScore = game.getScore();
            m_user.cashOut(cashedScore);
            showResult();
            state = 7;
        }
        return true;
    }

    /*
     * collectCards
     * 
     * Turn all card sprites face down and send the visible ones
     * to the collect position.
     * If animate is true, switch to the collecting state and
     * wait for the animation.
     */
    private void collectCards(boolean animate) {

        // Every card is turned face down and undimmed; only the visible ones are sent to the
        // collect point.
        if (animate) {
            state = 4;
            m_bWaiting = true;
        }
        for (int i = 0; i < DECK_SIZE; i++) {
            CardSprite card = (CardSprite) m_sprites[FIRST_CARD + i];
            card.setCard(1, 0);
            card.dim(false);
            if ( card.visible() )
            {
                card.setDestination(collectX, collectY, 12);
                card.setShadowOffset(5, 5);
            }
        }
    }

    private void playWarningSound() {
        playSound(3);
    }

    /*
     * handleInput
     * 
     * Respond to a mouse-down event.
     */
    private boolean handleInput(Event evt) {

        // Check for go to casino

        if (m_sprites[CASINO_BUTTON] != null
                && m_sprites[CASINO_BUTTON].hittest(evt.x, evt.y)) {
            m_user.runCommand("casino");
            return true;
        }

        // In state 0, check for press deal button.
        // In state 1, ignore inputs (deal sequence in progress).
        // In state 2, respond to the play button and to clicks on cards.

        if (state == 0) {
            m_sprites[PROMPT_SPRITE].show(false);
            if ( ! m_sprites[DEAL_BUTTON].hittest(evt.x, evt.y) )
                return false;

            collectCards(true);
            if ( !dealHand() )
                return false;
            game.startTimer();
        }
        else if ( state == 8) {
            if ( m_sprites[END_BUTTON_2].hittest(evt.x, evt.y) ) {
                waitCursor();
                m_user.runCommand("casino");
                normalCursor();
            }
            if ( m_sprites[END_BUTTON_2].hittest(evt.x, evt.y) ||
                    m_sprites[END_BUTTON_1].hittest(evt.x, evt.y) ) {
                hideEndButtons();
                m_sprites[HINT_SPRITE].show(true);
                state = 0;
                return true;    // don't check cards
            }
        }
        else if ( state == 7 ) {

            // Test for continue playing same session

            if ( ((ButtonSprite)m_sprites[SURRENDER_BUTTON]).enabled() &&
                    m_sprites[SURRENDER_BUTTON].hittest(evt.x, evt.y) ) {
                collectCards(true);
                hideResult();
                state = 8;
                showEndButtons();
            }
            else
            if ( ((ButtonSprite)m_sprites[STAND_BUTTON]).enabled() &&
                    m_sprites[STAND_BUTTON].hittest(evt.x, evt.y) ) {
                m_sprites[HINT_SPRITE].show(true);
                hideResult();
                state = 0;
            }
        }
        else if (state == 6) {

            // Check first choice is Surrender

            if (m_sprites[SURRENDER_BUTTON].hittest(evt.x, evt.y)) {
                cashedScore = game.getScore();
                game.surrender();
                m_user.cashOut(cashedScore);
                hideSurrenderChoices();
                showEndButtons();
                state = 8;
            }
            else if (m_sprites[STAND_BUTTON].hittest(evt.x, evt.y)) {
                hideSurrenderChoices();
                state = 2;
            }
        }
        else if (state == 2 && m_sprites[PLAY_BUTTON].hittest(evt.x, evt.y)) {
            showSurrenderChoices();
            state = 6;
        }
        else if (state == 2) {

            // A click on the stock flips cards

            if ( isOverHand(STOCK_HAND, evt.x, evt.y) )
                return flipCards();

            // Check for a click on the top card of a stack,
            // starting with the topmost sprite.

            for (int i = FIRST_CARD + DECK_SIZE - 1; i >= FIRST_CARD; i--) {
                if (m_sprites[i].hittest(evt.x, evt.y)) {
                    int hand = ((CardSprite) m_sprites[i]).hand();
                    boolean onTop = 
                        ((CardSprite)m_sprites[i]).card() == // is top image
                        game.m_stacksShowing[hand].size() - 1;
                    if ( !onTop )
                        return true;                // ignore clicks on lower cards
                    switch ( hand ) {
                    case STOCK_HAND :
                        return flipCards();
                    case PILE_HAND :
                        return true;
                    default : 
                        if ( game.m_bLegalMoves[hand] )
                            moveCard(hand, i);
                        return true;
                    }
                }
            }
        }
        return true;
    }

}
