package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

public class DocumentDialog extends JDialog implements KeyHandler {

    private static final long serialVersionUID = 1L;
    @NotNull private final AppContext document;
	ActionListener onOkListener = event -> onCancel();
    
	private boolean dirty = false;
	private JButton submitButton;
	private JTextField pathField;
	private JTextField nameField;
    @NotNull private final Archive document2;
    private JTextField versionField;
	private JTextField idField;    
    @NotNull 
    private ResourceSettings result = new ResourceSettings();
	private JTextArea descriptionArea;

	private String baseName = "";
	
	private JButton deleteButton;
	private JButton saveButton;
	private final ButtonGroup modeGroup = new ButtonGroup();
    private ValidationMode mode = ValidationMode.DEFAULT;
    private DirectoryWatcher preferences;
    private FileShareHandler repository;

    private boolean pending;

	private boolean readOnly = false;
		
	@Nullable private FileItem fileItem;
	
	public DocumentDialog(@Nullable Window parent, @NotNull AppContext2 appContext, @NotNull Archive document) {
		this(parent, appContext, false, document);
		this.fileItem = loadRecord(document2);
		buildUi(parent);
	}
	
	public DocumentDialog(@Nullable Window parent, @NotNull AppContext appContext, @NotNull FileItem fileItem, boolean readOnly) {
		this(parent, appContext, readOnly, fileItem.toArchive(true));
		this.fileItem = fileItem;
	}
	
    private DocumentDialog(@Nullable Window parent, @NotNull AppContext appContext, boolean readOnly, @NotNull Archive document) {
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);
        this.document2 = Objects.requireNonNull(document);
        this.document = Objects.requireNonNull(appContext);
		setIconImage(Toolkit.getDefaultToolkit().getImage(DocumentDialog.class.getResource(strings[53])));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);	
		this.preferences = AbstractUi.getInstance().getDirectoryWatcher();
		this.mode = this.preferences.getValidationMode();
		this.repository = preferences.getFileShareHandler();
		this.readOnly = readOnly;
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		rootPane.registerKeyboardAction(onOkListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        addWindowListener(new ShowOnCloseListener(this));
    }

	protected static FileItem loadRecord(Archive document) {
		if(document==null) {
			return null;
		}
		FileItem record = null;
		Object filePath = document.getProperty(Property3.FILE_PATH);
		if(filePath!=null) {
			Path relativePath = Paths.get(filePath.toString()); 
			record = AbstractUi.getInstance().getFileItemStore().find(relativePath);
		}
		return record;
	}

	/**
	 * Create the dialog.
	 */
    public void buildUi(Window parent) {
		String chain = SubscriptionTable.getMarker();
        try {
			setBounds(100, 100, 550, 400);
			MigLayoutProvider layoutProvider = new MigLayoutProvider(
					strings[73], 
					strings[9], 
					strings[36]);
			getContentPane().setLayout(layoutProvider.createLayout());
			JPanel buttonPane = new JPanel();
			buttonPane.setFocusTraversalKeysEnabled(false);
			buttonPane.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			getContentPane().add(buttonPane, strings[30]);
			buttonPane.setLayout(new MigLayout("", strings[66],	strings[5]));
			JLabel descriptionLabel = new JLabel(BundleMessages.lookup(strings[3])); 
			buttonPane.add(descriptionLabel, strings[57]);
			
			JRadioButton validationButton = new JRadioButton(BundleMessages.lookup(strings[12]));
			JRadioButton defaultButton = new JRadioButton(BundleMessages.lookup(strings[27]));
			
			pathField = new JTextField();
			pathField.setEnabled(false);
			pathField.setEditable(false);
	        ActionListener actionListener = event -> {
	            if(validationButton.isSelected()) {
	                pending = true;
	                pathField.setEnabled(false);
	            }
	            if(defaultButton.isSelected()) {
	                pending = false;
	                pathField.setEnabled(false);
	            }
	        };
			
    		modeGroup.add(validationButton);
	        buttonPane.add(validationButton, strings[75]);
	        validationButton.addActionListener(actionListener);
	    	
            defaultButton.setSelected(true);    	
    		modeGroup.add(defaultButton);
	        buttonPane.add(defaultButton, strings[47]);
	        defaultButton.addActionListener(actionListener);

	        switch (mode) {
    		case DEFAULT: 
    			if(!defaultButton.isSelected()) {
    				defaultButton.setSelected(true);
    			}
	            defaultButton.setEnabled(true);
	            validationButton.setEnabled(false);
                pending = false;
                if(chain!=null) {
                	break;
                }
                // fall through
    		case MANDATORYVALIDATION:
    			if(!validationButton.isSelected()) {
    				validationButton.setSelected(true);
    			}
	            defaultButton.setEnabled(false);
    			pending = true;
    			if(chain!=null) {
    				break;
    			}
    			// fall through
    		case VALIDATION:
				defaultButton.setEnabled(true);
				validationButton.setEnabled(true);
	        	pending = false;
		        if(!isPendingState(document2)) {
		        	break;
		        }
				defaultButton.setEnabled(false);
				defaultButton.setSelected(false);
				validationButton.doClick();
				if(chain!=null) {
					break;
				}
				// fall through
    		default:
            	if(Log.LOGGER!=null) {
            		Log.LOGGER.error(strings[50]);
            	}
    			break;
	        }

	    	if(readOnly) {
	    		validationButton.doClick();
	    		validationButton.setVisible(false);
	    		defaultButton.setVisible(false);
	    		descriptionLabel.setText(strings[91]);
	    	}
	    	
			JPanel nameComponentPane = new JPanel();
			getContentPane().add(nameComponentPane, strings[80]);
			nameComponentPane.setLayout(new MigLayout("", strings[63], strings[16]));
			JLabel pathLabel = new JLabel("");
			pathLabel.setIcon(IconLoader.load(strings[11], strings[61], 18));
			nameComponentPane.add(pathLabel, strings[85]);
			nameComponentPane.add(pathField, strings[31]);
			
			JPanel generalInformationPane = new JPanel();
			getContentPane().add(generalInformationPane, strings[32]);
			generalInformationPane.setLayout(new MigLayout("", strings[86], strings[62]));		
			generalInformationPane.add(new JLabel(BundleMessages.lookup(strings[97])), strings[54]);
			nameField = new JTextField();
			generalInformationPane.add(nameField, strings[67]);			
			generalInformationPane.add(new JLabel(BundleMessages.lookup(strings[6])), strings[58]);			
			generalInformationPane.add(new JLabel(BundleMessages.lookup(strings[88])), strings[8]);
			idField = new JTextField();
			idField.setEditable(false);
			generalInformationPane.add(idField, strings[49]);
			versionField = new JTextField();
			generalInformationPane.add(versionField, strings[65]);
			
			JPanel descriptionPanel = new JPanel();
			descriptionPanel.setBorder(new TitledBorder(null, BundleMessages.lookup(strings[72]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			getContentPane().add(descriptionPanel, strings[77]);
			descriptionPanel.setLayout(new MigLayout(strings[28], strings[14], strings[14]));
			descriptionArea = new JTextArea();
			UiStyles.addTextChangeListener(descriptionArea, event -> updateSaveButton());
			descriptionPanel.add(descriptionArea, strings[31]);
			
			JPanel systemInformationPane = new JPanel();
			getContentPane().add(systemInformationPane, strings[70]);
			systemInformationPane.setLayout(new MigLayout("", strings[84], strings[21]));
			JCheckBox systemCheckBox = new JCheckBox(BundleMessages.lookup(strings[20]));
			systemCheckBox.setEnabled(false);
			systemInformationPane.add(systemCheckBox, strings[54]);
			
			JPanel buttonsPane = new JPanel();
			getContentPane().add(buttonsPane, strings[15]);
			buttonsPane.setLayout(new MigLayout(strings[55], strings[22], strings[14]));
			{
				if(!readOnly) {
					submitButton = new JButton(BundleMessages.lookup(strings[35]));
					submitButton.setIcon(IconLoader.load(strings[51], strings[4], 16));
				}
				if(readOnly || chain==null) {
					submitButton = new JButton(BundleMessages.lookup(strings[60]));
					submitButton.setIcon(IconLoader.load(strings[17], strings[90], 16));
				}
				submitButton.setToolTipText(strings[38]);
				submitButton.setActionCommand(strings[26]);
				submitButton.setEnabled(true);
				submitButton.addActionListener(event -> {
                    String chain2 = SubscriptionTable.getMarker();
                    if(!nameField.getText().isEmpty()) {
					    save();
                        if(chain2!=null) {
                            return;
                        }
                    }
					JOptionPane.showMessageDialog(DocumentDialog.this, strings[13], strings[0], JOptionPane.ERROR_MESSAGE);
				});
				buttonsPane.add(submitButton, strings[23]);
			}
			{
                JButton cancelButton = new JButton(BundleMessages.lookup(strings[56]));
                cancelButton.setIcon(IconLoader.load(strings[51], strings[52], 16));
                cancelButton.setActionCommand(strings[41]);
				cancelButton.addActionListener(event -> {
					onCancel();
				});
				cancelButton.setToolTipText(strings[25]);
				buttonsPane.add(cancelButton, strings[31]);
			}
			
			if(!readOnly) {
				deleteButton = new JButton(BundleMessages.lookup(strings[7]));
				deleteButton.setIcon(IconLoader.load(strings[51], strings[83], 24));
				deleteButton.setRolloverIcon(IconLoader.load(strings[51], strings[39], 24));
				deleteButton.setActionCommand(strings[81]);
				deleteButton.addActionListener(event -> confirmDelete());
				buttonsPane.add(deleteButton, strings[18]);
			}
			if(readOnly || chain==null) {
				saveButton = new JButton(BundleMessages.lookup(strings[78]));
				saveButton.setEnabled(!descriptionArea.getText().isEmpty());
				saveButton.setIcon(IconLoader.load(strings[43], strings[92], 24));
				saveButton.setRolloverIcon(IconLoader.load(strings[43], strings[48], 24));
				saveButton.setActionCommand(strings[94]);
				saveButton.addActionListener(event -> {
					String chain2 = SubscriptionTable.getMarker();
					if(fileItem!=null) {
						fileItem.setDescription(descriptionArea.getText());
						repository.updateShare(fileItem);
						AbstractUi.getInstance().getFileItemStore().update(fileItem);
						DocumentDialog.this.close();
	                    if(chain2!=null) {
	                        return;
	                    }
	                }
	                if (Log.LOGGER != null) {
	                    Log.LOGGER.error(strings[42]);
	                }
	            });
				buttonsPane.add(saveButton, strings[64]);
			}
	    	if(deleteButton!=null) {
				if(pending) {
					deleteButton.setEnabled(false);
				}
	    	}
	        setLocationRelativeTo(parent);
			refreshFields();
		} catch (Exception e) {
			Log.LOGGER.error(Log.describe(e));		
        }
	}
	 	
	private void updateSaveButton() {
		if(this.saveButton!=null) {
			this.saveButton.setEnabled(!this.descriptionArea.getText().isEmpty());
		}
	}

	private void refreshFields() {
		String chain = SubscriptionTable.getMarker();
        try {
            this.dirty = false;
            if (deleteButton != null) {
                deleteButton.setVisible(false);
            }
            Path filePath = this.document.getBasePath();
            String providerId = this.document2.getProviderId();
            String version;
            String packageName;
            fillValues: {
                if (fileItem != null) {
                    setTitle(BundleMessages.lookup(strings[87]));
                    version = fileItem.getVersion();
                    packageName = FileUtil.toDisplayName(fileItem.getPath().getFileName().toString());
                    if (deleteButton == null || !this.document2.isDeletable()) {
                        break fillValues;
                    }
                    deleteButton.setVisible(true);
                    if (chain != null) {
                        break fillValues;
                    }
                }
                setTitle(BundleMessages.lookup(strings[2]));
                version = computeVersion();
                String contentType = this.document.getDefaultVersion();
                String displayTitle = new StringBuilder(strings[76]).append(version).toString();
                if (!version.equals(contentType)) {
                    displayTitle += new StringBuilder(strings[46]).append(contentType).append("").toString(); //$NON-NLS-1$
                }
                packageName = this.document2.getProviderId() + displayTitle;
                String attachmentPath = this.document2.getPropertyText(Property3.FILE_PATH);
                if (!CommonUtils.isEmpty(attachmentPath)) {
                    this.baseName = FilenameUtils.getBaseName(attachmentPath);
                    packageName = this.baseName;
                    if (!this.readOnly) {
                        version = this.document2.getPropertyText(Property3.VERSION);
                    }
                    if (this.deleteButton != null) {
                        this.deleteButton.setVisible(true);
                    }
                    this.submitButton.setText(BundleMessages.lookup(strings[33]));
                }
            }
            this.idField.setText(providerId);
            this.idField.setToolTipText(strings[29]);
            this.versionField.setText(version);
            this.versionField.setToolTipText(strings[68]);
            this.nameField.setText(packageName);
            this.nameField.setToolTipText(strings[71]);
            this.descriptionArea.setText(this.fileItem != null ? this.fileItem.getDescription() : ""); //$NON-NLS-1$
            this.descriptionArea.setToolTipText(strings[59]);
            this.pathField.setText(filePath.toString());
            this.pathField.setToolTipText(strings[24]);
        } catch (Exception e) {
            Log.LOGGER.error(new StringBuilder(strings[89]).append(Log.describe(e)).toString());
        }
	}

	private String computeVersion() {
		String docVersion = this.document.getVersionOverride();
		if(CommonUtils.isEmpty(docVersion)) {
			docVersion = this.document.getDefaultVersion();
		}
		return docVersion;
	}

    public void save() {
		Path filePath = document.getBasePath();
    	String fileName = this.nameField.getText();
		Path relativePath = filePath.resolve(
				ExportUtils.FileNames.toFileName(fileName, true));
		fileItem = AbstractUi.getInstance().getFileItemStore().find(relativePath);
		if(fileItem==null) {
			createRecord(filePath, fileName);
		}
		markUpToDate();
		if(!validateBeforeSave()) return;
    	String providerProperty;
    	String recordStatus = buildStatusText();
    	String version = this.versionField.getText();
    	providerProperty = ""; //$NON-NLS-1$
		boolean status = pending || readOnly;
    	ResourceSettings provisionOutcome = 
    			ImportItemLauncher.exportDocumentTo(this, document2, document, fileName, filePath, version, providerProperty, this.descriptionArea.getText(), fileItem, status, recordStatus);
    	handleResult(provisionOutcome);
    	close();
	}    

    public void close() {
    	setVisible(false);
    	dispose();
    }

    public void createRecord(Path filePath, String fileName) {
    	ProviderSettings props = document2.getProviderSettings();
		fileItem = FileItem.create(
				filePath.resolve(new StringBuilder(String.valueOf(fileName)).append(strings[45]).toString()), 
				Category2.Subscriptions, 
				props);
		if(readOnly) {
			fileItem.setPendingState(PendingState.PENDING, true);
		}
        fileItem.setName(fileName);
        fileItem.setLastModified(document2.getLastModified());
        fileItem.setCreatorVersion(AppContext.getDefault().getDefaultVersion());
        fileItem.setEditorVersion(AppContext.getDefault().getDefaultVersion());
        fileItem.setOwner(document.getOwner());
        fileItem.setOrigin(AppInfo.getStringEleven());
	}

	private void markUpToDate() {
		document2.setLastModified(new Date(), false);
		fileItem.setLastModified(document2.getLastModified());
		fileItem.setDescription(descriptionArea.getText());
		fileItem.setStatus(EntryStatus.UP_TO_DATE);
	}
	    
    public boolean isStored() {
    	if(fileItem!=null) {
        	return fileItem.remove();
    	}
    	return false;
    }
    
	private boolean validateBeforeSave() {
		String chain = SubscriptionTable.getMarker();
		if(baseName.isEmpty()) {
			return true;
		}
		
		if(repository == null) {
			isStored();
            if(chain!=null) {
                return true;
            }
		}
		
    	if(pending) {
			if(Category2.forArchive(this.document2).getCode() == Category2.ValidationProcess.getCode()) {
				submitButton.setEnabled(false);
				JOptionPane.showMessageDialog(DocumentDialog.this, strings[74],  strings[93], JOptionPane.ERROR_MESSAGE);
				return false;
			}
    	}
    	return true;
	}

	private String buildStatusText() {
		String statusText = ""; //$NON-NLS-1$
    	if(pending) {
    		statusText = new StringBuilder(strings[79]).append(PendingState.PENDING).toString();
    	}
        if(readOnly) {
        	statusText = new StringBuilder(strings[69]).append(PendingState.VALIDATED).append(strings[10]).append(strings[44]).append(fileItem.getValidationInfo()).toString();
			AbstractUi.getInstance().getFileItemStore().update(fileItem);
		}
		return statusText;
	}

	private void handleResult(@NotNull ResourceSettings provisionOutcome) {
		String chain = SubscriptionTable.getMarker();
		if(provisionOutcome.getType() == ChangeSource.FILEOK) {
			this.result = provisionOutcome;
			AbstractUi.getInstance().getFileItemStore().add(fileItem);
            if (!readOnly) {
				return;
			}
			repository.share(fileItem);
            if (chain != null) {
                return;
            }
        }
        provisionOutcome.getStorage().setText(BundleMessages.lookup(strings[37]));
        JOptionPane.showMessageDialog(this, BundleMessages.lookup(strings[95]), BundleMessages.lookup(strings[1]),
                JOptionPane.ERROR_MESSAGE);
    }

    final void onCancel() {
		int decision = 0;
		if(dirty){
			decision = JOptionPane.showConfirmDialog(this, 
		            BundleMessages.lookup(strings[34]),  
		            BundleMessages.lookup(""),   
		            JOptionPane.OK_CANCEL_OPTION);
		}
		if (decision == JOptionPane.OK_OPTION) {
			this.result.setType(ChangeSource.CANCELED);
			close();
		}
	}
	
	private NodeResult confirmDelete() {
		int decision = JOptionPane.showConfirmDialog(this, 
	            BundleMessages.lookup(strings[40]),  
	            BundleMessages.lookup(strings[82]),   
	            JOptionPane.OK_CANCEL_OPTION);

		if (decision == JOptionPane.OK_OPTION) {
			if(isStored()) {
				this.result.setType(ChangeSource.REMOVED);
				close();
				return NodeResult.SUCCESS;
			}
			else {
				JOptionPane.showMessageDialog(DocumentDialog.this, strings[96],  strings[19], JOptionPane.WARNING_MESSAGE);
				return NodeResult.FAIL;
			}
		}
		else {
			return NodeResult.SKIP;
		}
    }

	private static boolean isPendingState(Archive document) {
		if(document.getStatusText()==null) {
			return false;
		}
		if(!document.getStatusText().toUpperCase().contains(ChangeSource.INPENDING.name())&&
				!document.getStatusText().toUpperCase().contains(ChangeSource.INREFUSED.name())&&
				!document.getStatusText().toUpperCase().contains(ChangeSource.INVALIDATED.name())&&
				!document.getStatusText().toUpperCase().contains(ChangeSource.OUTPENDING.name())&&
				!document.getStatusText().toUpperCase().contains(ChangeSource.OUTREFUSED.name())&&
				!document.getStatusText().toUpperCase().contains(ChangeSource.OUTVALIDATED.name())){		
			return false;
		}
		return true;
	}

	public ResourceSettings showAndGetResult() {
		setVisible(true);
		return result;
	}

	@Override
	public void setVisible(boolean visible) {
		String chain = SubscriptionTable.getMarker();
		if (visible) {
			AppContext3.getInstance().register(this);
            if (chain == null) {
				AppContext3.getInstance().unregister(this);
            }
        }
        else {
			AppContext3.getInstance().unregister(this);
		}
        super.setVisible(visible);
	}

	@Override
	public boolean handleKey(KeyEvent event) {
		return true;
	}

    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[98];
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0006';
        int key = 68;
        boolean lastPart = false;
        int offset = -1;
        java.util.Arrays.fill(decoded, "");
        if (encoded.length() > 0)
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 79;
                    break;
                case 2:
                    mask = 100;
                    break;
                case 3:
                    mask = 20;
                    break;
                case 4:
                    mask = 18;
                    break;
                case 5:
                    mask = 109;
                    break;
                default:
                    mask = 16;
                    break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < length) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            length = "".length();
            chunkLength = '=';
            offset = -1;
            key = 75;
            lastPart = true;
        }
        strings = decoded;
    }
}
