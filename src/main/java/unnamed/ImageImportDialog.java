/*
 * Runs a non-modal dialog that collects an image (or, in POI mode, a source), a name, coordinates,
 * a heading, notes and an output directory, then drives an ImportController through an optional
 * processing run and a final import. The constructor creates the controller, builds the panels and
 * calls refreshFromSession(true), which copies the controller's name, format, transform and
 * preview image into the fields. The start and fit buttons call runProcess; the start button calls
 * finish(true) once processing is done or not needed, and cancel or Escape call finish(false).
 * Controller work completes asynchronously, and every continuation that touches Swing is posted
 * back to the event thread through SwingUtilities::invokeLater. The stage, transform, translation
 * and selectedIndex fields carry state between these calls.
 */
package unnamed;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import app.image.OutputFormat;
import app.image.ResourceCache;
import app.math.Matrix4Store;
import app.math.PointF2;
import app.math.PointD3;
import app.math.Vec3d;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

/**
 * A dialog for adding images or Points of Interest (POI) to the data set with a corresponding preview.
 */
public class ImageImportDialog extends JDialog implements KeyHandler
{
   private static final long serialVersionUID = 2980663771578329442L;
   /**
    * Built once during class initialization; it must stay declared before imageFilter and the
    * other static and instance initializers that index into it, because static initializers run in
    * textual order.
    */
   private static final String[] stringTable = unpackStrings();
   /**
    * Added to the chooser only in showFileChooser, and only when the purpose argument matches one
    * particular table entry.
    */
   private static final FileNameExtensionFilter imageFilter =
      new FileNameExtensionFilter(stringTable[69], stringTable[53], stringTable[22], stringTable[18], stringTable[57],
         stringTable[6]);
   /**
    * Root container that every sub-panel is added to with a MigLayout constraint; resizeToContent
    * measures its layout.
    */
   private final JPanel contentPanel = new LayoutAwarePanel(this);
   private ImportController controller;
   /**
    * The three sizes set the dialog's minimum size; once a preview is shown the minimum width
    * grows to previewWidth + dialogWidth, which is 1200 with these defaults.
    */
   private int dialogHeight = 450;
   private int dialogWidth = 400;
   private int previewWidth = 800;
   /**
    * Position in model coordinates, indexed the same way as coordFields; refreshFromSession fills
    * it from the image entry's transform, validateInputs fills it from the text fields, and
    * getPosition wraps it.
    */
   private double[] translation = new double[] { 0, 0, 0 };
   /**
    * Heading angle in radians.
    */
   double rotationRadians = Math.PI;
   private JButton browseInputButton;
   private JButton browseOutputButton;
   private JButton startButton;
   private JButton cancelButton;
   private JComboBox< Path> itemSelector;
   private JPanel sourcePanel;
   private JPanel outputPanel;
   JPanel optionsPanel;
   private JLabel outputLabel;
   private JLabel inputLabel;
   private JLabel valueLabel;
   JTextField pathField;
   private JTextField infoField;
   private JTextField nameField;
   private JTextField[] coordFields = new JTextField[3];
   private JTextField directoryField;
   private JTextArea notesArea;
   private ZoomablePanel previewPanel;
   private BufferedImage image = null;
   private File imageFile = null;
   protected JButton loadButton;
   private JButton fitButton;
   private JCheckBox autoCheckBox;
   /**
    * 0 while nothing has been processed, 1 after a successful fit run, and 2 after a successful
    * start-button run; updateStage moves 2 back to 1 when an option changes, so the next start
    * click processes again.
    */
   private int stage = 0;
   private JComboBox< String> formatComboBox;
   private MouseAdapter mouseHandler;
   /**
    * Guards against adding previewPanel to the content pane more than once.
    */
   private boolean previewAdded = false;
   /**
    * Starting folder for the Swing choosers; it is replaced by each approved selection.
    */
   private File lastDirectory = Paths.get(stringTable[19]).toFile();
   private JButton actionButton;
   private BaseCalibration initialItem;
   /**
    * Set from the image entry on the first refresh or by chooseFiles, and passed to the controller
    * before every processing run; getResultPosition also reads it.
    */
   private Matrix4Store transform;
   MarkerOverlay overlay;
   /**
    * Index into controller.getCalibrations(), kept in sync by the itemSelector listener; -1 means
    * nothing is selected, and getChosenItem treats it as no item.
    */
   private int selectedIndex;
   private final DropTarget dropTarget = new DropHandler(this);
   private final InputVerifier inputVerifier = new OwnerVerifier(this);
   private JCheckBox closeSourceCheckBox;
   /**
    * Source the POI is taken from, null if there is none.
    */
   private Source source;

   /**
    * Decodes the packed string table. Each block is a row of chunks, every chunk followed by the length of the next one.
    */
   private static String[] unpackStrings()
   {
      // Every one of the 116 slots is prefilled with an empty string, so an index that no block
      // fills still holds a non-null value.
      String[] table = new String[116];
      java.util.Arrays.fill(table, "");
      // The count returned by the first block becomes the start index of the second, so the second
      // block's entries follow directly after the first block's.
      int count = unpackBlock("", 13, 46, table, 0);
      unpackBlock("", 27, 49, table, count);
      return table;
   }

   private static int unpackBlock(String packed, int firstLength, int salt, String[] table, int count)
   {
      // Empty packed data leaves the table untouched and returns the incoming count.
      if (packed.isEmpty())
      {
         return count;
      }
      // The caller supplies only the first chunk's length; every later length is read from the
      // single character that follows the previous chunk. For example, a 3-character chunk at
      // position 0 is followed by a length character at position 3, and the next chunk starts at
      // position 4.
      int chunkLength = firstLength;
      int pos = 0;
      while (true)
      {
         // The data must end exactly after a chunk, and the total number of chunks must fit in the
         // 116-slot table; otherwise substring or the array store throws.
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         int j = 0;
         do
         {
            // Each character is XORed with salt ^ keyAt(j), and j restarts at 0 for every chunk,
            // so the mask sequence is the same within each chunk.
            chars[j] = (char) (chars[j] ^ (salt ^ keyAt(j)));
            j++;
         }
         while (j < chars.length);
         // Interned so that equal entries share one instance.
         table[count++] = new String(chars).intern();
         pos += chunkLength;
         // The loop ends only when a chunk ends on the last character.
         if (pos >= packed.length())
         {
            return count;
         }
         chunkLength = packed.charAt(pos);
         pos++;
      }
   }

   /**
    * Returns one of seven fixed values; index % 7 makes the sequence repeat, so indices 0, 7 and
    * 14 all give the same value.
    */
   private static int keyAt(int index)
   {
      switch (index % 7)
      {
      case 0:
         return 82;
      case 1:
         return 107;
      case 2:
         return 99;
      case 3:
         return 124;
      case 4:
         return 63;
      case 5:
         return 49;
      default:
         return 34;
      }
   }

    @Override
    public boolean handleKey(KeyEvent e) {         
        // When the dialog is not the active window, the key is left for other handlers; when it is
        // active, every key is consumed, even keys that do nothing here.
        if (!isActive()){
            return false;
        }

   	 if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
   	   // finish(false) disposes the dialog only if the controller has no running tasks; otherwise
   	   // it just re-enables the controls.
   	   finish(false);
   	 }
   	 return true;
    }

public PointD3 getPosition() {
		// Wraps the current model-space translation, as last written by refreshFromSession or
		// validateInputs.
		return new PointD3(translation);
	}

   /**
    * Constructs and shows the dialog window.
    * @param frame owner frame
    * @param colorMode type of the data set to create
    * @param initialItem calibration to preselect, may be null
    */
   public ImageImportDialog(Frame frame, Matrix4Store initialTransform, ColorMode colorMode,
      @Nullable BaseCalibration initialItem, String name)
   {
      // Non-modal, with an empty title that updateTitle replaces right away.
      super(frame, "", false);

      // The controller's location comes from the preselected calibration when there is one, and
      // from the session's project otherwise.
      controller = ImportController.create(initialItem != null? initialItem.getLocation() : Session2.getProject().getLocation(),
         initialTransform, colorMode, name, false);
      contentPanel.setPreferredSize(new Dimension(dialogWidth, dialogHeight));
      contentPanel.setMinimumSize(new Dimension(dialogWidth, dialogHeight));
      this.initialItem = initialItem;
      setMinimumSize(new Dimension(dialogWidth + 10, dialogHeight));
      updateTitle(colorMode);
      getContentPane().setLayout(new BorderLayout());
      contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
      getContentPane().add(contentPanel, stringTable[106]);
      contentPanel.setLayout(new MigLayout("", stringTable[73], stringTable[5]));

      // Order matters: initOptionsPanel enables loadButton from the coordinate panel,
      // initButtonPanel reads autoCheckBox from the options panel, and refreshFromSession needs
      // nameField, coordFields, valueLabel, itemSelector and startButton to exist already.
      initSourcePanel();
      initOutputPanel();
      initCoordinatePanel();

      previewPanel = new ZoomablePanel(null, "", stringTable[37], new Color(128, 128, 128));
      previewPanel.setPreferredSize(new Dimension(previewWidth, dialogHeight));

      initOptionsPanel();
      initButtonPanel();
      refreshFromSession(true);

      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      setLocationRelativeTo(getParent());
      // This goes through the overridden setVisible, so the dialog registers itself with the
      // Workbench before it appears.
      setVisible(true);
   }

   public ImageImportDialog(Frame frame, Matrix4Store initialTransform, ColorMode colorMode, String name)
   {
      this(frame, initialTransform, colorMode, null, name);
   }

public ImageImportDialog(Frame frame, Matrix4Store initialTransform, Source source)
{
	this(frame, initialTransform, ColorMode.POI, null, source.getName());        
	// Assigned only after the delegated constructor has returned, so source is still null during
	// construction and during the first refresh.
	this.source = source;
}

@Nonnull
private Workbench getPreviewManager() {
	return Workbench.getInstance();
}

private void updateTitle(ColorMode colorMode)
   {
      String title;
      // VIRTUAL and POI each get their own title key; every other mode shares a third one.
      switch(colorMode)
      {
      case VIRTUAL:
         title = stringTable[52];
         break;
      case POI:
         title = stringTable[85];
         break;
      default:
         title = stringTable[74];
         break;
      }
      setTitle(BundleMessages.lookup(title));
   }

   private void initSourcePanel()
   {
      sourcePanel = new JPanel();
      sourcePanel.setBorder(
         new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
            BundleMessages.lookup(stringTable[42]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
    	contentPanel.add(sourcePanel, stringTable[80]);
    	sourcePanel.setLayout(new MigLayout("", stringTable[70], stringTable[113]));
    	
    	// With a location the label uses a raw table entry; without one the text goes through the
    	// message bundle.
    	String text = controller.hasLocation()?
            stringTable[91] : 
            BundleMessages.lookup(stringTable[11]);
        ColorMode colorMode = getDataSetType();

    	// POI mode has no image path, so there is no path field and no browse button, and
    	// pathField and browseInputButton stay null.
    	if (colorMode != ColorMode.POI) {
        	JLabel pathLabel = new JLabel(text);
        	sourcePanel.add(pathLabel, stringTable[33]);

        	pathField = new JTextField();
        	pathField.setToolTipText(BundleMessages.lookup(stringTable[49]));
        	pathField.setDropTarget(dropTarget);
    		pathField.setInputVerifier(inputVerifier);
    		pathField.setFont(new Font(stringTable[60], Font.PLAIN, 11));
    		pathField.setColumns(10);
    		// Not editable; it is filled by setImage, by the first refresh, or through its drop
    		// target, and the document listener reacts to those changes.
    		pathField.setEditable(false);
    		sourcePanel.add(pathField, stringTable[112]);
    		pathField.getDocument().addDocumentListener(new PathDocumentListener(this));

    		browseInputButton = createBrowseButton();
    		sourcePanel.add(browseInputButton, stringTable[111]);
    	}

    	JLabel infoLabel = new JLabel(BundleMessages.lookup(stringTable[55]));
    	sourcePanel.add(infoLabel, stringTable[77]);

    	// Shows the controller's base directory as read-only information.
    	infoField = new JTextField(controller.getBaseDirectory().toString());
    	infoField.setToolTipText(BundleMessages.lookup(stringTable[54]));
    	infoField.setEditable(false);
    	infoField.setFont(new Font(stringTable[12], Font.PLAIN, 11));
    	infoField.setColumns(10);
    	sourcePanel.add(infoField, stringTable[36]);

    	JLabel nameLabel = new JLabel(BundleMessages.lookup(stringTable[65]));
    	sourcePanel.add(nameLabel, stringTable[25]);

    	nameField = new JTextField("");
    	sourcePanel.add(nameField, stringTable[98]);
    	nameField.setInputVerifier(inputVerifier);
    	nameField.setFont(new Font(stringTable[12], Font.PLAIN, 11));
    	nameField.setColumns(10);
    	
    	// POI mode stops here with a close-source checkbox that is selected by default, so
    	// formatComboBox stays null in that mode; the null checks in refreshFromSession and
    	// setControlsEnabled rely on this.
    	if (colorMode == ColorMode.POI) {
        	closeSourceCheckBox =
        		new JCheckBox(LocalizedText.format(stringTable[1]));
    		sourcePanel.add(closeSourceCheckBox, stringTable[51]);
    		closeSourceCheckBox.setSelected(true);
    		return;
    	}

    	JLabel numberLabel = new JLabel(stringTable[110]);
    	sourcePanel.add(numberLabel, stringTable[108]);
    	
    	// The combo lists OutputFormat.displayNames(), and getSelectedFormat maps the selected
    	// index straight back to OutputFormat.values().
    	formatComboBox = new JComboBox<String>(OutputFormat.displayNames());
    	formatComboBox.setToolTipText(BundleMessages.lookup(stringTable[87]));
    	sourcePanel.add(formatComboBox, stringTable[66]);
   }

   private void initOutputPanel()
   {
      outputPanel = new JPanel();
      outputPanel.setBorder(
         new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
            BundleMessages.lookup(stringTable[97]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
      contentPanel.add(outputPanel, stringTable[109]);
      outputPanel.setLayout(new MigLayout("", stringTable[9], stringTable[46]));

      outputLabel = new JLabel(BundleMessages.lookup(stringTable[79]));
      outputPanel.add(outputLabel, stringTable[23]);

      // Notes text and the directory field are read only at import time by applyCoordinates.
      notesArea = new JTextArea();
      outputPanel.add(notesArea, stringTable[3]);

      inputLabel = new JLabel(BundleMessages.lookup(stringTable[4]));
      outputPanel.add(inputLabel, stringTable[14]);

      directoryField = new JTextField();
      outputPanel.add(directoryField, stringTable[24]);
      directoryField.setColumns(10);

      // The button's chooser writes the chosen path into directoryField, and only when its purpose
      // matches that branch in showFileChooser.
      browseOutputButton = createOpenButton();
      outputPanel.add(browseOutputButton, stringTable[101]);
   }

   private void initCoordinatePanel()
   {
      // The decimal separator is forced to '.' so the fields show and parse decimals the same way
      // in every locale, which matches the Double.toString text that refreshFromSession writes.
      DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
      DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
      formatSymbols.setDecimalSeparator('.');
      format.setDecimalFormatSymbols(formatSymbols);
      // The three fields share one format instance; indices 0 to 2 line up with translation.
      for (int i = 0; i < 3; i++)
      {
         coordFields[i] = new JFormattedTextField(format);
      }

      JPanel coordinatePanel = new JPanel();
      coordinatePanel.setLayout(new MigLayout("", stringTable[89], stringTable[86]));
      coordinatePanel.add(new JLabel(BundleMessages.lookup(stringTable[83])), stringTable[32]);
      coordinatePanel.add(coordFields[0], stringTable[0]);
      coordinatePanel.add(new JLabel(BundleMessages.lookup(stringTable[58])), stringTable[17]);
      coordinatePanel.add(coordFields[1], stringTable[29]);
      coordinatePanel.add(new JLabel(BundleMessages.lookup(stringTable[38])), stringTable[108]);
      coordinatePanel.add(coordFields[2], stringTable[50]);
      coordinatePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
         BundleMessages.lookup(stringTable[96]), TitledBorder.LEADING, TitledBorder.TOP, null, null));

      loadButton = new JButton(BundleMessages.lookup(stringTable[67]));
      coordinatePanel.add(loadButton, stringTable[75]);
      // Loads a matrix file and applies it to the transform; it is enabled only when the
      // controller has a location.
      loadButton.addActionListener(e -> chooseFiles());
      coordinatePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
         BundleMessages.lookup(stringTable[107]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
      contentPanel.add(coordinatePanel, stringTable[48]);
   }

   private void chooseFiles()
   {
      List<ExtensionFilter> extFilters = new ArrayList<>();
      extFilters.add(new ExtensionFilter(stringTable[16], stringTable[99]));

      // A null result or a cancelled dialog leaves the transform unchanged.
      ChooserResult result = FileDialogs2.show(DialogMode.OPEN_MULTIPLE, null, extFilters);
      if (result == null || !result.isApproved())
      {
         return;
      }
      Path resourcePath = result.getFile().toPath();
      if (PathUtils.isEmpty(resourcePath))
      {
         return;
      }
      // Reads the file and takes the project's current matrix with its inverse.
      Matrix4Store loadTransform = readMatrixFile(resourcePath);
      Matrix4Store currentTransform =  Project2.createMatrix(Session2.getProject(), true);
      Matrix4Store flip = MatrixUtil.invert(currentTransform);
      // The project matrix, the loaded matrix and the inverse of the project matrix are passed to
      // MatrixUtil.multiply in that order, and the product becomes the new transform.
      transform = MatrixUtil.multiply(currentTransform, loadTransform, flip);
      // Refreshes without reinitializing the fields, then drops stage 2 back to 1 so the next
      // start click reprocesses with the new transform.
      refreshFromSession(false);
      updateStage();
   }

public static Matrix4Store readMatrixFile(Path resourcePath)
{
	try
	{
	   Matrix4Store result = new Matrix4Store();
	   try (BufferedReader reader = new BufferedReader(new FileReader(resourcePath.toFile())))
	   {
	      // At most four lines are read; if the file ends early, the remaining rows keep whatever
	      // a new Matrix4Store holds.
	      for (int row = 0; row < 4; row++)
	      {
	         String line = reader.readLine();
	         if (line == null)
	         {
	            break;
	         }
	         String[] items = line.split("");
	         // A line with fewer than four items aborts the whole read with a logged count and
	         // returns null.
	         if (items.length < 4)
	         {
	            Log.LOGGER.error(new StringBuilder(stringTable[88]).append(items.length).toString());
	            return null;
	         }
	         for (int col = 0; col < 4; col++)
	         {
	            // Items after the fourth are ignored, and any item that does not parse becomes NaN
	            // instead of failing the read.
	            result.setElement(row, col, Defaults.parseOrDefault(items[col], Double.NaN));
	         }
	      }
	   }
	   return result;
	}
	catch(Exception e)
	{
	   // Any exception, including a missing or unreadable file, is logged and results in null.
	   Log.LOGGER.error(Log.describe(e));
	}
	return null;
}

   private void initOptionsPanel()
   {
      boolean locationAvailable = controller.hasLocation();
      optionsPanel = new JPanel();
      optionsPanel.setBorder(
         new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
            BundleMessages.lookup(stringTable[84]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
      contentPanel.add(optionsPanel, stringTable[100]);
      optionsPanel.setLayout(new MigLayout("", stringTable[72], stringTable[41]));

      // The heading label and its value are shown and enabled only when the controller has no
      // location of its own.
      String labelText = locationAvailable?  "" : BundleMessages.lookup(stringTable[40]);
      JLabel headingLabel = new JLabel(labelText);
      headingLabel.setEnabled( !locationAvailable);
      optionsPanel.add(headingLabel, stringTable[28]);

      valueLabel = new JLabel("");
      valueLabel.setEnabled( !locationAvailable);
      optionsPanel.add(valueLabel, stringTable[8]);
      // The initial heading of PI radians shows as 180.00 plus a suffix, with the separator of the
      // default locale; showValue leaves the label empty in VIRTUAL and POI modes.
      showValue(Angles.toDegrees(rotationRadians));

      JLabel zoomLabel = new JLabel(BundleMessages.lookup(stringTable[93]));
      optionsPanel.add(zoomLabel, stringTable[61]);

      autoCheckBox = new JCheckBox(BundleMessages.lookup(stringTable[2]), true);
      autoCheckBox.setToolTipText(BundleMessages.lookup(stringTable[10]));
      // Automatic mode can be toggled only when a location exists; each toggle runs updateStage,
      // which also pushes the checkbox state to the controller.
      autoCheckBox.setEnabled(locationAvailable);
      autoCheckBox.addActionListener(e -> updateStage());
      autoCheckBox.setSelected(true);
      optionsPanel.add(autoCheckBox, stringTable[114]);

      actionButton = new JButton(BundleMessages.lookup(stringTable[34]));
      // Opens the patch settings dialog for virtual patches; only a true result counts as a
      // changed option and resets stage 2 to 1.
      actionButton.addActionListener(e -> {
         if (PatchSettingsDialog.showForMode(SwingUtilities.getWindowAncestor(ImageImportDialog.this), PatchMode.VIRTUAL, false))
         {
            updateStage();
         }
      });
      loadButton.setEnabled( locationAvailable);
      actionButton.setEnabled( locationAvailable);
      optionsPanel.add(actionButton, stringTable[7]);
      autoCheckBox.addActionListener(e -> updateStage());

      // setItemModel creates itemSelector, so the listener and the add below must come after it.
      setItemModel(new PathComboModel(this, controller.getPaths()));
      // Keeps selectedIndex equal to the combo selection, which is -1 when nothing is selected.
      itemSelector.addActionListener(e -> selectedIndex =((JComboBox<Path>)e.getSource()).getSelectedIndex());
      optionsPanel.add(itemSelector, stringTable[68]);
   }

   protected void setItemModel(PathComboModel model)
   {
      // A new combo is created on every call, so listeners added to an earlier combo do not carry
      // over.
      itemSelector = new JComboBox<>();
      itemSelector.setModel(model);
      itemSelector.setInputVerifier(inputVerifier);
      // An empty model returns before any selection is made, so selectedIndex keeps its previous
      // value.
      if (model.getSize() == 0)
      {
         return;
      }
      if (initialItem == null)
      {
         itemSelector.setSelectedIndex(0);
         ;
      }
      // Selects by the item's position in controller.getCalibrations(), which assumes that list
      // and the combo model share one order.
      selectItem(initialItem);
   }

   /**
    * Initializes the start, cancel and fit buttons.
    */
   private void initButtonPanel()
   {
      // Captured once at construction, so later changes to the controller's location do not change
      // what the start and fit buttons do.
      boolean shouldProcess = controller.hasLocation();
      JPanel buttonPanel = new JPanel();
      contentPanel.add(buttonPanel, stringTable[81]);

      startButton = new JButton();
      startButton.setIcon(IconLoader.loadIconFromDir(stringTable[15], stringTable[27], 12));
      updateActionButton();

      startButton.addActionListener(e -> {
         // With a location, the first clicks process at the chosen format toward stage 2; once
         // stage 2 is reached, or when there is no location, the click starts the import.
         if (shouldProcess && stage < 2)
         {
            runProcess(getSelectedFormat(), 2);
         }
         else
         {
            finish(true);
         }
      });
      buttonPanel.add(startButton, stringTable[32]);

      cancelButton = new JButton(LocalizedText.format(stringTable[39]));
      cancelButton.setIcon(IconLoader.loadIconFromDir(stringTable[44], stringTable[104], 12));
      cancelButton.addActionListener(e -> finish(false));

      buttonPanel.add(cancelButton, stringTable[17]);

      fitButton = new JButton(LocalizedText.format(stringTable[13]));
      fitButton.setToolTipText(LocalizedText.format(stringTable[105]));
      fitButton.setIcon(IconLoader.loadIconFromDir(stringTable[44], stringTable[43], 16));
      fitButton.setEnabled( shouldProcess);
      // Fit always processes at the 2K format and, on success, moves to stage 1 only, so start
      // will still process before importing.
      fitButton.addActionListener(e -> runProcess(OutputFormat._2K, 1));
      buttonPanel.add(fitButton);
   }

   private void updateStage()
   {
      // Only stage 2 is lowered; stage 0 stays 0 and stage 1 stays 1.
      if (stage >= 2)
      {
         stage = 1;
      }
      updateActionButton();
   }

   private void updateActionButton()
   {
      // Without a location, or at stage 2, the button shows the import label; otherwise it shows
      // the processing label. Both paths also push the auto checkbox state to the controller.
      if (!controller.hasLocation() || stage == 2)
      {
         startButton.setText(BundleMessages.lookup(stringTable[76]));
         controller.setAutoMode(autoCheckBox.isSelected());
         return;
      }
      if (stage < 2)
      {
         startButton.setText(stringTable[64]);
      }
      controller.setAutoMode(autoCheckBox.isSelected());
   }

   private void setControlsEnabled(int stage) {
	    // Only stage value 0 enables the controls. Values 1 and 2 also make the window's close
	    // button do nothing and switch the cancel button's label, so a running task cannot be
	    // abandoned by closing the window.
	    boolean enabled = stage == 0;
      setDefaultCloseOperation(enabled ? JFrame.DISPOSE_ON_CLOSE : JFrame.DO_NOTHING_ON_CLOSE);
      startButton.setEnabled(enabled);
      if (actionButton != null) {
         actionButton.setEnabled(enabled);
      }
      if (formatComboBox != null) {
         formatComboBox.setEnabled(enabled);
      }
      autoCheckBox.setEnabled(enabled);
      fitButton.setEnabled(enabled);
      cancelButton.setText(
         LocalizedText.format(enabled ? stringTable[63] : stringTable[35]));
   }

private OutputFormat getSelectedFormat()
   {
      // Assumes the combo's entries are in the same order as OutputFormat.values(), so index 0
      // maps to the first constant.
      return OutputFormat.values()[formatComboBox.getSelectedIndex()];
   }

   /**
    * Starts the import process.
    * @param newStage stage reached when the process succeeds
    */
   private void runProcess(OutputFormat format, int newStage)
   {
      // The format and the transform must reach the controller before process() starts.
      controller.setOutputFormat(format);
      controller.setTransform(transform);
      CompletableFuture<Void> processFuture = processAsync();
      // Chained after processAsync's own continuation, so the controls are re-enabled and the
      // fields refreshed before the stage advances; the stage advances only when the image entry
      // reports done, and a null entry leaves the stage and button unchanged.
      processFuture.thenRunAsync(() -> {
         if (controller.getImageEntry() == null)
         {
            return;
         }
         if (controller.getImageEntry().isDone())
         {
            stage = newStage;
         }
         updateActionButton();
      }, SwingUtilities::invokeLater);
   }

   private CompletableFuture<Void> processAsync()
   {
      // Controls are disabled before process() is called, so no second run can start while this
      // one is in progress.
      setControlsEnabled(1);
      CompletableFuture<Void> future = controller.process();
      // onProcessDone runs on the event thread once the controller's future completes.
      return future.thenRunAsync(this::onProcessDone, SwingUtilities::invokeLater);
   }
   /**
    * Reverting effect of {@link #processAsync()}.
    */
   private void onProcessDone()
   {
      setControlsEnabled(0);
      refreshFromSession(false);
   }

   /**
    * Returns the position of the current transform.
    * @param swapCoordinates true to convert the position to local coordinates
    */
   public PointD3 getResultPosition(boolean swapCoordinates)
   {
      PointD3 result = new PointD3();
      // Sends the origin through the transform, which gives the point the transform maps the
      // origin to, in global coordinates.
      MatrixUtil.transform(result, transform);
      if (swapCoordinates)
      {
          // Converts that point to the project's model coordinates when requested.
          result = Project2.toModel(result, Session2.getProject());
      }
      return result;
   }

   /**
    * Fetches data from contained process and updates GUI fields with this data. The {@link #stage} is not updated.
    * @param firstStart Flag indicating that values of text fields are initialized from {@link ImportController}
    */
   private void refreshFromSession(boolean firstStart)
   {
      boolean locationAvailable = controller.hasLocation();
      // In POI mode the coordinate fields stay disabled.
      boolean canUpdateDB = getDataSetType() == ColorMode.POI;
      String nameInput = controller.getName();

      if (firstStart)
      {
         // The result is not used; a rejected name only produces a message dialog.
         validateName(false, nameInput);

         Path baseDir = controller.getBaseDirectory();
         // The text file path is the base directory plus the name plus the text-file extension,
         // for example name "a" gives baseDir/a followed by that extension.
         Path txtPath = baseDir.resolve(nameInput + ImageEntry.TEXT_FILE.getExtension());
         nameField.setText(nameInput);

         if (formatComboBox != null)
         {
            if (locationAvailable)
            {
               // get format from processor
               formatComboBox.setSelectedItem(controller.getFormat().getLabel());
               // Registered only on the first refresh, so updateStage is attached to the combo
               // once.
               formatComboBox.addActionListener(e -> updateStage());
            }
            else
            {
               // Without a location the format is fixed to the first entry and cannot be changed.
               formatComboBox.setSelectedIndex(0);
               formatComboBox.setEnabled( false);
            }
         }
         if (pathField != null)
         {
            pathField.setText(locationAvailable ? txtPath.toString() : "");
         }
      }

      // input panel - disable if location provided by session
      if (browseInputButton != null)
      {
         // A session-provided location makes the input path fixed.
         browseInputButton.setEnabled( !locationAvailable);
      }
      // update position fields
      ImageEntry iData = controller.getImageEntry();
      if (iData != null)
      {
         if (firstStart)
         {
            // The entry's transform replaces the field only on the first refresh, so a transform
            // loaded through chooseFiles survives later refreshes.
            transform = iData.getTransform();
         }
         // The origin is mapped through the entry's own transform and then converted to model
         // coordinates; the float casts reduce the stored coordinates to float precision.
         PointD3 zProjection = new PointD3();
         iData.getTransform().transform(zProjection);
         PointD3 nProjection = Project2.toModel(zProjection, Session2.getProject());
         translation[0] = (float) nProjection.x;
         translation[1] = (float) nProjection.y;
         translation[2] = (float) nProjection.z;

         BufferedImage previewImage = iData.getImageSet().get(ImageFormat2.COLOR_ORIG_Y).getImage();
         if (previewImage != null)
         {
            // A null path and false keep the preview without a marker overlay or mouse handler.
            setImage(previewImage, null, false);
         }
         // Receives the global point, before the model conversion.
         selectItemFor(zProjection);
      }

      for (int i = 0; i < 3; i++)
      {
         // Overwrites whatever was typed with the current translation, so the fields and
         // translation match after every refresh.
         coordFields[i].setText(Double.toString(translation[i]));
         coordFields[i].setInputVerifier(inputVerifier);
         coordFields[i].setEnabled( !locationAvailable && !canUpdateDB);
      }
      // Runs validation on the rewritten fields, then packs the dialog to fit the changed content.
      validateInputs();
      pack();
   }

public boolean selectItemFor(PointD3 zProjection)
{
   BaseCalibration itemContainingPos = PointResolver.findCalibration(zProjection);
   // Changes the combo only when no item was preselected and a calibration contains the point; the
   // return value tells whether the selection changed.
   if (initialItem == null && itemContainingPos != null)
   {
      itemSelector.setSelectedItem(itemContainingPos.getPath(false));
      return true;
   }
   return false;
}

/**
    * Resizes the dialog to the minimum height of the content, keeping the current width.
    */
   final void resizeToContent()
   {
      Dimension contentDim = contentPanel.getLayout().minimumLayoutSize(contentPanel);
      contentDim.width = getSize().width;
      // Keeps the current width and adds 35 pixels to the layout's minimum height; the resize is
      // deferred to a later event-thread turn.
      contentDim.height += 35;
      SwingUtilities.invokeLater(() -> setSize(contentDim));
   }

   /**
    * Reads the coordinate fields and enables the start button only if all coordinates, the name and the
    * file path are non-empty.
    */
   final void validateInputs()
   {
      boolean inputValid = true;
      int i = 0;
      // Stops at the first empty field, so later entries of translation keep their old values. For
      // example, fields "1.5", "" and "3" set translation[0] to 1.5, leave translation[2] as it
      // was, and mark the input invalid.
      do {
    	  String coordText = coordFields[i].getText();
          if ( coordText.isEmpty())
          {
             inputValid=false;
             break;
          }
          Number parse = Defaults.parse(coordText);
          translation[i] = parse.doubleValue();
    	  i++;
      } while (i < 3);
      String name = nameField.getText();
      // In POI mode there is no path field, so a fixed table entry stands in for the path.
      String pathText = pathField != null ? pathField.getText() : stringTable[92];
      Path basePath = Paths.get(pathText);
      // The controller receives the name on every validation, even when the input turns out to be
      // invalid.
      controller.setName(name);

      // The ternary applies to the whole || expression: VIRTUAL and POI never need a heading, and
      // every other mode needs the heading label to be non-empty.
      boolean targetNotSet = getDataSetType() == ColorMode.VIRTUAL
            || getDataSetType() == ColorMode.POI ?
            false : valueLabel.getText().isEmpty();
      // The start button also stays disabled when no calibration path is selected in itemSelector.
      if ( name.isEmpty() || targetNotSet || basePath.toString().isEmpty()
         || PathUtils.isEmpty((Path) itemSelector.getSelectedItem()))
      {
         inputValid = false;
      }
      startButton.setEnabled( inputValid);
   }

   private JButton createBrowseButton()
   {
      JButton button = new JButton(stringTable[115]);
      button.setToolTipText(BundleMessages.lookup(stringTable[71]));
      button.addActionListener(
         event -> showFileChooser(event, BundleMessages.lookup(stringTable[103]), lastDirectory, stringTable[59]));
      return button;
   }

   private JButton createOpenButton()
   {
      JButton button = new JButton(stringTable[62]);
      button.setToolTipText(BundleMessages.lookup(stringTable[90]));
      button.addActionListener(
         event -> showFileChooser(event, BundleMessages.lookup(stringTable[20]), lastDirectory, stringTable[30]));
      return button;
   }

   /**
    * If a file was selected from a chooser dialog with the given title, call openImageFile() and return true.
    * Returns true also if no file was selected.
    * Returns false if the selected file could not be opened as image.<br>
    */
   private boolean showFileChooser(ActionEvent e, String title, File initialDir, String purpose)
   {
      CustomFileChooser chooser = new CustomFileChooser(initialDir);
      chooser.setDialogTitle(title);
      // Multi-selection is switched on, but only getSelectedFile() is read below.
      chooser.setMultiSelectionEnabled(true);
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      // The image filter is offered only for this purpose; the accept-all filter is always
      // offered.
      if (purpose.equals(stringTable[47]))
      {
         chooser.addChoosableFileFilter(imageFilter);
      }
      chooser.setAcceptAllFileFilterUsed(true);

      int option = chooser.showDialog(this, BundleMessages.lookup(stringTable[102]));
      if (option == JFileChooser.APPROVE_OPTION)
      {
         File selectedFile = chooser.getSelectedFile();
         if (purpose.equals(stringTable[59]))
         {
            // Returns false only when an image selection cannot be opened; a cancelled dialog or
            // any other purpose returns true.
            if (!openImageFile(selectedFile.toPath()))
            {
               return false;
            }
         }
         else if (purpose.equals(stringTable[95]))
         {
            String path = selectedFile.getAbsolutePath();
            directoryField.setText(path);
         }
         // The next chooser opens from this selection.
         lastDirectory = selectedFile;
      }
      return true;
   }

   @Override
   public void setVisible(boolean visible)
   {
      Workbench preview= getPreviewManager();
      if (visible)
      {
    	 // Registers with or unregisters from the Workbench before the Swing visibility change.
    	 preview.addDialog(this);
      }
      else
      {
    	 preview.removeDialog(this);
      }
      super.setVisible(visible);
   }

   /**
    * Reads input image from given path and calls setImage(). If the image is too wide and such images are not
    * supported, an info message dialog is shown.
    * @return true if successfully read image file
    */
   final boolean openImageFile(Path path)
   {
      if (PathUtils.isEmpty(path))
      {
         return false;
      }

      BufferedImage image2 = ResourceCache.registry.load(path).getImage();
      // Images at least as wide as the export limit need UHD support; without it the user gets a
      // message and nothing changes, and with it the data set becomes UHD. Narrower images set
      // PANO mode.
      if (image2.getWidth() >= ExportOptions.getLimit())
      {
         if (!getPreviewManager().isUhdEnabled())
         {
            JOptionPane.showMessageDialog(this, stringTable[82],
               stringTable[45], JOptionPane.INFORMATION_MESSAGE);
            return false;
         }
         controller.setDataSetType(ColorMode.UHD);
      }
      else
      {
         controller.setDataSetType(ColorMode.PANO);
      }
      // The path and true place a marker overlay and mouse handler on the preview.
      return setImage(image2, path, true);
   }

ColorMode getDataSetType()
{
	return controller.getDataSetType();
}

/**
    * Sets image for preview and as source for later contained process.
    * @param newImage input image, may be null
    * @param imagePath a path set to current instance field from which image was loaded, may be null
    * @param updateTextFields true to place a marker overlay and a mouse handler on the preview
    * @return true if input image is valid and image was loaded succesful
    */
   private boolean setImage(@Nullable BufferedImage newImage, @Nullable Path imagePath, boolean updateTextFields)
   {
      // A null image returns false and changes nothing.
      if (newImage == null)
      {
         return false;
      }
      // The file and image fields are assigned before the validity check, so an image that fails
      // the check still becomes the current image.
      if (imagePath!=null)
      {
         imageFile = imagePath.toFile();
      }
      image = newImage;
      if (!ImportController.isValidImage(newImage))
      {
         JOptionPane.showMessageDialog(this, stringTable[31], stringTable[78], JOptionPane.INFORMATION_MESSAGE);
         return false;
      }
      // The first accepted image adds the preview to the content pane and widens the minimum size
      // to fit it.
      if (!previewAdded)
      {
         previewPanel.setSize( previewWidth, getHeight());
         setMinimumSize(new Dimension(previewWidth + dialogWidth, dialogHeight));
         getContentPane().add(previewPanel, stringTable[21]);
         previewAdded = true;
      }
      previewPanel.setImage( ColorUtil.toDisplayImage( newImage));

      // reset handlers
      if (updateTextFields)
      {
         if (overlay != null)
         {
            previewPanel.clearItems();
         }
         overlay = new MarkerOverlay(newImage);
         // The marker starts at the image centre using integer division, for example (500, 250)
         // for a 1001 by 500 image.
         overlay.setAnchor(new PointF2(newImage.getWidth() / 2, newImage.getHeight() / 2));
         previewPanel.setItem(0,  overlay, true);

         // The previous handler is removed before a new one is created, so the preview never keeps
         // two handlers at once.
         if (mouseHandler != null)
         {
            previewPanel.removeMouseListener(mouseHandler);
         }
         mouseHandler = new PreviewMouseHandler(this, newImage );
      }
      else
      {
         // Without marker placement the overlay and handler are dropped; adding a null listener
         // afterwards has no effect in AWT.
         overlay = null;
         previewPanel.clearItems();
         mouseHandler = null;
      }
      previewPanel.addMouseListener(mouseHandler);

      // Without a session location the name is the file's base name ("scene.jpg" gives "scene"),
      // the format index is the ScaleMode ordinal for the image height minus one, and the path
      // field shows the full path.
      if (!controller.hasLocation() )
      {
         String fileName = FilenameUtils.getBaseName(imagePath.getFileName().toString());
         nameField.setText(fileName);
         formatComboBox.setSelectedIndex(ScaleMode.forHeight(this.image.getHeight()).ordinal() - 1);
         pathField.setText(imagePath.toString());
      }

      // dialog layout
      validateInputs();
      setLocationRelativeTo(getParent());
      revalidate();
      pack();
      return true;
   }

   private void showValue(double rotationValue)
   {
      // In VIRTUAL and POI modes the label stays empty, which validateInputs accepts for those
      // modes only.
      boolean locationWillBeUpdated = getDataSetType() == ColorMode.VIRTUAL
            || getDataSetType() == ColorMode.POI;
      if (locationWillBeUpdated )
      {
         return;
      }
      // Always shows exactly two decimals with the default locale's symbols, for example 90 gives
      // 90.00.
      DecimalFormat df = new DecimalFormat();
      df.setMaximumFractionDigits(2);
      df.setMinimumFractionDigits(2);
      df.setDecimalSeparatorAlwaysShown(true);
      String text = df.format(rotationValue);
      if(valueLabel != null)
      {
         // The label may still be null if this is called before initOptionsPanel has created it.
         valueLabel.setText(text + stringTable[26]);
      }
   }

   /**
    * Closes this dialog if false is given, unless a process is running.
    * Starts the import if true is given.
    */
   private CompletableFuture<Void> finish(boolean runProcess)
   {
      // Any nonzero task count counts as busy.
      boolean isProcessing = controller.getRunningTasks() != 0;
      if ( runProcess == false)
      {
         // A cancel while tasks run only re-enables the controls and keeps the dialog open.
         if (isProcessing)
         {
            setControlsEnabled(0);
            return CompletableFuture.completedFuture(null);
         }
         else
         {
            if (previewPanel != null && mouseHandler != null)
            {
               previewPanel.removeMouseListener(mouseHandler);
            }
            this.dispose();
            return CompletableFuture.completedFuture(null);
         }
      }
      ParserContext context = ComponentFactory.create(stringTable[56]);
      BaseCalibration selectedItem = getChosenItem();
      // Starts the import with the current image, its file, the chosen calibration and a new
      // parser context.
      CompletableFuture<Void> importFuture = controller.startImport(image, imageFile, selectedItem, runProcess, context);
      setControlsEnabled(2);
      // Notes, directory and, without a location, the transform reach the controller after
      // startImport has returned.
      applyCoordinates();
      // A null future means no asynchronous work, so the dialog finishes at once on the calling
      // thread.
      if (importFuture == null)
      {
           finishProcessing(context);
           return importFuture;
      }
      // Otherwise finishing waits for the import and then runs on the event thread.
      importFuture.thenRunAsync(()-> finishProcessing(context), SwingUtilities::invokeLater);
      return importFuture;
   }

   /**
    * Passes notes and directory to the controller and, if the session provides no location,
    * the transform built from the entered heading and position.
    */
   private void applyCoordinates()
   {
	   // Notes and directory are always passed; the heading and position are used only when the
	   // session gives no location.
	   controller.setNotes(notesArea.getText()).setDirectory(directoryField.getText());
		if (controller.hasLocation())
		{
			return;
		}
		Matrix4Store yawTo4 = MatrixUtil.identity();
		// The heading comes from rotationRadians, and the position is converted from model to
		// global coordinates before becoming the translation.
		yawTo4.rotZ(Angles.toHeading(rotationRadians));
		Matrix4Store newTransform = TransformUtils.convert(yawTo4);
		PointD3 newPos = Project2.toGlobal(getPosition(), Session2.getProject());
		newTransform.setTranslation(new Vec3d(newPos));
		controller.setTransform(newTransform);
	}

protected void selectItem(BaseCalibration item)
   {
      // Gives -1 when the item is not in the controller's list.
      selectedIndex = controller.getCalibrations().indexOf(item);
      itemSelector.setSelectedIndex(selectedIndex);
   }

protected BaseCalibration getChosenItem() {
	List<BaseCalibration> items =
        controller.getCalibrations();
    // Returns null for -1 and for an index past the end, which can happen if the list has shrunk
    // since the selection was made.
    if (selectedIndex >= items.size() || selectedIndex ==
        -1) {
      return null;
    }
    return items.get(selectedIndex);
}

/**
    * Re-enables the controls and ends the task; closes the dialog if the import succeeded.
    * @param task task of the import
    */
   private void finishProcessing(@Nonnull ParserContext task)
   {
      // Controls are re-enabled and the task deactivated whatever the result; only success
      // disposes the dialog and handles the source.
      boolean ok = controller.getResult() == TaskResult.SUCCESS;
      setControlsEnabled(0);
      task.setActive(false);
      if (!ok)
      {
         return;
      }
      if (previewPanel != null && mouseHandler != null)
      {
         previewPanel.removeMouseListener(mouseHandler);
      }
      dispose();
      // Whether the source is closed through the Workbench depends on the checkbox, which exists
      // only in POI mode.
      closeSource(source, closeSourceCheckBox != null && closeSourceCheckBox.isSelected());
   }

private static boolean closeSource( Source source, boolean closeSource) {
	// No source means nothing to do; the method returns true on every path.
	if (source == null)
	      return true;
	
	Workbench preview = Workbench.getInstance();
	boolean removeResource = (closeSource) && (preview != null);
	// The Workbench closes the source when the checkbox asks for it and an instance exists;
	// otherwise the source closes itself with the flags false and true.
	if (removeResource) {
	    preview.closeSource(source);
	} else {
	    source.close(false, true);
	}
	return true;
}

private boolean validateName(boolean fixed, String name) {
	// The controller decides whether the name is acceptable; a rejection shows a message dialog
	// with no parent window and returns false.
	if (controller.checkName(fixed, name))
    {
      return true;
    }
    JOptionPane.showMessageDialog(null, stringTable[94]);
    return false;
}

}
