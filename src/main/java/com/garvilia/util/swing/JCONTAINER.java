package com.garvilia.util.swing;

import com.garvilia.util.BASListeners;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONTAINER;
import com.garvilia.util.CONTAINERI;
import com.garvilia.util.CONTAINERLAYOUTI;
import com.garvilia.util.LABEL;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.SELFCOLOREDI;
import com.garvilia.util.SMARTUPDATER;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SYSACCESS;
import com.garvilia.util.WINMGR;
import com.garvilia.util.toolbar.TBBUTTON;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.List;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextListener;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class JCONTAINER extends JComponent implements CONTAINERI {
	@SuppressWarnings("unused")
	private static final boolean ForTalon311 = true;
	
	// JCONTAINER DebugFlags
	static final boolean DEBUG_NO_FULL_HEIGHT = false;
	static final boolean DEBUG_NO_FULL_WIDTH = false;
	
	private static final String CLASS = "JCONTAINER";

	public static final boolean DebugLayout = false;
	public static final boolean DebugVALayout = false;
	public static final boolean DebugColors = false;

	// Formatting Values.
	public static final int CENTER_ITEM = 0x2000;
	public static final int RIGHT_JUSTIFY_ITEM = 0x8000;
	private static final int POST_FORMAT_MASK = 0x1401;
	private static final int PRE_FORMAT_MASK = ~POST_FORMAT_MASK;
	
	private final static int VALIGN_MASK = 0x1C0;
	
	// Spacing in pixels.
	public static final int LineGap = 3; // Empty space between lines.
	public static final int ItemGap = 5; // Empty space between Items on a line.
	public static final int DefMarginH = 8; // Empty space right and left.
	public static final int DefMarginV = 5; // Empty space above and below.
	public static final int NO_LINE_GAP = -LineGap;
	public static final int NO_ITEM_GAP = -ItemGap;

	private static final boolean CALC_ONLY = false; // Calculate the size of the
																	// control.
	private static final boolean SIZE_CONTROLS = true; // Size all of the controls..

	private static final boolean FORCE_RESIZING = true;
	
	// Don't force Size calculations if we already have the data.
	private static final boolean NO_FORCE = false;
	
	protected MCTRACE MC;
	// Callback Object.
	protected CONTAINERLAYOUTI Listener = null;
	
	private LayoutListeners Listeners;
	private Vector ContListeners;
	private final int NO_START_COL = -1;

	// Set how many columns we can support.
	private final int maxColumns = 32;
	private Container Win;
	private boolean SubContainer;
	private Component InitCtrl = null;

	private Dimension InitialMinSize = null;
	private Dimension InitialMaxSize = null;
	private Vector Attribs; // Vector of JCONTATTR.
	private boolean AdjustButtons = true;
	private boolean AutoSizeH = false; // The controls are centered,
													// columnized, or justified and
													// must be resized when the
													// container is.
	private boolean AutoSizeV = false;
	private boolean UsingMinSize = false;
	
	private Dimension CurSize; // The last size of the container.
	private Dimension ContMin; // The minimum size that the container can shrink to.
	private int curX, curY;
	private int MarginH, MarginV;
	private SMARTUPDATER Updater = null;
	private Map SmartControlMap;
	public static final int IGNORE_HIDDEN = 1;
	private boolean IgnoreHidden = false;
	private boolean IndBtnWidths = false;
	private boolean Bordered;
	private boolean Titled = false;
	private int BorderStyle;
	private int BorderWidth = 1;
	private Color BorderColor = Color.black;
	// Cached border color.
	private Color LighterGrey = null;
	private boolean Layered = false;
	private int CurActive = 0;
	private boolean Sized = false; // True when the Size of all of the controls is known.
	private boolean LayedOut = false; // True when the Top level JCONTAINER has been layed out.
	private boolean AllowLayout = true;
	private boolean AttemptingLayout = false;
	private boolean ChangingControls = false; // The window contents are being changed

	private int CalculatedButtonWidth = 0;
	private Object LayoutAttemptConcurrentCallsLock = new Object();

	/**
	 * Constructor to use with a window.
	 */
	public JCONTAINER(Container topCont, CONTAINERLAYOUTI listener, MCTRACE mc)
	{
		this(topCont, listener, DefMarginH, DefMarginV, mc);
	}

	private static int DbgNextOutlineColorIndex = 0;

	// Layout listener event types.
	private static final int LAYOUT_EVENT_BEFORELAYOUT = 1;
	private static final int LAYOUT_EVENT_AFTERLAYOUT = 2;
	private static final int LAYOUT_EVENT_POSITION = 3;

	/**
	 * Constructor with margins. A null topCont makes this a sub container.
	 */
	public JCONTAINER(Container topCont, CONTAINERLAYOUTI listener, int marginH, int marginV, MCTRACE mc)
	{
		Win = topCont;
		SetMargins(marginH, marginV);
		if (mc != null)
			MC = mc;
		else
			MC = new MCTRACE(false);
		Listeners = new LayoutListeners(MC);
		ContListeners = new Vector();
		SetListener(listener);
		InitAttributes();
		setLayout(new CALLBACK());
		if (topCont == null)
		{
			SubContainer = true;
			setName("Sub");
		}
		else
		{
			SubContainer = false;
			if (GetContentPane(topCont) != null)
				GetContentPane(topCont).add(this);
			else
				topCont.add(this);
			setName("Top");
			AddListeners(topCont);
		}
		AddListeners(this);
		CurSize = getSize();
		ContMin = new Dimension(0, 0);
	}

//=======================================================================
	/**
	 * Constructor used for other containers.
	 */
	public JCONTAINER(CONTAINERLAYOUTI listener, MCTRACE mc)
	{
		this(null, listener, 0, 0, mc);
	}

	@Override
	public Component add(Component comp)
	{
		return Add(comp);
	}

	/**
	 * NOTE: This method will use the position (index) given to add the control to
	 * the JCONTAINER. This is differnet than the normal behavior of the Container
	 * add(Comp, pos) so it is overidden in JCONTAINER to avoid confusion.
	 */
	@Override
    public Component add(Component comp, int index)
	{
		// This will position the new component according to its index.
		SetSized(false);
		// The attribute for the new component was prepared at slot getComponentCount() by
		// Format()/Indent(); it is moved to the requested index so it stays paired with the
		// component that super.add inserts there.
		if (index >= 0 && index < Attribs.size())
		{
			int end = this.getComponentCount();
			JCONTATTR attr = Attr(end);
			Attribs.removeElementAt(end);
			Attribs.insertElementAt(attr, index);
		}
		// Must run before super.add so SetControlSize writes to the attribute slot that will match
		// the inserted component.
		CheckNewCompSize(comp, index);
		return super.add(comp, index);
	}

	@Override
	public Component Add(Component comp)
	{
		return Add(comp, null);
	}
	
	public Component Add(Component comp, String toolTip)
	{
		AddListeners(comp);
		if (Layered && this.getComponentCount() != 0)
		{
			comp.setVisible(false);
		}

		if(comp instanceof JComponent)
			if(STRUTIL.IsStringSet(toolTip))
				((JComponent)comp).setToolTipText(toolTip);
		
		SetSized(false);
		CheckNewCompSize(comp, this.getComponentCount());

		// Make sure the font is correct.
		Font font = this.getFont();
		if (font != null) {
			if (comp instanceof JCONTAINER) {
				if (comp.getFont() == null) { // not already set!
					((JCONTAINER)comp).setAllFont(font);
				}
			}
			else if (comp instanceof JScrollPane) {
				Component view = ((JScrollPane)comp).getViewport().getView();
				if (view != null)
					view.setFont(font);
			}
			
			comp.setFont(font); 
		}
		
		return super.add(comp);
	}
	
	/**
	 * Set the font on this container and all of its children.
	 */
	public void setAllFont(Font font)
	{
		int numControls = this.getComponentCount();
		for (int i = 0; i < numControls; i++)
		{
			Component comp = this.getComponent(i);
			comp.getFont();
			if (comp instanceof JCONTAINER) {
				// now todo all the children...
				((JCONTAINER)comp).setAllFont(font);
			}
			else {
				if (comp instanceof JScrollPane) {
					Component view = ((JScrollPane)comp).getViewport().getView();
					if (view != null)
						view.setFont(font);
				}
				else
					comp.setFont(font);
			}
		}
		super.setFont(font);
	}
	
	
	
	/**
	 * Add a componnet to the container and apply format (alignment) value to it
	 * for that component only.
	 */
	public Component Add(Component comp, int flag)
	{
		// Pre-format bits (everything outside POST_FORMAT_MASK) go on this component's attribute
		// before it is added; post-format bits (0x1401) are set afterwards and so land on the next
		// component's attribute.
		Format(flag & PRE_FORMAT_MASK);
		Component component = Add(comp);
		// Because Format() writes to Attr(getComponentCount()), once the component is added this
		// targets the slot of the following item, e.g. a new-line bit here starts the line after
		// this component.
		Format(flag & POST_FORMAT_MASK);
		return component;
	}

	/**
	 * Add a button to this panel. The button may be wrapped in a panel to keep
	 * its proper size from changing.
	 */
	public JButton AddButton(String name, boolean preserveSize)
	{
		return AddButton(name, 0, preserveSize);
	}

	public JButton AddButton(String name)
	{
		return AddButton(name, 0);
	}

	/**
	 * Add a button to the Container.
	 * 
	 * @return The button added.
	 */
	public JButton AddButton(String name, int flag)
	{
		JButton btn = new JButton(name);
		Add(btn, flag);
		
		SetButtonLaf(btn);
			
		return btn;	
	}
	
	/**
	 * Add a button to this panel. The button may be wrapped in a panel to keep
	 * its proper size from changing. Return button added.
	 */
	public JButton AddButton(String name, int flag, boolean preserveSize)
	{
		JButton btn = new JButton(name);
		if (preserveSize)
		{
			Add(WrapButton(btn), flag);
		}
		else
			Add(btn, flag);
		
		SetButtonLaf(btn);
		return btn;	
	}
	
	
	/**
	 * Add a button to this panel. The button may be wrapped in a panel to keep
	 * its proper size from changing. Return button added.
	 */
	public JButton AddButton(String name, int flag, boolean preserveSize, int fontSize)
	{
		JButton btn = new JButton(name);
		SetButtonLaf(btn);
		
		if (preserveSize)
		{
			int fontStyle = Font.PLAIN;
			btn.setFont(new Font("Dialog", fontStyle, fontSize));
			JPanel wrapper = WrapButton(btn);
			wrapper.setFont(new Font("Dialog", fontStyle, fontSize));
			Add(wrapper, flag);
		}
		else
			Add(btn, flag);
		
		return btn;	
	}

	/**
	 * Add a container to the container.
	 */
	public JCONTAINER AddContainer()
	{
		JCONTAINER cont = new JCONTAINER(Listener, MC);
		if (Listener instanceof KeyListener)
			cont.removeKeyListener((KeyListener)Listener);
		if (Listener instanceof FocusListener)
			cont.removeFocusListener((FocusListener)Listener);
		if (Listener instanceof MouseListener)
			cont.removeMouseListener((MouseListener)Listener);
		Add(cont);
		return cont;
	}

	/**
	 * Add a listener object to the list of control listeners.
	 */
	public void addControlListener(Object listener)
	{
		if (!ContListeners.contains(listener))
		{
			ContListeners.addElement(listener);
		}
	}

//=======================================================================
	/**
	 * Add an image do the panel.
	 */
	public JComponent AddImage(Image img)
	{
		return AddImage(new ImageIcon(img));
	}

//=======================================================================
	public JComponent AddImage(ImageIcon img)
	{
		JLabel label = new JLabel();
		label.setIcon(img);
		this.Add(label);
		return label;
	}
	
//=======================================================================
	/**
	 * Add an image loaded from the given file.
	 */
	public JComponent AddImage(String filename, SYSACCESS sys)
	{
		ImageIcon jimg = null;
		if (sys != null)
		{
			Image img = sys.GetImage(filename, this);
			if (img == null)
				img = sys.GetImageFromJar(filename, this);
			if (img != null)
			{
				return AddImage(img);
			}
			else
			{
				MC.TraceError("JCONTAINER.AddImage: Could not get image ( " + filename + " )");
				return null;
			}
		}
		else
		{
			jimg = new ImageIcon(filename);
		}
		return AddImage(jimg);
	}

//=======================================================================
	/**
	 * Add a component in its own scroll pane.
	 */
	public JSCROLLPANE AddInScrollPane(Component comp)
	{
		return AddInScrollPane(comp, -1, -1);
	}
	
	/**	
 	 * Add a component in its own scroll pane of the specified size. For
	 * example the component may be a JTable.
	 */
	public JSCROLLPANE AddInScrollPane(Component comp, int sizeWidth, int sizeHeight)
	{
		JSCROLLPANE pane = new JSCROLLPANE(comp, this);
		if (sizeWidth > 0 && sizeHeight > 0)
			pane.setSize(sizeWidth, sizeHeight);
		pane.setName("JScrollPane");
		Add(pane);
		return pane;
	}

//=======================================================================
	/**
	 * Add a layers container to the container.
	 */
	public JCONTAINER AddLayeredContainer()
	{
		JCONTAINER cont = AddContainer();
		cont.SetLayered();
		cont.setName("Layered");
		return cont;
	}

//=======================================================================
	/**
	 * Add a Label to the current line.
	 */
	public JLABEL AddLabel(String text)
	{
		return AddLabel(text, null);
	}
	
	/**
	 * Add a Label to the current line.
	 */
	public JLABEL AddLabel(String text, String toolTip)
	{
		if (!BASUTIL.IsStringSet(text))
		{
			text = " ";
			MC.Trace(CLASS + ": Attempt to add an empty label.");
		}
		JLABEL lbl = new JLABEL(text);
		Add(lbl, toolTip);
		
		return lbl;
	}

//=======================================================================
	/**
	 * Add the given listener to the control for each listener type it implements.
	 */
	@Override
	public void AddListenerToControl(Component comp, Object listener)
	{
		if (listener instanceof KeyListener)
			comp.addKeyListener((KeyListener)listener);
		if (listener instanceof FocusListener)
			comp.addFocusListener((FocusListener)listener);
		if (listener instanceof ItemListener)
		{
			if (comp instanceof ItemSelectable)
			{
				ItemSelectable cont = (ItemSelectable)comp;
				cont.addItemListener((ItemListener)listener);
			}
		}
		if (listener instanceof ActionListener)
		{
			if (comp instanceof Button)
			{
				Button cont = (Button)comp;
				cont.addActionListener((ActionListener)listener);
			}
			else if (comp instanceof JButton)
			{
				JButton cont = (JButton)comp;
				cont.addActionListener((ActionListener)listener);
			}
			else if (comp instanceof List)
			{
				List cont = (List)comp;
				cont.addActionListener((ActionListener)listener);
			}
		}
		if (listener instanceof MouseListener)
			comp.addMouseListener((MouseListener)listener);
		if (listener instanceof TextListener && comp instanceof TextComponent)
		{
			TextComponent text = (TextComponent)comp;
			text.addTextListener((TextListener)listener);
		}
	}
	
	//=======================================================================
	/**
	 * Add a self colored JLABEL
	 */
	public JLABEL AddSelfColoredLabel(String text, Color fore, Color back)
	{
		return AddSelfColoredLabel(text, null, fore, back);
	}
	
	public JLABEL AddSelfColoredLabel(String text, String toolTip, Color fore, Color back)
	{
		JLABEL lbl = JLABEL.GetSelfColoredLabel(text, fore, back);
		Add(lbl, toolTip);
		return lbl;
	}

//=======================================================================
	/**
	 * Add the layout listener that will handle before and after layout.
	 */
	public void AddLayoutListener(CONTAINERLAYOUTI listener)
	{
		Listeners.add(listener);
	}

//=======================================================================
	/**
	 * Add a horizontal line and start a new line after it.
	 */
	public SWHLINE AddLine()
	{
		// Flag 16 makes the line stretch to the container width during justifying.
		Format(16);
		// The line's size is ItemGap * 2, which is 10 pixels.
		SWHLINE line = new SWHLINE(ItemGap * 2);
		Add(line);
		NextLine();
		return line;
	}

//=======================================================================
	@Override
	public void AddListeners(Component comp)
	{
		if (Listener instanceof KeyListener)
			comp.addKeyListener((KeyListener)Listener);
		
		if (Listener instanceof FocusListener)
			comp.addFocusListener((FocusListener)Listener);
		
		if (Listener instanceof ItemListener)
		{
			if (comp instanceof ItemSelectable)
			{
				ItemSelectable cont = (ItemSelectable)comp;
				cont.addItemListener((ItemListener)Listener);
			}
		}
		if (Listener instanceof ActionListener)
		{
			if (comp instanceof JButton)
			{
				JButton cont = (JButton)comp;
				cont.addActionListener((ActionListener)Listener);
			}
			else if (comp instanceof List)
			{
				List cont = (List)comp;
				cont.addActionListener((ActionListener)Listener);
			}
		}
		if (Listener instanceof MouseListener)
			comp.addMouseListener((MouseListener)Listener);
		
		if (Listener instanceof TextListener && comp instanceof TextComponent)
		{
			TextComponent text = (TextComponent)comp;
			text.addTextListener((TextListener)Listener);
		}
		
		if (comp instanceof JList)
		{
			if (Listener instanceof ListSelectionListener)
			{
				JList cont = (JList)comp;
				cont.addListSelectionListener((ListSelectionListener)Listener);
			}
			
			if (Listener instanceof SWINGWIN)
				comp.addMouseListener(new DblClickListener());
		}
	}

//=======================================================================
	public void AddListenersToControls(Container cont)
	{
		Component[] comps = cont.getComponents();
		for (int i = 0; i < cont.getComponentCount(); ++i)
		{
			Component comp = comps[i];
			if (comp instanceof Container)
			{
				AddListenersToControls((Container)comp);
			}
			AddListeners(comp);
		}
	}

//=======================================================================
	@Override
	public Component AddTextLabel(String text)
	{
		return AddLabel(text);
	}

//=======================================================================
	/**
	 * Find the width necessary to show the buttons fully.
	 */
	private void AdjustButtons()
	{
		if (AdjustButtons)
		{
			int[] widthHeight = CalcButtonWidth();
			int width = widthHeight[0];
			int height = widthHeight[1];
			SetButtonWidth(width, height);
		}
	}

//=======================================================================
	/**
	 * Find and return the attribute object associated with the specified index.
	 * 
	 * @param ind
	 *               The component index.
	 * @return The JCONTATTR object.
	 */
	protected JCONTATTR Attr(int ind)
	{
		// Attributes are created lazily; asking for any index at or past the end grows the vector
		// with default JCONTATTR objects, so this never returns null and never throws for a
		// non-negative index.
		while (Attribs.size() <= ind)
		{
			Attribs.addElement(new JCONTATTR());
		}
		return (JCONTATTR)Attribs.elementAt(ind);
	}

//=======================================================================
	/**
	 * Calls setBounds without layout checking.
	 * 
	 * @param x
	 *               New X position
	 * @param y
	 *               New Y position
	 * @param w
	 *               New Width
	 * @param h
	 *               New Height
	 */
	public void BoundTop(int x, int y, int w, int h)
	{
		setBounds(x, y, w, h);
	}

//=======================================================================
	/**
	 * Find the largest button width and height in this container and its
	 * sub containers.
	 */
	public int[] CalcButtonWidth()
	{
		int width = 0;
		int height = 0;
		int[] widthHeight; // x=Width y=Height;
		widthHeight = new int[2];
		if(AdjustButtons){
		int numControls = this.getComponentCount();
		for (int i = 0; i < numControls; i++)
		{
			Component comp = this.getComponent(i);
			boolean isButton = (comp instanceof JButton || comp instanceof Button);
			String btnLabel = "";
			if (comp instanceof JButton)
			{
				btnLabel = ((JButton)comp).getText();
			}
			else if (comp instanceof Button)
			{
				btnLabel = ((Button)comp).getLabel();
			}
			if (comp instanceof JCONTAINER)
				isButton = ((JCONTAINER)comp).IsButton();
			if (isButton)
			{
				JCONTATTR attr = Attr(i);
				if (!attr.FlagSet(2))
				{
					if (width < attr.Cur.width)
						width = attr.Cur.width;
					if (height < attr.Cur.height)
						height = attr.Cur.height;
					widthHeight[0] = width;
					widthHeight[1] = height;
				}
			}
			else if (comp instanceof JCONTAINER)
			{
				JCONTAINER cont = (JCONTAINER)comp;
				if (!cont.IsIndBtnWidths())
				{
					int[] wh = cont.CalcButtonWidth();
					if (width < wh[0])
						width = wh[0];
					if (height < wh[1])
						height = wh[1];
					widthHeight[0] = width;
					widthHeight[1] = height;
				}
			}
		}
		}
		SetCalculatedButtonWidth(width);
		return widthHeight;
	}

//=======================================================================
	/**
	 * Find the location of all the controls.
	 * 
	 * @param retContSize
	 *               A dimension object that will be filled in with the
	 *               calculated layout size.
	 * @return True when the layout is complete, false if there was an error.
	 */
	private boolean CalcControlsLoc(int resize, Dimension retContSize)
	{
		boolean ret = true;
		int colStart = NO_START_COL;
		curX = MarginH;
		curY = MarginV;
		int curLineHeight = 0;
		// For a titled border, the first line starts at y = 0 so the title label overlaps the top
		// border line.
		if (Titled)
			// The title label sits on the top border, so start at the top.
			curY = 0;
		
		int maxX = curX;
		int maxXControl = -1;
		int lineStart = 0;
		boolean valign = false;

		int i;
		for (i = 0; i < this.getComponentCount(); i++)
		{		
			Component comp = this.getComponent(i);

			JCONTATTR attr = Attr(i);
			// Hidden components take no space only when IGNORE_HIDDEN is set and the container is
			// not layered; a layered container keeps its hidden layers sized.
			boolean hidden = (IgnoreHidden && !Layered && !comp.isVisible());
			
			// A new-line item closes the previous line first: the vertical alignment uses the
			// previous line's items (lineStart to i - 1) and its height before curY advances.
			if (attr.NewLine())
			{
				if (valign)
					VAlignLine(lineStart, i - 1, curLineHeight);
				lineStart = i;
				valign = false;
				NewLine(attr.Vspace, curLineHeight);
				curLineHeight = 0;
			}
			if (comp instanceof JCONTAINER && !hidden)
			{
				Dimension newContSize = new Dimension();
				JCONTAINER container = (JCONTAINER)comp;
				
				// A nested container's size comes from its own recursive location pass. A failure
				// here makes the whole result false, but the sizes are still used.
				if (!container.CalcControlsLoc(resize, newContSize))
				{
					ret = false;
				}

				attr.Cur.setSize(newContSize);
				// The height multiplier flags (1.5x, 2x, 3x) apply to nested containers too, and
				// the adjusted height becomes the original height used by vertical alignment.
				attr.Cur.height = attr.AdjustHeight(attr.Cur.height);
				attr.SetOrigHeight(attr.Cur.height);
			}
			
			/*
			 * See if the contents of the controls and container need to be 
			 * resized when the JCONTAINER is resized.
			 */
			if (attr.CenterLine() || attr.FlagSet(8) || attr.FlagSet(32)
				|| (attr.FlagSet(16) && !hidden))
			{
				AutoSizeH = true;
			}
			
			if (attr.FlagSet(VALIGN_MASK))
			{
				AutoSizeV = true;
				valign = true;
			}
			
			// Finish off a column.
			if (attr.FlagSet(1024) && colStart != NO_START_COL)
			{
				maxX = this.DoColumns(colStart, i - 1, maxX);
				colStart = NO_START_COL;
			}

			// Start a column.
			if (attr.StartColumn())
				colStart = i;

			if (!hidden)
			{
				// Add an item to the current line.
			  if(Layered)curX = MarginH;
				curX += Attr(i).indent; // (indent)
				attr.Cur.setLocation(curX, curY);
				attr.OrigY = curY;
				// Example: with curX at 8 and a width of 60, the next item starts at 8 + 60 + 5 =
				// 73.
				curX += attr.Cur.width + ItemGap;
			
				if (maxX < curX)// the biggest X of all components down to here
				{
					maxXControl = i;
					maxX = curX;
				}
				if (curLineHeight < attr.Cur.height)
					curLineHeight = attr.Cur.height;
			} // END if (!hidden)
		} // END for loop

		// A column block still open at the end runs to the last component.
		if (colStart != NO_START_COL)
		{
			maxX = this.DoColumns(colStart, i - 1, maxX);
		}
		/*
		 * Don't start any justight or valign stuff until after all necessary
		 * items have been adjusted.
		 */
		if (valign)
			VAlignLine(lineStart, i - 1, curLineHeight);
		
		// The trailing ItemGap added after the widest item is replaced by the right margin. For
		// example, a maxX of 73 with MarginH 8 gives 73 - 5 + 8 = 76.
		int contWidth = maxX - ItemGap + MarginH;
		if (InitialMinSize != null)
		{
			if (contWidth < InitialMinSize.width)
				contWidth = InitialMinSize.width;
		}

		if (AutoSizeH)
			DoJustifying(contWidth);
		// The last line is closed so curY includes its height plus one LineGap.
		NewLine(0, curLineHeight);

		retContSize.width = contWidth;
		// The height is the last line's bottom (curY minus the trailing LineGap) plus the bottom
		// margin.
		retContSize.height = curY - LineGap + MarginV;

		return ret;
	}

//=======================================================================
	/**
	 * Go through all of the components and determine their size, call
	 * compOrig.setSize() on each control if sizeControls is true.
	 * 
	 * @param sizeControls
	 *               Call setSize on the control if true.
	 * @return True if we have all of the sizes.
	 */
	private boolean CalcControlsSize(boolean sizeControls, boolean forceReSizing)
	{
		// Sizes are cached; without forceReSizing a container that is already sized keeps its old
		// attribute sizes.
		if (Sized && !forceReSizing) return Sized;
		Sized = true;
		LayedOut = false;
		int num = this.getComponentCount();
		for (int i = 0; i < num; i++)
		{
			Component comp = this.getComponent(i);
			if (comp instanceof JCONTAINER)
			{
				if (!((JCONTAINER)comp).CalcControlsSize(sizeControls, forceReSizing))
				{
					Sized = false;
				}
			}
			else
			{
				JCONTATTR attr = Attr(i);
				Dimension d = attr.GetPreferredSize(comp);
				// Flag 0x100000 is set by SetControlSize; an explicit positive width or height
				// overrides the preferred size on that axis only.
				if (attr.FlagSet(0x100000))
				{
					// Set the size the way you were told. 
					if (attr.Cur.width > 0) d.width = attr.Cur.width;
					if (attr.Cur.height > 0) d.height = attr.Cur.height;	
				}
				
				// A 0x0 preferred size means the component cannot report a size yet; the whole
				// container is marked unsized so layout is retried later, not placed with zero
				// sizes.
				if (d.width == 0 && d.height == 0) 
				{
					// The component is not layed out yet.
					Sized = false;
					LayedOut = false;
				}
				else
				{
					// Set some stuff in the attribute.
					attr.Cur.setSize(d);
					// SetMin only records the minimum the first time, so later size changes do not
					// alter the minimum used by SwitchToMinSize.
					attr.SetMin(comp.getMinimumSize(), d);
					attr.SetOrigHeight(d.height);
					if (sizeControls) comp.setSize(d.width, d.height);
				}
			}
		}
		return Sized;
	} // END Function CalcControlsSize();

	/**
	 * Change the color of the components based on there type.
	 * 
	 * @param componentType
	 *               The type of component you want to change.
	 * @param fgColor
	 * @param bgColor
	 */
	@Override
	public void ChangeComponentColors(int componentType, Color fgColor, Color bgColor)
	{
		ChangeComponentColors(componentType, fgColor, bgColor, null, null, null, null);
	}

	@Override
	public void ChangeComponentColors(int componentTypeFlags, Color fgColor, Color bgColor, Color disabledFGColor,
		Color disabledBGColor)
	{
		ChangeComponentColors(this, componentTypeFlags, fgColor, bgColor, disabledFGColor, disabledBGColor, null, null);
	}

	@Override
	public void ChangeComponentColors(int componentTypeFlags, Color fgColor, Color bgColor, Color disabledFGColor,
		Color disabledBGColor, Color tbButtonFGColor, Color tbButtonBGColor)
	{
		ChangeComponentColors(this, componentTypeFlags, fgColor, bgColor, disabledFGColor, disabledBGColor,
			tbButtonFGColor, tbButtonBGColor);
	}
	
	/**
	 * Change the color of the components based on there type.
	 * 
	 * @param contToColor
	 * @param componentTypeFlags
	 *               The types of components you want to change. This is a
	 *               bitwise OR of the SWING type constants.
	 * @param fgColor
	 * @param bgColor
	 */
	public void ChangeComponentColors(Container contToColor, int componentTypeFlags, Color fgColor, Color bgColor,
		Color disabledFGColor, Color disabledBGColor, Color tbButtonFGColor, Color tbButtonBGColor)
	{
		String name = contToColor.getName();
		if (name == null) name =contToColor.toString(); 
		if ((componentTypeFlags & 4) != 0)
		{
			// Top level container code.
			if (Win != null)
			{
				Container pane = GetContentPane(Win);
				if (pane != null)
				{
					if (bgColor != null)
						pane.setBackground(bgColor);
					if (fgColor != null)
						pane.setForeground(fgColor);
				}
			}

			boolean enabledStatus = contToColor.isEnabled();
			if (enabledStatus)
			{
				if (contToColor instanceof JTableHeader)
				{
					Color c = Color.BLACK;
					contToColor.setForeground(c);
				}
				// Button bars take the tool bar button colors.
				else if (contToColor instanceof JPanel && name.contains("Button Bar"))
				{
					contToColor.setBackground(tbButtonBGColor);
					contToColor.setForeground(tbButtonFGColor);
				}
				else
				{
					contToColor.setBackground(bgColor);
					contToColor.setForeground(fgColor);
				}
			}
			else
			{
				if (!name.equals("JBTNCONT")) {
					contToColor.setBackground(bgColor);
					contToColor.setForeground(disabledFGColor);
				}
			}
			
			// Button containers are always enabled and use the normal colors.
			if (name.equals("JBTNCONT"))
			{
				contToColor.setEnabled(true);
				contToColor.setBackground(bgColor);
				contToColor.setForeground(fgColor);
			}
			else if (name.contains("Button Bar"))
			{
				contToColor.setBackground(tbButtonBGColor);
				contToColor.setForeground(tbButtonFGColor);
			}
		}

		int numControls = contToColor.getComponentCount();
		for (int i = 0; i < numControls; i++)
		{
			Component comp = contToColor.getComponent(i);
			
			ChangeCompColors(comp, componentTypeFlags, fgColor, bgColor, disabledFGColor, disabledBGColor,
				tbButtonFGColor, tbButtonBGColor);
		}
	}

	private void ChangeCompColors(Component comp, int componentTypeFlags, Color fgColor, Color bgColor,
		Color disabledFGColor, Color disabledBGColor, Color tbButtonFGColor, Color tbButtonBGColor)
	{
		Color compFGColor = fgColor;
		Color compBGColor = bgColor;
		boolean recurseIntoAsContainer = false;

		boolean selfColored = comp instanceof SELFCOLOREDI;
		if (selfColored)
		{
			Color[] selfColors = ((SELFCOLOREDI)comp).GetColors(this);
			if (selfColors != null)
			{
				if (selfColors[0] != null)
					compFGColor = selfColors[0];
				if (selfColors[1] != null)
					compBGColor = selfColors[1];
			}
			else
			{
				selfColored = false;
			}
		}

		boolean isButton = comp instanceof JButton;
		boolean isTextComp = (comp instanceof JTextComponent || 
				comp instanceof TextComponent || comp instanceof Choice ||
				comp instanceof JComboBox || comp instanceof JList);
		boolean isLabel = comp instanceof JLabel || comp instanceof Label || comp instanceof LABEL;
		boolean isCheckBox = comp instanceof JCheckBox || comp instanceof Checkbox;
		boolean isTree = comp instanceof JTree;
		boolean isTable = comp instanceof JTable;
		boolean isScroll = 	false;
		if (!selfColored && !isButton && !isTextComp && !isLabel && !isCheckBox && !isTree && !isTable && !isScroll)
		{
			if (comp instanceof CONTAINERI)
			{
				CONTAINERI cont = (CONTAINERI)comp;
				cont.ChangeComponentColors(componentTypeFlags, compFGColor, compBGColor, disabledFGColor,
					disabledBGColor, tbButtonFGColor, tbButtonBGColor);
			}
			else
			{
				if (comp instanceof JSeparator)
				{
					// Separators are left alone.
				}
				else if (comp instanceof Container)
				{
					recurseIntoAsContainer = true;
				}
			}
		}
		else if (selfColored || (isButton && (componentTypeFlags & 1) != 0) || 
				(isTextComp && (componentTypeFlags & 2) != 0) ||
				(isLabel && (componentTypeFlags & 8) != 0) || 
				(isCheckBox && (componentTypeFlags & 0x10) != 0) ||
				(isTree && (componentTypeFlags & 0x40) != 0) ||
				(isScroll && (componentTypeFlags & 0x100) != 0) ||
				(isTable && (componentTypeFlags & 0x80) != 0))
		{
			boolean enabledStatus1 = comp.isEnabled();
			if (enabledStatus1)
			{
				
				if (comp instanceof TBBUTTON)
				{
					comp.setBackground(tbButtonBGColor);
					comp.setForeground(tbButtonFGColor);
				}
				// Leave spreadsheet editor labels alone. 
				else if (!(comp instanceof JLEINLABEL)) {
					comp.setBackground(compBGColor);
					comp.setForeground(compFGColor);
				}
			}
			else
			{
				if (comp instanceof JBTNCONT || comp instanceof TBBUTTON)
				{
					if (comp instanceof TBBUTTON)
					{
						comp.setBackground(tbButtonBGColor);
						comp.setForeground(tbButtonFGColor);
					}
					else
					{
						comp.setBackground(compBGColor);
						comp.setForeground(compFGColor);
					}
				}
				else {
					// Leave spreadsheet editor labels alone. 
					if (!(comp instanceof JLEINLABEL)) { 
						comp.setBackground(compBGColor);
						if (isLabel)
						{
							LookAndFeel laf = UIManager.getLookAndFeel();
							String lafName = laf.getName();
							if (lafName.equals("Nimbus")){
								UIDefaults def = new UIDefaults();
								def.put( "Label[Disabled].textForeground", disabledFGColor);
							
								if (comp instanceof JLabel) {
									((JLabel)comp).putClientProperty( "Nimbus.Overrides", def );
								}
								UIManager.put("Label[Disabled].textForeground", disabledFGColor);
							    
							}
							else UIManager.put("Label.disabledForeground", disabledFGColor);
						}
						else if (isButton)
						{
							comp.setForeground(disabledFGColor);
							comp.setBackground(disabledBGColor);
						}
						else {
							comp.setForeground(disabledFGColor);
						}
					}
				}
			}
			if (comp instanceof JComboBox)
			{
				comp.setBackground(Color.white);
				comp.setForeground(Color.black);
			}

			if (comp instanceof JTextComponent)
			{
				JTextComponent ta = (JTextComponent)comp;
				ta.setCaretColor(compFGColor);
			}

			if (isTree)
			{
				SetJTreeColor((JTree)comp, compFGColor, compBGColor);
			}
			
			if ( isScroll)
			{
				recurseIntoAsContainer = true;
			}

		}
		
		if (recurseIntoAsContainer && comp instanceof Container)
		{
			// Handle all other containers not implementing the CONTAINERI.
			ChangeComponentColors((Container)comp, componentTypeFlags, fgColor, bgColor, disabledFGColor,
					disabledBGColor, tbButtonFGColor, tbButtonBGColor);	
		}
	}

//=======================================================================
	/**
	 * Keep the size of a component that already has one.
	 */
	private void CheckNewCompSize(Component comp, int index)
	{
		// Is the size set.
		Dimension d = comp.getSize();
		// A component with no size yet (0x0) gets no size lock and is measured from its preferred
		// size later.
		if (d.width == 0 && d.height == 0) return;
		SetControlSize(index, d.width, d.height);
	}

//=======================================================================
	/**
	 * The derived class will do something here if required.
	 */
	protected void DeactivatingLayer()
	{}

//=======================================================================
	public void DebugCont()
	{
		MC.TraceBlankLine();
		MC.Trace("*****  Current Information for " + this.getName() + " " + JCONTAINER.p(this.getSize()) + "  *****");
		if (Win != null)
		{
			MC.Trace("Window size: " + p(Win.getSize()));
			MC.Trace("Window Insets: " + Win.getInsets());
			MC.Trace("Content Pane Y: " + GetContentPaneY());
		}
		DebugCont("");
	}
	
	/**
	 * Trace the layout information of each control.
	 */
	private void DebugCont(String indent)
	{
		int numControls = this.getComponentCount();
		for (int i = 0; i < numControls; i++)
		{
			Component comp = this.getComponent(i);
			JCONTATTR attr = Attr(i);
			String str = indent + p(comp);
			if (!attr.Min.equals(comp.getSize()))
				str += " Min: " + p(attr.Min);
			if (!attr.Cur.equals(comp.getBounds()))
				str += "  NOT in Correct place Calc: " + p(attr.Cur);
			str += " Format: 0x" + BASUTIL.ToHex(attr.flags);

			MC.Trace(str);
			if (comp instanceof JCONTAINER)
			{
				((JCONTAINER)comp).DebugCont(indent + "  ");
			}
		}
	}

//=======================================================================
	/**
	 * 
	 * This row Column Layout.
	 * 
	 * @param contWidth
	 *               Return the container width for right justifying
	 */
	private int DoColumns(int start, int end, int contWidth)
	{
		if (start == -1)
			start = 0;
		// At most maxColumns (32) columns per block; more items on a line than that would index
		// past the arrays.
		int[] colStart = new int[maxColumns];
		int[] colWidth = new int[maxColumns];
		int colWidthUsed = 0;

		// Do two passes through the table. The first time we find the width of
		// the columns
		// and the second time we align the items in the columns.
		for (int pass = 1; pass <= 2; pass++)
		{
			int col = 0;
			boolean columnsOn = true;
			int i;
			for (i = start; i <= end; i++)
			{
				Component comp = this.getComponent(i);
				JCONTATTR attr = Attr(i);

				if (IgnoreHidden && !comp.isVisible())
					continue;

				// A new line resets to column 0, and colWidthUsed restarts at 0.
				if (Attr(i).NewLine())
				{
					col = 0;
					colWidthUsed = 0;
				} // Go back to the first column for a new line.
				else if (!attr.FlagSet(16384) && columnsOn)
				{
					colWidthUsed = 0;
				} // Start the next column.
				else
				{
					col -= 1;
				} // Stay in the same column.
				// Flag 2048 turns column sizing off, so items after it stop widening their
				// columns. Flag 4096 turns it back on.
				if (attr.FlagSet(2048))
					columnsOn = false;
				if (attr.FlagSet(4096))
					columnsOn = true;

				if (pass == 1)
				{
					// Find the maximum width of the columns.
					if (columnsOn && colWidth[col] < attr.Cur.width + attr.indent + colWidthUsed)
						colWidth[col] = attr.Cur.width + attr.indent + colWidthUsed;
				}
				else // pass == 2
				{
					// Set the position for items that do not extend the entire column.
					int x = colStart[col] + attr.indent;
					// extra is the free space left in the column. Center moves the item by half of
					// it, right-justify by all of it, and flag 16 widens the item to fill it.
					int extra = colWidth[col] - attr.Cur.width - attr.indent;
					if (attr.FlagSet(CENTER_ITEM))
					{
						x += extra / 2;
					}
					else if (attr.FlagSet(RIGHT_JUSTIFY_ITEM))
					{
						x += extra;
					}
					else if (attr.FlagSet(16))
					{
						attr.Cur.width += extra;
					}

					attr.Cur.x = x + colWidthUsed; // (RowColumn)
					if (contWidth < x + attr.Cur.width + ItemGap + colWidthUsed)
						contWidth = x + attr.Cur.width + ItemGap + colWidthUsed;
				}

				colWidthUsed += attr.Cur.width + attr.indent + ItemGap;// (RowColumn)
				col++;
			}

			// Correct ColStart.
			if (pass == 1)
			{
				colStart[0] = MarginH;
				for (i = 1; i < maxColumns; i++)
				{
					// Example: with MarginH 8 and column widths 40 and 60, the columns start at 8,
					// 53 and 118.
					colStart[i] = colStart[i - 1] + colWidth[i - 1] + ItemGap;
				}
			}
		}
		return contWidth;
	}

//=======================================================================
	/**
	 * Do JUSTIFY_ITEM and AutoSizeH on a full container.
	 */
	private void DoJustifying(int contWidth)
	{
		if (!AutoSizeH) return;
		// contWidth comes in with the right margin included. Removing it makes justified lines end
		// at the inner right edge.
		contWidth -= MarginH;
		int mode = 0; // No Line Code
		int start = 0;
		int numShared = 0;
		boolean inColumn = false;

		int numControls = this.getComponentCount();
		for (int i = 0; i < numControls; i++)
		{
			JCONTATTR attr = Attr(i);

			/* Hit a new line. */
			if (attr.NewLine() || Layered)
			{
				// Fix up the old line.
				if (mode != 0)
					JustifyLine(start, i - 1, contWidth, mode, numShared);
				// Setup for the new Line.
				start = i;
				mode = 0;
				numShared = 0;
			}
			/* Hit a Column Item. */
			if (attr.FlagSet(1024) || attr.FlagSet(2048))
			{
				inColumn = false;
				start = i;
			}

			if (attr.StartColumn() || attr.FlagSet(4096))
				inColumn = true;

			if (attr.FlagSet(16))
			{
				mode = 16;
				start = i;
			}

			if (!inColumn)
			{
				if (attr.CenterLine())
				{
					mode = 4;
				}

				if (attr.FlagSet(8))
				{
					mode = 8;
					start = i;
				}

				if (attr.FlagSet(32))
				{
					mode = 32;
					// For shared mode (32), the run starts at the first sharing item and numShared
					// counts how many will split the extra width.
					if (numShared == 0) start = i;
					numShared += 1;
				}
			}
		}

		if (mode != 0)
			JustifyLine(start, numControls - 1, contWidth, mode, numShared);
	}

//=======================================================================
	protected boolean DoLayout(int resize)
	{
		// An empty container counts as laid out immediately, so its parent is not held back.
		if(getComponentCount() == 0){
			LayedOut = true;
			return LayedOut;
		}
		boolean layedoutOK = true;

		if (!Sized)
			layedoutOK = false; // Don't place the controls if we don't have all of
		// the sizes.

		Dimension contSize = new Dimension();
		if (!CalcControlsLoc(resize, contSize))
			layedoutOK = false;
		
		// ContMin is recorded only on a fully sized, not-yet-laid-out pass, and afterwards can
		// only shrink. It is reset by SetSized(false).
		if (layedoutOK && !LayedOut)
		{
			// Set the ContMin the first time around.
			if (ContMin.height > 0 && ContMin.width > 0)
			{
				if (contSize.height < ContMin.height)
					ContMin.height = contSize.height;
				if (contSize.width < ContMin.width)
					ContMin.width = contSize.width;
			}
			else
			{
				ContMin.setSize(contSize);
			}
		}

		/*
		 * Apply the initial minimum size.
		 */
		if (InitialMinSize != null)
		{
			if (contSize.width < InitialMinSize.width)
			{
				contSize.width = InitialMinSize.width;
		  }
			if (contSize.height < InitialMinSize.height)
			{
				// Extra height from the initial minimum goes to the vertically aligned line before
				// the height is raised.
				VAlignAll(InitialMinSize.height - contSize.height, InitialMinSize.height);
				contSize.height = InitialMinSize.height;
			}
			// The initial minimum is applied only on the first layout pass.
			InitialMinSize = null; // So we only apply this on the first pass.
		}

		// resize bits: 1 or 2 allow fitting to the current size, and 2 also grows to fill it. Bit
		// 4 resizes the window, and 8 additionally never shrinks it.
		if ((resize & 3) != 0)
		{
			boolean expand = (resize & 2) != 0;
			if (expand)
			{
				if (CurSize.width > contSize.width)
				{
					contSize.width = CurSize.width;
					DoJustifying(contSize.width);
				}
				if (CurSize.height > contSize.height)
				{
					int extra = CurSize.height - contSize.height;
					contSize.height = CurSize.height;
					VAlignAll(extra, CurSize.height);
				}
			}
		}

		PlaceControls();
		this.setSize(contSize);

		boolean tooBig = false;
		if (Win != null)
		{
			Insets insets = Win.getInsets();

			// A top inset of 0 means the window has no peer yet; the layout is marked incomplete
			// so it is redone once the insets are known.
			if (insets.top == 0)
				layedoutOK = false; // The insets are not known yet.
			if (insets.top < 0) insets.top = 0;
			int w = contSize.width + insets.left + insets.right;
			int h = contSize.height + insets.top + insets.bottom;
			// The content pane's y offset (for example a menu bar) is added so the window is tall
			// enough for it.
			h += GetContentPaneY();
			Dimension winSize = GetTopWindowSize(Win);

			if ((resize & 0xC) != 0)
			// The window will be resizeed
			{
				if ((resize & 8) != 0)
				{
					if (winSize.width > w) w = winSize.width;
					if (winSize.height > h) h = winSize.height;
				}
				tooBig = ResizeTopWindow(Win, w, h);
			}
			else
			{
				// See if we need to resize
				if (winSize.width < w)
					tooBig = true;
				else if (winSize.height < h)
					tooBig = true;

				// You can't resize (for example if the screen is not big enough.)
				if (tooBig)
				{
					MC.Trace(CLASS + ".DoLayout  Can't resize window but Container is too big.");
					UsingMinSize = false;
				}
			}
		}

		LayedOut = layedoutOK;

		if (InitialMaxSize != null)
		{
			Dimension cur = new Dimension(CurSize);
			boolean changed = false;
			if (cur.width > InitialMaxSize.width) { cur.width = InitialMaxSize.width; changed = true; }
			if (cur.height > InitialMaxSize.height) { cur.height = InitialMaxSize.height; changed = true; }
			// The initial maximum also applies only on the first pass. When it is applied, the
			// too-big fitting below is skipped.
			InitialMaxSize = null; // So we only apply this on the first pass.
			if (changed) { setSize(cur); tooBig = false; }
		}

		if (tooBig && layedoutOK)
		{
			// No bigger than the window.
			if (Win != null)
			{
				SizeTopToFitInWin();
			}
		}

		return LayedOut;
	}

//=======================================================================
	/**
	 * Allow layout again after the controls have been changed.
	 */
	@Override
	public void EnableLayout()
	{
		MC.Trace("JCONTAINER.EnableLayout");
		invalidate();
		AllowLayout = true;
		ChangingControls = false;
	}

//=======================================================================
	/**
	 * Find the component in the list of controls.
	 */
	private int FindControl(Component comp)
	{
		int numControls = this.getComponentCount();
		for (int i = 0; i < numControls; i++)
		{
			if (comp == this.getComponent(i))
				return i;
		}
		return -1;
	}

//=======================================================================
	/**
	 * Tell the JCONTAINER how to layout the item that is added next.
	 * 
	 * @param attrib
	 *           The attributes
	 */
	@Override
	public void Format(int attrib)
	{
		// Formatting always applies to the next component to be added, whose attribute slot is the
		// current component count. Bits are OR-ed, so they accumulate until that component is
		// added.
		Attr(getComponentCount()).flags |= attrib;
	}

//=======================================================================
	public Component GetActiveLayer()
	{
		return this.getComponent(CurActive);
	}

//=======================================================================
	public int GetActiveLayerIndex() {
		return CurActive;
	}

	public int GetBorderSyle()
	{
		return BorderStyle;
	}

//=======================================================================
	/**
	 * Return the color of the bottom and right border lines.
	 */
	private Color GetBottomColor(int i)
	{
		switch (BorderStyle)
		{
			case 2:
				if (i == 0)
					return Color.white;
				else
					return Color.darkGray;

			case 3:
				if (i == 0)
					return Color.black;
				else
					return Color.gray;
					
			case 4:
				if (i == 0)
					return Color.white;
				else
					return GetLighterGrey();
		}
		return BorderColor;
	}

//=======================================================================
	/**
	 * Return a string that represents the colors code.
	 */
	private String GetColorStr(Color color)
	{
		if (color != null)
		{
			String str = color.toString();
			int pos = str.indexOf("[");
			if (pos != -1) str = str.substring(pos);
			return str;
		}
		return "null";
	}

//=======================================================================
	/**
	 * Find the component that was passed in the control list and return its
	 * index.
	 */
	public int GetComponentIndex(Component comp)
	{
		int numControls = this.getComponentCount();
		for (int i = 0; i < numControls; i++)
		{
			if (comp == this.getComponent(i))
				return i;
		}
		return -1;
	}
	
//=======================================================================
	/**
	 * Get a linefeed separated list of the components in a container.
	 */
	private static String GetComponentsList(Container cont, String indent)
	{
		StringBuffer buf = new StringBuffer();
		Component[] comps = cont.getComponents();
		for (int i = 0; i < cont.getComponentCount(); ++i)
		{
			Component comp = comps[i];
			if (comp instanceof JCONTAINER)
			{
				buf.append(((JCONTAINER)comp).GetContainerInfo(indent));
			}
			else if (comp instanceof Container)
			{
				buf.append(GetContainerInfo((Container)comp, indent));
			}
			else
			{
				buf.append(indent);
				buf.append(comp.toString());
				buf.append("\n");
			}
		}
		return buf.toString();
	}
	
//=======================================================================
	/**
	 * Find the location of the component in relation to this container.
	 */ 
	public Point GetComponentLocation(Component comp)
	{
		Point loc = comp.getLocation();
		Container parent = comp.getParent();
		while (parent != null)
		{
			if (parent == this)
				return loc;
			Point parentLoc = parent.getLocation();
			loc.translate(parentLoc.x, parentLoc.y);
			parent = parent.getParent();
		}
		return null;
	}

//=======================================================================
	/**
	 * Return a string that describes the type of the component.
	 */
	public String GetComponentType(Component comp)
	{
		if (comp != null)
		{
			String type = comp.toString();
			int pos = type.indexOf("[");
			if (pos != -1)
				type = type.substring(0, pos);
			int startPos = type.lastIndexOf(".");
			type = type.substring(startPos + 1);
			
			if (comp instanceof TBBUTTON)
			{
				String text = ((TBBUTTON)comp).getText() + " file:"+((TBBUTTON)comp).GetImageFilename();
				type = " (TBBUTTON: " + text + ")";
			}
			else if (type.equalsIgnoreCase("JButton"))
			{
				String text = ((JButton)comp).getText();
				type += " (JButton: " + text + ")";
			}
			else if (type.equalsIgnoreCase("JList"))
			{
				type += " (JList)";
			}
			else if (type.equalsIgnoreCase("JLabel"))
			{
				String text = ((JLabel)comp).getText();
				type += " (JLabel: " + text + ")";
			}
			else if (type.equalsIgnoreCase("Label"))
			{
				String text = ((Label)comp).getText();
				type += " (Label: " + text + ")";
			}
			else if (type.equalsIgnoreCase("JCheckBox"))
			{
				String text = ((JCheckBox)comp).getText();
				type += " (JCheckBox: " + text + ")";
			}
			else if (type.equalsIgnoreCase("Checkbox"))
			{
				type += " (Checkbox)";
			}
			return type;
		}
		return "null";
	}
	
//=======================================================================
	/**
	 * Get the container info for this object.
	 */
	public String GetContainerInfo()
	{
		return GetContainerInfo(this);
	}
	
//=======================================================================
	/**
	 * Get a string that describes the container.
	 */
	public static String GetContainerInfo(JCONTAINER cont)
	{
		return cont.GetContainerInfo("");
	}
	
//=======================================================================
	/**
	 * Get a string that describes the container.
	 */
	public String GetContainerInfo(String indent)
	{
		JCONTAINER cont = this;
		StringBuffer buf =  new StringBuffer();
		buf.append(indent);
		buf.append("(");
		String name = cont.getName();
		
		if (name != null)
			buf.append(name);
		buf.append(")  ");
	
		if (!cont.isVisible())
			buf.append("(hidden) ");
			
		buf.append(cont.toString());
		buf.append('\n');
		buf.append(GetComponentsList(cont, indent + "  "));
		return buf.toString();
	}
	
//=======================================================================
	/**
	 * Get a string that describes the container.
	 */
	public static String GetContainerInfo(Container cont, String indent)
	{
		StringBuffer buf = new StringBuffer();
		buf.append(indent);
		buf.append("(");
		String name = cont.getName(); 

		buf.append(name);
		buf.append(")  ");
	
		if (!cont.isVisible())
			buf.append("(hidden) ");
		
		buf.append(CONTAINER.pSizes(cont));
		buf.append(' ');
		buf.append(cont.toString());
		buf.append(" bg: " + cont.getBackground() +  " fg: " + cont.getForeground() + " opaque: " + cont.isOpaque());
		
		buf.append('\n');
		buf.append(GetComponentsList(cont, indent + "  "));
		return buf.toString();
	}
		
//=======================================================================
	/**
	 * Return the content pane for the given window.
	 */
	private Container GetContentPane(Container topCont)
	{
		if (topCont instanceof JFrame)
		{
			return ((JFrame)topCont).getContentPane();
		}
		if (topCont instanceof JDialog)
		{
			return ((JDialog)topCont).getContentPane();
		}
		if (topCont instanceof JWindow)
		{
			return ((JWindow)topCont).getContentPane();
		}

		MC.TraceProgError("JCONTAINER.GetContentPane() Top Cont is not a swing window. topCont:" + topCont);
		return null;
	}

//=======================================================================
	/**
	 * Find the Y offset of the content pane. We need to adjust the size of the
	 * window for the size of the title bar.
	 */
	private int GetContentPaneY()
	{
		int y = 0;
		Container contPane = GetContentPane(Win);
		if (contPane != null) y = contPane.getBounds().y;
		return y;
	}

//=======================================================================
	/**
	 * Return the size that was set by calling SetControlSize().
	 */
	public Dimension GetControlSize(Component comp)
	{
		return GetControlSize(FindControl(comp));
	}

	/**
	 * Return the size that was set by calling SetControlSize().
	 */
	public Dimension GetControlSize(int index)
	{
		if (index == -1) return null;
		JCONTATTR attr = Attr(index);
		return new Dimension(attr.Cur.width, attr.Cur.height);
	}

	/**
	 * Return the light grey used for some border styles.
	 */
	protected Color GetLighterGrey()
	{
		int colorValue = 224; // color = (224,224,224)
		if (LighterGrey == null)
			LighterGrey = new Color(224, 224, 224);
		return LighterGrey;
	}

//=======================================================================
	public CONTAINERLAYOUTI GetListener()
	{
		return Listener;
	}

//=======================================================================
	@Override
	public Dimension getMinimumSize()
	{
		return new Dimension(ContMin);
	}
	
//=======================================================================
	private String GetName(Component comp)
	{
		String str = comp.getName();
		if (str == null) return "";
		
		str = "Name:" + str;
		
		return str;
	}
	
//=======================================================================
	public static JCONTAINER GetParentLayer(Component comp)
	{
		JCONTAINER cont = null;
		while (comp != null && cont == null)
		{
			Component next = comp.getParent();
			if (comp instanceof JCONTAINER && next instanceof JCONTAINER)
			{
				if (((JCONTAINER)next).IsLayered())
				{
					cont = (JCONTAINER)comp;
				}
			}
			comp = next;
		}
		return cont;
	}

//=======================================================================
	@Override
	public Map GetSmartControlMap()
	{
		return SmartControlMap;
	}

//=======================================================================
	private Color GetTopColor(int i)
	{
		switch (BorderStyle)
		{
			case 2:
				if (i == 0)
					return Color.darkGray;
				else
					return Color.white;

			case 3:
				if (i == 0)
					return Color.white;
				else
					return GetLighterGrey();

			case 4:
				if (i == 0)
					return Color.black;	
				else
					return Color.gray;
		}
		return BorderColor;
	}

	/**
	 * Find the top level container.
	 * 
	 * @return The top JCONTAINER or null.
	 */
	public JCONTAINER GetTopContainer()
	{
		JCONTAINER top = null;
		Component comp = this;
		while (comp != null && top == null)
		{
			if (comp instanceof JCONTAINER)
			{
				if (!((JCONTAINER)comp).SubContainer)
				{
					top = (JCONTAINER)comp;
				}
			}
			comp = comp.getParent();
		}
		return top;
	}

//=======================================================================
	/**
	 * Return the size of the top level window that is associated with this container.
	 */
	protected Dimension GetTopWindowSize(Container topCont)
	{
		return topCont.getSize();
	}

//=======================================================================
	@Override
	public SMARTUPDATER GetUpdater()
	{
		return Updater;
	}

//=======================================================================
	/**
	 * Return the title of the top window if there is one.
	 */
	private String GetWinTitle()
	{
		if (Win instanceof Frame)
		{
			if (Win instanceof Frame)
				return ((Frame)Win).getTitle();
			else if (Win instanceof Dialog)
				return ((Dialog)Win).getTitle();
		}
		return "";
	}

	/**
	 * Give focus to a component. Pass up the event if the parent is a container.
	 */
	public void GiveFocus(Component comp)
	{
		if (comp != null)
			comp.requestFocus();

		InitCtrl = comp;
		Container parent = this.getParent();
		if (parent != null && parent instanceof JCONTAINER)
		{
			((JCONTAINER)parent).GiveFocus(comp);
		}
	}

//=======================================================================
	/**
	 * Indent the next item by the given number of pixels.
	 */
	public void Indent(int pixels)
	{
		// Like Format(), this targets the slot of the next component to be added.
		Attr(getComponentCount()).indent = pixels;
	}

//=======================================================================
	private void InitAttributes()
	{
		Attribs = new Vector(10, 10);
	}

//=======================================================================
	/**
	 * Return true if this container should be sized like a button.
	 */
	protected boolean IsButton()
	{
		return false;
	}

	public boolean IsIndBtnWidths()
	{
		return IndBtnWidths;
	}


//=======================================================================
	public boolean IsCompStartOfLine(int index) {
		JCONTATTR att = this.Attr(index);
		return att.FlagSet(1); 
	}

	
//=======================================================================
	public boolean IsLayedOut()
	{
		return LayedOut;
	}

//=======================================================================
	public boolean IsLayered()
	{
		return Layered;
	}

	/*
	 *  True if the JFrame or JDialog is maximized.
	 */
	private boolean IsMaximized()
	{
		if (Win instanceof Frame)
		    return WINMGR.IsMaximized((Frame)Win, MC);

		return false;
	}

	/**
	 * Return true if we want the control that derives from this object treated as
	 * control instead of as a container. This allows us to get data from the
	 * objects controls.
	 */
	@Override
	public boolean IsTreatContainerAsControl()
	{
		return false;
	}
	
//=======================================================================
	/**
	 * Spread the extra width of a line according to the justification mode.
	 */
	private void JustifyLine(int start, int end, int contWidth, int mode, int numShared)
	{
		JCONTATTR attrEnd = Attr(end);
		// extra is the gap between the right edge of the last item on the line and the target
		// width. It can be negative when the container shrinks, which narrows or moves items left.
		int extra = contWidth - (attrEnd.Cur.x + attrEnd.Cur.width);

		JCONTATTR attrStart;
		int sharedExtra = 0;
		
		if (extra != 0)
		{
			// A single sharing item behaves like a plain stretch.
			if (numShared == 1)	mode = 16;
			attrStart = Attr(start);
			if (mode == 32)
			{
				// Example: extra 23 shared by 3 gives sharedExtra 7. uneven is 23 % 3 = 2, so the
				// first item grows by 9 and each later sharing item by 7. When sharedExtra is 0
				// the first item takes all of it.
				sharedExtra = extra / numShared;
				int uneven;
				if (sharedExtra == 0)
					uneven = extra;
				else
					uneven = extra % numShared;
				extra = sharedExtra + uneven;
			}

			if (mode == 16 || mode == 32)
			{
				attrStart.Cur.width += extra; // Lengthen a widget.

				// The first item was widened, so only the items after it shift right.
				start += 1; // Move all but the first widget right.
			}

			if (mode == 4) // CENTER_LINE
			{
				// Centering uses the line's left offset from the margin plus its right gap, split
				// in half.
				extra -= attrStart.Cur.x - MarginH;
				extra = extra / 2; // Put the Container in the center.
			}

			for (int i = start; i <= end; i++)
			{
				Attr(i).Cur.x += extra;
				// In shared mode, the shift grows after each sharing item so later items move past
				// the extra width given to earlier ones.
				if (mode == 32)
				{
					JCONTATTR attr = Attr(i);
					if (attr.FlagSet(32))
					{
						attr.Cur.width += sharedExtra;
						extra += sharedExtra;
					}
				}
			}
		}
	}

//=======================================================================
	/**
	 * Layout the controls.
	 */
	private void Layout(int resize)
	{
		if (ChangingControls)
		{
			MC.Trace("JCONTAINER.Layout called while window contents being changed.");
		}
		// Layout only runs when it is allowed and not already done. Without all child sizes it
		// returns early and is retried on the next layout call.
		if (AllowLayout && !LayedOut)
		{
			if (!CalcControlsSize(CALC_ONLY, NO_FORCE))
				return;
			// Button widths must be unified after sizes are known and before locations are
			// calculated, because locations use attr.Cur.width.
			AdjustButtons();
			if (!SubContainer) Listeners.fire(LAYOUT_EVENT_BEFORELAYOUT, null);

			DoLayout(resize);
		
			if (!SubContainer)
			{
				Listeners.fire(LAYOUT_EVENT_AFTERLAYOUT, null);
				if ((resize & 4) != 0)
				{
					Listeners.fire(LAYOUT_EVENT_POSITION, null);
				}
			}
		}
	}

//=======================================================================
	public void LayoutAttempt()
	{
		// The AttemptingLayout guard stops re-entry from the same thread, since setSize and
		// setBounds during layout can call back into the layout manager.
		synchronized(LayoutAttemptConcurrentCallsLock) {
			if (AttemptingLayout)
				return;
	
			AttemptingLayout = true;
	
			// The first layout uses code 5 (fit to current size and resize the window, which also
			// fires PositionWindow). Later attempts use code 1 and leave the window size alone.
			if (LayedOut) {
				Layout(1);
			} else {
				int layoutCode =  5;
				Layout(layoutCode);
			}
            
			AttemptingLayout = false;
		}
	}

//=======================================================================
	/**
	 * Finish off the current line an start a new one.
	 * 
	 * @param vspace
	 *               Buffer space between this line and the last one.
	 * @param curLineHeight
	 *               Current height of the line to be finished.
	 */
	private void NewLine(int vspace, int curLineHeight)
	{
		// An empty line (height 0) adds no LineGap, only vspace.
		if (curLineHeight > 0)
		{
			curY += curLineHeight + LineGap;
		}
		curY += vspace;

		curX = MarginH;
	}

//=======================================================================
	/**
	 * Start a new line.
	 */
	@Override
	public void NextLine()
	{
		Format(1);
	}

//=======================================================================
	@Override
	public void NextLine(int pixels)
	{
		Format(1);
		// Vspace goes on the same next-item slot as the new-line bit, adding that many pixels
		// above the new line.
		Attr(getComponentCount()).Vspace = pixels;
	}

//=======================================================================
	public String p(Component comp)
	{
		return GetName(comp) +  " at " + p(comp.getBounds());
	}

//=======================================================================
	public static String p(Dimension d)
	{
		return d.width + "x" + d.height;
	}

//=======================================================================
	private String p(Rectangle r)
	{
		return "(" + r.x + ", " + r.y + ") " + r.width + "x" + r.height;
	}

//=======================================================================
	/**
	 * Draw lines around the container if required.
	 */
	@Override
    public void paintBorder(Graphics g)
	{
		super.paintBorder(g);
		if (Bordered)
		{
			int xLeft = 0;
			int yTop = 0;
			int xRight = CurSize.width - 1;
			int yBottom = CurSize.height - 1;
			if (Titled)
				yTop +=	8; // The label in in the title line. 

			for (int i = 0; i < BorderWidth; i++)
			{
				g.setColor(GetTopColor(i));
				g.drawLine(xLeft, yTop, xRight, yTop);
				g.drawLine(xLeft, yTop, xLeft, yBottom);

				g.setColor(GetBottomColor(i));
				g.drawLine(xLeft, yBottom, xRight, yBottom);
				g.drawLine(xRight, yTop, xRight, yBottom);

				xLeft++;
				yTop++;
				xRight--;
				yBottom--;
			}
		}
	}

//=======================================================================
	/**
	 * Once the sizes are locked in and the location of the controls has been
	 * set, place the controls in the correct location.
	 */
	private void PlaceControls()
	{
		for (int i = 0; i < this.getComponentCount(); i++)
		{
			Component comp = this.getComponent(i);
			JCONTATTR attr = Attr(i);
			// Bounds are set before the nested layout, so the child knows its size, and again
			// after, because the child's DoLayout calls setSize with its own computed size.
			comp.setBounds(attr.Cur);
			if (comp instanceof JCONTAINER)
			{
				((JCONTAINER)comp).DoLayout(0);
			}
			
			comp.setBounds(attr.Cur); // Set again after the nested layout.

			if (comp instanceof JComponent)
			{
				JComponent jcomp = (JComponent)comp;
				jcomp.revalidate();
			}
		}
	}

//=======================================================================
	public void ReLayout(final int resize)
	{
		if (!LayedOut)
		{
		
		}
		// Layout must run on the event dispatch thread; calls from other threads are re-posted
		// there and run later, not now.
		if (SwingUtilities.isEventDispatchThread())
		{
			if (!ChangingControls)
			{
			
			}
			ChangingControls = false;

			// Without bit 4 the top container keeps the window's current size. Sub containers
			// never do.
			boolean keepOrigSize = (resize & 4) == 0 ? true : false;
			if (SubContainer) keepOrigSize = false;
			Dimension origSize = null;
			if (keepOrigSize)
			{
				origSize = getSize();
				if ((resize & 0x10) != 0)
				{
					SwitchToMinSize();
				}
			}
			LayedOut = false;
			// Sizes are re-measured with force, since the contents may have changed.
			CalcControlsSize(CALC_ONLY, FORCE_RESIZING);
			Layout(resize);

			if (keepOrigSize)
			{
				SizeTopToFitInWin();
			}

			if (Win != null)
			{
			}
		}
		else
		{
			try
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						JCONTAINER.this.ReLayout(resize);
					}
				});
			}
			catch (Exception e)
			{
				MC.Trace("Exception:", e);
			}
		}
	}

//=======================================================================
	/**
	 * Do a ReLayout on the Top Container instead of the object that you are
	 * currently in.
	 */
	public void ReLayoutTop(int resize)
	{
		JCONTAINER top = GetTopContainer();
		if (top != null)
			top.ReLayout(resize);
		else
			MC.TraceError("ReLayoutTop() called.  Can't find Top.");
	}

//=======================================================================
	/**
	 * Remove the specified object from the container and also remove all the
	 * controls attributes.
	 */
	@Override
	public void remove(int index)
	{
		super.remove(index);
		LayedOut = false;
		if (Attribs.size() > index)
			Attribs.removeElementAt(index);
	}

//=======================================================================
	/**
	 * Remove all of the contained objects.
	 */
	@Override
	public void removeAll()
	{
		super.removeAll();
		InitAttributes();
		SmartControlMap = null;
	}

//=======================================================================
	/**
	 * Remove a listener from the list.
	 */
	public void RemoveLayoutListener(CONTAINERLAYOUTI listener)
	{
		Listeners.remove(listener);
	}
	
//=======================================================================
	/**
	 * @see java.awt.Component#requestFocus()
	 */
	@Override
    public void requestFocus()
	{
		SetFocusOnFirstControl();
	}

//=======================================================================
	/**
	 * Re-justify and re-align the controls when the size changes.
	 * 
	 * @see java.awt.Component#reshape(int, int, int, int)
	 */
	@Override
    public void reshape(int x, int y, int width, int height)
	{
		if (!SubContainer)
		{
		}

		try {
			Dimension prev = CurSize;
			// Re-justification on resize only happens after the first layout, only for auto-sizing
			// containers, and only when the size actually changed.
			if (LayedOut && (AutoSizeH || AutoSizeV) && (prev.width != width || prev.height != height))
			{
				boolean forceReAlign = false;
				// Below the recorded minimum, controls shrink to their minimum sizes, and the
				// requested size is raised to ContMin so nothing is clipped.
				if (width < ContMin.width || height < ContMin.height)
				{
					SwitchToMinSize();
					forceReAlign = true;
					if (width < ContMin.width) width = ContMin.width;
					if (height < ContMin.height) height = ContMin.height;
				}
				if (AutoSizeH)
				{
					if (forceReAlign || width != prev.width)
					{
						DoJustifying(width);
					}
				}
				if (AutoSizeV)
				{
					if (forceReAlign || height != prev.height)
					{
						// Vertical extra space is measured against ContMin.height, not the
						// previous height, so repeated resizes do not compound.
						VAlignAll(height - ContMin.height, height);
					}
				}
				PlaceControls();
				if (!SubContainer) Listeners.fire(LAYOUT_EVENT_AFTERLAYOUT, null);
			}
			super.reshape(x, y, width, height);
			// CurSize is updated only after super.reshape, so the comparison above always uses the
			// previous size.
			CurSize = getSize(); // Do this last so we can handle multiple
			// calls.
		}
		catch (Exception e)
		{
			MC.TraceProgError("in " + this.getName() + " JCONTAINER.reshape().", e);
		}
	}

//=======================================================================
	/**
	 * Resize the top window, limited to the screen size.
	 * 
	 * @return True if the size had to be limited to the screen.
	 */
	protected boolean ResizeTopWindow(Container win, int width, int height)
	{
		if (IsMaximized())
		{
			MC.TraceCall("JCONTAINER.ResizeTopWindow(" + win.getName() + ", " + width + ", " + height
				+ ")  Window is Maximized! Don't change size.");
			return false;
		}

		// The window is capped at the screen size. The returned tooBig tells DoLayout to shrink
		// the container to fit.
		Dimension screen = BASUTIL.GetScreenSize();
		boolean tooBig = false;
		if (width > screen.width)
		{
			width = screen.width;
			tooBig = true;
		}
		if (height > screen.height)
		{
			height = screen.height;
			tooBig = true;
		}

		MC.Trace("JCONTAINER.ResizeTopWindow Resize Actual Window to " + width + "x" + height + "\n");

		Dimension size = new Dimension(width, height);
		// Minimum and preferred sizes are set too, so the pack() below keeps this size rather than
		// recomputing it.
		win.setMinimumSize(size);
		win.setPreferredSize(size);

		win.setSize(size);
		if (win instanceof Frame) {
			((Frame)win).pack();
		}
		
		return tooBig;
	}

	/**
	 * Tell the container that it is the active container in a layers container.
	 */
	public void SetAsActiveLayer()
	{
		Component parent = this.getParent();
		if (MC.TraceElse(parent instanceof JCONTAINER, "Parent was not a container.", true))
		{
			((JCONTAINER)parent).SetActiveLayer(this);
		}
	}

	/**
	 * Show the layer with the given index and hide the current one.
	 */
	public Component SetActiveLayer(int contNum)
	{
		if (!Layered)
		{
			MC.TraceProgError("JCONTAINER.SetActiveLayer() called on non-layered JCONTAINER.");
		}
		else if (contNum < this.getComponentCount())
		{					
			// Selecting the already active layer returns null and changes nothing.
			if (contNum != CurActive)
			{
				Component comp = this.getComponent(CurActive);
				comp.setVisible(false);
				CurActive = contNum;
				comp = this.getComponent(contNum);
				comp.setVisible(true);
				return comp;
			}
		}
		return null;
	}

//=======================================================================
	/**
	 * Show the given layer and hide all others.
	 */
	public void SetActiveLayer(Component cont)
	{
		Component cur = this.getComponent(CurActive);

		if (cont == null)
		{
			MC.TraceProgError("null passed to JCONTAINER.SetActiveLayer()", null);
		}
		else if (!Layered)
		{
			MC.TraceProgError("JCONTAINER.SetActiveLayer() called on non-layers JCONTAINER.", null);
		}
		else if (cont != cur)
		{
			if (cur instanceof JCONTAINER)
			{
				((JCONTAINER)cur).DeactivatingLayer();
			}
			// Every other layer is hidden. The target goes through SetActiveLayer(int), which
			// hides the old current layer and shows the new one.
			for (int i = this.getComponentCount() - 1; i >= 0; i--)
			{
				Component comp = this.getComponent(i);
				if (cont == comp) SetActiveLayer(i);
				else comp.setVisible(false);
			}
		}
	}

	public void SetAdjustButtons(boolean state)
	{
		AdjustButtons = state;
	}

//=======================================================================
	public void SetAllBackground(Color col)
	{
		SetAllColors(false, col);
	}

	private void SetAllColors(boolean fg, Color col)
	{
		int numControls = this.getComponentCount();
		if (fg) setForeground(col); else setBackground(col);
		
		for (int i = 0; i < numControls; i++)
		{
			Component comp = this.getComponent(i);
			if (comp instanceof JCONTAINER)
				((JCONTAINER)comp).SetAllColors(fg, col);
			else{
				if (fg) comp.setForeground(col); else comp.setBackground(col);}
		}
	}

//=======================================================================
	public void SetAllForeground(Color col)
	{
		SetAllColors(true, col);
	}

	public void SetAllVisible(boolean visible)
	{
		int numControls = this.getComponentCount();
		for (int i = numControls - 1; i >= 0; i--)
		{
			Component comp = this.getComponent(i);
			comp.setVisible(visible);
		}
	}

//=======================================================================
	/**
	 * Add a border around the container.
	 */
	public void SetBordered(int style)
	{
		BorderStyle = style;
		switch (BorderStyle)
		{
			case 0:
				BorderWidth = 0;
				Bordered = false;
				break;

			case 2:
				BorderWidth = 2;
				Bordered = true;
				break;

			default:
				BorderWidth = 1;
				Bordered = true;
				break;
		}
		
		// Margins are set to include the border width, so content does not overlap the border
		// lines. A later SetBorderWidth does not update them.
		SetMargins(ItemGap + BorderWidth, LineGap + BorderWidth);
	}

//=======================================================================
	public void SetBorderSyle(int style)
	{
		BorderStyle = style;
	}

//=======================================================================
	/**
	 * Set a border around the container with a label.
	 */
	public void SetBordered(int style, String title)
	{
		SetBordered(style);
		Titled = true;
		// The title label is opaque so it hides the border line drawn through it (paintBorder
		// moves the top line down 8 pixels).
		AddLabel(title).setOpaque(true);
		NextLine();
	}

	public void SetBorderWidth(int width)
	{
		BorderWidth = width;
	}
	
	/** 
	 * Give buttons fixed content margins under the Nimbus look and feel.
	 **/
	private void SetButtonLaf(JButton button) 
	{
		LookAndFeel laf = UIManager.getLookAndFeel();
		String lafName = laf.getName();
		if (lafName.equals("Nimbus")) {
			UIDefaults def = new UIDefaults();
			def.put("Button.contentMargins",  new Insets(3,14,3,14));
			button.putClientProperty( "Nimbus.Overrides", def );
			UIManager.put("Button.contentMargins",  new Insets(3,14,3,14));
		}
	}
	
	/**
	 * Set the minimum button width of all buttons on the line to the specified
	 * width.
	 * 
	 * @param width The pixel width of the buttons.
	 */
	public void SetButtonWidth(int width, int height)
	{
		if(AdjustButtons){
		if (IndBtnWidths)
		{
			int[] widthHeight = CalcButtonWidth();
			width = widthHeight[0];
			height = widthHeight[1];
		}

		// Buttons never get narrower than the last width calculated for this container.
		if (CalculatedButtonWidth > width)
			width = CalculatedButtonWidth;
		
		int numControls = this.getComponentCount();
		for (int i = 0; i < numControls; i++)
		{
			Component comp = this.getComponent(i);
			boolean isButton = comp instanceof JButton || comp instanceof Button;
			String btnLabel = "";
			if (comp instanceof JButton)
			{
				btnLabel = ((JButton)comp).getText();
			}
			else if (comp instanceof Button)
			{
				btnLabel = ((Button)comp).getLabel();
			}
			
			if (comp instanceof JCONTAINER)
				isButton = ((JCONTAINER)comp).IsButton();
			if (isButton)
			{
				// Flag 2 exempts a button from the common width. CalcButtonWidth skips the same
				// flag.
				if (!Attr(i).FlagSet(2))
				{
					Attr(i).Cur.width = width;
				}
			}
			else if (comp instanceof JCONTAINER)
			{
				((JCONTAINER)comp).SetButtonWidth(width,height);
			}
		}
		}
	}

	public void SetCalculatedButtonWidth(int calculatedButtonWidth)
	{
		CalculatedButtonWidth = calculatedButtonWidth;
	}
	
	/**
	 * Set the size of the control by calling the SetSize() method of the object.
	 */
	public void SetControlSize(Component comp, int width, int height)
	{
		int index = FindControl(comp);
		if (index == -1)
		{
			MC.TraceProgError("Unable to SetControlSize on " + comp + " because it is not a child of " + "JCONTAINER "
				+ this);
			return;
		}
		JCONTATTR attr = Attr(index);

		SetControlSize(index, width, height);
		// The component itself is only resized when both locked dimensions are positive.
		if (attr.Cur.width > 0 && attr.Cur.height > 0)
			comp.setSize(attr.Cur.width, attr.Cur.height);
	}
	
	private void SetControlSize(int index, int width, int height)
	{
		JCONTATTR attr = Attr(index);
		// A negative width is stored only when the current width is 0; otherwise a negative value
		// leaves the existing size unchanged. Height follows the same rule.
		if (width >= 0 || attr.Cur.width == 0)
			attr.Cur.width = width;
		if (height >= 0 || attr.Cur.height == 0)
			attr.Cur.height = height;
		// This marks the size as explicit so CalcControlsSize prefers it over the preferred size.
		attr.flags |= 0x100000;
	}
	
	public void SetDefaultCursor()
	{
		setCursor(Cursor.getDefaultCursor());
	}
	
//=======================================================================
	/**
	 * Enable or disable all controls, restoring each control's own state when
	 * enabled again.
	 */
	@Override
    public void setEnabled(boolean enable)
	{MC.Trace("JCONTAINER.setEnabled Name:" + GetName(this) + " enable:" + enable);
		// Only state changes are processed. Disabling records each child's own enabled state, and
		// re-enabling restores it, so children disabled beforehand stay disabled.
		if (enable != isEnabled())
		{
			super.setEnabled(enable);
			int numControls = this.getComponentCount();
			for (int i = numControls - 1; i >= 0; i--)
			{
				Component comp = this.getComponent(i);
				if (!enable)
				{
					Attr(i).Enabled = comp.isEnabled();
					comp.setEnabled(enable);
				}
				else
				{
					comp.setEnabled(Attr(i).Enabled);
				}
			}
		}
	}

//=======================================================================
	/**
	 * Set the focus on the first control that is accepting focus.
	 */
	public Component SetFocusOnFirstControl()
	{
		int numControls = this.getComponentCount();
		for (int i = 0; i < numControls; i++)
		{
			Component comp = this.getComponent(i);

			if (comp.isFocusTraversable() && !(comp instanceof JLabel) && !(comp instanceof Label))
			{
				GiveFocus(comp);
				return comp;
			}
			else if (comp instanceof JCONTAINER)
			{
				comp = ((JCONTAINER)comp).SetFocusOnFirstControl();
				if (comp != null)
					return comp;
			}
		}
		return null;
	}

//=======================================================================
	public void SetInitFocus()
	{
		MC.Trace("JCONTAINER.SetInitFocus this: " + this);
		if (InitCtrl != null)
		{
			MC.Trace("JCONTAINER.SetInitFocus Try to GiveFocus to: " + InitCtrl);
			InitCtrl.requestFocus();
			InitCtrl = null;
		}
	}

	/**
	 * Try to keep the Container bigger than this size.
	 */
	public void SetInitialMinSize(int width, int height)
	{
		InitialMinSize = new Dimension(width, height);
	}
	
	/**
	 * Try to keep the Container smaller than this size.
	 */
	public void SetInitialMaxSize(int width, int height)
	{
		InitialMaxSize = new Dimension(width, height);
	}
	
	/**
	 * Try to keep the Container bigger than this size.
	 */
	public void SetInitialSize(int width, int height)
	{
		SetInitialMinSize(width, height);
	}

	/**
	 * Set the the button should have individual widths. 
	 */
	public void SetIndBtnWidths()
	{
		IndBtnWidths = true;
	}

	public void SetIndBtnWidths(boolean state)
	{
		IndBtnWidths = state;
	}
	
//=======================================================================
	public static void SetJTreeColor(JTree tree, Color compFGColor, Color combBGColor)
	{
		tree.setForeground(compFGColor);
		tree.setBackground(combBGColor);

		TreeCellRenderer renderer = tree.getCellRenderer();
		if (renderer instanceof DefaultTreeCellRenderer)
		{
			DefaultTreeCellRenderer ren = (DefaultTreeCellRenderer)renderer;
			ren.setBackgroundNonSelectionColor(combBGColor);
			ren.setTextNonSelectionColor(compFGColor);
		}

	}
	
//=======================================================================
	protected void SetLayedOut(boolean layedOut)
	{
		LayedOut = layedOut;
	}

//=======================================================================
	public void SetLayered()
	{
		Layered = true;
	}

//=======================================================================
	/**
	 * Set the color of the border lines.
	 */
	public void SetLineColor(Color c)
	{
		BorderColor = c;
	}

//=======================================================================
	/**
	 * Set the listener that will get control call-backs.
	 */
	public void SetListener(CONTAINERLAYOUTI listener)
	{
		RemoveLayoutListener(Listener);
		Listener = listener;
		AddLayoutListener(listener);
	}

//=======================================================================
	public void SetMargins(int marginH, int marginV)
	{
		MarginH = marginH;
		MarginV = marginV;
	}
	
//=======================================================================
	public void SetOption(int option)
	{
		if (option == IGNORE_HIDDEN)
			IgnoreHidden = true;
	}

//=======================================================================
	/**
	 * Notify the parent that the state of this container has been damaged.
	 */
	protected void SetSized(boolean sized)
	{
		// Only a change from sized to unsized clears layout state, and it passes up the parent
		// chain so every enclosing container re-measures.
		if (Sized && !sized)
		{
			// For a top container this suppresses layoutContainer callbacks until EnableLayout or
			// ReLayout clears it.
			if (Win != null) ChangingControls = true;
			
			LayedOut = false;
			ContMin.setSize(0, 0);
			UsingMinSize = false;
			Container parent = getParent();
			if (parent instanceof JCONTAINER) ((JCONTAINER)parent).SetSized(sized);
		}
		Sized = sized;
	}

	@Override
	public void SetSmartControlMap(Map smartControlMap)
	{
		SmartControlMap = smartControlMap;
	}

	public void SetUpdater(SMARTUPDATER updater)
	{
		Updater = updater;
	}
	
	public void SetWaitCursor()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * For this version of DoLayout all the sizes have been locked in so we should
	 * call setSize on all the controls.
	 * 
	 * @return true if the sizing was successful.
	 */
	protected boolean SizeControls()
	{
		return CalcControlsSize(SIZE_CONTROLS, FORCE_RESIZING);
	}
	
//=======================================================================
	/**
	 * Size the window so the layout controls are visibly inside the window.
	 */
	private void SizeTopToFitInWin()
	{
		Dimension d = GetTopWindowSize(Win);
		Insets in = Win.getInsets();

		d.width -= in.left + in.right;
		d.height -= in.top + in.bottom + GetContentPaneY();
		setSize(d);
	}

	public void SkipColumn()
	{
		SkipColumns(1);
	}

//=======================================================================
	/**
	 * Skip the number of columns defined by numToSkip.
	 */
	public void SkipColumns(int numToSkip)
	{
		for (int i = 0; i < numToSkip; i++)
		{
			Label label = new Label("");
			Add(label);
			label.setEnabled(false);
			label.setVisible(false);
		}
	}

//=======================================================================
	/**
	 * Shrink the resizable controls to their minimum size and recalculate the
	 * minimum container size.
	 */
	private void SwitchToMinSize()
	{
		int numControls = this.getComponentCount();
		for (int i = 0; i < numControls; i++)
		{
			JCONTATTR attr = Attr(i);

			// Only items with flag 0x10 or 0x40 (stretched horizontally or vertically) have their
			// size reset to the minimum.
			if (attr.FlagSet(0x50))
			{
				Component comp = this.getComponent(i);
				if (comp instanceof JCONTAINER)
				{
					((JCONTAINER)comp).SwitchToMinSize();
				}
				else
				{
					attr.Cur.width = attr.Min.width;
					attr.Cur.height = attr.Min.height;
					attr.SetOrigHeight(attr.Min.height);
				}
			}
		}
		// The locations are recomputed straight into ContMin, so the minimum reflects the shrunk
		// controls.
		CalcControlsLoc(5, ContMin);
		UsingMinSize = true;
	}
//=======================================================================
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
    public String toString()
	{
		return CLASS + " " + p(this);
	}

//=======================================================================
	/**
	 * Vertically align the line that holds vertically aligned items and shift
	 * the following lines down.
	 */
	private void VAlignAll(int extra, int fullContHeight)
	{
		if (!AutoSizeV)
			return;
		int numControls = this.getComponentCount();
		if (Layered)
		{
			// A layered container's layers all span the full inner height, from top margin to
			// bottom margin.
			int newHeight = ContMin.height - MarginV - MarginV + extra;
			int newHeightALT = fullContHeight - MarginV - MarginV;
			VAlignLine(0, numControls, newHeight);
		}
		else
		{
			int i;
			int lineStart = 0;
			int lineHeight = 0;
			int lineMinHeight = 0;
			int lineY = 0;
			int vaLineStart = 0;
			int vaLineEnd = 0;
			int vaLineHeight = 0;
			int vaMinHeight = 0;

			int totalHeight = MarginV + MarginV;
			boolean vaLine = false;
			boolean vaLinePast = false;
			for (i = 0; i < numControls; i++)
			{
				JCONTATTR attr = Attr(i);
				if (attr.NewLine())
				{
					// Only the first vertically aligned line gets the extra height; later aligned
					// lines are treated as ordinary lines.
					if (vaLine && ! vaLinePast)
					{
						vaLinePast = true;
						vaLineStart = lineStart;
						vaLineEnd = i - 1;
						vaLineHeight = lineHeight;
						lineHeight = 0;
						vaMinHeight = lineMinHeight;
					}
					/*
					 * This MUST be put after processing the VAlign stuff !!!.
					 */
					totalHeight += lineHeight + LineGap + attr.Vspace;
					lineStart = i; // Track the current line.
					lineHeight = 0;
					lineMinHeight = 0;
					lineY = attr.Cur.y;
				}

				// Find the heights.
				if (lineHeight < attr.Cur.height)
					lineHeight = attr.Cur.height;
				if (lineMinHeight < attr.Min.height)
					lineMinHeight = attr.Min.height;

				// VAlign() and shift all subsequent lines.
				if (attr.FlagSet(VALIGN_MASK))
				{
					vaLine = true;
				}
			}

			if (vaLine)
			{
				if ( !vaLinePast)
				{
					vaLineStart = lineStart;
					vaLineEnd = i - 1;
					vaLineHeight = lineHeight;
					vaMinHeight = lineMinHeight;
					lineHeight = 0;
				}

				totalHeight += lineHeight;
				// The aligned line gets whatever height the other lines, gaps and margins leave,
				// but never less than its tallest minimum.
				int newHeight = fullContHeight - totalHeight;
		
				if (newHeight < vaMinHeight)
					newHeight = vaMinHeight;
				VAlignLine(vaLineStart, vaLineEnd, newHeight);
				// Lines after the aligned one move down by however much it grew.
				VAShiftDown(vaLineEnd + 1, numControls, newHeight - vaLineHeight);
			}
		}
		
	}

//=======================================================================
	/**
	 * Set all of the items in the line to the specified height.
	 */
	private void VAlignLine(int start, int end, int newLineHeight)
	{
		for (int i = start; i <= end; i++)
		{
			JCONTATTR attr = Attr(i);
			// Flag 64 stretches an item to the line height. The other align flags move it from its
			// original y: 128 centers it, and the rest align it to the bottom.
			if (attr.FlagSet(64))
			{
				attr.Cur.height = newLineHeight;
			}
			else if (attr.FlagSet(VALIGN_MASK))
			{
				int extra = newLineHeight - attr.Cur.height;
				if (attr.FlagSet(128))
					extra = extra / 2;
				attr.Cur.y = attr.OrigY + extra;
			}
		}
	}

//=======================================================================
	/**
	 * Shift all of the items in the line down by the amount extra.
	 */
	private void VAShiftDown(int start, int end, int extra)
	{
		for (int i = start; i <= end; i++)
		{
			JCONTATTR attr = Attr(i);
			attr.Cur.y += extra;
		}
	}
	
//=======================================================================
	public Component WhoHasFocus()
	{
		Component comp = this;
		// This assumes the container is inside a Window; otherwise getParent eventually returns
		// null and the loop throws.
		while (!(comp instanceof Window))
		{
			comp = comp.getParent();
		}
		return ((Window)comp).getFocusOwner();
	}

//=======================================================================
	public static JPanel WrapButton(JButton btn)
	{
				
		JPanel panel = new JPanel();
		// A 1x1 GridLayout panel keeps the button filling the panel, so the panel is sized as a
		// unit.
		panel.setLayout(new GridLayout(1, 1));
		panel.add(btn);
		return panel;
	}
	
	//=======================================================================
	/**
	 * Layout manager that passes the layout calls on to the container.
	 */
	private class CALLBACK implements LayoutManager
	{
		@Override
		public void addLayoutComponent(String name, Component comp)
		{		
		}

		@Override
		public void layoutContainer(Container parent)
		{
			MC.Trace("JCONTAINER.CALLBACK.layoutContainer AttemptingLayout:" + AttemptingLayout);
			
			// Layout requests during content changes are ignored until EnableLayout or ReLayout.
			if (ChangingControls)
			{
				return;
			}
			LayoutAttempt();
		}

		@Override
		public Dimension minimumLayoutSize(Container parent)
		{
			LayoutAttempt();
			return CurSize;
		}

		@Override
		public Dimension preferredLayoutSize(Container parent)
		{
			LayoutAttempt();
			// The preferred size reported to Swing is the recorded minimum layout size.
			return ContMin;
		}

		@Override
		public void removeLayoutComponent(Component comp)
		{
		}

	}

	//=======================================================================
	/**
	 * Looks for a double click on a JList. If it finds it it passes the call to
	 * the listener objects ListDblClick().
	 */
	private class DblClickListener extends MouseAdapter
	{
		@Override
		public void mouseClicked(MouseEvent evt)
		{
			try
			{
				if (evt.getClickCount() == 2)
				{
					if (Listener instanceof SWINGWIN)
						((SWINGWIN)Listener).ListDblClick((JList)evt.getSource());
				}
			}
			catch (Throwable e)
			{
				MC.TraceProgError("Error during List Double Click event processing.", e);
			}
		}
	}

	//=======================================================================
	/**
	 * Keep the attributes of each control. These will be used for the ReLayout
	 * process. The constructor must be called for us to use the
	 * java.awt.Rectangle.
	 */
	private class JCONTATTR
	{
		public int flags;
		public int indent;
		public int OrigY; // The original y offset from the top of the container.
		public int Vspace; // Extra room above the current line.
		public final Rectangle Cur; // The Current location and size of the
													// control.
		public final Dimension Min; // The minimum size of the control.
		public boolean Enabled;
		/**
		 * The height recorded before vertical stretching, kept for each component.
		 */
		private int OrigHeight; // Set for all componennts, update only if the
										// component resizes on its own.
		private Dimension Pref;
		private boolean MinSet;

		public JCONTATTR()
		{
			flags = 0;
			indent = 0;
			OrigY = 0;
			Vspace = 0;
			Cur = new Rectangle();
			Min = new Dimension();
			Enabled = true;
			OrigHeight = 0;
			MinSet = false;
		}
		
		public boolean CenterLine()
		{
			return FlagSet(4);
		}
		
		public boolean FlagSet(int mask)
		{
			if ((flags & mask) == 0)
				return false;
			return true;
		}
		
		public int GetOrigHeight()
		{
			return OrigHeight;
		}
		
		public Dimension GetPreferredSize(Component comp)
		{
			// The preferred size is cached once it is non-zero, and the height multiplier is
			// applied once at caching.
			if (Pref == null || (Pref.width == 0 && Pref.height == 0))
			{
				Pref = comp.getPreferredSize();
				Pref.height = AdjustHeight(Pref.height);
			}
			return new Dimension(Pref);
		}
		
		public int AdjustHeight(int height)
		{
			if (FlagSet(65536))
				height = (int)(height * 1.5);
			else if (FlagSet(131072))
				height = height * 2;
			else if (FlagSet(262144))
				height = height * 3;
			return height;
		}
		
		public boolean NewLine()
		{
			return FlagSet(1);
		}
		
		public void SetOrigHeight(int origHeight)
		{
			OrigHeight = origHeight;
		}
		
		public void SetMin(Dimension min, Dimension pref)
		{
			if (!MinSet)
			{
				// When either minimum dimension is 0, the whole preferred size is used as the
				// minimum.
				if (min.width == 0 || min.height == 0)
					Min.setSize(pref);
				else
					Min.setSize(min);
				MinSet = true;
			}
		}
		
		public boolean StartColumn()
		{
			return FlagSet(512);
		}
		
	} // END class JCONTATTR

	//=======================================================================
	/**
	 * for sending event to JCONTAINER's listener
	 */
	private class LayoutListeners extends BASListeners
	{
		public LayoutListeners(MCTRACE mc)
		{
			super(mc);
		}

		@Override
		protected void fireEvent(int eventType, Object objListener, Object event)
		{
			CONTAINERLAYOUTI listener = (CONTAINERLAYOUTI)objListener;
			switch (eventType)
			{
				case LAYOUT_EVENT_BEFORELAYOUT:
					listener.BeforeLayout();
					break;
				case LAYOUT_EVENT_AFTERLAYOUT:
					listener.AfterLayout();
					break;
				case LAYOUT_EVENT_POSITION:
					// PositionWindow always runs on the event dispatch thread, deferred when fired
					// from another thread.
					if (!SwingUtilities.isEventDispatchThread())
					{
						SwingUtilities.invokeLater(() ->
						{   
							MC.Trace("JCONTAINERLayoutListeners.fireEvent invokeLater call PositionWindow");
							listener.PositionWindow();
							MC.Trace("JCONTAINERLayoutListeners.fireEvent invokeLater after call PositionWindow bounds:" + Win.getBounds());
							});
					}
					else
					{
						MC.Trace("JCONTAINERLayoutListeners.fireEvent eventdispatch call PositionWindow");
						listener.PositionWindow();
						MC.Trace("JCONTAINERLayoutListeners.fireEvent eventdispatch after call PositionWindow bounds:" + Win.getBounds());
					}
					break;
				default:
					break;
			}
		}
	}
}
