/*
 * Shows a modal dialog for editing one VFS entry, with name, path and the sentinel and writable
 * flags. open builds the widgets, fills them from the given VfsInfo, centers the shell on its
 * parent and runs a local event loop until the shell is disposed. OK runs validate, which rejects
 * a blank name or path with an error box. Only if validate passes does extractData write all four
 * values back into the same VfsInfo, and open returns true. Cancel leaves the VfsInfo unchanged
 * and returns false.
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
 * Modal dialog whose purpose is to edit one row (one VFS) of the MediaRich
 * vfs table.
 */

public class VfsEditorDialog extends Dialog
{
    Shell mShell;
    private Text mNameText;
    private Text mPathText;
    private Button mSentinelCheckBox;
    private Button mWritableCheckBox;

    /**
     * Set to true only by the OK handler after extractData; open resets it, so every other way of
     * closing returns false.
     */
    boolean mOkWasHit = false;

    /**
     * Edited in place by extractData, so the caller reads the result from the object it passed to
     * open.
     */
    OptionsConfig.VfsInfo mInfo;

    public VfsEditorDialog(Shell parent)
    {
        super(parent, SWT.BORDER | SWT.CLOSE | SWT.TITLE 
                                    | SWT.APPLICATION_MODAL);
    }
    
    /**
     * new_item decides whether the name field can be edited; for an existing entry only the path
     * and the flags can change.
     */
    boolean open(OptionsConfig.VfsInfo info, boolean new_item)
    {
        mInfo = info;
        mOkWasHit = false;

        mShell = new Shell(getParent(), getStyle());
        mShell.setText("Edit VFS");
        
        // Do the creation and the layout
        createContent();
        
        // Set the field values
        installData(info, new_item);
        
        // Compute the preferred size before the shell gets
        // made visible
        mShell.pack();

        // Center on the parent
        Composite parent = mShell.getParent();
        // Read after pack, so the shell bounds are its preferred size. A parent 600 high with a
        // shell 200 high places the shell (600 - 200) / 2 = 200 below the parent's top edge.
        Rectangle parentRect = parent.getBounds();
        Rectangle shellRect = mShell.getBounds();
        
        mShell.setLocation( parent.getLocation().x
                 + ((parentRect.width - shellRect.width) / 2),
                 parent.getLocation().y 
                 + ((parentRect.height - shellRect.height) / 2));
        
        mShell.open();
        Display display = getParent().getDisplay();
        // Keeps dispatching events until close disposes the shell, so open blocks its caller until
        // the dialog has been dismissed.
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
        gl.marginHeight = 22;
        gl.marginWidth = 22;
        mShell.setLayout(gl);

        // RowData to be used to pass to set layout for field entries.
        RowData rd = new RowData();
        // The same RowData is used by both text fields, so name and path always share one
        // 250-pixel width.
        rd.width = 250;

        // RowLayout with spacing
        RowLayout rl = new RowLayout();
        // The name and path frames share this RowLayout, so changing its spacing moves both rows.
        rl.spacing = 10;

        // Name
        Composite nameFrame = new Composite(mShell, SWT.NONE);
        nameFrame.setLayout(rl);
        new Label(nameFrame, SWT.RIGHT).setText("Name");
        mNameText = new Text(nameFrame, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
        mNameText.setLayoutData(rd);
        
        // Path
        Composite pathFrame = new Composite(mShell, SWT.NONE);
        pathFrame.setLayout(rl);
        new Label(pathFrame, SWT.RIGHT).setText("Path");
        mPathText = new Text(pathFrame, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
        mPathText.setLayoutData(rd);
        
        // Check boxes
        Composite checkboxFrame = new Composite(mShell, SWT.NONE);
        checkboxFrame.setLayout(new RowLayout());
        
        // Sentinel
        mSentinelCheckBox = new Button(checkboxFrame, SWT.CHECK);
        mSentinelCheckBox.setText("Sentinel");
        mSentinelCheckBox.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
            }
        });
        
        // Writable
        mWritableCheckBox = new Button(checkboxFrame, SWT.CHECK);
        mWritableCheckBox.setText("Writable");
        mWritableCheckBox.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
            }
        });
                
        // OK/Cancel Panel
        Composite buttonPanel = new Composite(mShell, SWT.NONE);
        buttonPanel.setLayout(new RowLayout());
        Button okButton = new Button(buttonPanel, SWT.PUSH);
        okButton.setText("OK");
        okButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                if (validate())
                {
                    // Reached only after validate has passed, so mInfo is never given a blank name
                    // or path.
                    extractData(mInfo);
                    mOkWasHit = true;
                    mShell.close();
                }
            }
        });

        Button cancelButton = new Button(buttonPanel, SWT.NONE);
        cancelButton.setText("Cancel");
        cancelButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // Nothing is written to mInfo, and mOkWasHit stays false.
                mShell.close();
            }
        });
        
        // Set the default button
        mShell.setDefaultButton(okButton);
    }

    final boolean validate()
    {
        // The name is checked before the path, so when both are blank only the name error is
        // shown. The check is on length only, so a name made of a single space passes.
        if (mNameText.getText().length() < 1)
        {
            MessageBox basicMessage = new MessageBox(mShell, SWT.ICON_ERROR
                                                     | SWT.OK);
            basicMessage.setText("Invalid VFS Data");
            basicMessage.setMessage("The name of a VFS may not be blank");
            basicMessage.open();
            // Returning false leaves the dialog open with the user's input intact so it can be
            // corrected.
            return false;
        }
        if (mPathText.getText().length() < 1)
        {
            MessageBox basicMessage = new MessageBox(mShell, SWT.ICON_ERROR
                                                     | SWT.OK);
            basicMessage.setText("Invalid VFS Data");
            basicMessage.setMessage("The path of a VFS may not be blank");
            basicMessage.open();
            return false;
        }
        return true;
    }

    void installData(OptionsConfig.VfsInfo info, boolean new_item)
    {
        // Editability is set before the text, so an existing entry still shows its name but
        // read-only.
        mNameText.setEditable(new_item);
        mNameText.setText(info.getName());
        mPathText.setText(info.getPath());
        mSentinelCheckBox.setSelection(info.getSentinel());
        mWritableCheckBox.setSelection(info.getWritable());
    }

    void extractData(OptionsConfig.VfsInfo info)
    {
        // The name is written back even when the field was read-only, in which case it goes back
        // unchanged.
        info.setName(mNameText.getText());
        info.setPath(mPathText.getText());
        info.setSentinel(mSentinelCheckBox.getSelection());
        info.setWritable(mWritableCheckBox.getSelection());
    }
}
