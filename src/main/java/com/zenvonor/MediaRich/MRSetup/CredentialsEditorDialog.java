/*
 * Modal dialog for entering a username and password, with the password typed twice. open builds a
 * fresh shell, places it centered horizontally and level with the parent's top, and runs a nested
 * event loop until the shell is disposed. The OK handler calls validate, which checks the fields,
 * stores the credentials on the setup object's sysmon and revalidates them. Only when validate
 * returns true does the dialog close with mOkWasHit set.
 */
package com.zenvonor.MediaRich.MRSetup;

import com.zenvonor.util.api.sysmon.Credentials;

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

public class CredentialsEditorDialog extends Dialog
{

	Shell				mShell;
	private Text        mUsername;
	private Text        mPassword;
	private Text        mVerifyPassword;
	/**
	 * Supplied on every open call; validate goes through it to reach the sysmon.
	 */
	private MediaRichSetup mMediaRichSetup;
	boolean             mOkWasHit       = false;

	
public CredentialsEditorDialog(Shell shell)
{
	super(shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
}


/**
 * Returns true only when OK passed validation; Cancel or closing the window returns false.
 */
boolean open(MediaRichSetup mrSetup)
{
	//
	// We fully contruct the shell each time. its the only
	// way to reinitialize everything.
	//
	mOkWasHit = false;
	mMediaRichSetup = mrSetup;
	mShell = new Shell (getParent(), getStyle());
	mShell.setText("Edit Username/Password");

	createContent();
	    
	//
	// Center on our parent window
	//
	mShell.pack();
	Composite parentShell = mShell.getParent();
	Rectangle parentSize = parentShell.getBounds();
	Rectangle mySize = mShell.getBounds();
	// Only the horizontal position is centered; the vertical position is the parent's top edge.
	mShell.setLocation(parentShell.getLocation().x + (parentSize.width - mySize.width)/2, 
	                	parentShell.getLocation().y);

	//
	// Open
	//
	mShell.open();
	Display display = getParent().getDisplay();
	while (!mShell.isDisposed())
	{
		// Keeps the caller blocked until the dialog is closed, while still dispatching its events.
		if (!display.readAndDispatch()) display.sleep();
	}
	    
	return mOkWasHit;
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
        textBoxRowData.width = 250;

        RowLayout rowLayout = new RowLayout();
        rowLayout.spacing = 10;
 
        Composite userNameComp = new Composite(mShell, SWT.NONE);
        userNameComp.setLayout(rowLayout) ;
    
        Label userNameLabel = new Label(userNameComp, SWT.RIGHT);
        userNameLabel.setText("Username");

        mUsername = new Text(userNameComp, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
        mUsername.setLayoutData(textBoxRowData);
   
        // 
        // Create a password prompt
        //
        
        Composite passComp = new Composite(mShell, SWT.NONE);
        passComp.setLayout(rowLayout);
        Label label = new Label(passComp, SWT.RIGHT);
        label.setText("Password");
        mPassword = new Text(passComp, SWT.BORDER | SWT.SINGLE | SWT.LEFT | SWT.PASSWORD );
        mPassword.setLayoutData(textBoxRowData);
        
        RowData textBoxVerifyData = new RowData();
        // This box is 220 pixels wide, narrower than the 250 used for the username and password
        // boxes.
        textBoxVerifyData.width = 220;

        RowLayout rowVerifyLayout = new RowLayout();
        rowVerifyLayout.spacing = 10;
 
        Composite verifyPasswdComp = new Composite(mShell, SWT.NONE);
        verifyPasswdComp.setLayout(rowVerifyLayout);
        Label verifyPwdLabel = new Label(verifyPasswdComp, SWT.RIGHT);
        verifyPwdLabel.setText("Verify Password");
        mVerifyPassword = new Text(verifyPasswdComp, SWT.BORDER | SWT.SINGLE | SWT.LEFT | SWT.PASSWORD);
        mVerifyPassword.setLayoutData(textBoxVerifyData);
                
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

        // A Button created without a type style is a push button in SWT, so this behaves like the
        // OK button.
        Button cancelButton = new Button(buttonComp, SWT.NONE);
        cancelButton.setText("Cancel");
        cancelButton.addSelectionListener(new SelectionAdapter()
		{
            public void widgetSelected(SelectionEvent event)
            {
                mShell.close();
            }
		});
        
        // Makes Enter trigger OK and with it the whole validation chain.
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
	    
	    // Checks run in order (username, password, then match), and the first failure shows its
	    // message and returns.
	    if ( mUsername.getText().length() < 1 )
	    {
            mb = new MessageBox(mShell, SWT.ICON_ERROR | SWT.OK);
            mb.setText("Invalid Username Data");
            mb.setMessage("The Username may not be blank");
            mb.open();
            return false;
	    }
	    if ( mPassword.getText().length() < 1 )
	    {
            mb = new MessageBox(mShell, SWT.ICON_ERROR | SWT.OK);
            mb.setText("Invalid Password Data");
            mb.setMessage("The Password may not be blank");
            mb.open();
            return false;
	    }
	    // The comparison is exact and case-sensitive, so "Secret" and "secret" do not match.
	    if (!mPassword.getText().equals( mVerifyPassword.getText()) )
	    {
            mb = new MessageBox(mShell, SWT.ICON_ERROR | SWT.OK);
            mb.setText("Invalid Password Data");
            mb.setMessage("The passwords entered did not match");
            mb.open();
            return false;
	    }
	    
	    // Credentials are stored on the sysmon before the check below, so they stay set even if
	    // revalidation throws and the dialog stays open.
	    mMediaRichSetup.getSysMon().setCredentials(mUsername.getText(), mPassword.getText());
	    
	    Credentials credential = new Credentials(mUsername.getText(), mPassword.getText());
	    try
	    {
	    	// The result is ignored; only an exception counts as failure, so a false return still
	    	// lets the dialog close with OK.
	    	mMediaRichSetup.getSysMon().validateCredentials(credential);
	    }
	    catch (Exception e)
	    {
            mb = new MessageBox(mShell, SWT.ICON_ERROR | SWT.OK);
            mb.setText("Error revalidating");
            mb.setMessage("Error revalidating with new credentials");
            mb.open();
            return false;
	    }
	    
	    return true;
	}

	
	

}
