package com.zenvonor.MediaRich.MRSetup;

import com.zenvonor.util.api.MGConnection;

import java.io.IOException;
import java.io.InputStream;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Main window: a Servers menu, a Logs menu, a banner, one tab per server listed in the "servers"
 * preference node, and a Quit button. While open, it polls the selected tab every kUpdateInterval
 * milliseconds.
 */
public class Assistant {

	// Used to lookup log contents.
	public static final String SCRIPT_ERROR_LOG_NAME = "ScriptErrors.log";
	public static final String SYSTEM_LOG_NAME = "MediaGenerator.log";

	/**
	 * Poll period in milliseconds: 5000 is 5 seconds.
	 */
	static final int kUpdateInterval = 5000;
	
	// The main shell.
	private Shell mShell;

	// Preferences node
	private Preferences mPrefs;

	// Top level widgets.
	private TabFolder mTabFolder;
	private Composite mTabComposite;
	private Button mQuitButton;

	// The listener used to for the 
	// menus.
	private Listener mMenuListener;

	// The servers menu.
	private Menu mServersMenu;
	private MenuItem mServersMenuItem;
	private MenuItem mAddServerServersItem;
	private MenuItem mRemoveServerServersItem;

	// The logs menu.
	private MenuItem mLogsMenu;
	private MenuItem mOpenScriptErrorsLogItem;
	private MenuItem mOpenSystemLogItem;
	private MenuItem mClearScriptErrorsLogItem;
	private MenuItem mClearSystemLogItem;

	// Wait cursor
	private Cursor mWaitCursor;

	// Employ an inner listener to handle 
	// the size change.
	Assistant(Display display) {

		// Get the prefs
		initPrefs();

		// Create the shell.
		mShell = new Shell(display, SWT.TITLE | SWT.CLOSE | SWT.MIN);
		mShell.setText("DeBabelizer Server Administration");

		FormLayout formLayout = new FormLayout();
		mShell.setLayout(formLayout);
		mShell.addListener(SWT.Resize, new Listener(){
			public void handleEvent(Event e) {
				doResizeShell(e);
			}
		});

		// Wait cursor...
		mWaitCursor = new Cursor(display, SWT.CURSOR_WAIT);		

		// Create stuff
		createMenus();
		createContent();

		// Size, then pack.
		mShell.setSize(700,465);
		// pack() replaces the 700x465 size with the preferred size of the content, so the layout
		// decides the final size.
		mShell.pack();
	}

	// Open
	void open(){
		// Centre on the screen
		Rectangle bounds = mShell.getDisplay().getPrimaryMonitor().getBounds();
		Rectangle rect = mShell.getBounds();
		// Centres on the primary monitor. For a 1920-wide monitor at x 0 and a 700-wide shell, x =
		// (1920 - 700) / 2 = 610. The result is negative if the shell is wider than the monitor.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		mShell.setLocation(x, y);

		// Open
		mShell.open();

		// Set the default button.
		mShell.setDefaultButton(mQuitButton);

		// Disable the log menu.
		enableLogMenu(false);

		// Call update every 5 seconds
		mShell.getDisplay().timerExec(kUpdateInterval, new Runnable(){
			// Runs on the UI thread. Any exception from update is swallowed so that the re-arm
			// below is still reached. timerExec fires only once, so this runnable must queue
			// itself again.
			public void run(){
				// Exception handling...
				try {
					// Update the active tab
					AssistantTab activeTab = getActiveTab();
					if(activeTab != null){
						activeTab.update();
					}
				}
				catch(Exception e){
				}

				// Issue another timerExec
				// if not disposed.
				if(!mShell.isDisposed()){
					// The polling chain stops once the shell is disposed, because no further timer
					// is queued.
					mShell.getDisplay().timerExec(kUpdateInterval, this);
				}
			}
		});

		// Event loop
		while(!mShell.isDisposed()){ 
			// Returns only after the shell is disposed, by Quit or the close box. Only then is the
			// wait cursor released.
			if(!mShell.getDisplay().readAndDispatch()){
				mShell.getDisplay().sleep();
			}
		}

		// Dispose cursor.
		mWaitCursor.dispose();
	}

	// Getters 
	public Preferences getPrefs(){
		return mPrefs;
	}

	public Menu getServersMenu(){
		return mServersMenu;
	}

	public MenuItem getLogsMenu(){
		return mLogsMenu;
	}

	public TabFolder getTabFolder(){
		return mTabFolder;
	}

	public Listener getMenuListener(){
		return mMenuListener;
	}

	AssistantTab getActiveTab(){
		TabItem ti;
		int index = mTabFolder.getSelectionIndex();
		// The index is -1 when nothing is selected. Each tab item's data is the AssistantTab set
		// in its constructor.
		ti = (index < 0 ? null : mTabFolder.getItem(index));
		return (ti==null ? null : (AssistantTab) ti.getData());
	}

	boolean isDisposed(){
		return mShell.isDisposed();
	}

	public void showWaitCursor(){
		mShell.setCursor(mWaitCursor);
	}

	public void hideWaitCursor(){
		mShell.setCursor(null);
	}

	private void initPrefs() {
		try {
			mPrefs = Preferences.userNodeForPackage(getClass());

			// If the version is set to 0, reset it to 1.
			if(mPrefs.getDouble("version", 0) == 0){
				mPrefs.putDouble("version", 1);
				mPrefs.flush();
			}

			// Preset the localhost chunk... 
			if(mPrefs.get("Local Server", "nolocalserver") == "nolocalserver"){
				try {
					// Try to create a connection to the local host.
					// If successful... create a "Local Server" host.
					MGConnection con = new MGConnection("localhost", 9878);
					con.close();

					// Create it... 
					Preferences prefs = mPrefs.node("servers");
					prefs.put("Local Server", "localhost");
					// Marked where the check above looks, so an entry the user removed stays removed.
					mPrefs.put("Local Server", "localhost");
					mPrefs.flush();
				}
				catch(IOException ignored){
				}
			}
		}
		catch(BackingStoreException e){
			// If the store fails, mPrefs is still used but its changes are not saved.
		}
	}

	// Stuff for the menu.
	private void createMenus(){
		// Menu
		Menu menu = new Menu(mShell,  SWT.BAR);
		mShell.setMenuBar(menu);

		// The handler.
		mMenuListener = new Listener(){
			public void handleEvent(Event e){
				doHandleMenuEvent(e);
			}
		};

		// Servers menu
		mServersMenuItem = new MenuItem(menu, SWT.CASCADE);
		mServersMenuItem.setText("Servers");
		mServersMenu = new Menu(mShell, SWT.DROP_DOWN);
		// The Show listener lets the handler enable Remove only while tabs exist.
		mServersMenu.addListener(SWT.Show, mMenuListener);
		mServersMenuItem.setMenu(mServersMenu);

		mAddServerServersItem = new MenuItem(mServersMenu, SWT.PUSH);
		mAddServerServersItem.setText("Monitor A New Server...");	
		mAddServerServersItem.addListener(SWT.Selection, mMenuListener);

		mRemoveServerServersItem = new MenuItem(mServersMenu, SWT.PUSH);
		mRemoveServerServersItem.setText("Stop Monitoring The Current Server");
		mRemoveServerServersItem.addListener(SWT.Selection, mMenuListener);

		// Each AssistantTab appends its own item after this separator.
		MenuItem mi = new MenuItem(mServersMenu, SWT.SEPARATOR);
		mi.setText("-");

		// Log menu
		mLogsMenu = new MenuItem(menu, SWT.CASCADE);
		mLogsMenu.setText("Logs");
		Menu logsSubMenu = new Menu(mShell, SWT.DROP_DOWN);
		mLogsMenu.setMenu(logsSubMenu);

		// Show
		mOpenScriptErrorsLogItem = new MenuItem(logsSubMenu, SWT.PUSH);
		mOpenScriptErrorsLogItem.setText("Open Script Errors Log");	
		mOpenScriptErrorsLogItem.addListener(SWT.Selection, mMenuListener);

		mOpenSystemLogItem = new MenuItem(logsSubMenu, SWT.PUSH);
		mOpenSystemLogItem.setText("Open Media Generator Log");
		mOpenSystemLogItem.addListener(SWT.Selection, mMenuListener);

		// Clear
		new MenuItem(logsSubMenu, SWT.SEPARATOR);

		mClearScriptErrorsLogItem = new MenuItem(logsSubMenu, SWT.PUSH);
		mClearScriptErrorsLogItem.setText("Clear Script Errors Log...");	
		mClearScriptErrorsLogItem.addListener(SWT.Selection, mMenuListener);

		mClearSystemLogItem = new MenuItem(logsSubMenu, SWT.PUSH);
		mClearSystemLogItem.setText("Clear Media Generator Log...");
		mClearSystemLogItem.addListener(SWT.Selection, mMenuListener);
	}

	// The ui content.
	private void createContent() {

		// Create the button bar... we create it 
		// here only so we can set up formattachment
		// for the banner/tab folder.
		Composite buttonComp = new Composite(mShell, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		buttonComp.setLayout(gridLayout);

		FormData fd = new FormData();
		fd.left = new FormAttachment(0,0);
		fd.right = new FormAttachment(100,0);
		// The button bar is pinned to the bottom edge. The tab area's bottom attaches to it, so
		// the bar must exist before the tab area is laid out.
		fd.bottom = new FormAttachment(100,0);
		buttonComp.setLayoutData(fd);

		Color buttonBackgroundColor = new Color(mShell.getDisplay(), 222,222,222);
		buttonComp.setBackground(buttonBackgroundColor);

		// One button:
		mQuitButton = new Button(buttonComp, SWT.PUSH);
		mQuitButton.setText("Quit");
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.CENTER;
		gridData.grabExcessHorizontalSpace = true;
		mQuitButton.setLayoutData(gridData);
		mQuitButton.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				doQuitPress();
			}
		});

		// Set as the default button
		mShell.setDefaultButton(mQuitButton);

		// Load the image
		InputStream is = ClassLoader.getSystemResourceAsStream("images/banner.tiff");
		ImageData imageData = new ImageData(is);
		try {
			is.close();
		}
		catch(IOException ignored){
		}
		Image image = new Image(mShell.getDisplay(), imageData);

		// The banner image and the button bar colour go with the window.
		mShell.addListener(SWT.Dispose, new Listener(){
			public void handleEvent(Event e){
				image.dispose();
				buttonBackgroundColor.dispose();
			}
		});

		// And the banner label.
		Label bannerLabel = new Label(mShell, SWT.NONE);
		bannerLabel.setImage(image);
		fd = new FormData();
		fd.left = new FormAttachment(0,0);
		fd.right = new FormAttachment(100,0);
		fd.top = new FormAttachment(0,0);
		// The bottom edge is 0% plus the image height, so the label is exactly as tall as the
		// banner.
		fd.bottom = new FormAttachment(0,100,image.getBounds().height);
		bannerLabel.setLayoutData(fd);

		// Create the tab folder.
		mTabComposite = new Composite(mShell, SWT.NONE);

		FillLayout fillLayout = new FillLayout();
		mTabComposite.setLayout(fillLayout);

		fd = new FormData();
		fd.left = new FormAttachment(0,0);
		fd.right = new FormAttachment(100,0);
		// The tab area fills the space between the banner and the button bar.
		fd.top = new FormAttachment(bannerLabel, 0);
		fd.bottom = new FormAttachment(buttonComp,0);
		mTabComposite.setLayoutData(fd);

		// Add the tab folder.
		mTabFolder = new TabFolder(mTabComposite, SWT.TOP);
		mTabFolder.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e){
				doTabChanged();
			}
			public void widgetDefaultSelected(SelectionEvent e){
			}
		});

		// Walk the prefs and construct tabs for all configured
		// servers. 
		try {
			// Each key is a display name and its value is the host. Constructing the tab adds its
			// tab and menu item and writes the same entry back.
			Preferences prefs = mPrefs.node("servers");
			String[] list = prefs.keys();
			for(int i=0; i<list.length; i++){
				String host = prefs.get(list[i], null);
				new AssistantTab(this, list[i], host);
			}
		}
		catch(BackingStoreException e){
			e.printStackTrace();
		}
	}

	// Just enable/disable
	public void enableLogMenu(boolean bEnabled){
		mOpenScriptErrorsLogItem.setEnabled(bEnabled);
		mOpenSystemLogItem.setEnabled(bEnabled);
		mClearScriptErrorsLogItem.setEnabled(bEnabled);
		mClearSystemLogItem.setEnabled(bEnabled);
	}

	// Update the active tab
	private void doTabChanged(){
		AssistantTab tab = getActiveTab();
		if(tab != null){
			tab.update();
		}
	}

	// Some menu events
	private void doHandleMenuEvent(Event e){
		try {
			// t is null when no tab is selected. The catch below turns any resulting exception
			// into a printed stack trace.
			AssistantTab t = getActiveTab();

			// On show...
			if(e.type == SWT.Show){
				// Show events only refresh the Remove item's enabled state; no action runs.
				mRemoveServerServersItem.setEnabled(mTabFolder.getItemCount() > 0);
				return;
			}

			// Other
			MenuItem mi = (MenuItem) e.widget;
			// Server menu	
			if(mi.getParent() == mServersMenu) {
				if(mi == mAddServerServersItem){
					// Get the list of current tab
					// names
					String[] tabNames = new String[mTabFolder.getItemCount()];
					// Display names double as preference keys, so a name that is already in use
					// would replace that entry's host.
					for(int i=0; i<mTabFolder.getItemCount(); i++){
						TabItem ti = mTabFolder.getItem(i);
						tabNames[i] = ti.getText(); 
					}

					// Throw the dialog.
					Assistant_NewTabDialog dialog = new Assistant_NewTabDialog(mShell);
					if(dialog.open(tabNames)){
						new AssistantTab(this, dialog.getDisplayName(), dialog.getHostName());
						mTabFolder.redraw();
					}
				}
				else if(mi == mRemoveServerServersItem){
					MessageBox messageBox = new MessageBox(mShell, SWT.ICON_WARNING|SWT.OK|SWT.CANCEL);
					messageBox.setText("Confirm Monitor Change");
					messageBox.setMessage("You are about to stop monitoring '"+t.getTabItem().getText()+"'"+"\n\nAre you sure you want to do this?");
					if(messageBox.open() == SWT.OK){
						// Removes the preference entry, the menu item and the tab item.
						t.dispose();
						mTabFolder.redraw();
					}
				}
				else {
					((AssistantTab) mi.getData()).select();	
				}
			}
			// Logs
			else if(mi == mOpenScriptErrorsLogItem){
				// true selects the script errors log; the name is passed through unchanged.
				t.showLogFile(SCRIPT_ERROR_LOG_NAME, true);
			}
			else if(mi == mOpenSystemLogItem){
				t.showLogFile(SYSTEM_LOG_NAME, false);
			}
			else if(mi == mClearScriptErrorsLogItem || mi == mClearSystemLogItem){
				// The name is shown in the confirmation and also passed to clearLogFile.
				String name = "unknown";
				boolean isScriptErrorsLog = false;
				if(mi == mClearScriptErrorsLogItem){
					name = SCRIPT_ERROR_LOG_NAME;
					isScriptErrorsLog = true;
				}
				else if(mi == mClearSystemLogItem){
					name = SYSTEM_LOG_NAME;
				}
				MessageBox messageBox = new MessageBox(mShell, SWT.ICON_WARNING|SWT.OK|SWT.CANCEL);
				messageBox.setText("Confirm Clear Log File");
				messageBox.setMessage("You are about to clear the contents of the "+name+" file. \n\nDo you really want to do this?");
				if(messageBox.open() == SWT.OK){
					t.clearLogFile(name, isScriptErrorsLog);
				}
			}

		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	// Quit the app.
	private void doQuitPress(){
		mShell.close();
	}

	// Nothing to do on resize.
	private void doResizeShell(Event e){
	}
}
