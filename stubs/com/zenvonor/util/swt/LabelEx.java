/*
 * Replaces the maker's utility library com.zenvonor.util, which no registry serves: only the
 * members that this project calls.
 */
package com.zenvonor.util.swt;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class LabelEx
{
	/**
	 * A label with the given text.
	 */
	public static Label newTextLabel(Composite parent, String text)
	{
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		return label;
	}

	/**
	 * A label showing the image read from a class-path resource; the image goes with the label.
	 */
	public static Label newImageLabel(Composite parent, String resource)
	{
		InputStream is = ClassLoader.getSystemResourceAsStream(resource);
		final Image image = new Image(parent.getDisplay(), new ImageData(is));
		Label label = new Label(parent, SWT.NONE);
		label.setImage(image);
		label.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				image.dispose();
			}
		});
		return label;
	}
}
