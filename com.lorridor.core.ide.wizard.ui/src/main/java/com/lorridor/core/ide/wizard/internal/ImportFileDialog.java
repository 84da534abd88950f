package com.lorridor.core.ide.wizard.internal;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Base dialog class that host controls for import flow 
 * 
 * 
 */
public class ImportFileDialog extends TitleAreaDialog {

	/**
	 * Starts empty rather than null so the Finish listener and validate can call isEmpty directly;
	 * it then holds the typed text or the browsed path.
	 */
	private String fileName = "";
	private String filterPath;
	private String[] extensions;
	private String dialogTitle;
	private String titleAreaTitle;
	private String linkTitle;
	private String contentHelpMessage;
	
	
	protected Text fileText;
	protected Button finish;

	
	/**
	 * The constructor
	 */
	public ImportFileDialog(Shell parentShell) {
		super( parentShell);
	}

	
	/**
	 * Constructor
	 * @param parentShell
	 * @param filterPath the path where the Import dialog is open
	 * @param extensions array of file extension to show in the Import dialog
	 * @param dialogTitle the title of the dialog 
	 * @param titleAreaTitle the title to display in the title area of the dialog
	 * @param contentHelpMesssage the content Help block that appears at the bottom of the dialog
	 */
	public ImportFileDialog(Shell parentShell,
 		                String filterPath, String[] extensions,
						String dialogTitle, String titleAreaTitle, 
						String contentHelpMesssage ) {
		
		// Passing a null link title means createControls adds no link control.
		this(parentShell, filterPath, extensions, dialogTitle,  
				titleAreaTitle, /*linkTitle*/ null, contentHelpMesssage);
	}
	
	/**
	 * Constructor
	 * @param parentShell
	 * @param filterPath the path where the Import dialog is open
	 * @param extensions array of file extension to show in the Import dialog
	 * @param dialogTitle the title of the dialog 
	 * @param titleAreaTitle the title to display in the title area of the dialog
	 * @param linkTitle the text of the link shown below the file selection
	 * @param contentHelpMesssage the content Help block that appears at the bottom of the dialog
	 */
	public ImportFileDialog(Shell parentShell,
				String filterPath, String[] extensions,
				String dialogTitle, String titleAreaTitle, 
				String linkTitle, String contentHelpMesssage ) {
		
		super( parentShell );
		
		this.filterPath = filterPath;
		this.extensions = extensions;	
		this.dialogTitle = dialogTitle;
		this.titleAreaTitle = titleAreaTitle; 
		this.linkTitle = linkTitle;
		this.contentHelpMessage = contentHelpMesssage;
	}
	
	/**
	 * Return the file name
	 * @return name
	 */
	public String getFileName() {
		return fileName;
	}


	/**
	 * Set the file name
	 * @param fileName
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	

	/**
	 * @return the filterPath
	 */
	public String getFilterPath() {
		return filterPath;
	}

	/**
	 * @param filterPath the filterPath to set
	 */
	public void setFilterPath(String filterPath) {
		this.filterPath = filterPath;
	}

	/**
	 * @return the extensions
	 */
	public String[] getExtensions() {
		return extensions;
	}

	/**
	 * @param extensions the extensions to set
	 */
	public void setExtensions(String[] extensions) {
		this.extensions = extensions;
	}

	/**
	 * @return the dialogTitle
	 */
	public String getDialogTitle() {
		return dialogTitle;
	}

	/**
	 * @param dialogTitle the dialogTitle to set
	 */
	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	/**
	 * @return the titleAreaTitle
	 */
	public String getTitleAreaTitle() {
		return titleAreaTitle;
	}

	/**
	 * @param titleAreaTitle the titleAreaTitle to set
	 */
	public void setTitleAreaTitle(String titleAreaTitle) {
		this.titleAreaTitle = titleAreaTitle;
	}
	

	/**
	 * @param linkTitle the linkTitle to set
	 */
	public void setLinkTitle(String linkTitle) {
		this.linkTitle = linkTitle;
	}

	/**
	 * @return the contentHelpMessage
	 */
	public String getContentHelpMessage() {
		return contentHelpMessage;
	}

	/**
	 * @param contentHelpMessage the contentHelpMessage to set
	 */
	public void setContentHelpMessage(String contentHelpMessage) {
		this.contentHelpMessage = contentHelpMessage;
	}

	/**
	 * The dialog area sits in a scrolled composite, so shrinking the window scrolls the content
	 * instead of clipping it.
	 */
	@Override
	protected boolean isResizable() {
		return true;
	}
	
	/**
	 * Reporting no help keeps the help control inherited from TrayDialog off the button bar.
	 */
	public boolean isHelpAvailable() {
		return false;
	}

	@Override
	protected Control createContents(Composite parent) {
		// The shell text can be set before the contents exist, but setTitle needs the title area,
		// which super.createContents builds.
		parent.getShell().setText( dialogTitle );

		 final Control contents = super.createContents(parent);

	        setTitle( titleAreaTitle );

	        return contents;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Finish starts disabled; only validate enables it, once the basic file checks and isValid
		// accept the name.
		finish = createButton(parent,  IDialogConstants.OK_ID,  IDialogConstants.FINISH_LABEL, true);
		finish.setEnabled(false);
		finish.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// fileName is a field, so it can still be read here even if the text widget is
				// gone.
				if ( !fileName.isEmpty()) {
								
					// create the resource
					performAction(fileName);
				}
			}
		});

        createButton(parent,  IDialogConstants.CANCEL_ID,  IDialogConstants.CANCEL_LABEL, false);
		
        // This matches the disabled Finish button until the first edit or browse triggers
        // validate.
        setErrorMessage( "File not specified");
	}
	
	////////////////////////////////////
	// Controls
	////////////////////////////////////
	
	@Override
	protected Control createDialogArea(Composite parent) {
	
		// The scrolled composite is the control that is returned; the real controls go on the
		// inner panel set as its content below.
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		 GridLayout gridLayout = new GridLayout();
		 scrolledComposite.setLayout(gridLayout);
		 GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		 scrolledComposite.setLayoutData(gridData);
		
		// top level group
		Composite panel = new Composite( scrolledComposite, SWT.NONE);
	 		
		// create a layout
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		panel.setLayout( gridLayout );
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		panel.setLayoutData(gridData);
		panel.setFont(parent.getFont());
		
		Label beforeSep = new Label( panel, SWT.SEPARATOR | SWT.HORIZONTAL);
		gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		beforeSep.setLayoutData(gridData);
		
		createControls( panel );
		
		Label afterSep = new Label( panel, SWT.SEPARATOR | SWT.HORIZONTAL);
		gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		// This leaves a 30 pixel gap between the content help and the closing separator.
		gridData.verticalIndent = 30;
		afterSep.setLayoutData(gridData);

		scrolledComposite.setContent(panel);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		// The minimum size is computed once, after every control exists, so controls added later
		// would not widen the scroll range.
		scrolledComposite.setMinSize(panel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return scrolledComposite;
	}
	
	private void createControls( Composite dialogArea) {

		Composite panel = createParentPanel( dialogArea );

		createBrowseGroup( panel );

		if ( linkTitle != null ) {
			createLinkControl( panel );
		}

		createContentHelp( dialogArea);
	}
	
	private Composite createParentPanel( Composite parent) { 

		Composite composite = new Composite(parent, SWT.NONE); 

		// Three columns: label, text field and Browse button; the link spans all three.
		GridLayout layout = new GridLayout(3, /*sameWidth*/ false); 

		composite.setLayout(layout); 

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.verticalIndent = 10;
		
		composite.setLayoutData(gridData);
		return composite; 
	}
	
	private void createBrowseGroup( Composite parent ) {
		Label fileLabel = new Label( parent, SWT.NONE );
		fileLabel.setText("Input file:");
		
		fileText = new Text( parent, SWT.BORDER);
		GridData gridData = new GridData( GridData.FILL_HORIZONTAL );
		gridData.minimumWidth = 300;
		fileText.setLayoutData( gridData );
		fileText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Every keystroke re-reads and trims the field and validates it, so Finish follows
				// the text as it is typed.
				if ( e.getSource() instanceof Text) {
					fileName = fileText.getText().trim();
					validate( fileName);
				}
			}
		});
		
		// NO_ID gives the button the dialog's button styling; Dialog.buttonPressed acts only on OK
		// and Cancel, so clicking it does nothing beyond the listener below.
		Button browseButton = createButton(parent,  IDialogConstants.NO_ID,  "Browse...", false);
		browseButton.addSelectionListener(new SelectionAdapter() {
		
			public void widgetSelected(SelectionEvent e) {
				if ( e.getSource() instanceof Button) {
					Button button = (Button) e.getSource();
					if ( button.getEnabled()) {
						
						if ( e.data == null) {
							
							// create a select file dialog
							FileDialog fileDialog = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OPEN | SWT.APPLICATION_MODAL );
							fileDialog.setText( "Select file");
							fileDialog.setFilterExtensions(extensions);
							fileDialog.setFilterPath(filterPath);
							// open returns null when the user cancels, and the file name can still
							// be empty, so both cases leave the field untouched.
							String name = fileDialog.open();
							if ( name != null) {
								String filename = fileDialog.getFileName();
								if ( !filename.isEmpty() ) {
									String path = fileDialog.getFilterPath();
									// setText already fires the modify listener, which stores the
									// trimmed text and validates it; the next two lines store the
									// untrimmed path and validate again.
									fileText.setText( path+File.separator+filename);
									fileName = path+File.separator+filename;
									validate( fileName);
								}
							}
						}
					}
				}
			}			
		});
	}

	private void createLinkControl( Composite parent ) {
		
		Link link = new Link( parent, SWT.NONE);
		// The anchor tags make the whole title the clickable part of the link.
		link.setText( "<A>"+linkTitle+"</A>");
		
		GridData gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.END;
		gridData.grabExcessHorizontalSpace = false;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessVerticalSpace = false;
		
		link.setLayoutData(gridData);
		// Always true here, because this method runs only when linkTitle is not null.
		link.setVisible( linkTitle != null );
		
		link.addSelectionListener( new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				performLinkAction();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	
	/**
	 * Hook for subclasses; the default does nothing when the link is clicked.
	 */
	protected void performLinkAction() {
		
	}
	
	private void createContentHelp( Composite parent) {
		Composite panel = new Composite( parent, SWT.NONE );
		panel.setLayout( new GridLayout() );
		GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		gridData.verticalIndent = 50;
		gridData.horizontalSpan = 3;
		panel.setLayoutData(gridData);
		
		// The help text wraps inside a fixed 70 pixel height.
		Label contentHelpText = new Label( panel,  SWT.BORDER | SWT.H_SCROLL | SWT.WRAP  );
		gridData = new GridData( SWT.FILL, SWT.NONE, true, false);
		gridData.heightHint = 70;
		contentHelpText.setLayoutData( gridData);
		contentHelpText.setText( contentHelpMessage);
		contentHelpText.setVisible( true );
	}
	
	/**
	 * The empty, missing and directory checks come first; each one disables Finish and returns, so
	 * isValid sees only names of existing files.
	 */
	protected void validate( String filename ) {
		String errMsg = null;

		File file = new File(fileName);
		if ( fileName.isEmpty() ) {
			errMsg = "File not specified.";
		} else if ( !file.exists() ) {
			errMsg = "File does not exist.";
		} else if ( file.isDirectory()) {
			errMsg = "This is a folder, please choose a file.";
		}
		
		if ( errMsg != null ) {
			finish.setEnabled( false );
			setErrorMessage( errMsg );
			return;
		}
		
		String message = isValid(filename);
		// Null and empty both mean valid: both messages are cleared and Finish is enabled.
		if (message == null || message.isEmpty()) {
			setErrorMessage(null);
			setMessage(null);
			finish.setEnabled(true);
		} else {

			// A warning keeps Finish enabled; for example, "WARNING__Old format" is shown as the
			// warning "Old format".
			if (message.startsWith( IValidationContributor.WARNING)) {
				message = message.substring( IValidationContributor.WARNING.length());
				finish.setEnabled(true);
				setErrorMessage(null);
				setMessage(message, IMessageProvider.WARNING);
				
			} else if (message.startsWith( IValidationContributor.ERROR)) {
				message = message.substring( IValidationContributor.ERROR.length());
				setMessage(null);
				setErrorMessage(message);
				finish.setEnabled(false);
				
			} else {
				// An unprefixed message fails the assertion only when assertions are enabled;
				// otherwise it is dropped and the file is treated as valid.
				assert (false) : "isValid() must return a prefixed string. See javadoc.";
				setErrorMessage(null);
				setMessage(null);
				finish.setEnabled(true);
			}
		}
	}
	
	////////////////////////////////////
	// Overrides
	////////////////////////////////////
	
	/**
	 * Called when the user presses the Finish button with a file specified.
	 * @param fileName the selected file
	 */
	protected void performAction(String fileName) {	
	}
	
	/**
	 * Validation done in the UI to distinguish error messages from warning messages
	 * (which leave the Finish button enabled).
	 * @return One of three strings:
	 * 
	 * <br>return null for no errors/warnings
	 * 
	 * <br>return IValidationContributor.WARNING + <your message> for message warnings
	 * 
	 * <br>return IValidationContributor.ERROR + <your message> for error messages
	 */
	protected String isValid( String filempath ) {
		// By default every existing file passes; subclasses override this to add their own checks.
		return null;
	}
}
