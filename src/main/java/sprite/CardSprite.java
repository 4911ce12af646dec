/*
 * Draws one card as a cell of a sprite sheet laid out 14 columns by 4 rows. setImage derives the
 * cell size and a dimmed copy of the sheet. setCard picks the cell, and drawSprite clips to it and
 * shifts the whole sheet so only that cell shows. An optional checkered shadow is cut from one
 * card's shape and drawn at an offset, which widens the sprite's size.
 */
package sprite;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
 * Sprite class for displaying a Card in the panel
 */

public class CardSprite extends AnimateSprite
{
  public int m_nCardWidth;
  public int m_nCardHeight;

  int row = 0;
  int col = 0;
  int hand = 0;
  int card = 0;
  boolean dimmed = false;
  Image dimImage = null;
  Image shadowImage = null;
  int shadowX = 0;
  int shadowY = 0;

  private void createDimImage()
  {
    dimImage = Toolkit.getDefaultToolkit().createImage(
      new FilteredImageSource(m_image.getSource(), new DimImageFilter())
    );
  }

  public void setImage(Image image)
  {
    super.setImage(image);

    // For example, a 1008 × 384 sheet gives 72 × 96 cells.
    m_nCardWidth = image.getWidth(null) / 14;
    m_nCardHeight = image.getHeight(null) / 4;

    m_nWidth = m_nCardWidth;
    m_nHeight = m_nCardHeight;

    // The dimmed copy is made only while dimImage is still null.
    if (dimImage == null)
      createDimImage();
  }

  public int getRow()
  {
    return row;
  }

  public int getCol()
  {
    return col;
  }

  public int card()
  {
    return card;
  }

  public int hand()
  {
    return hand;
  }

  public Image getDimImage()
  {
    return dimImage;
  }

  public void setHand(int hand, int card)
  {
    this.hand = hand;
    this.card = card;
  }

  /**
   * Chooses the sheet cell to draw.
   */
  public void setCard(int row, int col)
  {
    this.row = row;
    this.col = col;

    addToBounding();
  }

  public void setShadowOffset(int x, int y)
  {
    if (x != shadowX || y != shadowY)
    {
      // Marked with the old size and again with the new one, so both footprints are covered.
      addToBounding();
      shadowX = x;
      shadowY = y;
      m_nWidth = m_nCardWidth + shadowX;
      m_nHeight = m_nCardHeight + shadowY;
      addToBounding();
    }
  }

  public void dim(boolean bDim)
  {
    dimmed = bDim;
    addToBounding();
  }

  public void createShadow()
  {
    if (m_image == null)
      return;

    int offscrBlackPixel = 0xff000000;
    int offscrTransPixel = 0x00000000;

    int offset = 0;
    int stride = m_nCardWidth;
    int j = offset;
    int k;
    int pixels[] = null;
    try
    {
      int x = 0;
      // The shadow shape is taken from the column-0 cell of row 2.
      int y = 2 * m_nCardHeight;
      int w = m_nCardWidth;
      int h = m_nCardHeight;

      pixels = new int[w * h];
      PixelGrabber pg = new PixelGrabber(m_image, x, y, w, h, pixels, offset,
                                       stride);
      pg.grabPixels();

      // Turn opaque pixels into a checkered shadow
      k = offset;
      for (int i = 0; i < h; i++)
      {
        for (j = 0; j < w; j++)
        {
          if ((pixels[k] & 0xff000000) != 0)
          {
            // Alternating on (row + column) parity gives a checkerboard, so (0,0) turns
            // transparent and (1,0) black. Transparent pixels stay transparent.
            if (((j + i) & 0x01) == 0)
              pixels[k] = offscrTransPixel;
            else
              pixels[k] = offscrBlackPixel;
          }
          k++;
        }
      }
    } catch (InterruptedException e)
    {
      // An interrupted grab leaves shadowImage as it was.
      return;
    }

    shadowImage = Toolkit.getDefaultToolkit().createImage(
      new MemoryImageSource(m_nCardWidth, m_nCardHeight, pixels, 0, m_nCardWidth)
    );
  }

  public void drawSprite(Graphics g)
  {
    if (m_image == null) return;
    if (!m_bVisible) return;

    Image thisImage = (dimmed) ? dimImage : m_image;

    Graphics g2 = g.create();
    // The shadow is drawn first so the card paints over it.
    if (shadowImage != null && (shadowX != 0 || shadowY != 0))
        g2.drawImage(shadowImage, m_nX + shadowX, m_nY + shadowY, null);

    if (m_nScale == 0)
    {
      int x = col * m_nCardWidth;
      int y = row * m_nCardHeight;
      g2.clipRect(m_nX, m_nY, m_nCardWidth, m_nCardHeight);
      // For example, column 3 with 72-pixel cells draws the sheet at m_nX - 216, placing that cell
      // at m_nX.
      g2.drawImage(thisImage, m_nX - x, m_nY - y, null);
    } else
    {
      // Draw the scaled card cell
      int scRectW = (m_nScale*m_nCardWidth+50)/100;
      int scRectH = (m_nScale*m_nCardHeight+50)/100;
      int scPieceX = col*scRectW;
      int scPieceY = row*scRectH;
      g2.clipRect(m_nX, m_nY, scRectW, scRectH);
      g2.drawImage(thisImage, m_nX-scPieceX, m_nY-scPieceY,
        14*scRectW, 4*scRectH, null);
    }

    g2.dispose();
  }

  /**
   * Shares the images and sizes but not position, cell, hand or shadow offset. The shadow stays
   * hidden until setShadowOffset is given a nonzero offset.
   */
  public CardSprite clone(boolean bStartVisible)
  {
    CardSprite newSprite = new CardSprite();
    newSprite.m_image = m_image;
    newSprite.dimImage = dimImage;
    newSprite.m_nCardWidth = m_nCardWidth;
    newSprite.m_nCardHeight = m_nCardHeight;
    newSprite.m_nWidth = m_nWidth;
    newSprite.m_nHeight = m_nHeight;
    newSprite.shadowImage = shadowImage;
    newSprite.m_bVisible = bStartVisible;
    newSprite.m_bVisibleNext = bStartVisible;
    return newSprite;
  }
}
