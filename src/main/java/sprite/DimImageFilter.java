package sprite;

import java.awt.image.RGBImageFilter;

/**
 * An image filter for indicating a dimmed card.
 *
 */
class DimImageFilter extends RGBImageFilter
{
  /**
   * Each channel is averaged with 63, so 255 becomes 159 and 0 becomes 31, pulling colors toward a
   * dark gray.
   */
  public int m_nRDim = 63;
  public int m_nGDim = 63;
  public int m_nBDim = 63;

  public int filterRGB(int x, int y, int rgb)
  { 	
	// Dim the colors
    int rdim = ((rgb & 0x00FF0000) >> 16) + m_nRDim;
	int gdim = ((rgb & 0x0000FF00) >> 8) + m_nGDim;
	int bdim = (rgb & 0x000000FF) + m_nBDim;
	
	rdim /= 2;
	gdim /= 2;
	bdim /= 2;	
	
	// Selectively set the color byte, and return the ret color
	int ret = 0xFF000000 & rgb;

    ret |= (rdim << 16);
	ret |= (gdim << 8);
	ret |= (bdim & 0xFF);
	
	return ret;
  }

  public DimImageFilter()
  {
    // The result depends only on the pixel color, but filtering stays per pixel.
    canFilterIndexColorModel = false;
  }

}
