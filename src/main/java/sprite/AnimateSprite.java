package sprite;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * A sprite whose image holds a grid of equal frames, numbered across then down, that can glide to
 * a destination over a given number of frames.
 */
public class AnimateSprite extends Sprite
{
  public int m_nFramesAcross = 1;
  public int m_nFramesDown = 1;
  public int m_nFrame = 0;
  public Rectangle m_rectClip = null;    // Drawing is kept inside this canvas rectangle, when set
  public int m_nDestX;
  public int m_nDestY;
  public int m_nSteps = 0;               // Frames left to reach the destination

  public AnimateSprite()
  {
  }

  /**
   * The image holds nFrames frames one above the other. Frames change only through setFrame, so
   * nDelay is not used.
   */
  public AnimateSprite(Image image, int nFrames, int nDelay, Rectangle rectClip)
  {
    // Set before setImage, which divides the image height by it to get one frame's height.
    m_nFramesDown = nFrames;
    setImage(image);
    m_rectClip = rectClip;
  }

  public void setImage(Image image)
  {
    super.setImage(image);
    // From here on m_nWidth and m_nHeight are one frame's size, not the whole image's.
    m_nWidth /= m_nFramesAcross;
    m_nHeight /= m_nFramesDown;
  }

  /**
   * A frame number past the last frame wraps around, so a one-frame image takes any number.
   */
  public void setFrame(int nFrame)
  {
    // Example: a grid 2 across and 3 down has 6 frames, so frame 7 shows frame 1.
    m_nFrame = nFrame % (m_nFramesAcross * m_nFramesDown);
    addToBounding();
  }

  public void setClip(Rectangle rectClip)
  {
    m_rectClip = rectClip;
    addToBounding();
  }

  public void setDestination(int x, int y, int nSteps)
  {
    m_nDestX = x;
    m_nDestY = y;
    m_nSteps = nSteps;
  }

  public boolean Animating()
  {
    return m_nSteps > 0;
  }

  /**
   * Takes one step toward the destination, then applies pending changes and adds the area to
   * repaint to repaintRect; returns whether anything changed.
   */
  public boolean nextFrame(int nMSecPassed, Rectangle repaintRect)
  {
    if (m_nSteps > 0)
    {
      // Each step covers the remaining distance divided by the steps left, so the last step lands
      // exactly. Example: 0 to 10 in 3 steps gives 3, 6, 10.
      setPosition(m_nX + (m_nDestX - m_nX) / m_nSteps, m_nY + (m_nDestY - m_nY) / m_nSteps);
      m_nSteps--;
    }
    // Runs even when not moving, so a pending show, hide or frame change is still repainted.
    return applyChanges(repaintRect);
  }

  public void drawSprite(Graphics g)
  {
    if (m_image == null || !m_bVisible)
      return;
    // Clips go on a copy so they don't narrow g for the sprites drawn after this one.
    Graphics g2 = g.create();
    if (m_rectClip != null)
      g2.clipRect(m_rectClip.x, m_rectClip.y, m_rectClip.width, m_rectClip.height);
    g2.clipRect(m_nX, m_nY, m_nWidth, m_nHeight);
    // Shifts the image left by the frame's column and up by its row, so that cell falls under the
    // clip. Example: 3 across, frame 4 is column 1, row 1.
    g2.drawImage(m_image, m_nX - (m_nFrame % m_nFramesAcross) * m_nWidth,
                 m_nY - (m_nFrame / m_nFramesAcross) * m_nHeight, null);
    g2.dispose();
  }

  public void copy(Sprite sprite)
  {
    super.copy(sprite);
    AnimateSprite clone = (AnimateSprite)sprite;
    clone.m_nFramesAcross = m_nFramesAcross;
    clone.m_nFramesDown = m_nFramesDown;
    clone.m_nFrame = m_nFrame;
    clone.m_rectClip = m_rectClip;
    clone.m_nDestX = m_nDestX;
    clone.m_nDestY = m_nDestY;
    clone.m_nSteps = m_nSteps;
  }
}
