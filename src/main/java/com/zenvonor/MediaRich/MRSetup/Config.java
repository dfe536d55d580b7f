/*
 * Base status row that places a Group across the full width of a form-laid-out parent, optionally
 * below a given control. The row shows a red, green or gray indicator image, a text label and a
 * right-aligned button on the first line, with a details label on a second line. Subclasses
 * override doButtonPress, which the button's selection listener calls, and update. The three
 * indicator images are loaded once into static fields and then shared by every instance.
 */
package com.zenvonor.MediaRich.MRSetup;

import com.zenvonor.util.swt.ButtonEx;
import com.zenvonor.util.swt.LabelEx;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;

public class Config
{
	// our MediaRichSetup object
	protected MediaRichSetup mMediaRichSetup;
    
    // UI
    protected Composite mComposite;
    protected Label mRedGreenLabel;
    protected Button mButton;
    protected Label mDetails;
    
    protected boolean mDisabled;



	/**
	 * When above is null no top attachment is set, so the group sits at the top of the form;
	 * otherwise it starts 4 pixels below above.
	 */
	Config(MediaRichSetup mediaRichSetup, Composite parent, String labelText, boolean isOK, String buttonText, String details, Control above) 
	{
		mMediaRichSetup = mediaRichSetup;

		mComposite = new Group(parent, SWT.NONE);
		FormData fd = new FormData();
	    fd.left = new FormAttachment(0);
	    fd.right = new FormAttachment(100);
	    if (above != null)
	    {
	        fd.top = new FormAttachment(above, 4); // start from next text element
	    }
	    mComposite.setLayoutData(fd);
	    
	    //
	    // Layout for three columns: RedGreen, Label, PushButton, [spring and details line wrapping below ]
	    //
	    GridLayout gl = new GridLayout();
	    // Three columns hold indicator, label and button; the spring and details label then wrap
	    // onto a second row.
	    gl.numColumns = 3;
	    gl.marginWidth = 4;
	    gl.marginHeight = 4;
	    gl.horizontalSpacing = 10;
	    mComposite.setLayout(gl);

	    mRedGreenLabel = new Label(mComposite, SWT.NONE);
	    // Called before the label and button exist, so it may only touch mRedGreenLabel; the first
	    // call also loads the shared images.
	    setOK(isOK);
	        
	    LabelEx.newTextLabel(mComposite, labelText);

        mButton = ButtonEx.newTextButton(mComposite, buttonText);
        mButton.addListener(SWT.Selection, new Listener()
            {
                public void handleEvent(Event event)
                {
                    doButtonPress();
                }
            });
        GridData data = new GridData();
        data.horizontalAlignment = SWT.END;
        // Grabbing the spare width and aligning to the end pushes the button to the group's right
        // edge.
        data.grabExcessHorizontalSpace = true;
        mButton.setLayoutData(data);

        // Empty label fills the first cell of the second row so the details text starts under the
        // label column.
        Label spring = new Label(mComposite, SWT.NONE);
	    mDetails = LabelEx.newTextLabel(mComposite, details);
	    
	    mDisabled = false;

	}


    //---------------------
    // Indication methods
    //---------------------

    // Indication
    void setOK(boolean ok)
    {
        Display d = mComposite.getDisplay();
        initImages(d);
        // The image pointers come from the shared static fields, so every row shows the same Image
        // objects.
        mRedGreenLabel.setImage(ok ? sGreenImage : sRedImage);
    }

    // Indication
    void setOK()
    {
        setOK(true);
    }


    // Indication
    void setNeutral()
    {
        // Uses the same lazy image load as setOK, so it is safe to call as the first indication on
        // a row.
        Display d = mComposite.getDisplay();
        initImages(d);
        mRedGreenLabel.setImage(sGrayImage);
    }
    

    //---------------------
    // Button-related methods
    //---------------------
    
    // Title of the button
    void setButtonText(String text)
    {
        mButton.setText(text);
    }
    
    // whether button is enabled to be pushed
    void setButtonEnabled(boolean enabled)
    {
        mButton.setEnabled(enabled);
    }
    
    // override this for handling a button press
    protected void doButtonPress()
    {
    }

    
    
    //---------------------
    // Details methods
    //---------------------
    
    // Details text
    void setDetails(String detailsText)
    {
        mDetails.setText(detailsText);
    }
        
    
    
    Composite getComposite()
    {
        return mComposite;
    } 

        
    //-------------------------
    // Override this to update
    // state of both red-green
    // indication as well as
    // button and details text.
    //-------------------------
    protected void update() {}
    

    //--------------------------
    // Display error dialog box
    //--------------------------
    protected void notifyUserOfException(Exception e)
    {
        // Uses the group's shell as the parent, so the warning is shown over the window that holds
        // this row.
        MessageBox mb = new MessageBox(mComposite.getShell(), SWT.ICON_WARNING);
        mb.setText("An Error Occurred");
        String message = e.getMessage();
        // Some exceptions carry no message, so the exception's toString text (its class name, plus
        // any message) is shown instead of an empty box.
        if (message == null)
            message = e.toString();
        mb.setMessage(message);
        mb.open();
    }


    
    
    /**
     * Filled once by initImages using the Display passed on the first call, then reused by all
     * rows.
     */
    private static Image sRedImage = null;
    private static Image sGreenImage = null;
    private static Image sGrayImage = null;

    private static void initImages(Display d)
    {
        // Only the red image is tested, because all three are assigned together in the same block.
        if (sRedImage == null)
        {
            // Loaded through the system class loader from the images folder on the classpath; each
            // stream is closed once its ImageData has been read.
            InputStream iStream = ClassLoader.getSystemResourceAsStream("images/red.tiff");
            sRedImage = new Image(d, new ImageData(iStream));
            close(iStream);
            
            iStream = ClassLoader.getSystemResourceAsStream("images/green.tiff");
            sGreenImage = new Image(d, new ImageData(iStream));
            close(iStream);
            
            iStream = ClassLoader.getSystemResourceAsStream("images/gray.tiff");
            sGrayImage = new Image(d, new ImageData(iStream));
            close(iStream);
        }
    }

    // Closes a stream whose image has been read.
    private static void close(InputStream iStream)
    {
        // A failing close is ignored because the image data has already been read in full.
        try
        {
            iStream.close();
        }
        catch (IOException e)
        {
        }
    }
    
}
