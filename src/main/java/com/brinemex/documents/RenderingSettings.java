/*
 * Groups rendering options into five nested settings objects: resolution, color, line art, image
 * and text. Each nested class keeps its own PropertyChangeSupport and fires a change event from
 * its setters with the old and new value; the outer addPropertyChangeListener registers one
 * listener on all of them, so a caller hears about any option. ResolutionSettings also ties its
 * dpi values to a ResolutionMode, switching the mode when dpi is set and resetting dpi when the
 * mode is set.
 */
package com.brinemex.documents;

import com.brinemex.core.enums.ResolutionMode;
import com.brinemex.documents.controls.swing.viewer.ScrollBarInfo;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.enums.AlphaInterpolation;
import com.brinemex.documents.enums.AntiAlias;
import com.brinemex.documents.enums.ColorRendering;
import com.brinemex.documents.enums.Dithering;
import com.brinemex.documents.enums.FractionalMetrics;
import com.brinemex.documents.enums.ImageSmoothingAlgorithm;
import com.brinemex.documents.enums.Interpolation;
import com.brinemex.documents.enums.StrokeControl;
import com.brinemex.documents.enums.TextAntiAlias;
import com.brinemex.documents.enums.TextLCDContrast;
import com.brinemex.core.graphics.Font;
import com.brinemex.core.graphics.Size;
import com.brinemex.documents.office.MainDocumentParser;
import com.brinemex.documents.office.StylesParser;
import com.brinemex.documents.pdf.PDFTextFontInfo;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class RenderingSettings {
   private ResolutionSettings resolution;
   private ColorRenderingSettings color;
   private PropertyChangeSupport propertyChangeSupport = 
      new PropertyChangeSupport(this);
   private LineArtRenderingSettings lineArt;
   /**
    * Built at declaration while the other four parts are built in the constructor; either way
    * every part exists once construction ends, until a setter swaps one out.
    */
   private ImageRenderingSettings image = new ImageRenderingSettings();
   private TextRenderingSettings text;
   
   public ResolutionSettings getResolution() {
      return resolution;
   }

   public RenderingSettings() {
      this.resolution = new ResolutionSettings();
      this.text = new TextRenderingSettings();
      this.lineArt = new LineArtRenderingSettings();
      this.color = new ColorRenderingSettings();
   }

   /**
    * Adds the listener to the outer support and to each of the five parts as they are at this
    * moment; a part swapped in later through setResolution or setImage does not get this listener.
    */
   public void addPropertyChangeListener(PropertyChangeListener listener) {
      propertyChangeSupport.addPropertyChangeListener(listener);
      image.addPropertyChangeListener(listener);
      color.addPropertyChangeListener(listener);
      lineArt.addPropertyChangeListener(listener);
      resolution.addPropertyChangeListener(listener);
      text.addPropertyChangeListener(listener);
   }

   public LineArtRenderingSettings getLineArt() {
      return lineArt;
   }

   public ImageRenderingSettings getImage() {
      return image;
   }

   @Override
   public String toString() {
      // Concatenates a decoded prefix with each part's own toString output in the order color,
      // image, line art, resolution, text, closing with ']'.
      StringBuffer buffer = new StringBuffer();
      buffer.append(Font.decodeString(""));
      buffer.append(color.toString());
      buffer.append("");
      buffer.append(image.toString());
      buffer.append("");
      buffer.append(lineArt.toString());
      buffer.append("");
      buffer.append(resolution.toString());
      buffer.append("");
      buffer.append(text.toString());
      buffer.append(']');
      return buffer.toString();
   }

   public TextRenderingSettings getText() {
      return text;
   }

   /**
    * Package-private; the new object replaces the old one, and listeners added earlier stay on the
    * old object, so they hear nothing from the new one unless added again.
    */
   void setResolution(ResolutionSettings resolution) {
      this.resolution = resolution;
   }

   /**
    * Same as setResolution: listeners registered earlier remain on the replaced image settings.
    */
   void setImage(ImageRenderingSettings image) {
      this.image = image;
   }

   public ColorRenderingSettings getColor() {
      return color;
   }
   
   /**
    * Holds horizontal and vertical dpi with the mode that decides where they come from; a new
    * object starts in USE_SOURCE at 72 by 72.
    */
   public static class ResolutionSettings {
      public static final int DEFAULT_DPI_Y = 72;
      private int dpiY;
      private ResolutionMode resolutionMode;
      private PropertyChangeSupport propertyChangeSupport = 
         new PropertyChangeSupport(this);
      /**
       * Screen dpi used by USE_DEVICE; it stays 72 in a headless environment and is otherwise read
       * from the AWT toolkit once, when the class is loaded.
       */
      private static int defaultScreenDpi = 72;
      private int dpiX;
      public static final int DEFAULT_DPI_X = 72;
          
      static {
         // Toolkit.getScreenResolution throws HeadlessException in a headless environment, so it
         // is only called when a display is present.
         if (!GraphicsEnvironment.isHeadless())
            defaultScreenDpi = Toolkit.getDefaultToolkit()
               .getScreenResolution();
      }
      
      public int getDpiX() {
         return dpiX;
      }

      public int getDpiY() {
         return dpiY;
      }
      
      /**
       * Any explicit dpi, even an unchanged one, switches the mode to USE_SPECIFIED_DPI.
       * PropertyChangeSupport fires nothing when old and new values are equal, so setting 72 over
       * 72 changes the mode without any event.
       */
      public void setDpiX(int dpiX) {
         int oldValue = this.dpiX;
         this.dpiX = dpiX;
         resolutionMode = ResolutionMode.USE_SPECIFIED_DPI;
         propertyChangeSupport.firePropertyChange(PDFTextFontInfo.decode(""),
         oldValue, dpiX);
      }

      public void setDpiY(int dpiY) {
         int oldValue = this.dpiY;
         this.dpiY = dpiY;
         resolutionMode = ResolutionMode.USE_SPECIFIED_DPI;
         propertyChangeSupport.firePropertyChange(OutParameters
            .decodeString(""), oldValue, dpiY);
      }

      /**
       * Sets both axes to one value; for example, setDpi(300) on a new object gives 300 by 300 in
       * USE_SPECIFIED_DPI and fires one event per axis.
       */
      public void setDpi(int dpi) {
         int oldValueX = dpiX;
         dpiX = dpi;
         int oldValueY = dpiY;
         dpiY = dpi;
         resolutionMode = ResolutionMode.USE_SPECIFIED_DPI;
         propertyChangeSupport.firePropertyChange(PDFTextFontInfo.decode(""),
            oldValueX, dpiX);
         propertyChangeSupport.firePropertyChange(OutParameters.decodeString(""),
            oldValueY, dpiY);
      }

      public ResolutionSettings() {
         resolutionMode = ResolutionMode.USE_SOURCE;
         dpiX = DEFAULT_DPI_X;
         dpiY = DEFAULT_DPI_Y;
      }
     
      @Override
      public String toString() {
         StringBuffer buffer = new StringBuffer();
         // Lists the mode, dpiX and dpiY after a decoded prefix, closing with ']'.
         buffer.append(PDFTextFontInfo.decode(""));
         buffer.append(resolutionMode);
         buffer.append("");
         buffer.append(dpiX);
         buffer.append("");
         buffer.append(dpiY);
         buffer.append(']');
         return buffer.toString();
      }

      public void addPropertyChangeListener(PropertyChangeListener listener) {
         propertyChangeSupport.addPropertyChangeListener(listener);
      }

      public ResolutionMode getResolutionMode() {
         return resolutionMode;
      }

      /**
       * The mode itself is stored without firing an event. USE_SOURCE resets both axes to 72 and
       * USE_DEVICE to the screen dpi, for example 96 by 96 on a 96 dpi screen; any other mode
       * keeps the current dpi untouched.
       */
      public void setResolutionMode(ResolutionMode resolutionMode) {
         this.resolutionMode = resolutionMode;
         
         if (resolutionMode == ResolutionMode.USE_SOURCE) {
            int oldValueX = dpiX;
            dpiX = DEFAULT_DPI_X;
            int oldValueY = dpiY;
            dpiY = DEFAULT_DPI_Y;

            propertyChangeSupport.firePropertyChange(OutParameters.decodeString(""),
               oldValueX, dpiX);
            propertyChangeSupport.firePropertyChange(PDFTextFontInfo.decode(""),
               oldValueY, dpiY);
         }
         else if (resolutionMode == ResolutionMode.USE_DEVICE) {
            int oldValueX = dpiX;
            dpiX = defaultScreenDpi;
            int oldValueY = dpiY;
            dpiY = defaultScreenDpi;

            propertyChangeSupport.firePropertyChange(OutParameters.decodeString(""),
               oldValueX, dpiX);
            propertyChangeSupport.firePropertyChange(PDFTextFontInfo.decode(""),
               oldValueY, dpiY);
         }
      }
   }

   /**
    * Holds dithering, alpha interpolation and color rendering choices; a new object has DEFAULT,
    * QUALITY and QUALITY.
    */
   public static class ColorRenderingSettings {
      /**
       * These three fields are package-private, so same-package code can assign them directly,
       * which fires no change event.
       */
      Dithering dithering;
      ColorRendering colorRendering;
      private PropertyChangeSupport propertyChangeSupport = 
         new PropertyChangeSupport(this);
      AlphaInterpolation alphaInterpolation;

      public AlphaInterpolation getAlphaInterpolation() {
         return alphaInterpolation;
      }

      public ColorRenderingSettings() {
         dithering = Dithering.DEFAULT;
         alphaInterpolation = AlphaInterpolation.QUALITY;
         colorRendering = ColorRendering.QUALITY;
      }
      
      /**
       * Stores the value as given, null included, and fires a change event carrying the value it
       * replaced.
       */
      public void setAlphaInterpolation(AlphaInterpolation aInterpolation) {
         AlphaInterpolation oldValue = this.alphaInterpolation;
         this.alphaInterpolation = aInterpolation;
         propertyChangeSupport.firePropertyChange(StylesParser
            .decodeString(""), oldValue, alphaInterpolation);
      }

      @Override
      public String toString() {
         StringBuffer buffer = new StringBuffer();
         buffer.append(PDFTextFontInfo.decode(""));
         buffer.append(dithering);
         buffer.append("");
         buffer.append(alphaInterpolation);
         buffer.append("");
         buffer.append(colorRendering);
         buffer.append(']');
         return buffer.toString();
      }
     
    public void setColorRendering(ColorRendering colorRendering) {
         ColorRendering oldValue = this.colorRendering;
         this.colorRendering = colorRendering;
         propertyChangeSupport.firePropertyChange(StylesParser
                  .decodeString(""), oldValue, colorRendering);
      }

      public void addPropertyChangeListener(PropertyChangeListener listener) {
         propertyChangeSupport.addPropertyChangeListener(listener);
      }

      public ColorRendering getColorRendering() {
         return colorRendering;
      }
      
      public void setDithering(Dithering dither) {
         Dithering oldValue = this.dithering;
         this.dithering = dither;
         propertyChangeSupport.firePropertyChange(PDFTextFontInfo
                  .decode(""), oldValue, dither);
      }

      public Dithering getDithering() {
         return dithering;
      }
   }

   /**
    * Holds antialiasing and stroke control for line art; a new object has antialiasing ON and
    * stroke control PURE.
    */
   public static class LineArtRenderingSettings {
      StrokeControl strokeControl;
      private PropertyChangeSupport propertyChangeSupport = 
         new PropertyChangeSupport(this);
      AntiAlias antiAlias = AntiAlias.ON;
      
      public StrokeControl getStrokeControl() {
         return strokeControl;
      }

      public LineArtRenderingSettings() {
         strokeControl = StrokeControl.PURE;
      }
      
      public AntiAlias getAntiAlias() {
         return antiAlias;
      }

      public void setAntiAlias(AntiAlias aAlias) {
         AntiAlias oldValue = this.antiAlias;
         this.antiAlias = aAlias;
         propertyChangeSupport.firePropertyChange(MainDocumentParser
                  .decodeString(""), oldValue, antiAlias);
      }

      /**
       * Stores the new stroke control and fires a change event carrying the previous one.
       */
      public void setStrokeControl(StrokeControl sControl) {
         StrokeControl oldValue = this.strokeControl;
         this.strokeControl = sControl;
         propertyChangeSupport.firePropertyChange(Size.decodeString(""),
         oldValue, strokeControl);
      }

      /**
       * Lists antialias, then stroke control, after a decoded prefix, closing with ']'.
       */
      @Override
      public String toString() {
         StringBuffer buffer = new StringBuffer();
         buffer.append(MainDocumentParser.decodeString(""));
         buffer.append(antiAlias);
         buffer.append("");
         buffer.append(strokeControl);
         buffer.append(']');
         return buffer.toString();
      }

      public void addPropertyChangeListener(PropertyChangeListener listener) {
         propertyChangeSupport.addPropertyChangeListener(listener);
      }
   }

   /**
    * Holds text antialiasing, fractional metrics and LCD contrast; a new object has ON, ON and
    * NONE.
    */
   public static class TextRenderingSettings {
      TextAntiAlias textAntiAlias = TextAntiAlias.ON;
      TextLCDContrast textLCDContrast;
      /**
       * Created in the constructor rather than at declaration; every setter and
       * addPropertyChangeListener depend on it being set by then.
       */
      private PropertyChangeSupport propertyChangeSupport;
      FractionalMetrics fractionalMetrics = FractionalMetrics.ON;
      
      public void setFractionalMetrics(FractionalMetrics fm) {
         FractionalMetrics oldValue = fractionalMetrics;
         fractionalMetrics = fm;
         propertyChangeSupport.firePropertyChange(PageLayout.decodeString(""),
         oldValue, fractionalMetrics);
      }

      public TextLCDContrast getTextLCDContrast() {
         return textLCDContrast;
      }

      @Override
      public String toString() {
         StringBuffer buffer = new StringBuffer();
         buffer.append(Size.decodeString(""));
         buffer.append(textAntiAlias);
         buffer.append("");
         buffer.append(fractionalMetrics);
         buffer.append("");
         buffer.append(textLCDContrast);
         buffer.append(']');
         return buffer.toString();
      }

      public TextAntiAlias getTextAntiAlias() {
         return textAntiAlias;
      }

      public void setTextLCDContrast(TextLCDContrast textCon) {
         TextLCDContrast oldValue = textLCDContrast;
         textLCDContrast = textCon;
         propertyChangeSupport.firePropertyChange(PageLayout.decodeString(""),
         oldValue, textCon);
      }
      
      public void addPropertyChangeListener(PropertyChangeListener listener) {
         propertyChangeSupport.addPropertyChangeListener(listener);
      }
   
      public FractionalMetrics getFractionalMetrics() {
         return fractionalMetrics;
      }

      /**
       * Stores the new text antialias mode and fires a change event carrying the previous one.
       */
      public void setTextAntiAlias(TextAntiAlias textAA) {
         TextAntiAlias oldValue = textAntiAlias;
         textAntiAlias = textAA;
         propertyChangeSupport.firePropertyChange(Size.decodeString(""),
         oldValue, textAntiAlias);
      }

      public TextRenderingSettings() {
         textLCDContrast = TextLCDContrast.NONE;
         propertyChangeSupport = new PropertyChangeSupport(this);
      }

      
   }
   
   /**
    * Holds the image smoothing switch, the smoothing algorithm and interpolation; a new object has
    * smoothing off, SCALE_DEFAULT and BICUBIC.
    */
   public static class ImageRenderingSettings {
      private PropertyChangeSupport propertyChangeSupport;
      private boolean imageSmoothing;
      private Interpolation interpolation;
      private ImageSmoothingAlgorithm imageSmoothingAlgorithm;

      public boolean isImageSmoothing() {
         return imageSmoothing;
      }

      public void setImageSmoothingAlgorithm(ImageSmoothingAlgorithm
               iSmoothingAlgo) {
         ImageSmoothingAlgorithm oldValue = 
            this.imageSmoothingAlgorithm;
         this.imageSmoothingAlgorithm = iSmoothingAlgo;
         propertyChangeSupport.firePropertyChange(ScrollBarInfo
                  .decodeString(""), oldValue, iSmoothingAlgo);
      }
      public ImageRenderingSettings() {
         interpolation = Interpolation.BICUBIC;
         propertyChangeSupport = new PropertyChangeSupport(this);
         imageSmoothing = false;
         imageSmoothingAlgorithm = ImageSmoothingAlgorithm.SCALE_DEFAULT;
      }
      
     /**
      * The boolean values are boxed for the event and, as with every setter here, an unchanged
      * value fires nothing.
      */
     public void setImageSmoothing(boolean imageSmooth) {
         boolean oldValue = imageSmoothing;
         this.imageSmoothing = imageSmooth;
         propertyChangeSupport.firePropertyChange(TableCell
            .decodeString(""), oldValue, imageSmooth);
      }

      public ImageSmoothingAlgorithm getImageSmoothingAlgorithm() {
         return imageSmoothingAlgorithm;
      }

      public Interpolation getInterpolation() {
         return interpolation;
      }

      @Override
      public String toString() {
         // Lists the smoothing flag, algorithm and interpolation after a decoded prefix, closing
         // with ']'.
         StringBuffer buffer = new StringBuffer();
         buffer.append(ScrollBarInfo.decodeString(""));
         buffer.append(imageSmoothing);
         buffer.append("");
         buffer.append(imageSmoothingAlgorithm);
         buffer.append("");
         buffer.append(interpolation);
         buffer.append(']');
         return buffer.toString();
      }
    
    /**
     * Accepts any value, null included, and reports the previous interpolation in the change
     * event.
     */
    public void setInterpolation(Interpolation interpolation) {
         Interpolation oldValue = this.interpolation;
         this.interpolation = interpolation;
         propertyChangeSupport.firePropertyChange(TableCell
            .decodeString(""), oldValue, interpolation);
      }

      public void addPropertyChangeListener(PropertyChangeListener listener) {
         propertyChangeSupport.addPropertyChangeListener(listener);
      }
   }
}
