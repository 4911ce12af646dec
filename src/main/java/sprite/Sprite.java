package sprite;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;

/**
 * A still image at a position on the canvas.
 */
public class Sprite extends SpriteBase
{
  public Image m_image = null;
  public int m_nX = 0;
  public int m_nY = 0;
  public int m_nWidth = 0;
  public int m_nHeight = 0;
  /**
   * m_bVisible is what is drawn; show() sets m_bVisibleNext, which the canvas applies on its next
   * frame, so a change of visibility is drawn together with that frame's moves.
   */
  public boolean m_bVisible = true;
  public boolean m_bVisibleNext = true;
  /**
   * 0 for unscaled; any other value is a percentage of the size, as CardSprite.drawSprite draws it.
   */
  public int m_nScale = 0;

  // Area to repaint on the next frame; negative sizes mean there is none.
  private Rectangle m_rectBounding = new Rectangle(0, 0, -1, -1);

  public Sprite()
  {
  }

  public void setImage(Image image)
  {
    // Marked before and after, so both the old and the new area repaint.
    addToBounding();
    m_image = image;
    // Image.getWidth and getHeight return -1 while the size is not yet known.
    m_nWidth = image.getWidth(null);
    m_nHeight = image.getHeight(null);
    addToBounding();
  }

  public int getX()
  {
    return m_nX;
  }

  public int getY()
  {
    return m_nY;
  }

  public int getWidth()
  {
    return m_nWidth;
  }

  public int getHeight()
  {
    return m_nHeight;
  }

  public boolean visible()
  {
    // Returns the pending value, so a show just made reads back at once.
    return m_bVisibleNext;
  }

  public void show(boolean bShow)
  {
    m_bVisibleNext = bShow;
    addToBounding();
  }

  public void setPosition(int x, int y)
  {
    addToBounding();
    m_nX = x;
    m_nY = y;
    addToBounding();
  }

  public boolean hittest(int x, int y)
  {
    // Uses the pending visibility, so a sprite just hidden stops taking clicks before the frame
    // draws it gone.
    return m_bVisibleNext && x >= m_nX && x < m_nX + m_nWidth &&
           y >= m_nY && y < m_nY + m_nHeight;
  }

  public void waitForImage(Component component)
  {
    MediaTracker tracker = new MediaTracker(component);
    tracker.addImage(m_image, 0);
    try
    {
      tracker.waitForID(0);
    } catch (InterruptedException e)
    {
      // Restores the interrupt flag so the caller can see it.
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Marks the sprite's current rectangle to be repainted on the next frame.
   */
  public synchronized void addToBounding()
  {
    // Synchronized because the game and the timer thread both mark areas.
    m_rectBounding.add(new Rectangle(m_nX, m_nY, m_nWidth, m_nHeight));
  }

  /**
   * Applies a pending show or hide and hands the area marked since the last frame to repaintRect;
   * returns whether there was any.
   */
  synchronized boolean applyChanges(Rectangle repaintRect)
  {
    // Applied even when no area is marked.
    m_bVisible = m_bVisibleNext;
    if (m_rectBounding.width < 0)
      return false;
    repaintRect.add(m_rectBounding);
    m_rectBounding.setBounds(0, 0, -1, -1);
    return true;
  }

  public void drawSprite(Graphics g)
  {
    if (m_image == null || !m_bVisible)
      return;
    g.drawImage(m_image, m_nX, m_nY, null);
  }

  public Sprite copy()
  {
    Sprite clone = new Sprite();
    copy(clone);
    return clone;
  }

  /**
   * Fills sprite with this sprite's image, place and visibility.
   */
  public void copy(Sprite sprite)
  {
    // The image reference is shared; the pending repaint area is not copied.
    sprite.m_image = m_image;
    sprite.m_nX = m_nX;
    sprite.m_nY = m_nY;
    sprite.m_nWidth = m_nWidth;
    sprite.m_nHeight = m_nHeight;
    sprite.m_bVisible = m_bVisible;
    sprite.m_bVisibleNext = m_bVisibleNext;
    sprite.m_nScale = m_nScale;
  }
}
