/*
 * Adds a frame countdown to an animated sprite. While m_nDelayHide is positive the sprite counts
 * as animating, and each nextFrame lowers it, hiding the sprite when it reaches zero.
 */
package sprite;

import java.awt.Image;
import java.awt.Rectangle;

/**
 * An animated sprite that can hide itself after a given number of frames.
 *
 */
public class FlashSprite extends AnimateSprite
{
  public int m_nDelayHide = 0;

  private FlashSprite() {}

  public FlashSprite(Image image, int nDelay)
  {
    super(image, 1, nDelay, null);
  }

  public FlashSprite(Image image, int nFrames, int nDelay)
  {
    super(image, nFrames, nDelay, null);
  }

  public boolean Animating()
  {
    if (m_nDelayHide > 0 || super.Animating())
      return true;
    else
      return false;
  }

  public boolean nextFrame(int nMSecPassed, Rectangle repaintRect)
  {
    if (m_nDelayHide > 0)
    {
      // For example, a delay of 3 hides the sprite on the third call.
      if (--m_nDelayHide == 0)
        show(false);
    }

    return super.nextFrame(nMSecPassed, repaintRect);
  }

  public Sprite copy()
  {
    FlashSprite clone = new FlashSprite();
    copy(clone);
    return clone;
  }

  /**
   * Copying also carries over the remaining countdown.
   */
  public void copy(Sprite sprite)
  {
    super.copy(sprite);
    ((FlashSprite)sprite).m_nDelayHide = m_nDelayHide;
  }
}
