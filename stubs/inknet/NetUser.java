package inknet;

/**
 * Stand-in for the casino client's networked player. A real one hands in network backends by
 * interface name; no game server is here, so this one has none to hand and the game scores
 * locally.
 */
public class NetUser extends User
{
  public Object getInterface(String strInterface)
  {
    return null;
  }
}
