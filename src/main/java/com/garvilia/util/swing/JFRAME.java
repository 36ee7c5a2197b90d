package com.garvilia.util.swing;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.MCTRACE;

import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

/**
Window manager wrapper for a JFrame.
*/
public class JFRAME extends SWINGWIN {

	/**
	Inner class needed to intercept setLayout() calls.
	*/
	public class InnerJFrame extends JFrame {

		boolean InterceptCalls = false;

		/**
		Creates a new inner frame.
		*/
		public InnerJFrame(String title) {

			super(title);
			InterceptCalls = true;
			setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		}

		/**
		Interception of setLayout() call.	Once the frame is constructed, all
		setLayout() calls are passed along to the content pane.
		*/
		public void setLayout(LayoutManager manager) {

			if (InterceptCalls)
				getContentPane().setLayout(manager);
			else
				super.setLayout(manager);

		}

	}

	/**
	Class constructor.
	@param title Title to be displayed along top?
	@param allowClose indicates the window can be closed via the Close button.
	*/
	public JFRAME(String title, boolean allowClose, MCTRACE mc) {

		super(allowClose, mc);
		InnerJFrame frame = new InnerJFrame(BASUTIL.RemoveSuffix(title,
		"...").trim());
		SetWin(frame, allowClose);
		setResizable(true);

	}

	/**
	Adds a Close button to window.	If pressed, the window is closed.
	*/
	public void AddCloseButton(JCONTAINER cont) {

		cont.Format(8);
		BtnOK = cont.AddButton("Close");
		SetCloseOnOK(true);

	}

	/**
	Adds a menu bar.
	*/
	public void AddMenuBar(JMenuBar menus) {

		JFrame win = GetJFrame();
		win.setJMenuBar(menus);

	}

	/**
	Returns the content pane of the underlying JFrame.
	*/
	protected Container GetContentPane() {

		return GetJFrame().getContentPane();

	}

	/**
	Returns the JFrame Object created in super class SWINGWIN.
	*/
	public JFrame GetJFrame() {

		return (JFrame) GetWin();

	}

	/**
	Minimizes or restores the window.
	*/
	public void SetMinimized(boolean isMinimized) {

		if (isMinimized != IsMinimized())
			if (isMinimized)
				GetJFrame().setState(JFrame.ICONIFIED);
			else
				GetJFrame().setState(JFrame.NORMAL);

	}

}
