package sprite;

import java.awt.Graphics;
import java.awt.Image;

/**
 * Draws a number from an image strip of ten equal digit cells, 0 to 9.
 */
public class NumberSprite extends Sprite
{
  int m_nNumber = 0;
  int m_nAlignment = 0;   // As java.awt.Label: 0 left, 1 center, 2 right of the position
  int m_nAnchorX = 0;     // The x given to setPosition, which the alignment is measured from
  int m_nDigitWidth = 0;

  /**
   * The game only ever passes false for both options, for plain digits; they change nothing here.
   */
  public NumberSprite(boolean bOption1, boolean bOption2)
  {
  }

  public void setImage(Image image)
  {
    // The width set here is the whole strip's; layout narrows it to the digits shown.
    super.setImage(image);
    // Example: a 200 px strip gives 20 px digit cells.
    m_nDigitWidth = m_nWidth / 10;
    layout();
  }

  public void setAlignment(int nAlignment)
  {
    m_nAlignment = nAlignment;
    layout();
  }

  public void setPosition(int x, int y)
  {
    // Kept so later layouts measure from the given x, not from the shifted m_nX.
    m_nAnchorX = x;
    super.setPosition(x, y);
    layout();
  }

  public void setNumber(int nNumber)
  {
    m_nNumber = nNumber;
    layout();
  }

  public int getNumber()
  {
    return m_nNumber;
  }

  private void layout()
  {
    // The old rectangle is marked before the change and the new one after, so both the vacated and
    // the new area repaint.
    addToBounding();
    m_nWidth = String.valueOf(m_nNumber).length() * m_nDigitWidth;
    // Example: 3 digits of 20 px is 60 px wide; centered puts m_nX 30 px left of the anchor,
    // right-aligned 60 px.
    m_nX = m_nAnchorX - m_nWidth * m_nAlignment / 2;
    addToBounding();
  }

  public void drawSprite(Graphics g)
  {
    if (m_image == null || !m_bVisible)
      return;
    String strDigits = String.valueOf(m_nNumber);
    for (int i = 0; i < strDigits.length(); i++)
    {
      int x = m_nX + i * m_nDigitWidth;
      Graphics g2 = g.create();
      g2.clipRect(x, m_nY, m_nDigitWidth, m_nHeight);
      // Shifts the strip so the digit's cell sits under the clip; digit 7 with 20 px cells shifts
      // it 140 px left.
      g2.drawImage(m_image, x - (strDigits.charAt(i) - '0') * m_nDigitWidth, m_nY, null);
      g2.dispose();
    }
  }

  public Sprite copy()
  {
    NumberSprite clone = new NumberSprite(false, false);
    copy(clone);
    return clone;
  }

  public void copy(Sprite sprite)
  {
    super.copy(sprite);
    NumberSprite clone = (NumberSprite)sprite;
    clone.m_nNumber = m_nNumber;
    clone.m_nAlignment = m_nAlignment;
    clone.m_nAnchorX = m_nAnchorX;
    clone.m_nDigitWidth = m_nDigitWidth;
  }
}
