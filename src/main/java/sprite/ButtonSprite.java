package sprite;

import java.awt.Image;

/**
 * A button drawn from frames of one image: its up frame, its down frame while pressed and its
 * disabled frame; -1 means the button has no such frame.
 */
public class ButtonSprite extends AnimateSprite
{
  int m_nUpFrame;
  int m_nDownFrame;
  int m_nDisabledFrame;
  boolean m_bEnabled;

  /**
   * The image holds nFrames frames one above the other.
   */
  public ButtonSprite(Image image, int nFrames, int nUpFrame, int nDownFrame,
                      int nDisabledFrame)
  {
    // One column of nFrames frames.
    this(image, 1, nFrames, nUpFrame, nDownFrame, nDisabledFrame);
  }

  /**
   * The image holds a grid of frames, nFramesAcross wide and nFramesDown high. A new button is
   * disabled.
   */
  public ButtonSprite(Image image, int nFramesAcross, int nFramesDown, int nUpFrame,
                      int nDownFrame, int nDisabledFrame)
  {
    // Set before setImage so the sprite's width and height become one frame's.
    m_nFramesAcross = nFramesAcross;
    m_nFramesDown = nFramesDown;
    setImage(image);
    m_nUpFrame = nUpFrame;
    m_nDownFrame = nDownFrame;
    m_nDisabledFrame = nDisabledFrame;
    // A new button is disabled, and hidden unless it has a disabled frame.
    enable(false);
  }

  /**
   * A disabled button shows its disabled frame, or is hidden when it has none.
   */
  public void enable(boolean bEnable)
  {
    m_bEnabled = bEnable;
    if (bEnable)
      setFrame(m_nUpFrame);
    else if (m_nDisabledFrame >= 0)
      setFrame(m_nDisabledFrame);
    show(bEnable || m_nDisabledFrame >= 0);
  }

  public boolean enabled()
  {
    return m_bEnabled;
  }

  /**
   * 1 shows the up frame, 2 the down frame; a button with no down frame stays up.
   */
  public void setState(int nState)
  {
    // Any state other than 2 shows the up frame.
    if (nState == 2 && m_nDownFrame >= 0)
      setFrame(m_nDownFrame);
    else
      setFrame(m_nUpFrame);
  }
}
