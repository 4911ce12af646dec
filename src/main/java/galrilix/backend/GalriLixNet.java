package galrilix.backend;

import inknet.User;

/**
 * Scoring and deck source for a game, served by either a network backend or GalriLixLocal.
 */
public interface GalriLixNet
{
  public void initialize(User user, int nGolfVariant);
  public GalriLixDeck getNewDeck();
  /**
   * The index is 0 for a deck flip and 1 to 7 for tableau stacks; the return value is the updated
   * score.
   */
  public int pickCard(int nStackIndex);
  public int getScore();                     // Return the current score
  public boolean startGame();
  public GalriLixConfig getGolfConfig();
}
