/*
 * Shows a modal dialog for editing the server options held in an OptionsConfig.ConfigInfo. open
 * builds the widgets, copies the info into them, centers the shell on its parent and runs a local
 * event loop until the shell is disposed. The OK handler calls validate and then extractData,
 * which write the widget values back into the same info object. open returns true only when OK
 * closed the dialog. A separate button opens the credentials editor, which works on the
 * MediaRichSetup object rather than on the info.
 */
package com.zenvonor.MediaRich.MRSetup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Modal dialog whose purpose is to edit the server options.
 */

public class OptionsConfigDialog extends Dialog
{
    Shell mShell;
    private VfsTableViewer mVfsViewer;
    private Button mFtpDisabledButton;
    private Button mFtpEnabledButton;
    private Text mSmtpHostText;
    private Text mSenderText;
    private Button mSetPasswordButton;

    /**
     * Set to true only by the OK handler after extractData has run; open clears it first, so
     * closing by Cancel or the title-bar close button returns false.
     */
    boolean mOkWasHit = false;

    MediaRichSetup mMediaRichSetup;
    /**
     * Edited in place: extractData writes into this same object, so on OK the caller sees the
     * changes through the reference it passed in.
     */
    OptionsConfig.ConfigInfo mInfo;

    public OptionsConfigDialog(Shell parent)
    {
        super(parent, SWT.BORDER | SWT.CLOSE | SWT.TITLE 
                                    | SWT.APPLICATION_MODAL);
    }
    
    boolean open(OptionsConfig.ConfigInfo info, MediaRichSetup setup)
    {
        mInfo = info;
        mMediaRichSetup = setup;
        // Cleared here so a dialog object that is opened a second time cannot report an earlier
        // OK.
        mOkWasHit = false;

        // A new shell is built on each call, because closing the previous one disposed it along
        // with all its widgets.
        mShell = new Shell(getParent(), getStyle());
        mShell.setText("DeBabelizer Server Options");
        
        // Do the creation and the layout
        createContent();
        
        // Set the field values
        installData(info);
        
        // Compute the preferred size before the shell gets
        // made visible
        mShell.pack();

        // Center on the parent
        Composite parent = mShell.getParent();
        // These bounds are read after pack, so shellRect holds the preferred size. For example, a
        // parent 800 wide with a shell 400 wide gives an x offset of (800 - 400) / 2 = 200. If the
        // shell is larger than the parent, the offset is negative.
        Rectangle parentRect = parent.getBounds();
        Rectangle shellRect = mShell.getBounds();
        
        mShell.setLocation( parent.getLocation().x
                 + ((parentRect.width - shellRect.width) / 2),
                 parent.getLocation().y 
                 + ((parentRect.height - shellRect.height) / 2));
        
        mShell.open();
        Display display = getParent().getDisplay();
        // Blocks the caller while still dispatching events, so open returns only once OK or Cancel
        // has closed, and so disposed, the shell.
        while (!mShell.isDisposed())
        {
            if (!display.readAndDispatch())
                display.sleep();
        }
        return mOkWasHit;
    }

    private void createContent()
    {
        GridLayout gl = new GridLayout();
        gl.numColumns = 1;
        gl.marginHeight = 10;
        gl.marginWidth = 10;
        mShell.setLayout(gl);

        // Add Ftp Frame
        Composite ftpFrame = new Composite(mShell, SWT.NONE);
        // Three columns put the caption and both radio buttons on a single row.
        gl = new GridLayout();
        gl.numColumns = 3;
        ftpFrame.setLayout(gl);
        new Label(ftpFrame, SWT.HORIZONTAL).setText("Ftp Protocol:");
        mFtpDisabledButton = new Button(ftpFrame, SWT.RADIO);
        mFtpDisabledButton.setText("Disabled");
        mFtpEnabledButton = new Button(ftpFrame, SWT.RADIO);
        mFtpEnabledButton.setText("Enabled");
        
        // Emailer frame
        Composite emailFrame = new Composite(mShell, SWT.NONE);
        gl = new GridLayout();
        gl.numColumns = 3;
        emailFrame.setLayout(gl);
        new Label(emailFrame, SWT.HORIZONTAL).setText("Emailer:");
        new Label(emailFrame, SWT.HORIZONTAL).setText("SMTP Host");
        mSmtpHostText = new Text(emailFrame, SWT.BORDER);
        GridData gd = new GridData();
        gd.widthHint = 250;
        mSmtpHostText.setLayoutData(gd);
        // An empty filler label takes the first column of the second row, so "Sender Addr" lines
        // up under "SMTP Host".
        new Label(emailFrame, SWT.HORIZONTAL);
        new Label(emailFrame, SWT.HORIZONTAL).setText("Sender Addr");
        mSenderText = new Text(emailFrame, SWT.BORDER);
        gd = new GridData();
        gd.widthHint = 250;
        mSenderText.setLayoutData(gd);
        
        // Push button frame for Set Username/Password
        Composite buttonFrame = new Composite(mShell, SWT.NONE);
        buttonFrame.setLayout(new RowLayout());
        
        Button pushButton = new Button(buttonFrame, SWT.PUSH);
        pushButton.setText("Set Username/Password");
        pushButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // The credentials editor gets the setup object directly, not mInfo, so nothing it
                // does passes through extractData or depends on OK or Cancel here.
                CredentialsEditorDialog credEditor =
                    new CredentialsEditorDialog(mShell);
                credEditor.open(mMediaRichSetup);
            }
        });

        // VFS List
        mVfsViewer = new VfsTableViewer(mShell);
                
        // OK/Cancel Panel
        Composite buttonPanel = new Composite(mShell, SWT.NONE);
        buttonPanel.setLayout(new RowLayout());
        Button okButton = new Button(buttonPanel, SWT.PUSH);
        okButton.setText("OK");
        okButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // If validate returns false, the dialog stays open and mInfo is left untouched.
                // Because OK is the default button, pressing Enter also takes this path.
                if (validate())
                {
                    extractData(mInfo);
                    mOkWasHit = true;
                    // mOkWasHit is set before close, because close disposes the shell and ends the
                    // loop in open, which then returns the flag.
                    mShell.close();
                }
            }
        });

        Button cancelButton = new Button(buttonPanel, SWT.PUSH);
        cancelButton.setText("Cancel");
        cancelButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // Only closes the shell, so mInfo keeps its values and open returns false.
                mShell.close();
            }
        });
        
        // Set the default button
        mShell.setDefaultButton(okButton);
    }

    final boolean validate()
    {
        // Nothing is checked; the input is always accepted.
        return true;
    }

    void installData(OptionsConfig.ConfigInfo info)
    {
        // Both radio buttons are set explicitly, because SWT does not clear a sibling radio button
        // when setSelection is called from code.
        mFtpEnabledButton.setSelection(info.isFtpEnabled());
        mFtpDisabledButton.setSelection(!info.isFtpEnabled());
        mSmtpHostText.setText(info.getSmtpServer());
        mSenderText.setText(info.getFromAddress());
        
        // Installs the vfs list
        mVfsViewer.setConfigData(info.getVfsList());
        
    }

    void extractData(OptionsConfig.ConfigInfo info)
    {
        info.setFtpEnabled(mFtpEnabledButton.getSelection());
        info.setEmailData(mSmtpHostText.getText(), mSenderText.getText());
        // The VFS table is not read from mVfsViewer here; the list is handled through
        // info.updateVfsList instead.
        info.updateVfsList();
    }
}
