/*
 * Replaces the maker's utility library com.zenvonor.util, which no registry serves: only the
 * members that this project calls.
 */
package com.zenvonor.util.swt;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ControlEx
{
	/**
	 * Centres the control on its parent, in display coordinates for a shell; a shell with no
	 * parent is centred on the primary monitor.
	 */
	public static void centerInParent(Control control)
	{
		Rectangle rect = control.getBounds();
		Rectangle area;
		if (control.getParent() == null)
		{
			area = control.getDisplay().getPrimaryMonitor().getBounds();
		}
		else if (control instanceof Shell)
		{
			area = control.getParent().getBounds();
		}
		else
		{
			area = control.getParent().getClientArea();
		}
		control.setLocation(area.x + (area.width - rect.width) / 2, area.y + (area.height - rect.height) / 2);
	}
}
