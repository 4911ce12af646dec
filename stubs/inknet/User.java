package inknet;

/**
 * Stand-in for the casino client's player, which is not here: it keeps the player's balance and
 * prints each cash-out and each command that the game asks the casino client to run.
 */
public class User
{
  int m_nBalance = 0;

  /**
   * Pays the game's final score into the player's account.
   */
  public void cashOut(int nAmount)
  {
    m_nBalance += nAmount;
    System.out.println("cashOut " + nAmount + ", balance " + m_nBalance);
  }

  /**
   * Asks the casino client to do something; "casino" goes back to the lobby.
   */
  public void runCommand(String strCommand)
  {
    System.out.println("runCommand " + strCommand);
  }
}
