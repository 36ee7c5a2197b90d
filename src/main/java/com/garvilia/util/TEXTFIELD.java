package com.garvilia.util;

import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class TEXTFIELD extends TextField {
	//
	// Public Constants

	public static final int UNLIMITED_LENGTH = Integer.MAX_VALUE;

	// Valid input constants.
	public static final int AllowAll			  = 0;
	public static final int AllowAlpha		  = 1;
	public static final int AllowNumbers 	  = 2;
	public static final int AllowAlphaNumeric = 3;
	public static final int UpperCase		  = 4;
	public static final int NoSpace 		  = 8;
	public static final int AllowNone		  = 16;  // Display only.
	public static final int EntryRequired	  = 32;
	public static final int AutoAdvance 	  = 64;
	public static final int RightJustify	  = 128;
	public static final int SpaceValidEntry   = 256;


	//
	// Private Implementation

	// Maximum character length allowed in this field.
	private int MaxLen;

	// Bit-field to store the interpreted format specified in the constructor.
	private BITFLAGS FormatBits;

	// Characters which should be included in the set of allowed characters.
	private String AdditionalLegalChars = "";

	// Characters which should NOT be included in the set of allowed characters.
	private String IllegalChars = "";

	// Default value shown in the field; ignored by GetTextIgnoreDefault().  null = none.
	private String DefaultValue = null;

	// Indicates the set position will result in a filled field.
	private boolean WillFillField = false;

	// If true then the base JVM is from Microsoft and can't process KeyEvent.setModifiers().
	private boolean IsIE;



	//
	// Construction & Initialization

	public TEXTFIELD(int cols, int maxLen, int format) {
		this("", cols, maxLen, format);
		}

	public TEXTFIELD(String initVal, int cols, int maxLen, int format) {
		super(initVal, cols);

		// Store correct component values.
		MaxLen = maxLen;
 		SetFormat(format);

 		// True when running on a Microsoft VM.
 		IsIE = BASUTIL.IsVMMicrosoft();

 		// Add listener class.  Needed to listen for mouse events and force select.
 		LISTENER listener = new LISTENER();
		addKeyListener(listener);
		addFocusListener(listener);
 		addMouseListener(listener);

		}

	/*** Private Methods ***/
	//

	// Change the keyboard value as needed.  This is designed to change invalid
	// keys to valid ones as much as possible rather than just filter.
	private void AdjustKey(KeyEvent e) {
		char key = e.getKeyChar();
		if (key < ' ' || key >= 0x7F) {
			return;
			}

		// See if adding this key will exceed the max length.
			int curLen = super.getText().length();
			// Deduct possible selected text.
			int numSel = getSelectedText().length();
			curLen -= numSel;
			if (curLen >= MaxLen) {
				e.consume();
				return;
			} // End if
 		// Reject spaces if format set.
 		if (FormatBits.IsSet(TEXTFIELD.NoSpace) && key == ' ') {
 			e.consume();
 			return;
 			}
	 	// Uppercase if format set.
	 		if (FormatBits.IsSet(TEXTFIELD.UpperCase) == true) {
				char ukey =	BASUTIL.UpCase(key);
				if (ukey != key) {
					if (IsIE) {
						e.setKeyChar(ukey);
					}	else {
						if (e.isShiftDown()) {
							e.consume();				// Just toss the event; it's troublesome
							return;						// if we just force the key upper case.
							}
						e.setModifiers(1);			// Shift! (doesn't work for non-alpha).
					} // End if (IE)
				key =	ukey;

				} // End if (ukey != key)
		} // End if (UpperCase)
		// Remember that we'll fill field.
		if (!IsValidKey(key)) {
			e.consume();
			} // End if others
		else if (curLen + 1 >= MaxLen) {
			WillFillField = true;
 		}
	} // End AdjustKey()

   /***
	*** Public Methods
	***/

	public void ClearFormatBit(int format) {
		FormatBits.Clear(format);
		}

	public int GetMaxLen() {
		return MaxLen;
		}

	public String getText() {
		String str = super.getText();
	 	// Force uppercase if format set.
 		if (FormatBits.IsSet(TEXTFIELD.UpperCase)) {
 			str =	BASUTIL.UpCase(str);
 			}
 		return str;
		}

	// Returns the current text ignoring the default value currently in the field (if any).
	public String GetTextIgnoreDefault() {
		String txt = super.getText();
		if ((DefaultValue != null) && (DefaultValue.equals(txt))) {
			txt = "";
			} // End if
		return txt;
		}

	// Highlight the selection in a field and set the focus to the field.
	public void Highlight() {
		selectAll();
		requestFocus();
		}

	// Return true if the field holds no entry.
	public boolean IsEmpty() {
		String str = GetTextIgnoreDefault();
	 	// Strip surrounding spaces if not "SpaceValidEntry" field.
		if (FormatBits.IsSet(SpaceValidEntry) == false) {
			str = str.trim();
			}
		// Empty if zero length.
		if (str.length() == 0) {
			return true;
			}
		return false;
		}

	public boolean IsFormatSet(int format) {
		return FormatBits.IsSet(format);
		}

	// Return true if the given key is a key that should be accepted based
	// upon the field's current format and list of appended legal characters.
	private boolean IsValidKey(char key) {
		if (AdditionalLegalChars.indexOf(key) >= 0) {
			return true;
			}
		if (FormatBits.IsSet(TEXTFIELD.AllowNone) == true) {
			return false;
			}
		// Is key in the set of illegal characters?
		if (IllegalChars.indexOf(key) >= 0) {
			return false;
			}
		// Test for alpha numeric only case first.
		if (FormatBits.IsAnySet(TEXTFIELD.AllowAlphaNumeric)) {
			// Is it a letter?
			if (FormatBits.IsSet(TEXTFIELD.AllowAlpha) == true &&
			    BASUTIL.KeyIsAlpha(key) == true) {
				return true;
				} // End if
			if (FormatBits.IsSet(TEXTFIELD.AllowNumbers) == true &&
			    BASUTIL.KeyIsNumber(key) == true) {
			    return true;
			    }
			return false;
			} // End if
		return true;
		}

	// Text fields can be right justified.  To do this the data must be left
	// justified while it's being edited.
	private void JustifyField() {
		String str = getText();
		int len = str.length();
		if (len < MaxLen) {
			setText(str);
			} // End if
		}

	// Set any additional characters which are acceptable key values.
	public void SetAllowedChars(String allowedChars) {
		AdditionalLegalChars = allowedChars;
		}

	public void SetDefaultValue(String defValue) {
		DefaultValue = defValue;
		setText(defValue);
		}

	public void setEnabled(boolean state) {
  		if (isEnabled() != state) {
  			setEditable(state);
  			super.setEnabled(state);
  			}
  		}

	public void SetFormat(int format) {
		FormatBits = new BITFLAGS(format);
		}

	public void SetFormatBit(int format) {
		FormatBits.Set(format);
		}

	// Set any additional characters which are not acceptable key values.
	public void SetIllegalChars(String illegalChars) {
		IllegalChars = illegalChars;
		}

	public void SetMaxLen(int len) {
		MaxLen = len;
		// Make sure we won't get too long.
		String str = super.getText();
		if (str.length() >= MaxLen) {
			setText(str.substring(0, MaxLen));
			} // End if length.
		}

	// Make "entry required" the automatic.
	public void SetRequired()
 {
		SetRequired(true);
	} // End SetRequired() -- shortcut

	public void SetRequired(boolean req)
 {
		if (req)
			SetFormatBit(TEXTFIELD.EntryRequired);
		else
			ClearFormatBit(TEXTFIELD.EntryRequired);
	} // End SetRequired()

	// Set the text box string.  If right justified then it's padded
	// out with leading spaces.
	public void setText(String text) {
		if (FormatBits.IsSet(TEXTFIELD.RightJustify) == true) {
			if (text.length() < MaxLen) {
				text = BASUTIL.Pad(text,MaxLen,' ',1);
				}
			}
		super.setText(text);
		}

	private void UnJustify()
 {
		super.setText(getText().trim());
	} // End UnJustify()

	/*** Private Classes ***/
	//
	// Private listener class which handles the TEXTFIELD-centric focus, key and mouse matters.
	//
	private class LISTENER implements FocusListener, KeyListener, MouseListener {

		// Flag to indicate we're handling a mouse event instead of a key; this allows us to
		// ignore setting the default field selection if the user selects using the mouse.
		// That way we can click on different characters within a field.
		private boolean UsingMouse = false;

		/*** FocusListener ***/

  		public void focusGained(FocusEvent e) {
  			if (FormatBits.IsSet(TEXTFIELD.RightJustify) == true)
 				UnJustify();
  			if (UsingMouse == false) {
  				TEXTFIELD.this.selectAll();
				}
			}
  		public void focusLost (FocusEvent e) {
	  		if (FormatBits.IsSet(TEXTFIELD.RightJustify) == true)
				JustifyField();
			TEXTFIELD.this.select(0,0);
			}

		/*** KeyListener ***/

 		public void keyPressed (KeyEvent e) {
			AdjustKey(e);
			}
  		public void keyTyped (KeyEvent e) {
 			}
 		// Conditionally treat this like a TAB.
  		public void keyReleased(KeyEvent e) {
  			if (WillFillField && FormatBits.IsSet(TEXTFIELD.AutoAdvance)) {
  				WillFillField = false;
  				transferFocus();
				}
  			}

		/*** MouseListener ***/

  		public void mouseClicked(MouseEvent e) { }	    // Not used.
		public void mousePressed(MouseEvent e) { UsingMouse = true; }
		public void mouseReleased(MouseEvent e) { UsingMouse = false; }
  		public void mouseEntered(MouseEvent e) { }
  		public void mouseExited(MouseEvent e) { }

		}

	} // End class TEXTFIELD
