/*
 * Shows a list of VfsInfo records in a four-column JFace table inside an SWT composite, with New
 * VFS, Remove and Edit buttons beneath it. The caller hands over the backing ArrayList through
 * setConfigData, and that list becomes the viewer input. The content provider turns the list into
 * an array, and the label provider renders each record's name, path and two flags as text. Adding
 * and editing go through VfsEditorDialog, and the viewer is refreshed after each add, removal or
 * accepted edit. setConfigData must run before addRow or removeRows, because mData is null until
 * then.
 */
package com.zenvonor.MediaRich.MRSetup;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import com.zenvonor.MediaRich.MRSetup.OptionsConfig.VfsInfo;

public class VfsTableViewer extends Composite {
	
	// Column Constants
	static final int kNameColumn = 0;
	/**
	 * Column indices follow the order in which the constructor creates the columns; getColumnText
	 * switches on these values.
	 */
	static final int kPathColumn = 1;
	static final int kSentinelColumn = 2;
	static final int kWritableColumn = 3;
	
	// Column Names
	private static final String NAME_COLUMN = "Name";
	private static final String PATH_COLUMN = "Path";
	private static final String SENTINEL_COLUMN = "Sentinel";
	private static final String WRITABLE_COLUMN = "Writable";

	/**
	 * Position in this array must match the column indices and the editors array, because JFace
	 * maps a column index to a property by position; VfsRowModifier compares property strings
	 * against these same names.
	 */
	private static final String TABLE_PROPS[] = {
		NAME_COLUMN, PATH_COLUMN, SENTINEL_COLUMN, WRITABLE_COLUMN
	};		

	class VfsContentProvider implements IStructuredContentProvider
	{
		public void dispose() {}
		
	  public void inputChanged(Viewer viewer, Object oldInput, Object newInput){}
	
	  public Object[] getElements(Object input) {
			 // Input is cast to ArrayList, so the viewer input must be the list given to
			 // setConfigData; any other input type throws ClassCastException.
			 return ((ArrayList)input).toArray();		
	  }
	}

	class VfsLabelProvider implements ITableLabelProvider
	{

	  public VfsLabelProvider()
	  {
	    // The label provider owns these colors and releases them in its dispose().
	    mGreenColor = new Color( getDisplay(), 0, 128, 0 );
	    mRedColor = new Color( getDisplay(), 255, 0, 0 );
	  }

	  public Image getColumnImage(Object element, int col)
	  {
	    return null;
	  }

	  public String getColumnText(Object element, int col)
	  {
	    if (element instanceof VfsInfo)
	    {
	      VfsInfo vfsInfo = (VfsInfo)element;
	      switch (col)
	      {
	        case kNameColumn:
	          return vfsInfo.getName();

	        case kPathColumn:
	          return vfsInfo.getPath();

	        case kSentinelColumn:
	          // Flags appear as the literal text "true" or "false".
	          return Boolean.toString(vfsInfo.getSentinel());

	        case kWritableColumn:
	          return Boolean.toString(vfsInfo.getWritable());
	      }
	    }
	    // Returns null for elements that are not VfsInfo and for column indices outside 0 to 3.
	    return null;
	  }

	  public void addListener(ILabelProviderListener listener)
	  {
	  }

	  public void dispose()
	  {
	    mRedColor.dispose();
	    mGreenColor.dispose();
	  }

	  public boolean isLabelProperty(Object element, String property)
	  {
	    return false;
	  }

	  public void removeListener(ILabelProviderListener listener)
	  {
	  }

	  Color mGreenColor;
	  Color mRedColor;
	}

	private static class VfsRowModifier implements ICellModifier
	{
	  private VfsTableViewer table;

	  VfsRowModifier(VfsTableViewer table)
	  {
	    this.table = table;
	  }

	  public boolean canModify(Object element, String property)
	  {
	    // Returning false keeps JFace from activating the cell editors, so cells are never edited
	    // in place and changes go through the dialog instead.
	    return false;
	  }

	  public Object getValue(Object element, String property)
	  {
	    if (element instanceof VfsInfo)
	    {
	      VfsInfo vfsInfo = (VfsInfo)element;
	      if (NAME_COLUMN.equals(property))
	        return vfsInfo.getName();

	      if (PATH_COLUMN.equals(property))
	        return vfsInfo.getPath();

	      if (SENTINEL_COLUMN.equals(property))
	  		  return new Boolean(vfsInfo.getSentinel());

	      if (WRITABLE_COLUMN.equals(property))
	  		  return new Boolean(vfsInfo.getWritable());
 	    }
	    return null;
	  }

	  public void modify(Object element, String property, Object value)
	  {
	    if (element instanceof Item)
	    {
	      // JFace passes the TableItem rather than the element to modify, so the VfsInfo is taken
	      // from the item's data.
	      VfsInfo vfsInfo = (VfsInfo) ((TableItem)element).getData();

	      // Names are stored lowercased, so "Images" becomes "images".
	      if (NAME_COLUMN.equals(property))
	        vfsInfo.setName(((String)value).toLowerCase());

	      else if (PATH_COLUMN.equals(property))
	        vfsInfo.setPath((String)value);

	      else if (SENTINEL_COLUMN.equals(property))
	        vfsInfo.setSentinel((Boolean)value);

	      else if (WRITABLE_COLUMN.equals(property))
	        vfsInfo.setWritable((Boolean)value);
	      
	      // Refresh so the row text shows the values just written into the VfsInfo.
	      table.mTableViewer.refresh();
	    }
	  }
	}
	
	private class VfsEditorOpen implements IDoubleClickListener
	{
		public void doubleClick(DoubleClickEvent evt)
		{
			editRow();
		}
	}

	VfsTableViewer(Composite parent)
	{
		super(parent, SWT.BORDER);
		setLayout(new GridLayout());
	
		Label vfsLabel = new Label(this, SWT.HORIZONTAL);
		vfsLabel.setText("Virtual Filesystems");
		
		mTableViewer  = new TableViewer(this, SWT.FULL_SELECTION);

		Table table = mTableViewer.getTable();
		GridData vfsTableData = new GridData(GridData.FILL_BOTH);
		// Preferred table height in pixels; FILL_BOTH still lets it grow with the composite.
		vfsTableData.heightHint = 86;
		table.setLayoutData(vfsTableData);
		TableColumn nameColumn = new TableColumn(table, SWT.LEFT);
		nameColumn.setText("Name");
		nameColumn.setWidth(80);
		
		TableColumn pathColumn = new TableColumn(table, SWT.LEFT);
		pathColumn.setText("Path");
		pathColumn.setWidth(200);
		
		TableColumn sentinelColumn = new TableColumn(table, SWT.CENTER);
		sentinelColumn.setText("Sentinel");
		sentinelColumn.setWidth(60);
		
		TableColumn writableColumn = new TableColumn(table, SWT.CENTER);
		writableColumn.setText("Writable");
		writableColumn.setWidth(60);

		mTableViewer.setContentProvider(new VfsContentProvider());
		mTableViewer.setLabelProvider(new VfsLabelProvider());
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// One editor per column in TABLE_PROPS order: text editors for name and path, checkboxes
		// for the two boolean columns.
		CellEditor editors[] = new CellEditor[] {
		  new TextCellEditor(table),
		  new TextCellEditor(table),
		  new CheckboxCellEditor(table),
		  new CheckboxCellEditor(table)
		};

		mTableViewer.setColumnProperties(TABLE_PROPS);
		mTableViewer.setCellModifier(new VfsRowModifier(this));
		mTableViewer.setCellEditors(editors);	
		
		Composite vfsEditGroup = new Composite(this, SWT.NULL);
		vfsEditGroup.setLayout(new RowLayout());

		Button addSourceButton = new Button(vfsEditGroup, SWT.PUSH);
		addSourceButton.setText("New VFS");
		
		addSourceButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				addRow();
			}
		});		
		
		mRemoveVFSButton = new Button(vfsEditGroup, SWT.PUSH);
		mRemoveVFSButton.setText("Remove");
		
		// Disabled until a row is selected; the selection and focus listeners below turn it on.
		mRemoveVFSButton.setEnabled(false);
		
		mRemoveVFSButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				removeRows();
			}
		});
		
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// A selection event with no item, such as a click on empty table space, disables
				// the button again.
				mRemoveVFSButton.setEnabled(evt.item != null);
			}
		});
		
		table.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				// On regaining focus the button reflects whatever selection the viewer still
				// holds.
				mRemoveVFSButton.setEnabled(!mTableViewer.getSelection().isEmpty());
			}
		});
		
		mEditVFSButton = new Button(vfsEditGroup, SWT.PUSH);
		mEditVFSButton.setText("Edit");
		
		mEditVFSButton.setEnabled(false);
		
		mEditVFSButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				editRow();
			}
		});
		
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				mEditVFSButton.setEnabled(evt.item != null);
			}
		});
		
		table.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				mEditVFSButton.setEnabled(!mTableViewer.getSelection().isEmpty());
			}
		});		
		
		mTableViewer.addDoubleClickListener(new VfsEditorOpen());
	}
	
	void addRow()
	{	
		// Default names come from the shared counter, giving "unnamed0", "unnamed1" and so on; the
		// counter advances even when the dialog is cancelled.
		VfsInfo vfs = new VfsInfo("unnamed" + newVfsCount++);
		VfsEditorDialog dialog = new VfsEditorDialog(mTableViewer.getControl().getShell());
		
		// Passes true here for a new record, while editRow passes false for an existing one; the
		// record is added only when open returns true.
		if (dialog.open(vfs, true))
		{
			mData.add(vfs);
			mTableViewer.refresh();
		}
	}
	
	void removeRows()
	{
		ISelection selection = mTableViewer.getSelection();
		// An empty or non-structured selection leaves the list untouched.
		if (!selection.isEmpty() && selection instanceof IStructuredSelection)
		{
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			Iterator iterator = structuredSelection.iterator();
			while (iterator.hasNext()) 
			{
				Object selectedObject = iterator.next();
				if (selectedObject instanceof VfsInfo)
				{
					VfsInfo source = (VfsInfo) selectedObject;
					// Removal relies on VfsInfo equality and changes the caller's own list, since
					// mData is the reference passed to setConfigData.
					mData.remove(source);
				}
				else
  	  		{
    	   	 	// Unexpected element type in the selection
    	    	System.out.println("Got object of type: " + selectedObject.getClass() + ", expecting vfsinfo");
 	   		}
			}
			
			mTableViewer.refresh();
		}
	}

	void editRow()
	{
		VfsEditorDialog dialog = new VfsEditorDialog(mTableViewer.getControl().getShell());
		
		ISelection selection = mTableViewer.getSelection();
		
		if (!selection.isEmpty() && selection instanceof IStructuredSelection)
		{
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			// Only the first selected element is edited.
			Object selObj = structuredSelection.getFirstElement();
			
			if (selObj instanceof VfsInfo)
			{
				// The dialog edits the selected VfsInfo directly; the table is refreshed only when
				// open returns true.
				if (dialog.open((VfsInfo)selObj, false))
					mTableViewer.refresh();
			}
		}
	}

	/**
	 * Stores the caller's list by reference, not as a copy, so later adds and removals are visible
	 * to the caller.
	 */
	void setConfigData(ArrayList data)
	{
		mData = data;
		mTableViewer.setInput(mData);
	}

	TableViewer mTableViewer;
	ArrayList mData;
	
	Button mRemoveVFSButton;
	Button mEditVFSButton;
	
	/**
	 * Static, so every VfsTableViewer instance draws default names from the same counter.
	 */
	private static int newVfsCount = 0;
}
