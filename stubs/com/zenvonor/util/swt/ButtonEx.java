/*
 * Replaces the maker's utility library com.zenvonor.util, which no registry serves: only the
 * members that this project calls.
 */
package com.zenvonor.util.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ButtonEx
{
	/**
	 * A push button with the given text.
	 */
	public static Button newTextButton(Composite parent, String text)
	{
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		return button;
	}
}
