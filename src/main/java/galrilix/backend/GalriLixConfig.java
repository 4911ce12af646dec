/*
 * Holds the scoring and timing settings for one game variant: variant 1 gives a two-minute timed
 * game with a one-minute bonus and King–Ace wrap-around, and any other number gives an untimed
 * game without wrap-around.
 */
package galrilix.backend;

public class GalriLixConfig
{
  public int m_nPayoutPerCard;
  public int m_nPayoutPerPileCard;
  public int m_nPayoutWinner;
  public int m_nSequencePoints;
  public boolean m_bWrapAround;
  public int m_nTimerStart;
  public int m_nBonusTime;

  public GalriLixConfig(int nGolfVariant)
  {
    if (nGolfVariant == 1)   // Timed variant with wrap-around
    {
      m_nPayoutPerCard = 50;
      m_nSequencePoints = 5;
      m_nPayoutWinner = 1000;
      m_nPayoutPerPileCard = 250;
      m_nTimerStart = 120;    // 2 mins
      m_nBonusTime = 60;      // 1 min
      m_bWrapAround = true;
    } else
    {
      m_nPayoutPerCard = 50;
      m_nSequencePoints = 5;
      m_nPayoutWinner = 1000;
      m_nPayoutPerPileCard = 250;
      // A negative start time marks the game as untimed.
      m_nTimerStart = -1;      // Untimed
      m_nBonusTime = 0;
      m_bWrapAround = false;
    }
  }
}
