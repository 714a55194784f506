/*
 * Shows a table of which features are enabled in each edition and writes that data as delimited
 * text, either from a window or from the command line. The constructor lays out the frame, and
 * buildTableModel must run afterwards to fill the table and add one checkbox per edition column;
 * setColumnWidths reads those checkboxes to collapse unchecked columns. The export button goes
 * through onExport and chooseExportFile to exportCsv, which writes the table as displayed, while
 * main can call writeExportFile directly without any window. Every edition cell is computed by
 * applying that edition through FeatureSwitches and then asking the feature whether it is enabled.
 * Labels, layout constraints and messages come from the static strings array built in the static
 * initializer.
 */
package unnamed;

import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;

import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.text.Style;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;
import org.jdesktop.swingx.JXTable;

/*
 * Frame listing features per edition, with export to a CSV file.
 */
public class ColumnExportFrame extends JFrame {
  private static final long serialVersionUID = -1385175209613859822L;

  public Style plainStyle;

  public Style rightStyle;

  public Style titleStyle;

  private InfoPanel optionsPanel;

  private JPanel settingsPanel;

  private JPanel columnsPanel;

  private JButton exportButton;

  /**
   * hideFrame sets this back to 2 each time the frame is hidden by Escape or Cancel.
   */
  public int result = 2;

  public String fileName = "";

  /**
   * Bound to the Escape key in the constructor, so Escape hides the frame the same way Cancel
   * does.
   */
  ActionListener escapeListener = this::onEscape;

  private JXTable table;

  private JScrollPane scrollPane;

  /**
   * Always refers to this frame; buildTableModel and setColumnWidths call validate and toFront
   * through it.
   */
  private ColumnExportFrame self;

  /**
   * Indexed by table column: slots 0 and 1 (title and key) stay null because those columns have no
   * checkbox, and setColumnWidths checks for that null.
   */
  private JCheckBox[] columnCheckBoxes;

  /**
   * Creates the frame and its components.
   */
  public ColumnExportFrame() {
    // Closing through the window decoration disposes the frame, whereas Escape and Cancel only
    // hide it.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    self = this;
    final KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component currently has focus.
    rootPane.registerKeyboardAction(escapeListener, escapeKeyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
    setIconImage(Toolkit.getDefaultToolkit().getImage(ColumnExportFrame.class.getResource(strings[22])));
    this.addWindowListener(new WindowCloseHandler(this));
    setTitle(strings[18]);
    setSize(888, 795);
    getContentPane().setLayout(new MigLayout("", strings[30], strings[40]));
    optionsPanel = new InfoPanel();
    getContentPane().add(optionsPanel, strings[36]);
    // Starts empty; buildTableModel adds one checkbox per edition here.
    columnsPanel = new JPanel();
    columnsPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    getContentPane().add(columnsPanel, strings[56]);
    columnsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
    scrollPane = new JScrollPane();
    getContentPane().add(scrollPane, strings[19]);
    // Has no columns until buildTableModel installs a model.
    table = new JXTable();
    scrollPane.setViewportView(table);
    settingsPanel = new JPanel();
    settingsPanel.setBorder(null);
    getContentPane().add(settingsPanel, strings[6]);
    settingsPanel.setLayout(new MigLayout(strings[44], strings[3], strings[59]));
    JPanel buttonsPanelLeft = new JPanel();
    settingsPanel.add(buttonsPanelLeft, strings[16]);
    buttonsPanelLeft.setLayout(new MigLayout(strings[51], strings[2], strings[46]));
    final JButton cancelButton = new JButton(strings[0]);
    cancelButton.setActionCommand(strings[8]);
    cancelButton.setIcon(IconLoader.loadIconFromDir(strings[17], strings[5], 16));
    cancelButton.addActionListener(this::onCancel);
    buttonsPanelLeft.add(cancelButton, strings[13]);
    exportButton = new JButton(strings[52]);
    exportButton.setFont(new Font(strings[14], Font.BOLD, 11));
    exportButton.setActionCommand(strings[55]);
    exportButton.setIcon(IconLoader.loadIconFromDir(strings[39], strings[24], 16));
    exportButton.addActionListener(this::onExportPressed);
    // Makes Enter trigger the export, since the export button is the root pane's default button.
    this.getRootPane().setDefaultButton(exportButton);
    buttonsPanelLeft.add(exportButton, strings[43]);
  }

  /**
   * Number of leading columns before the edition columns (title and key); it sizes both the
   * checkbox array and each table row.
   */
  private final int unusedLimit = 2;

  private static final String[] strings;

  /**
   * Builds a new model with a title column, a key column and one column per Edition in enum order,
   * then one row per Feature2, and finally sets column widths from the checkbox states.
   */
  final void buildTableModel() {
    DefaultTableModel model = new DefaultTableModel(0, 0);
    // With five editions, for example, the array has 7 slots and checkboxes occupy slots 2 through
    // 6.
    columnCheckBoxes = new JCheckBox[unusedLimit + Edition.values().length];  // 2 columns + editions
    // Setup Columns
    int c = 0;
    model.addColumn(strings[11]);
    c++;
    model.addColumn(strings[29]);
    // Editions in this array start with their checkbox selected and their column visible; all
    // others start collapsed.
    final Edition[] unusedLimitArray = new Edition[] { Edition.DISCOVERPLUS, Edition.STANDARD, Edition.EXPERT,
        Edition.EDFAVANCEE };
    for( Edition edition : Edition.values() ) {
      c++;
      boolean checked = false;
      for( Edition unusedEdition : unusedLimitArray ) {
        if( edition.equals(unusedEdition) ) {
          checked = true;
        }
      }

      columnCheckBoxes[c] = new JCheckBox(edition.getLabel());
      columnCheckBoxes[c].setSelected(checked);
      // The listener receives c, the same index used for the checkbox slot and the table column.
      columnCheckBoxes[c].addActionListener(new ColumnToggleListener(this, c));
      columnsPanel.add(columnCheckBoxes[c]);
      model.addColumn(edition.getLabel());
    }

    // Load data
    for( Feature2 feature : Feature2.values() ) {
      // i is 0 for the title and 1 for the key, then incremented before each edition, so edition
      // cells fill indices 2 onward in enum order.
      final String[] newRow = new String[Edition.values().length + unusedLimit];
      int i = 0;
      newRow[i] = feature.getTitle();
      i++;
      newRow[i] = feature.getKey();
      for( Edition edition : Edition.values() ) {
        final String status;
        // Must come before isEnabled, because the feature's answer depends on the mode applied
        // here; after the row, the last call made was for the last edition in enum order.
        FeatureSwitches.applyMode(edition);
        if( edition.equals(Edition.EXPERT) && (feature == Feature2.ExportFormat_STEP) ) {
          System.out.println(true);
        }
        i++;
        // An enabled feature gets the marker text strings[38]; a disabled one gets an empty cell.
        if( feature.isEnabled() ) {
          status = strings[38];
        } else {
          status = "";
        }
        newRow[i] = status;
      }
      model.addRow(newRow);
    }
    // Widths are set only after this call, because installing the model rebuilds the table's
    // column model.
    table.setModel(model);

    // Adjust columns
    {
      // Title column: 100 to 200 pixels, preferred 150.
      TableColumn column = table.getColumnModel().getColumn(0);
      column.setMinWidth(100);
      column.setMaxWidth(200);
      column.setPreferredWidth(150);
    }
    {
      // Key column: 150 to 250 pixels, preferred 200.
      TableColumn column = table.getColumnModel().getColumn(1);
      column.setMinWidth(150);
      column.setMaxWidth(250);
      column.setPreferredWidth(200);
    }
    // Edition columns span indices 2 to editions+1; each gets 70 to 100 pixels when checked, or
    // zero width when not.
    for( int j = 2; j < Edition.values().length + 2; j++ ) {
      setColumnWidths(j, 70, 100);
    }
    this.exportButton.setEnabled(true);
    this.self.validate();
    this.self.toFront();
  }

  /**
   * Method for adjusting interactive columns.
   *
   * @param c (int) - Column number
   * @param min (int) - Minimum value
   * @param max (int) - Maximum value
   */
  private void setColumnWidths(final int c, int min, int max) {
    // Columns without a checkbox, such as 0 and 1, are reported on standard error and left
    // unchanged.
    if( columnCheckBoxes[c] == null ) {
      System.err.println(strings[49] + c);
      return;
    }
    if( c > table.getColumnModel().getColumnCount() ) {
      System.err.println(strings[50] + c);
      return;
    }
    final TableColumn column = table.getColumnModel().getColumn(c);
    // An unchecked column is collapsed to width 0 but stays in the column model; for example,
    // checked gives min 70, max 100, preferred 70, while unchecked gives 0, 0, 0.
    if( !columnCheckBoxes[c].isSelected() ) {
      min = 0;
      max = 0;
    }
    column.setMinWidth(min);
    column.setMaxWidth(max);
    // Preferred width follows the minimum, so visible edition columns start at their narrow end.
    column.setPreferredWidth(min);
    ColumnExportFrame.this.self.validate();
  }

  /**
   * Revalidates the frame for the given column.
   */
  void refreshColumn(int col, boolean visible) {
    final TableColumn column = table.getColumnModel().getColumn(col);
    columnCheckBoxes[col].isSelected();
    ColumnExportFrame.this.self.validate();
  }

  private void onExport() {
    exportCsv();
  }

  /**
   * Close window using cancel button or ESCAPE key.
   */
  final void hideFrame() {
    // Hides instead of disposing, so the frame and its table can be shown again.
    result = 2;
    this.setVisible(false);
  }

  /**
   * Writes the export without the table: each line holds title and key followed by one status per
   * requested edition. Labels are matched exactly against Edition.getLabel, an empty list means
   * every edition in enum order, and an unknown label throws IllegalArgumentException. The
   * PrintWriter creates or truncates the file before any label is checked.
   */
  public static void writeExportFile(String filepath, final ArrayList<String> editionTypes) throws FileNotFoundException,
      IllegalArgumentException {
    final PrintWriter pw = new PrintWriter(new File(filepath));
    try {
      // Resolve the requested editions
      Edition[] combineEditions = new Edition[Edition.values().length];
      if( !editionTypes.isEmpty() ) {
        int matches = 0;
        int index = 0;
        Iterator<String> editionIterator = editionTypes.iterator();
        while( editionIterator.hasNext() ) {
          final String editionText = editionIterator.next();
          for( Edition editionOption : Edition.values() ) {
            if( editionText.equals(editionOption.getLabel()) ) {
              combineEditions[index] = editionOption;
              index++;
              break;
            }
          }
          // matches counts labels read and index counts labels found, so they differ exactly when
          // the current label matched no edition: for ["A", "X"] with only A valid, after X
          // matches is 2 and index is 1, so it throws.
          if( ++matches != index )
            throw new IllegalArgumentException(editionText + strings[26]);
        }
      } else {
        combineEditions = Edition.values();
      }

      // Prepare Header
      StringBuilder header = new StringBuilder(strings[9]);
      // Placed between fields and at the end of each header and data line.
      String delimiter = "";
      for( Edition editionType : combineEditions ) {
        if( null == editionType )
          break;
        header.append(delimiter + editionType.getLabel());
      }
      header.append(delimiter);
      pw.println(header.toString());

      // Prepare Csv
      for( Feature2 row : Feature2.values() ) {
        StringBuilder rowTextBuilder = new StringBuilder("");
        rowTextBuilder.append(row.getTitle() + delimiter + row.getKey());
        for( final Edition edition : combineEditions ) {
          if( null == edition )
            break;
          String status;
          // Applies the edition before isEnabled, as buildTableModel does, so each status reflects
          // that edition.
          FeatureSwitches.applyMode(edition);
          if( row.isEnabled() )
            status = strings[35];
          else
            status = "";
          rowTextBuilder.append(delimiter + status);
        }
        rowTextBuilder.append(delimiter);
        pw.println(rowTextBuilder.toString());
      }
    } finally {
      // Runs even when a label is rejected, so the file is closed before the exception propagates.
      if( pw != null )
        pw.close();
    }
  }

  /**
   * Writes the export file when started with the export switch, otherwise opens the GUI.
   *
   * @param args command-line arguments
   */
  public static void main(String[] args) {
    // If the first argument equals strings[41], the next argument is the output path and any
    // further arguments are edition labels; any other first argument, or none, starts the window.
    if( args.length > 0 ) {
      if( args[0].equals(ColumnExportFrame.strings[41]) ) {
        // A missing path is thrown here rather than printed, because this check sits outside the
        // try below.
        if( args.length < 2 )
          throw new IllegalArgumentException(ColumnExportFrame.strings[31]);
        String filepath = args[1];
        ArrayList<String> editionTypes = new ArrayList<>();
        // Labels are upper-cased and duplicates skipped, so "expert" and "EXPERT" together yield a
        // single entry.
        for( int i = 0; i < args.length - 2; i++ ) {
          if( editionTypes.contains(args[i + 2].toUpperCase()) )
            continue;
          editionTypes.add(args[i + 2].toUpperCase());
        }
        // An uncreatable file prints strings[57] with the path, and an unknown label prints the
        // exception's message; success prints strings[28] with the path.
        try {
          writeExportFile(filepath, editionTypes);
          System.out.println(strings[28] + filepath);
        } catch( final FileNotFoundException e ) {
          System.err.println(strings[57] + filepath);
          return;
        } catch( final IllegalArgumentException e ) {
          System.err.println(e.getMessage());
          return;
        }
      } else {
        final Properties props = new Properties();
        props.put(strings[21], ""); //$NON-NLS-1$
        props.put(strings[15], strings[25]); //$NON-NLS-1$
        props.put(strings[45], strings[47]); //$NON-NLS-1$
        props.put(strings[20], strings[47]); //$NON-NLS-1$
        props.put(strings[27], strings[23]); //$NON-NLS-1$
        props.put(strings[7], strings[53]); //$NON-NLS-1$
        props.put(strings[10], strings[4]); //$NON-NLS-1$
        // A theme or look-and-feel failure is only logged at debug level, and the window is still
        // queued with whatever look and feel is active.
        try {
          AluminiumLookAndFeel.setTheme(props);
          UIManager.setLookAndFeel(strings[37]);
        } catch( final Exception e ) {
          Log.LOGGER.debug(Log.describe(e));
        }
        // Starts the window through MainLauncher2 on the event dispatch thread.
        EventQueue.invokeLater(new MainLauncher2());
      }
    } else {
      // Same setup as the branch above, used when no arguments are given.
      final Properties props = new Properties();
      props.put(strings[21], ""); //$NON-NLS-1$
      props.put(strings[15], strings[25]); //$NON-NLS-1$
      props.put(strings[45], strings[47]); //$NON-NLS-1$
      props.put(strings[20], strings[47]); //$NON-NLS-1$
      props.put(strings[27], strings[23]); //$NON-NLS-1$
      props.put(strings[7], strings[53]); //$NON-NLS-1$
      props.put(strings[10], strings[4]); //$NON-NLS-1$
      try {
        AluminiumLookAndFeel.setTheme(props);
        UIManager.setLookAndFeel(strings[37]);
      } catch( final Exception e ) {
        Log.LOGGER.debug(Log.describe(e));
      }
      EventQueue.invokeLater(new MainLauncher2());
    }
  }

  /**
   * Method that returns an export file.
   * <br><br>Uses a file chooser dialog to set the path it will return.
   *
   * @return (File) ExportFile object, or null if the dialog was cancelled.
   */
  private File chooseExportFile(Path exportDirectory, String str, String fileType) {
    // Proposed file: str followed by fileType, inside exportDirectory.
    final File startPath = exportDirectory.resolve(str + fileType).toFile();
    final CustomFileChooser chooser = new CustomFileChooser(exportDirectory.toFile());
    chooser.setDialogTitle(Strings2.lookup(strings[54]));
    chooser.setMultiSelectionEnabled(false);
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setDialogType(JFileChooser.SAVE_DIALOG);
    chooser.setSelectedFile(startPath);
    File choice = null;
    if( chooser.showOpenDialog(ColumnExportFrame.this) == JFileChooser.APPROVE_OPTION ) {
      choice = chooser.getSelectedFile();
      // When the chosen name's extension (text after the last dot, per FilenameUtils) differs from
      // fileType ignoring case, fileType is appended to the full path.
      if( !FilenameUtils.getExtension(choice.getName()).equalsIgnoreCase(fileType) ) {
        choice = new File(choice + fileType);
      }
    }
    return choice;
  }

  /**
   * Export CSV File
   */
  private boolean exportCsv() {
    // The starting directory is read from the system property named by strings[48].
    final Path exportDirectory = Paths.get(System.getProperty(strings[48]));
    final String str = strings[12];
    final String fileType = strings[32];
    File selectedFile = chooseExportFile(exportDirectory, str, fileType);
    if( selectedFile == null ) {
      return false;
    }
    boolean ok = true;
    // An existing file needs confirmation; on Cancel nothing is written, otherwise the file is
    // deleted before writing.
    if( selectedFile.exists() ) {
      final int showConfirmResult = JOptionPane.showConfirmDialog(this, strings[58], strings[42], JOptionPane.OK_CANCEL_OPTION);
      if( showConfirmResult == JOptionPane.CANCEL_OPTION ) {
        return false;
      }
      try {
        ok = selectedFile.delete();
      } catch( final Exception e1 ) {
        ok = false;
      }
    }
    // A failed delete shows an error naming the default file name str and stops the export.
    if( !ok ) {
      JOptionPane.showMessageDialog(this, strings[34] + str + strings[33], strings[1], JOptionPane.ERROR_MESSAGE);
      return false;
    }
    try {
      // append is false, so writing starts from an empty file.
      final FileWriter fwriter = new FileWriter(selectedFile, false);
      final PrintWriter out = new PrintWriter(fwriter);
      final String delimiter = "";
      // Counts come from the table view, so columns collapsed to zero width are still written, in
      // their displayed order.
      int rowsNum = table.getRowCount();
      int colsNum = table.getColumnCount();
      final Object[] columns = new Object[table.getColumnCount()];
      final Object[] rows = new Object[table.getRowCount()];
      final StringBuilder columnNameBuilder = new StringBuilder();
      // Load column headers
      for( int i = 0; i < colsNum; i++ ) {
        // used for setting headers
        String colName = table.getColumnName(i);
        columnNameBuilder.append(colName + delimiter);
      }
      out.println(columnNameBuilder);
      // Itterate through all cells
      for( int i = 0; i < rowsNum; i++ ) {
        final StringBuilder rowBuilder = new StringBuilder();
        for( int p = 0; p < colsNum; p++ ) {
          // Every cell is a String because buildTableModel fills rows with String arrays.
          String value = (String) table.getValueAt(i, p);
          rowBuilder.append(value + delimiter);
        }
        out.println(rowBuilder);
      }
      // Closing the PrintWriter also closes fwriter; an IOException anywhere above is logged and
      // the export reports false.
      out.close();
      fwriter.close();
    } catch( IOException e ) {
      Log.LOGGER.debug(Log.describe(e));
      return false;
    }
    // True only after every header and row has been written.
    return true;
  }

  // Button Handlers

  /**
   * Hides the frame when escape is pressed.
   *
   * @param arg the action event
   */
  private void onEscape(ActionEvent arg) {
    hideFrame();
  }

  /**
   * Hides the frame when cancel is pressed.
   *
   * @param arg the action event
   */
  private void onCancel(ActionEvent arg) {
    hideFrame();
  }

  /**
   * Export pressed
   *
   * @param arg the action event
   */
  private void onExportPressed(ActionEvent arg) {
    // onExport calls exportCsv and ignores its boolean result.
    onExport();
  }

  // Decodes the string table from its two encoded blocks.
  static {
    // Each entry is a chunk of the current block whose characters are XORed with key ^ mask[index
    // % 7]; the character after a chunk gives the next chunk's length, and the second block uses
    // its own key and initial length.
    final String[] decoded = new String[60];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 7;
    int position = -1;
    int key = 96;
    boolean lastPart = false;
    final int[] mask = { 35, 51, 44, 40, 78, 78, 87 };
    // Every slot starts as "", so indices that no chunk fills are never null.
    java.util.Arrays.fill(decoded, "");
    if (data.length() > 0)
    while( true ) {
      // position starts at -1, so ++position begins the first chunk at 0 and later skips the
      // length character.
      final char[] chars = data.substring(++position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
        index++;
      } while( index < chars.length );
      decoded[count++] = new String(chars).intern();
      // After the chunk, position points at the length character of the next chunk, if one exists.
      if( (position += chunkLength) < dataLength ) {
        chunkLength = data.charAt(position);
        continue;
      }
      if( lastPart ) {
        break;
      }
      // switch to the second encoded block
      data = "";
      dataLength = data.length();
      chunkLength = 29;
      position = -1;
      key = 66;
      lastPart = true;
    }
    strings = decoded;
  }
}
