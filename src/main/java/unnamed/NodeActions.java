package unnamed;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXTreeTable;

public class NodeActions {
  private static final String[] strings;

  public static void chooseTargetFolder(final MainWindow context, final Booking booking) {
    final Project2 project = context.getProject();
    if (booking.isLocked()) {
      final JOptionPane dialog = new JOptionPane();
      JOptionPane.showMessageDialog(context, NodeActions.strings[13], NodeActions.strings[35], JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    ChartItem dinfo = new ChartItem();
    ChooserModel model = new ChooserModel(new TreeNode10(dinfo, false, false));
    TreeNode10 root = model.getRootNode();
    Activity bookingActivity = null;
    for (int labelIndex = 0; labelIndex < project.getLabelNodes().size(); labelIndex++) {
      final LabelNode label = project.getLabelNodes().get(labelIndex);
      if (label.isActive()) {
        final TreeNode10 date_node = new TreeNode10(label, false, false);
        for (int activityIndex = 0; activityIndex < label.getActivities().size(); activityIndex++) {
          final Activity activity = label.getActivities().get(activityIndex);
          if (activity.isActive()) {
            final boolean hasBooking = activity.getBookings().contains(booking);
            if (hasBooking) {
              bookingActivity = activity;
            }
            date_node.getChildren().add(new TreeNode10(activity, hasBooking, true));
          }
        }
        root.getChildren().add(date_node);
      }
    }
    final Activity found = bookingActivity;
    final String name = NodeActions.strings[1];
    final JFrame win = (AppContext3.getInstance() != null) ? AppContext3.getInstance().getFrame() : null;
    final TreeOptionsDialog dlg = new TreeOptionsDialog(win, model, name);
    final JXTreeTable treetable = dlg.getTree();
    treetable.addMouseListener(new TreeTableMouseListener3(treetable, booking, project, found, dlg));
    dlg.setAlwaysOnTop(true);
    dlg.setVisible(true);
  }
  
  public static void showProperties(final MainWindow context, final Booking booking) {
    final Project2 project = context.getProject();
    if (booking.isLocked()) {
      final JOptionPane dialog = new JOptionPane();
      JOptionPane.showMessageDialog(context, NodeActions.strings[21], NodeActions.strings[35], JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    new EntryEditorFrame(project, booking);
  }
  
  public static void removeItem(final MainWindow context, final SceneNode2 node) {
    final Project2 project = context.getProject();
    final ConfigStore dictionary = new ConfigStore();
    final DataSource ob = node.getAttachment();
    if (ob instanceof Node4) {
      project.getManager().detach((SceneObject) ob);
      if (project.getManager().getCurrent() == null) {
        return;
      }
      project.getManager().attachNode((Node4) ob, project.getManager().getCurrent(), null);
      return;
    }
    if (ob instanceof Archive) {
      dictionary.put(NodeActions.strings[6], ob);
      if (project.getManager().getCurrent() != null) {
        project.getManager().attachArchive((Archive) ob, project.getManager().getCurrent());
      }
    }
  }
  
  public static void showEditDialog(final MainWindow context, final Booking booking) {
    if (!booking.isLocked()) {
      final EditDialog pp = new EditDialog(NodeActions.strings[2], context, booking);
      context.getProject().addWindow(pp);
      pp.setVisible(true);
      pp.pack();
      return;
    }
    final JOptionPane dialog = new JOptionPane();
    JOptionPane.showMessageDialog(context, NodeActions.strings[22], NodeActions.strings[35], JOptionPane.INFORMATION_MESSAGE);
  }
  
  public static void showDetailDialog(final MainWindow context, final SceneNode2 node) {
    final Project2 project = context.getProject();
    if (!((Booking) node.getOwner()).isLocked()) {
      final DetailDialog pd = new DetailDialog(NodeActions.strings[8], context, node);
      context.getProject().addWindow(pd);
      project.addWindow(pd);
      pd.setVisible(true);
      pd.pack();
      return;
    }
    final JOptionPane dialog = new JOptionPane();
    JOptionPane.showMessageDialog(context, NodeActions.strings[7], NodeActions.strings[35], JOptionPane.INFORMATION_MESSAGE);
  }
  
  public static void confirmDelete(final MainWindow context, final SceneNode2 node) {
    final Project2 project = context.getProject();
    if (((Booking) node.getOwner()).isLocked()) {
      final JOptionPane dialog = new JOptionPane();
      JOptionPane.showMessageDialog(context, NodeActions.strings[4], NodeActions.strings[35], JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    final int option = JOptionPane.showConfirmDialog(context, NodeActions.strings[17], NodeActions.strings[30], JOptionPane.YES_NO_OPTION);
    if (option == 0) {
      project.deleteEntry(node);
    }
  }
  
  public static void confirmRemove(final MainWindow context, final SceneNode2 node) {
    final Project2 project = context.getProject();
    final int option = JOptionPane.showConfirmDialog(context, NodeActions.strings[29], NodeActions.strings[27], JOptionPane.YES_NO_OPTION);
    if (option == 0) {
      project.removeEntry(node);
    }
  }
  
  public static void showInfoDialog(final MainWindow context, final SceneNode2 node) {
    final Booking booking = (Booking) node.getOwner();
    final RecordPanel pi = new RecordPanel(NodeActions.strings[12], context, node);
    pi.setVisible(true);
    pi.pack();
  }
  
  public static void showSettingsDialog(final MainWindow context, final SceneNode2 node) {
    final ReservationFrame pn = new ReservationFrame(NodeActions.strings[25], context, node);
    pn.buildUi();
    pn.setVisible(true);
    pn.pack();
  }
  
  public static void showOptionsDialog(final MainWindow context, final SceneNode2 node) {
    final EntryListPanel pu = new EntryListPanel(NodeActions.strings[11], context, node);
    pu.setVisible(true);
    pu.pack();
  }
  
  public static void reinsertNode(final Project2 project, final Booking booking) {
    final Booking copy = (Booking) project.copyRecord((DataRecord) booking);
    project.insertBooking(copy, false);
    project.showBooking(copy);
  }
  
  public static void exportToFile(final MainWindow context, final Booking booking) {
    final CustomFileChooser chooser = new CustomFileChooser();
    chooser.setDialogTitle(LocalizedText.format(NodeActions.strings[36], new Object[0]));
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.addChoosableFileFilter(MainWindow.fileFilter6);
    chooser.setFileFilter(MainWindow.fileFilter6);
    chooser.setSelectedFile(new File(booking.getName()).getAbsoluteFile());
    final int returnVal = chooser.showDialog(context, LocalizedText.format(NodeActions.strings[15], new Object[0]));
    if (returnVal == 0) {
      final String fname = chooser.getSelectedFile().getAbsolutePath() + NodeActions.strings[5];
      try (final FileOutputStream ostream = new FileOutputStream(fname)) {
        final ProjectWriter writer = new ProjectWriter(ostream);
        booking.write(writer, NodeActions.strings[20], NodeActions.strings[14], null, false, null);
        System.out.println(NodeActions.strings[18]);
      }
      catch (Exception e) {
        Log.LOGGER.error(NodeActions.strings[9] + Log.stackTrace(e));
      }
      chooser.setVisible(true);
    }
  }
  
  public static void confirmDeleteNode(final MainWindow context, final Booking booking) {
    final Project2 project = context.getProject();
    if (booking.isLocked()) {
      final JOptionPane dialog = new JOptionPane();
      JOptionPane.showMessageDialog(context, NodeActions.strings[0], NodeActions.strings[35], JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    final int option = JOptionPane.showConfirmDialog(context, NodeActions.strings[32], NodeActions.strings[19], JOptionPane.YES_NO_OPTION);
    if (option == 0) {
      project.removeBooking(booking);
    }
  }
  
  public static void hideNode(final MainWindow context, final Booking booking) {
    booking.setShown(false);
    final TimerCallback cb = context.getTimerCallback();
    cb.unregister(booking);
    for (Iterator<DataRecord> it = booking.getEntries().iterator(); it.hasNext(); ) {
      final SceneNode2 node = (SceneNode2) it.next();
      node.applyPlayState(false);
    }
    booking.fireChanged();
  }
  
  public static void showNode(final MainWindow context, final Booking booking) {
    booking.setShown(true);
    final TimerCallback cb = context.getTimerCallback();
    cb.unregister(booking);
    for (Iterator<DataRecord> it = booking.getEntries().iterator(); it.hasNext(); ) {
      final SceneNode2 node = (SceneNode2) it.next();
      node.rebuildCache();
      node.applyPlayState(true);
    }
    cb.register(booking);
    booking.fireChanged();
  }
  
  public static void setPinned(final MainWindow context, final Booking booking, final boolean state) {
    final TimerCallback cb = context.getTimerCallback();
    if (!cb.isAvailable() && !cb.isAvailable()) {
      final JOptionPane dialog = new JOptionPane();
      final String msg = (state ? NodeActions.strings[26] : NodeActions.strings[23]) + NodeActions.strings[3] + NodeActions.strings[10];
      JOptionPane.showMessageDialog(context, msg, NodeActions.strings[34], JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    final Project2 project = context.getProject();
    if (!state) {
      hideNode(context, booking);
      context.refreshView();
      return;
    }
    if (!project.getConflicts(booking).isEmpty()) {
      final JOptionPane dialog2 = new JOptionPane();
      JOptionPane.showMessageDialog(context, NodeActions.strings[31], NodeActions.strings[35], JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    for (Iterator<DataRecord> it = booking.getEntries().iterator(); it.hasNext(); ) {
      final SceneNode2 node = (SceneNode2) it.next();
      if (node.getAttachment() == null || node.getTarget() == null) {
        final JOptionPane dialog3 = new JOptionPane();
        JOptionPane.showMessageDialog(context, NodeActions.strings[28], NodeActions.strings[35], JOptionPane.INFORMATION_MESSAGE);
        return;
      }
    }
    showNode(context, booking);
    context.refreshView();
  }
  
  public static void scrollToRow(final MainWindow context, final DataRecord record) {
    context.getProject();
    final ScrollableView view = context.getScrollableView();
    final Calendar ref = view.getCurrentDate();
    final TimeContext tc = view.getTimeContext();
    final ResettableState rc = (ResettableState) view.getSelection();
    if (record != null) {
      final int y1 = record.getPositionY() - ViewState.topOffset;
      final int hh = context.getHeight() / 2;
      context.getScrollPane().getVerticalScrollBar().setValue(y1 - hh);
      ref.setTime(record.getStart().getTime());
      tc.resolution = TimeUtil.resolve(TimeUnit2.largestUnitOf(record.getDuration()));
      view.scrollTo(ref, tc.resolution, -tc.visibleWidth / 2);
      context.getTabs().setSelectedIndex(context.getTabIndexes().get(NodeActions.strings[33]));
      rc.tertiary = record;
    }
  }
  
  public static void openInFrame(final MainWindow context, final Booking booking) {
    final Project2 project = context.getProject();
    project.loadBooking(booking);
    final ScrollableView view = new ScrollableView(context, booking);
    final JScrollPane outer = new JScrollPane(view);
    outer.setHorizontalScrollBarPolicy(31);
    outer.setVerticalScrollBarPolicy(22);
    view.setScrollPane(outer);
    final int height = view.computeContentHeight();
    final Dimension size = new Dimension(context.getWidth(), height);
    outer.getVerticalScrollBar().setUnitIncrement(MainWindow.scrollIncrement);
    view.setPreferredSize(size);
    final JFrame rv = new JFrame(NodeActions.strings[16] + booking.getName());
    rv.setDefaultCloseOperation(2);
    rv.getContentPane().add(outer, NodeActions.strings[24]);
    rv.setPreferredSize(size);
    rv.pack();
    rv.setVisible(true);
  }
  
  // Decodes the packed string table: two packed sources, each a run of length-prefixed chunks
  static {
    final String[] decoded = new String[37];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '(';
    int pos = -1;
    int key = 116;
    boolean secondPart = false;
    java.util.Arrays.fill(decoded, "");
    if (packed.length() > 0)
    while (true) {
      pos++;
      final String chunk = packed.substring(pos, pos + chunkLength);
      final char[] chars = chunk.toCharArray();
      for (int j = 0; j < chars.length; j++) {
        int mask;
        switch (j % 7) {
          case 0:
            mask = 125;
            break;
          case 1:
            mask = 9;
            break;
          case 2:
            mask = 98;
            break;
          case 3:
            mask = 3;
            break;
          case 4:
            mask = 116;
            break;
          case 5:
            mask = 99;
            break;
          default:
            mask = 74;
            break;
        }
        chars[j] = (char) (chars[j] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = '\u000b';
      pos = -1;
      key = 82;
      secondPart = true;
    }
    strings = decoded;
  }
}
