/*
 * Modal dialog that asks for a host name and an optional display name for a new server, rejecting
 * display names already in use. Each call to open builds a fresh shell, centers it on the parent
 * and runs a nested event loop until the shell is disposed. The OK handler copies both text boxes
 * into mHostName and mDisplayName, then runs validate, and closes the dialog only when validation
 * passes. Callers read the getters after open returns true.
 */
package com.zenvonor.MediaRich.MRSetup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog asking for a new server to monitor.
 *
 */
public class Assistant_NewTabDialog extends Dialog
{
    Shell               mShell;
    Text                mHostNameText;
    Text                mDisplayNameText;
    
    String              mHostName;
    String              mDisplayName;
    
    /**
     * Set to true only by the OK handler after validate succeeds, so Cancel or the window's close
     * box leaves it false.
     */
    boolean             mOkWasHit       = false;

    /**
     * Names already taken, compared case-insensitively by validate; open stores it before any OK
     * press, and validate walks it, so it must not be null.
     */
    private String[]    mExistingNames;
    
            
Assistant_NewTabDialog(Shell parent)
{
	super( parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL );
}


/**
 * Blocks until the shell is disposed and returns true only if OK closed it after passing
 * validation.
 */
boolean open(String[] existingNames)
{
    mExistingNames = existingNames;
    
    //
    // We fully construct the shell each time. It's the only
    // way to reinitialize everything.
    //
    mOkWasHit = false;
    mShell = new Shell (getParent(), getStyle());
    mShell.setText("Monitor A New Server");

    createContent();
    
    //
    // Center on our parent window
    //
    mShell.pack();
    Composite parentShell = mShell.getParent();
    Rectangle parentSize = parentShell.getBounds();
    Rectangle mySize = mShell.getBounds();
    // Centers both ways, for example a parent at x=100 of width 800 and a dialog of width 300
    // gives x = 100 + (800 - 300)/2 = 350; a dialog wider than its parent gets a negative offset
    // and starts left of it.
    mShell.setLocation(parentShell.getLocation().x + (parentSize.width - mySize.width)/2,
                    	parentShell.getLocation().y + (parentSize.height - mySize.height)/2);

	//
	// Open
	//
    mShell.open();
    Display display = getParent().getDisplay();
    while (!mShell.isDisposed())
    {
		// Nested loop keeps the caller blocked while still dispatching this dialog's events; sleep
		// waits when the queue is empty.
		if (!display.readAndDispatch()) display.sleep();
    }
    
    return mOkWasHit;
}


/**
 * Holds the host box text copied at the last OK press, or null if OK was never pressed.
 */
String getHostName()
{
    return mHostName;
}

String getDisplayName()
{
    // Falls back to the host name when the display name is blank; it reads mDisplayName without a
    // null check, so it needs at least one OK press first.
    return (mDisplayName.length() > 0) ? mDisplayName : mHostName;
}


//-------------------------------------------------------------------------
//
// Content creation and maintenance
//
//-------------------------------------------------------------------------


private void createContent()
{
    //
    // Create the layout for the shell
    //
    GridLayout glayout = new GridLayout();
    glayout.numColumns = 1;
    glayout.marginHeight = 22;
    glayout.marginWidth = 22;
    mShell.setLayout(glayout);

    //
    // Create controls
    //
    RowData textBoxRowData = new RowData();
    // One RowData instance is shared by both text boxes, so both get the same 250-pixel width.
    textBoxRowData.width = 250;

    RowLayout rowLayout = new RowLayout();
    rowLayout.spacing = 10;

    Composite hostNameComp = new Composite(mShell, SWT.NONE);
    hostNameComp.setLayout(rowLayout);
   
    Label hostNameLabel = new Label(hostNameComp, SWT.RIGHT);
    hostNameLabel.setText("Host Name or IP Address");

    mHostNameText = new Text(hostNameComp, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
    mHostNameText.setLayoutData(textBoxRowData);
   
    // 
    // Create a Display name prompt
    //
    
    Composite displayNameComp = new Composite(mShell, SWT.NONE);
    displayNameComp.setLayout(rowLayout);
    Label label = new Label(displayNameComp, SWT.RIGHT);
    label.setText("Display Name (optional)");
    mDisplayNameText = new Text(displayNameComp, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
    mDisplayNameText.setLayoutData(textBoxRowData);

    //
    // Create OK/Cancel buttons
    //
    Composite buttonComp = new Composite(mShell, SWT.NONE);
    buttonComp.setLayout(new RowLayout());
    Button okButton = new Button(buttonComp, SWT.PUSH);
    okButton.setText("OK");
    okButton.addSelectionListener(new SelectionAdapter()
	{
        public void widgetSelected(SelectionEvent event)
        {
            //
            // Copy data from widgets
            //
            mHostName = mHostNameText.getText();
            mDisplayName = mDisplayNameText.getText();
            
            //
            // In case user didn't supply display name, copy host name
            // into Display Name box.
            //
            if (mDisplayName.length() == 0) mDisplayNameText.setText(mDisplayName = mHostName);
            
            //
            // Validate
            //
            if (!validate()) return;

            //
            // Close the dialog
            //
            mOkWasHit = true;
            mShell.close();
        }
	});

    Button cancelButton = new Button(buttonComp, SWT.PUSH);
    cancelButton.setText("Cancel");
    cancelButton.addSelectionListener(new SelectionAdapter()
	{
        public void widgetSelected(SelectionEvent event)
        {
            mShell.close();
        }
	});
    
    // Makes Enter in either text box act as OK.
    mShell.setDefaultButton(okButton);
}

//-------------------------------------------------------------------------
//
// Validation
//
//-------------------------------------------------------------------------


final boolean validate()
{
    MessageBox mb = null;
    
    // Reads the value copied by the OK handler, not the live text box.
    if (this.getHostName().length() == 0)
    {
        mShell.getDisplay().beep();
        mb = new MessageBox(mShell, SWT.ICON_ERROR | SWT.OK);
        mb.setText("Invalid Host Name.");
        mb.setMessage("Please specify a Host Name or IP Address.");
        mb.open();
        return false;
    }

    // Example: with existing names {"Alpha"}, entering host "alpha" with no display name yields
    // display name "alpha", which equalsIgnoreCase rejects.
    String displayName = getDisplayName();
    for (int idx = 0; idx < mExistingNames.length; idx++)
    {
        if (displayName.equalsIgnoreCase(mExistingNames[idx]))
        {
            mShell.getDisplay().beep();
            mb = new MessageBox(mShell, SWT.ICON_ERROR | SWT.OK);
            mb.setText("Invalid Display Name");
            mb.setMessage("The Display Name you selected is already in use.\n" +
                          "Please choose another.");
            mb.open();
            return false;
        }
    }    

    return true;
}


}
