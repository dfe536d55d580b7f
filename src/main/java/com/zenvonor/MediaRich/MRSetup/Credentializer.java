package com.zenvonor.MediaRich.MRSetup;

import com.zenvonor.util.api.sysmon.Credentials;
import com.zenvonor.util.api.sysmon.MGSysMon;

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
 * This invisible class exists solely to handle credential
 * validation requests from our sysmon. Its inner dialog
 * class provides the login popup.
 *
 */
public class Credentializer implements Credentials.Provider
{

    // Our Parent shell
    private Shell mSuperShell;
    
    // and our host's name
    private String mServername;
    
    
    /**
     * We display our dialogs on the 'superShell' and title them 
     * with the 'servername'
     * @param superShell
     * @param servername
     */
    Credentializer(Shell superShell, String servername)
    {
        mSuperShell = superShell;
        mServername = servername;
    }


    /**
     * This is called back by a sysmon request, upon which we
     * want to put up a dialog for the user to enter credentials,
     * which we can validate and return.
     * 
     * @param sysMon is the sysmon which we need to use for
     * credentials validation. 
     */
    public void provide(MGSysMon sysMon)
    {
        // open() runs a nested event loop, so provide() returns only after the login dialog has
        // closed.
        new LoginDialog(this, mSuperShell, sysMon).open();
    }
    


    
    
    /**
     * Dialog prompting for a username and password.
     *
     */
    static class LoginDialog extends Dialog
    {
        private MGSysMon mSysMon = null;
    	private Text        mUsername;
    	private Text        mPassword;

    							Shell       mShell;
    	                        boolean     mOkWasHit       = false;

    	// the provider whose server name titles the dialog
    	private final Credentializer mCredentializer;
    	
    
    /**
     * The parent supplies the server name for the title; sysMon checks the entered credentials.
     */
    LoginDialog(Credentializer parent, Shell shell, MGSysMon sysMon)
    {
    	super(shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    	mCredentializer = parent;
    	mSysMon = sysMon;
    }

    
    boolean open()
    {
        //
        // We fully contruct the shell each time. its the only
        // way to reinitialize everything.
        //
        mOkWasHit = false;
        mShell = new Shell (getParent(), getStyle());
	    // Reads the outer instance's private field, which a nested class may do.
	    mShell.setText("Login to " + mCredentializer.mServername);

	    createContent();
	    
	    //
	    // Center on our parent window
	    //
	    mShell.pack();
	    Composite parentShell = mShell.getParent();
	    Rectangle parentSize = parentShell.getBounds();
	    Rectangle mySize = mShell.getBounds();
	    // Centered horizontally only; the top edge lines up with the parent's top edge.
	    mShell.setLocation(parentShell.getLocation().x + (parentSize.width - mySize.width)/2, 
	                    	parentShell.getLocation().y);

		//
		// Open
		//
	    mShell.open();
	    Display display = getParent().getDisplay();
	    // Blocks until OK or Cancel disposes the shell.
	    while (!mShell.isDisposed())
	    {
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

        Button cancelButton = new Button(buttonComp, SWT.PUSH);
        cancelButton.setText("Cancel");
        cancelButton.addSelectionListener(new SelectionAdapter()
		{
            public void widgetSelected(SelectionEvent event)
            {
                mShell.close();
            }
		});
        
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
	    
	    String username = mUsername.getText();
	    // An empty username is rejected locally, with no call to the server.
	    if (username == null || username.length() == 0)
	    {
            mb = new MessageBox(mShell, SWT.ICON_ERROR | SWT.OK);
            mb.setText("Invalid Username.");
            mb.setMessage("Username may not be empty.");
            mb.open();
            return false;
	    }

	    String password = mPassword.getText();
	    // The password may be empty; only the server judges it.
	    Credentials credential = new Credentials(username, password);
	    boolean validated = false;
	    
	    try
	    {
	    	// Runs on the UI thread inside the OK handler, so the dialog does not respond until
	    	// this returns.
	    	validated = mSysMon.validateCredentials(credential);
	    	if (!validated)
	    	{
	            mb = new MessageBox(mShell, SWT.ICON_ERROR | SWT.OK);
	            mb.setText("Authentication failed");
	            mb.setMessage("The system cound not log you in.\n" +
	                    "Please check you username and passoword, and make sure that Caps Lock is not on.");
	            mb.open();
	    	}
	    }
	    catch (Exception e)
	    {
	        // Any exception is reported as a communication failure and keeps the dialog open.
	        mb = new MessageBox(mShell, SWT.ICON_ERROR | SWT.OK);
	        mb.setText("Communication failure");
	        mb.setMessage("The server could not process your request.\n\n" + e.getMessage() );
	        mb.open();
	        return false;
	    }
	    
	    // False here means the server rejected the credentials and the message has already been
	    // shown.
	    return validated;
	}

	
}
	

}   // end class Credentializer
