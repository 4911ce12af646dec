package galrilix.backend;

import inknet.User;

public class GalriLixLocal implements GalriLixNet
{
  GalriLixConfig config;        // Contains the current game settings
  User user;
  int score;
  private int pileCount;
  private int flipCount;
  private int sequence;

  public void initialize(User user, int nGolfVariant)
  {
    this.user = user;
    config = new GalriLixConfig(nGolfVariant);
  }

  public GalriLixDeck getNewDeck()
  {
    pileCount = 0;
    flipCount = 0;
    return new GalriLixDeck(1);
  }

  public int getScore()
  {
    return score;
  }

  /**
   * Index 0 is a deck flip and breaks the run; any other index scores 50 plus 5 for each earlier
   * card in the current run.
   */
  public int pickCard(int nStackIndex)
  {
    if (nStackIndex == 0)
    {         // User flipped over the pile of cards
      flipCount++;
      sequence = 0;
      return score;
    }

    pileCount++;
    score += config.m_nPayoutPerCard + sequence * config.m_nSequencePoints;
    sequence++;

    // All 35 tableau cards cleared: add 1000 plus 250 for each of the 16 deck cards not flipped.
    if (pileCount == 35)
    {
      score += config.m_nPayoutWinner + (16 - flipCount) * config.m_nPayoutPerPileCard;
    }
    return score;
  }

  public GalriLixConfig getGolfConfig()
  {
    return config;
  }

  public boolean startGame()
  {
    // A new game starts a new run; within a game the run drops back to 0 on a deck flip.
    score = 0;
    sequence = 0;
    pileCount = 0;
    flipCount = 0;
    return true;
  }
}
