package sprite;

/**
 * What a game canvas asks of every sprite slot.
 */
public abstract class SpriteBase
{
  /**
   * Slots that are not Sprite subclasses are never drawn or stepped by GameCanvas.
   */
  public abstract void show(boolean bShow);

  public abstract void setPosition(int x, int y);

  /**
   * True only when the point is inside the sprite's rectangle and the sprite is visible.
   */
  public abstract boolean hittest(int x, int y);
}
