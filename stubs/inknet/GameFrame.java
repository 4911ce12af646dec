package inknet;

import galrilix.GalriLixCanvas;

import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Stand-in for the casino client that hosts the game, which is not here: it opens a window with
 * the game's canvas, hands it a player and the game's data file, images and sounds, as the casino
 * client does. Usage: GameFrame [data file], galrilix.dat when none is given.
 */
public class GameFrame
{
  /**
   * The images in the order GalriLixCanvas.setImages takes them.
   */
  static final String[] IMAGE_NAMES = {
    "background.png", "dealer.png", "cards.png", "deal.png", "play.png", "side.png",
    "numbers.png", "prompt.png", "result.png", "choices.png", "hint.png", "info.png",
    "end1.png", "end2.png"
  };

  /**
   * The clips by the numbers the game plays them: 0 card, 2 win, 3 warning; 1 is never played.
   */
  static final String[] CLIP_NAMES = { "card.wav", null, "win.wav", "warning.wav" };

  /**
   * The folder holding the game's files, found by one of them, so that a folder of the same name
   * elsewhere on the class path is not taken.
   */
  public static URL gameFolder() throws IOException
  {
    return new URL(GameFrame.class.getResource("/galrilix/galrilix.dat"), "./");
  }

  /**
   * Loads the game's images fully, so their sizes can be read.
   */
  public static Image[] loadImages() throws IOException
  {
    Image[] images = new Image[IMAGE_NAMES.length];
    for (int i = 0; i < images.length; i++)
      images[i] = ImageIO.read(new URL(gameFolder(), IMAGE_NAMES[i]));
    return images;
  }

  public static void main(String[] args) throws IOException
  {
    Image[] images = loadImages();
    Object[] clips = new Object[CLIP_NAMES.length];
    for (int i = 0; i < clips.length; i++)
      if (CLIP_NAMES[i] != null)
        clips[i] = Applet.newAudioClip(new URL(gameFolder(), CLIP_NAMES[i]));

    final GalriLixCanvas canvas = new GalriLixCanvas();
    canvas.InitCanvas(gameFolder(), new NetUser(), args.length > 0 ? args[0] : null, 1);
    canvas.initGame();

    Frame frame = new Frame("GalriLix");
    canvas.setPreferredSize(new Dimension(images[0].getWidth(null), images[0].getHeight(null)));
    frame.add(canvas);
    frame.pack();
    frame.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        canvas.destroy();
        System.exit(0);
      }
    });
    frame.setVisible(true);
    canvas.setImages(images, clips);
  }
}
