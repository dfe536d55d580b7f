/*
 * Builds a small application-modal shell in one row, holding a text label, four indicator images
 * from the images resources and an OK button that closes it; the constructor builds, packs and
 * centers it, and open shows it and hands it to WidgetEx.run.
 */
package com.zenvonor.MediaRich.MRSetup;

import com.zenvonor.util.swt.ControlEx;
import com.zenvonor.util.swt.LabelEx;
import com.zenvonor.util.swt.WidgetEx;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class InstallLicenseDialog {

	private Shell mShell;
	
	/**
	 * Everything is built here, not in open, and closing an SWT shell disposes it, so each showing
	 * needs a new instance.
	 */
	public InstallLicenseDialog(Shell parentShell) {
		mShell = new Shell(parentShell, SWT.APPLICATION_MODAL);
		mShell.setLayout(new RowLayout());

		Label blah = new Label(mShell, SWT.NONE);
		blah.setText("Blah Blah Blah");	
		LabelEx.newImageLabel(mShell, "images/red.tiff");
		LabelEx.newImageLabel(mShell, "images/green.tiff");
		LabelEx.newImageLabel(mShell, "images/green.tiff");
		LabelEx.newImageLabel(mShell, "images/red.tiff");
		
		Button okBtn = new Button(mShell, SWT.PUSH);
		okBtn.setText("OK");
		okBtn.addListener(SWT.Selection, new Listener()
		    {
		        public void handleEvent(Event event)
		        {
		            mShell.close();
		        }
		    });
		
		mShell.pack();
		// Packing first gives the shell its final size before it is centered.
		ControlEx.centerInParent(mShell);
	}
	
	public void open() {
		mShell.open();
		WidgetEx.run(mShell);	
	}
}
