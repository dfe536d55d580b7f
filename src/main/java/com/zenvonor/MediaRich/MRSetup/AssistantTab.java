package com.zenvonor.MediaRich.MRSetup;

import java.util.ArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

// This class embodies the state
// for each server tab, including its
// server menu item.
class AssistantTab {

	// Useful state. 
	// Name used to store preferences.
	private String mName;
	private String mHost;
	private Assistant mAssistant;
	private MediaRichSetup mMediaRichSetup;

	// Composite
	private Composite mComposite;
	private Composite mDefaultView;

	// SWT (state)
	private Label mVersionLabel;
	private TabItem mTabItem;
	private MenuItem mMenuItem;

	// List of configs. Kept for the update.
	private ArrayList mConfigs;

	// Updating
	private int mCurrentToken;

	// Open
	private boolean mIsOpen;

	// The ctor creates a tab and an appended server menu item.
	AssistantTab(Assistant assistant, String name, String host) {

		// Preset
		mName = name;
		mAssistant = assistant;
		mHost = host;
		mIsOpen = false;

		// Create the composite.
		TabFolder tabFolder = mAssistant.getTabFolder();
		mComposite = new Composite(tabFolder, SWT.NONE);

		FormData fd = new FormData();
		fd.left = new FormAttachment(0,0);
		fd.right = new FormAttachment(0,0);
		fd.top = new FormAttachment(0,0);
		fd.bottom = new FormAttachment(100,0);
		mComposite.setLayoutData(fd);

		FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 8;
		formLayout.marginHeight = 8;
		formLayout.spacing = 8;

		mComposite.setLayout(formLayout);

		// Add the initial (default) view
		mDefaultView = makeDefaultView(mComposite);

		// Create the tab item
		mTabItem = new TabItem(mAssistant.getTabFolder(), SWT.NONE);
		mTabItem.setText(mName);
		mTabItem.setControl(mComposite);
		mTabItem.setData(this);

		// Create the menu item
		mMenuItem = new MenuItem(mAssistant.getServersMenu(), SWT.PUSH);
		mMenuItem.setText(mName);
		mMenuItem.addListener(SWT.Selection, mAssistant.getMenuListener());
		mMenuItem.setData(this);

		// Save the data in prefs
		Preferences prefs = mAssistant.getPrefs();
		// Every construction writes name to host, including tabs rebuilt from preferences. Reusing
		// a name replaces its host. Flush failures are ignored.
		prefs.node("servers").put(mName, mHost);
		try {
			prefs.flush();
		}
		catch(BackingStoreException e){
		}

		// mIsOpen is false here, so creating a tab disables the log items.
		enableLogMenu();
	}

	//---------------------------------------------------------------------------------------

	// Invoked on widget selection.
	public void doOpen(){

		// Only open if not already opened.
		if(mIsOpen){
			// This guard builds at most one set of configs per tab. A refused credential check
			// leaves mIsOpen false, so Logon can be pressed again.
			return;
		}

		// Set the cursor to wait
		mAssistant.showWaitCursor();

		// Create the configs
		mConfigs = new ArrayList();

		// Open the setup...
		mMediaRichSetup = new MediaRichSetup(mHost, new Credentializer(mAssistant.getTabFolder().getShell(), mName));
		// If credentials are not obtained, the default view stays and only the cursor is restored.
		if(mMediaRichSetup.ensureCredentials()){

			// Open
			mIsOpen = true;

			// Get the current status
			mMediaRichSetup.updateStatus();

			// Dispose
			mDefaultView.dispose();

			// Preset
			mCurrentToken = mMediaRichSetup.getStatusChangedToken();

			// Set up the configurations
			Config config;
			// Each config is attached below the previous config's composite, with null meaning the
			// top. Their order sets the vertical stacking.
			config = new LicenseFileConfig(mMediaRichSetup, mComposite, null);
			mConfigs.add(config);

			config = new OptionsConfig(mMediaRichSetup, mComposite, config.getComposite());
			mConfigs.add(config);

			config = new StartStopConfig(mMediaRichSetup, mComposite, config.getComposite());
			mConfigs.add(config);

			// The version label goes beneath the last config.
			makeVersionLabel(mComposite, config.getComposite());

			mComposite.pack();
			// Repacking the shell lets the window grow to fit the new content.
			mAssistant.getTabFolder().getShell().pack();
			select();
		}

		// Set the cursor back
		mAssistant.hideWaitCursor();
	}

	//---------------------------------------------------------------------------------------

	// Select this tab.
	void select(){
		enableLogMenu();		
		mAssistant.getTabFolder().setSelection(new TabItem[]{mTabItem});
	}

	// Enable the log menu
	private void enableLogMenu(){
		// Log items are enabled only for a tab that has logged on.
		mAssistant.enableLogMenu(mIsOpen);
	}

	//---------------------------------------------------------------------------------------

	// Build the version label text.
	private String getVersionText(){
		String version = mMediaRichSetup.getInstalledVersion();
		// Trims one trailing ".0": "5.0" becomes "5", "10.0.0" becomes "10.0", and "5.1" is
		// unchanged.
		if(version.endsWith(".0")){
			version = version.substring(0, version.length()-2);
		}
		return "Server Version: " + version;
	}

	//---------------------------------------------------------------------------------------

	// Adds the default view
	private Composite makeDefaultView(Composite parent) {

		// The grid layout stuff.
		Composite defaultView = new Composite(parent, SWT.NONE);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0,0);
		fd.right = new FormAttachment(100,0);
		fd.top = new FormAttachment(0,0);
		fd.bottom = new FormAttachment(100,0);
		defaultView.setLayoutData(fd);

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 20;
		defaultView.setLayout(gridLayout);

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = SWT.CENTER;
		gridData.verticalAlignment = SWT.CENTER;

		Button button = new Button(defaultView, SWT.NONE);
		button.setLayoutData(gridData);
		button.setText("Logon to \"" + mName + "\"");
		button.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				doOpen();
			}
		});

		// Set the default button
		parent.getShell().setDefaultButton(button);
		return defaultView;
	}

	//---------------------------------------------------------------------------------------

	// And the version...
	private Composite makeVersionLabel(Composite parent, Composite above){

		// The grid layout stuff.
		Composite panel = new Composite(mComposite, SWT.NONE);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0,0);
		fd.right = new FormAttachment(100,0);
		fd.top = new FormAttachment(above);
		panel.setLayoutData(fd);

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0; 
		panel.setLayout(gridLayout);

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		gridData.horizontalAlignment = SWT.CENTER;

		mVersionLabel = new Label(panel, SWT.NONE);
		mVersionLabel.setLayoutData(gridData);
		mVersionLabel.setText(getVersionText());

		return panel;
	}

	// Dispose. 
	// Remove the prefs data
	// and the widgets.
	void dispose(){

		// Delete pref data
		Preferences prefs = mAssistant.getPrefs();
		// The preference entry is removed before the widgets. Flush failures are ignored.
		prefs.node("servers").remove(mName);

		// Save
		try {
			prefs.flush();
		} 
		catch(Exception e){
		}

		// Dispose the menu and tab items.
		mMenuItem.dispose();
		mTabItem.dispose();
	}

	// Update
	void update(){

		// Update the log menu
		enableLogMenu();

		// Escape if not open.
		if(!mIsOpen){
			return;
		}

		// Check on the token.
		int nextToken = mMediaRichSetup.getStatusChangedToken();
		// Configs and the version label refresh only when the status token differs from the one
		// seen at logon or the last refresh.
		if(nextToken != mCurrentToken){

			// Update the configs
			for(int i=0; i<mConfigs.size(); i++){
				Config cnf = (Config) mConfigs.get(i);
				cnf.update(); 
			}

			// Set/pack the version text
			mVersionLabel.setText(getVersionText());
			mVersionLabel.pack();
			
			// Reset the token
			mCurrentToken = nextToken;
		}
	}

	//---------------------------------------------------------------------------------------

	// Getters 	
	TabItem getTabItem(){
		return mTabItem;
	}

	// Show a log file
	void showLogFile(String logName, boolean isScriptErrorLog){
		String contents = mMediaRichSetup.getLogFile(isScriptErrorLog, logName);
		// A null or empty log is replaced by a placeholder message.
		if(contents == null || contents.length() == 0){
			contents = "No contents for "+logName;
		}

		// Create a shell and a text view
		Shell logShell = new Shell();
		logShell.setText(logName);
		logShell.setLayout(new GridLayout());
		logShell.setSize(600,600);
		Text text = new Text(logShell, SWT.MULTI | SWT.RESIZE | SWT.H_SCROLL | SWT.V_SCROLL);
		text.setLayoutData(new GridData(GridData.FILL_BOTH));
		text.setText(contents);
		logShell.open();
	}

	// Clear the log file
	void clearLogFile(String logName, boolean isScriptErrorLog){
		mMediaRichSetup.clearLogFile(isScriptErrorLog, logName);
	}
}
