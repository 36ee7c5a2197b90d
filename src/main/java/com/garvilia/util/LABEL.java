package com.garvilia.util;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class LABEL extends Canvas
{
 public static final String SERIF       = "Serif";
 public static final String SANS_SERIF  = "SansSerif";
 public static final String MONOSPACED  = "Monospaced";
 public static final String DIALOG      = "Dialog";
 private static final String FONT       = "Dialog";
 private static final int    STYLE      = Font.PLAIN;
 private static final int    SIZE       = 12;

 private static final Color DIM_COLOR = Color.gray;

 private Color             ClickColor = Color.blue;

 private Color OrigColor;
 private Font  FontObj;
 private int   NumChars  = -1;
 private int   YStart    = 5;
 private int   WUnderline= 0;
 private int   YUnderline= 7;

 private String Contents;

 private boolean Enabled    = true;
 private boolean Underlined = false;
 private Color   LockedFG   = null;
 private Color   LockedBG   = null;

 private ClickableListener ClickListener;

 public LABEL (String text)
 {
  setText (text, false);
 }

 private void Dim()
 {
  setForeground (DIM_COLOR);
  repaint();
 }

 public Dimension getMaximumSize()
 {
  return getPreferredSize();
 }

 public Dimension getMinimumSize()
 {
  return getPreferredSize();
 }

 public Dimension getPreferredSize()
 {
  int w, h;
  Font f=null;
  if (FontObj == null)
  {
   Component p=super.getParent();
   if (p != null) f = p.getFont();
   if (f == null) f = new Font (FONT, STYLE, SIZE);
   setFont (f);
  }

  FontMetrics fm = getFontMetrics (FontObj);
  int a = fm.getAscent();
  int d = fm.getDescent();
  h = a + d;
  if (NumChars <= 0)
     w = fm.stringWidth (Contents);
  else
     w = fm.charWidth ('n') * NumChars;
  YStart = a;
  if (Underlined)
  {
   YUnderline = a+1;
   WUnderline = w;
  }
  return new Dimension (w, h);
 }

 public String getName()
 {
  return Contents;
 }

 public String getText()
 {
  return Contents;
 }

 public boolean isEnabled()
 {
  return Enabled;
 }

 public boolean isFocusTraversable()
 {
  return false;
 }

 /**
  * Sets the given colors and locks them, so later calls to setForeground
  * and setBackground are ignored.  A null color leaves that color unlocked.
  */
 public void LockColors (Color fg, Color bg)
 {
  LockedFG = null;
  LockedBG = null;
  if (fg != null) setForeground (fg);
  if (bg != null) setBackground (bg);

  LockedFG = fg;
  LockedBG = bg;
 }

 public void paint (Graphics g)
 {
  g.drawString (Contents, 0, YStart);
  if (Underlined)
     g.drawLine (0, YUnderline, WUnderline, YUnderline);
 }

 /**
  * Widens the clip by 10 pixels, then draws the text without underline.
  */
 public void print (Graphics g)
 {
  Rectangle rec = g.getClipBounds();
  rec.width += 10;
  g.setClip (rec);
  g.drawString (Contents, 0, YStart);
 }

 public void setBackground (Color c)
 {
  if (LockedBG == null) super.setBackground (c);
 }

 /**
  * Make this LABEL have a clickable feature: it's foreground will be set
  * to the click color, it is underlined, and an event handler put on it.
  *
  * @param listener is the object to be callback'd when the user clicks
  *        this LABEL.  Pass null to remove the clickable feature.
  * @param userData is the user defined data object that will be handed
  *        back to you in 'listener' when the LABEL is clicked.
  */
 public void SetClickable (LABELCLICKI listener, Object userData)
 {
  SetClickable (listener, userData, -1);
 }

 /**
  * Basically like SetClickable (.., userData), but with the addition of being
  * able to not fire the next event that happens this many ms after the last
  * fired event.
  *
  * @param echoStopMS set to how long in ms to ignore an echo.  A value of
  *        0 or less disables echo stopping.
  */
 public void SetClickable (LABELCLICKI listener, Object userData, int echoStopMS)
 {
  if (listener != null)
  {
   SetUnderlined (true);
   if (ClickListener != null) removeMouseListener (ClickListener);
   ClickListener = new ClickableListener (this, listener, userData, echoStopMS);
   addMouseListener (ClickListener);
   setForeground (ClickColor);
  }
  else
  if (ClickListener != null)
  {
   removeMouseListener (ClickListener);
   SetUnderlined (false);
   Component p=super.getParent();
   if (p != null) setForeground (p.getForeground());
  }
 }

 public void SetClickColor (Color c)
 {
  ClickColor = c;
  if (ClickListener != null) setForeground( ClickColor );
 }

 public void setEnabled (boolean enable)
 {
  if (Enabled != enable)
  {
   if (OrigColor == null) OrigColor = getForeground();
   if (enable)
      UnDim();
   else
   {
    if (Enabled)
    {
     OrigColor = getForeground();
     if (OrigColor == null) OrigColor = Color.black;
    }
    Dim();
   }
   Enabled = enable;
  }
 }

 public void setForeground (Color c)
 {
  if (LockedFG == null) super.setForeground (c);
 }

 public void setFont (Font font)
 {
  FontObj = font;
  super.setFont (FontObj);
 }

 /**
  * Set a constant width, counted in widths of the 'n' character, to use
  * when we calc the "preferred size" of this LABEL.  A value of 0 or less
  * uses the width of the Contents string.  When we come to paint, we will
  * (continue to) draw the whole Contents string.
  */
 public void SetSizeInChars (int sizeInChars)
 {
  NumChars = sizeInChars;
 }

 public void setText (String text)
 {
  setText (text, true);
 }

 private void setText (String text, boolean repaint)
 {
  if (text == null) text = "";
  Contents = text;
  setName ("LABEL:"+Contents);
  if (repaint) repaint();
 }

 public void SetUnderlined (boolean underline)
 {
  Underlined = underline;
  getPreferredSize();		// recalc stuff
 }

 public String toString()
 {
  Dimension s = getSize();
  Point l = getLocation();
  return "LABEL: "+Contents+" ["+l.x+", "+l.y+", "+s.width+", "+s.height+"]";
 }

 public void UnDim()
 {
  setForeground (OrigColor);
  repaint();
 }

 /**
  * Mouse listener that calls the LABELCLICKI listener when the LABEL
  * is clicked.
  */
 private class ClickableListener extends MouseAdapter
 {
  private LABELCLICKI   Listener;
  private Cursor        LastCursor;
  private LABEL         Label;
  private Object        UserData;
  private boolean       WinCE   = false;
  private ECHOSTOP      EchoStopper;

  private ClickableListener( LABEL label, LABELCLICKI listener,
                             Object userData, int echoStopMS )
  {
   Label = label;
   UserData = userData;
   Listener = listener;
   setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );

   // On WinCE the listener is called from mouseReleased instead of
   // mouseClicked.
   //
   WinCE = BASUTIL.IsOSWindowsCE();
   if( echoStopMS > 0 ) EchoStopper = new ECHOSTOP( echoStopMS );
  }

  private void CallListener()
  {
   boolean go=true;
   if( EchoStopper != null ) go = EchoStopper.Check();
   if( go ) Listener.LabelClicked( Label, UserData );
  }

  public void mouseClicked( MouseEvent e )
  {
   super.mouseClicked( e );
   if( !WinCE ) CallListener();
  }

  public void mouseReleased( MouseEvent e )
  {
   super.mouseReleased( e );
   if( WinCE ) CallListener();
  }

 } // end CLASS ClickableListener

} // end CLASS LABEL
