/*
 * Opens InstallLicenseDialog over a parent shell and, once its shell is visible, records whether
 * it is application modal, the text of each label without an image and the number of labels with
 * one, then presses OK.
 */
package com.zenvonor.MediaRich.MRSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class InstallLicenseDialogTest
{
	@Test
	public void opensModalWithItsTextAndFourIndicatorsAndOkClosesIt()
	{
		Display display = new Display();
		Ui.watchdog(display, 60000);
		final Shell parent = new Shell(display);
		final List<Object> seen = new ArrayList<Object>();
		InstallLicenseDialog dialog = new InstallLicenseDialog(parent);
		// The callback runs while dialog.open() below is running, and open() returns once OK
		// closes the dialog.
		Ui.when(display, () -> parent.getShells().length > 0 && parent.getShells()[0].isVisible(), () -> {
			Shell shell = parent.getShells()[0];
			seen.add((shell.getStyle() & SWT.APPLICATION_MODAL) != 0);
			int images = 0;
			for (Label label : Ui.all(shell, Label.class))
			{
				if (label.getImage() != null)
				{
					images++;
				}
				else
				{
					seen.add(label.getText());
				}
			}
			seen.add(images);
			Ui.press(Ui.button(shell, "OK"));
		});
		dialog.open();

		// Expected: modal, exactly one label with non-empty text, four image labels, and no child
		// shell left on the parent after OK.
		assertEquals(3, seen.size());
		assertEquals(true, seen.get(0));
		assertTrue(((String) seen.get(1)).length() > 0);
		assertEquals(4, seen.get(2));
		assertEquals(0, parent.getShells().length);
		display.dispose();
	}
}
