/*
 * Runs a sprite game on an AWT canvas with two worker threads sharing one run method. The timer
 * thread calls nextFrame every 50 ms, which gathers each sprite's changed area into one repaint.
 * paint redraws the sprites into an offscreen image and copies it to the screen. Mouse handlers on
 * the AWT thread only queue events, and the event thread hands them in order to processEvent.
 * destroy stops both threads by clearing the fields their loops test.
 */
package sprite;

import inknet.User;

import java.applet.AudioClip;
import java.awt.Canvas;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.Vector;

/**
 * The canvas a game draws on. It draws the sprites in slot order, double-buffered. Once
 * setImages has run, a timer thread calls nextFrame about 20 times a second, and an event thread
 * hands the queued mouse and game events one at a time to processEvent, which may block.
 */
public abstract class GameCanvas extends Canvas implements Runnable
{
  /**
   * Slot order is drawing order, so a later slot covers an earlier one; slots that are not Sprite
   * instances are never drawn.
   */
  public SpriteBase[] m_sprites;
  public Event m_saveEvent;           // The event processEvent handles
  public User m_user;
  public volatile boolean m_bWaiting; // Set by the game; cleared by nextFrame when nothing moves
  public int[] m_nDataFile;
  public String m_strDataFile;
  public boolean m_bBetsActive;
  public int m_nTempSprite;
  public Object[] m_clips;

  private Image m_offscreen;
  /**
   * Shared by the AWT thread that adds events and the event thread that takes them; every access
   * holds its monitor.
   */
  private Vector m_events = new Vector();
  /**
   * A worker keeps looping only while it is still the thread stored here.
   */
  private volatile Thread m_timerThread;
  private volatile Thread m_eventThread;
  private long m_lLastFrame;

  public abstract boolean processEvent();

  public abstract boolean initGame();

  public void InitCanvas(URL url, User user, String strDataFile, int nVersion)
  {
    m_user = user;
    m_strDataFile = strDataFile;
  }

  /**
   * Reads m_strDataFile, relative to url, into m_nDataFile: whitespace-separated integers.
   */
  public void loadDataFile(URL url)
  {
    // Reading stops at the first token that is not a number, end of file included: "10 20 x 30"
    // yields {10, 20}. Values are truncated to int, and on an I/O error m_nDataFile keeps its
    // earlier value.
    try
    {
      InputStream in = new URL(url, m_strDataFile).openStream();
      try
      {
        StreamTokenizer tokens = new StreamTokenizer(new InputStreamReader(in));
        Vector values = new Vector();
        while (tokens.nextToken() == StreamTokenizer.TT_NUMBER)
          values.addElement(new Integer((int)tokens.nval));
        m_nDataFile = new int[values.size()];
        for (int i = 0; i < m_nDataFile.length; i++)
          m_nDataFile[i] = ((Integer)values.elementAt(i)).intValue();
      } finally
      {
        in.close();
      }
    } catch (IOException e)
    {
      System.err.println("Cannot read data file " + m_strDataFile + ": " + e);
    }
  }

  public void setImageSize(int nWidth, int nHeight)
  {
    m_offscreen = new BufferedImage(nWidth, nHeight, BufferedImage.TYPE_INT_RGB);
  }

  /**
   * The game calls this last, once its sprites are set up; the canvas then starts running.
   */
  public void setImages(Image[] images, Object[] clips)
  {
    // The timer thread calls nextFrame at once, so m_sprites must already be filled.
    m_timerThread = new Thread(this, "GameCanvas timer");
    m_eventThread = new Thread(this, "GameCanvas events");
    m_timerThread.start();
    m_eventThread.start();
    repaint();
  }

  public void destroy()
  {
    // The fields are cleared before the interrupts, so a woken thread finds it is no longer
    // current and leaves its loop.
    Thread timerThread = m_timerThread;
    Thread eventThread = m_eventThread;
    m_timerThread = null;
    m_eventThread = null;
    if (timerThread != null)
      timerThread.interrupt();
    if (eventThread != null)
      eventThread.interrupt();
  }

  public void run()
  {
    Thread thisThread = Thread.currentThread();
    m_lLastFrame = System.currentTimeMillis();
    while (thisThread == m_timerThread)
    {
      sleep(50);
      nextFrame();
    }
    while (thisThread == m_eventThread)
    {
      Event evt;
      synchronized (m_events)
      {
        try
        {
          // The loop guards against waking with an empty queue; an interrupt from destroy ends the
          // event thread here.
          while (m_events.isEmpty())
            m_events.wait();
        } catch (InterruptedException e)
        {
          return;
        }
        evt = (Event)m_events.firstElement();
        m_events.removeElementAt(0);
      }
      // processEvent runs outside the queue lock, so events can still be queued while it blocks.
      m_saveEvent = evt;
      processEvent();
    }
  }

  /**
   * Steps every animated sprite, applies pending changes and repaints the area that changed.
   */
  public synchronized void nextFrame()
  {
    long lNow = System.currentTimeMillis();
    int nMSecPassed = (int)(lNow - m_lLastFrame);
    m_lLastFrame = lNow;

    // Starts with a negative size, and Rectangle.add then takes the first sprite's area whole.
    Rectangle repaintRect = new Rectangle(0, 0, -1, -1);
    for (int i = 0; i < m_sprites.length; i++)
    {
      // AnimateSprite is tested first because it is also a Sprite; otherwise animated sprites
      // would never step.
      if (m_sprites[i] instanceof AnimateSprite)
        ((AnimateSprite)m_sprites[i]).nextFrame(nMSecPassed, repaintRect);
      else if (m_sprites[i] instanceof Sprite)
        ((Sprite)m_sprites[i]).applyChanges(repaintRect);
    }
    if (!repaintRect.isEmpty())
      repaint(repaintRect.x, repaintRect.y, repaintRect.width, repaintRect.height);
  }

  /**
   * Skips Canvas's background clear; paint covers the whole area from the offscreen image.
   */
  public void update(Graphics g)
  {
    paint(g);
  }

  public synchronized void paint(Graphics g)
  {
    if (m_offscreen == null || m_sprites == null)
      return;
    Graphics g2 = m_offscreen.getGraphics();
    // Only the damaged area is redrawn offscreen; outside it the previous frame's pixels are
    // copied back.
    Rectangle clip = g.getClipBounds();
    if (clip != null)
      g2.clipRect(clip.x, clip.y, clip.width, clip.height);
    for (int i = 0; i < m_sprites.length; i++)
      if (m_sprites[i] instanceof Sprite)
        ((Sprite)m_sprites[i]).drawSprite(g2);
    g2.dispose();
    g.drawImage(m_offscreen, 0, 0, null);
  }

  /**
   * Queues an event for processEvent.
   */
  public void setEvent(Event evt)
  {
    synchronized (m_events)
    {
      m_events.addElement(evt);
      m_events.notify();
    }
  }

  /**
   * Drops the queued events with the given id.
   */
  public void clearEvents(int nId)
  {
    synchronized (m_events)
    {
      // Walks backward so a removal shifts no unvisited element: for ids A, B, B and nId B, index
      // 2 then 1 go.
      for (int i = m_events.size() - 1; i >= 0; i--)
        if (((Event)m_events.elementAt(i)).id == nId)
          m_events.removeElementAt(i);
    }
  }

  public boolean mouseDown(Event evt, int x, int y)
  {
    setEvent(evt);
    return true;
  }

  public boolean mouseMove(Event evt, int x, int y)
  {
    setEvent(evt);
    return true;
  }

  public boolean mouseDrag(Event evt, int x, int y)
  {
    setEvent(evt);
    return true;
  }

  /**
   * Blocks until nextFrame finds nothing moving and clears m_bWaiting.
   */
  public synchronized void waitAnimation()
  {
    try
    {
      // wait releases the canvas monitor so nextFrame and paint can run. An interrupt returns even
      // while m_bWaiting is set.
      while (m_bWaiting)
        wait();
    } catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
  }

  public void sleep(int nMSec)
  {
    try
    {
      Thread.sleep(nMSec);
    } catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
  }

  public void playSound(int n)
  {
    if (m_clips != null && m_clips[n] instanceof AudioClip)
      ((AudioClip)m_clips[n]).play();
  }

  public void waitCursor()
  {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public void normalCursor()
  {
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  public void handCursor()
  {
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }
}
