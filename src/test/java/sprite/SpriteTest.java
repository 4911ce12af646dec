/*
 * Tests the sprite classes by painting them and reading back pixels. The cells helper builds an
 * image of flat red cells, so a pixel's red value tells which cell was drawn. The draw helper
 * paints one sprite onto a white 200 by 200 screen, and the red helper reads a pixel back. The
 * tests cover stepped movement, button frames per state, centered digit strips, delayed hiding,
 * and a card's face, dimming and checkered shadow.
 */
package sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class SpriteTest
{
  /** An image of equal cells, numbered across then down, cell i flat red 4 * (i + 1). */
  static BufferedImage cells(int nAcross, int nDown, int nCellWidth, int nCellHeight)
  {
    // Red rises in steps of 4, so Color accepts at most 63 cells before the value passes 255. Cell
    // i sits at column i % nAcross and row i / nAcross; with 3 across, cell 4 is at (1, 1) with
    // red 20.
    BufferedImage image = new BufferedImage(nAcross * nCellWidth, nDown * nCellHeight,
                                            BufferedImage.TYPE_INT_ARGB);
    Graphics g = image.getGraphics();
    for (int i = 0; i < nAcross * nDown; i++)
    {
      g.setColor(new Color(4 * (i + 1), 0, 0));
      g.fillRect(i % nAcross * nCellWidth, i / nAcross * nCellHeight, nCellWidth, nCellHeight);
    }
    g.dispose();
    return image;
  }

  static BufferedImage draw(Sprite sprite)
  {
    // The white fill means any pixel the sprite does not cover reads 0xffffff, or red 255.
    BufferedImage screen = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
    Graphics g = screen.getGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 200, 200);
    sprite.applyChanges(new Rectangle(0, 0, -1, -1));
    sprite.drawSprite(g);
    return screen;
  }

  static int red(BufferedImage screen, int x, int y)
  {
    // Color(int) drops the alpha byte, leaving only the red channel to compare with the 4 * (i +
    // 1) cell values.
    return new Color(screen.getRGB(x, y)).getRed();
  }

  @Test
  public void moveToDestinationInSteps()
  {
    AnimateSprite sprite = new AnimateSprite(cells(1, 2, 10, 10), 2, 0, null);
    sprite.setPosition(10, 20);
    // The test expects arrival after exactly four 50 ms frames: three leave it animating, the
    // fourth lands on (110, 0), and a fifth reports no change.
    sprite.setDestination(110, 0, 4);
    Rectangle repaint = new Rectangle(0, 0, -1, -1);
    for (int i = 0; i < 3; i++)
      assertTrue(sprite.nextFrame(50, repaint));
    assertTrue(sprite.Animating());
    sprite.nextFrame(50, repaint);
    assertEquals(110, sprite.getX());
    assertEquals(0, sprite.getY());
    assertFalse(sprite.Animating());
    assertFalse(sprite.nextFrame(50, repaint));
    // The accumulated repaint area must cover the 10 by 10 sprite box at both the start and the
    // end position.
    assertTrue(repaint.contains(new Rectangle(10, 20, 10, 10)) &&
               repaint.contains(new Rectangle(110, 0, 10, 10)));
  }

  @Test
  public void buttonFrames()
  {
    // Deal and Play: up 1, down 0, hidden while disabled
    ButtonSprite button = new ButtonSprite(cells(1, 2, 10, 10), 2, 1, 0, -1);
    assertFalse(button.visible() || button.enabled());
    assertFalse(button.hittest(5, 5));
    button.enable(true);
    assertTrue(button.hittest(5, 5));
    // Red 8 is cell 1, the up frame; state 2 below shows cell 0 (red 4), the down frame.
    assertEquals(8, red(draw(button), 5, 5));
    button.setState(2);
    assertEquals(4, red(draw(button), 5, 5));
    button.setState(1);
    assertEquals(1, button.m_nFrame);

    // A grid of three across: a disabled frame stays shown
    button = new ButtonSprite(cells(3, 1, 10, 10), 3, 1, 0, 1, 2);
    assertTrue(button.visible());
    // Without enable being called, the drawn pixel is red 12, cell 2. A width of 10 shows the
    // 30-pixel-wide image is split into three frames.
    assertEquals(12, red(draw(button), 5, 5));
    assertEquals(10, button.getWidth());

    // No down frame: pressing keeps the up frame
    button = new ButtonSprite(cells(1, 2, 10, 10), 2, 1, -1, -1);
    button.enable(true);
    button.setState(2);
    assertEquals(1, button.m_nFrame);
  }

  @Test
  public void numberDrawsDigitsCentered()
  {
    NumberSprite number = new NumberSprite(false, false);
    number.setImage(cells(10, 1, 10, 10));
    number.setAlignment(1);
    number.setPosition(100, 0);
    number.setNumber(307);
    // Three 10-pixel digits span 30 pixels, and centering them on 100 gives 100 - 15 = 85. So 3, 0
    // and 7 cover x 85, 95 and 105, reading red 16, 4 and 32.
    assertEquals(85, number.getX());
    // Drawing the copy checks that the copy keeps the digits and position.
    BufferedImage screen = draw(number.copy());
    assertEquals(16, red(screen, 90, 5));
    assertEquals(4, red(screen, 100, 5));
    assertEquals(32, red(screen, 110, 5));
  }

  @Test
  public void flashHidesAfterDelay()
  {
    FlashSprite flash = new FlashSprite(cells(1, 1, 10, 10), 0);
    // With a delay of 3, the sprite stays visible and animating for two frames and hides on the
    // third; its copy is hidden too.
    flash.m_nDelayHide = 3;
    Rectangle repaint = new Rectangle(0, 0, -1, -1);
    flash.nextFrame(50, repaint);
    flash.nextFrame(50, repaint);
    assertTrue(flash.visible() && flash.Animating());
    flash.nextFrame(50, repaint);
    assertFalse(flash.visible() || flash.Animating());
    assertFalse(flash.copy().visible());
  }

  @Test
  public void cardDrawsDimImageAndShadow()
  {
    CardSprite card = new CardSprite();
    card.setImage(cells(14, 4, 10, 20));
    card.createShadow();
    // The shadow is made on the original and checked on the clone, so this test needs clone(true)
    // to carry both the image and the shadow.
    CardSprite clone = card.clone(true);
    clone.setCard(1, 2);
    clone.setPosition(20, 20);
    // Red 68 is cell 16, row 1 and column 2 of the 14-wide grid, matching setCard(1, 2). The card
    // covers x 20 to 29 and y 20 to 39, so (31, 42) stays white.
    assertEquals(4 * 17, red(draw(clone), 25, 25));
    assertEquals(0xffffff, draw(clone).getRGB(31, 42) & 0xffffff);

    clone.dim(true);
    // Dimming pulls the red halfway toward 63, (68 + 63) / 2 = 65 in integer division.
    assertEquals((4 * 17 + 63) / 2, red(draw(clone), 25, 25));

    // The checkered shadow shows beside the card once it has an offset
    clone.setShadowOffset(5, 5);
    BufferedImage screen = draw(clone);
    // The shadow shifted by (5, 5) reaches (31, 42), which is black, while its neighbor (32, 42)
    // is white, showing the alternating checker pattern.
    assertEquals(0, screen.getRGB(31, 42) & 0xffffff);
    assertEquals(0xffffff, screen.getRGB(32, 42) & 0xffffff);
  }
}
