/*
 * Drives the "Server Status" row, which shows whether the server is reachable and running and
 * offers a start or stop button. doButtonPress records whether a start or a stop was requested and
 * then calls startStop. update maps the connection state, the running state and those two flags
 * onto the button text, the details text and the OK indicator. While a start or stop is pending, a
 * self-rescheduling timer blinks the indicator until a later update sees the new state and clears
 * the pending flag. Any exception in update leaves the row disabled for good.
 */
package com.zenvonor.MediaRich.MRSetup;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/*
 * Starts or stops the Server.
 */

public class StartStopConfig extends Config
{
    /**
     * Set by doButtonPress before startStop and cleared only by update once the server is seen
     * running. While it is true, the start blink timer keeps re-arming itself.
     */
    private boolean mStartingUp = false;
    private boolean mShuttingDown;
    /**
     * Flipped on each timer tick so the OK indicator alternates every 300 ms, giving one on/off
     * cycle every 600 ms.
     */
    private boolean mToggleState;

    public StartStopConfig(MediaRichSetup mediaRichSetup, Composite composite,
                           Control previous)
    {
        super( mediaRichSetup,
               composite,
               "Server Status",
               false,
               "Start Server Generator",
               "The Server Is Not Running",
               previous);
        // Fills in the row's real state straight away instead of leaving the texts passed to
        // super.
        update();
    }
    
    protected void doButtonPress()
    {
        // The flag is chosen from the state before startStop, so a press while running counts as a
        // stop request.
        if (!mMediaRichSetup.isMGRunning())
        {
            mStartingUp = true;
        }
        else
        {
            mShuttingDown = true;
        }
        mMediaRichSetup.startStop();
    }
 
    protected void update()
    {
        try
        {
            // Set in the catch block below; after one failure the row is frozen and later calls
            // change nothing.
            if (mDisabled)
                return;

            if (!mMediaRichSetup.isConnected())
            {
                setButtonText("Start Server");
                setDetails("Could not connect to the Server");
                setOK(false);
                setButtonEnabled(false);
            }
            else if (mMediaRichSetup.getMGRunningState() == MediaRichSetup.kRunning_No)
            {
                // The server does not report running yet, but a start was requested, so the row
                // blinks and shows "starting" instead of "not running".
                if (mStartingUp)
                {
                    getComposite().getDisplay().timerExec
                        (
                            300, 
                            new Runnable()
                            {
                                
                                public void run()
                                {
                                    // The flag is checked on each tick, so the chain stops at the
                                    // first tick after the running branch clears mStartingUp.
                                    if (mStartingUp)
                                    {
                                        getComposite().getDisplay().timerExec
                                            (300, this);
                                        // Toggle the OK box
                                        mToggleState = !mToggleState;
                                        setOK(mToggleState);
                                    }
                                }
                            }
                        );
                    setDetails("The Server is starting...");
                }
                else
                {
                    // Reaching the not-running state ends a pending stop, which also stops the
                    // stop blink chain.
                    mShuttingDown = false;
                    setButtonText("Start Server");
                    setDetails("The Server is not running");
                    setOK(false);
                    // Start is offered only when a license is installed.
                    setButtonEnabled(mMediaRichSetup.isLicenseInstalled());
                }
            }
            else if (mShuttingDown)
            {
                getComposite().getDisplay().timerExec
                    (300, 
                     new Runnable()
                     {
                         public void run()
                         {
                             if (mShuttingDown)
                             {
                                 getComposite().getDisplay().timerExec(300, this);
                                 // Toggle the OK box
                                 mToggleState = ! mToggleState;
                                 setOK(mToggleState);
                             }
                         }
                     }
                     );
                setDetails("The Server is stopping...");
            }
            else
            {
                // Reaching the running state ends a pending start, which stops the start blink
                // chain.
                mStartingUp = false;
                setButtonText("Stop Server");
                setDetails("The Server is running");
                setOK(true);
                setButtonEnabled(true);
            }
            // Relays out the row so the changed button and details texts are resized to fit.
            mComposite.layout();
        }
        catch (Exception e)
        {
            // The exception text replaces the details and the button is disabled, so the failure
            // stays visible.
            setButtonText("Start Server");
            setDetails(e.toString());
            setOK(false);
            setButtonEnabled(false);
            mDisabled = true;
        }
    }
}
