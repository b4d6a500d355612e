package com.mc.ui.framework.components.dialogs;

import java.awt.Frame;

import javax.swing.JDialog;

/** Base of the client's dialogs. */
public class DialogBase extends JDialog {
	private static final long serialVersionUID = 1L;

	public DialogBase(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	/** Centres the dialog on the screen. */
	public void centerInScreen() {
		setLocationRelativeTo(null);
	}
}
