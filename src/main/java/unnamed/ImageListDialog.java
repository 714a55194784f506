package unnamed;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

public class ImageListDialog extends JDialog implements ListSelectionListener, ModelListener3, KeyHandler, RowListener {
   private ZoomablePanel imagePanel;
   private JList<String> fileList;
   private JSplitPane splitPane;
   private boolean dropEnabled = false;
   private JScrollPane listScroll;
   ImageNode source;
   private String title = "";
   private JToolBar toolBar;
   private JButton addButton;
   private JButton removeButton;
   private JButton exportButton;
   private DefaultListModel<String> listModel;
   static final FileNameExtensionFilter imageFilter;
   private final DropTarget dropTarget = new nameIconLabel(this);
   private JLabel statusLabel;
   private static final String[] strings;

   // Decodes the packed string table used throughout this class
   static {
      String[] decoded = new String[34];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u001a';
      int offset = -1;
      Arrays.fill(decoded, "");
      if (packed.length() > 0)
      outer:
      while (true) {
         int key = 14;
         offset++;
         String chunk = packed.substring(offset, offset + chunkLength);
         int stage = -1;
         while (true) {
            char[] chars = chunk.toCharArray();
            int j = 0;
            do {
               int mask;
               switch (j % 7) {
                  case 0:
                     mask = 89;
                     break;
                  case 1:
                     mask = 73;
                     break;
                  case 2:
                     mask = 2;
                     break;
                  case 3:
                     mask = 9;
                     break;
                  case 4:
                     mask = 4;
                     break;
                  case 5:
                     mask = 6;
                     break;
                  default:
                     mask = 36;
                     break;
               }
               chars[j] = (char) (chars[j] ^ (key ^ mask));
               j++;
            } while (j < chars.length);
            String value = new String(chars).intern();
            switch (stage) {
               case 0:
                  decoded[count++] = value;
                  if ((offset += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(offset);
                     break;
                  }
                  break outer;
               default:
                  decoded[count++] = value;
                  if ((offset += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(offset);
                     continue outer;
                  }
                  packed = "";
                  packedLength = "".length();
                  chunkLength = '\u0007';
                  offset = -1;
                  break;
            }
            key = 23;
            offset++;
            chunk = packed.substring(offset, offset + chunkLength);
            stage = 0;
         }
      }
      strings = decoded;
      imageFilter = new FileNameExtensionFilter(strings[3], strings[25], strings[11], strings[1], strings[4], strings[2]);
   }

   public void updateTitle(String name) {
      int[] flag = AudioDevice.getFlags();
      if (name.equals("")) {
         title = LocalizedText.format(strings[16], "");
         if (flag != null) {
            this.setTitle(title);
            return;
         }
      }

      title = LocalizedText.format(strings[33], "") + name;
      this.setTitle(title);
   }

   public ImageListDialog(Window parent) {
      super(parent, Dialog.ModalityType.MODELESS);
      this.setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLoader.getPrefixedUrl(strings[8])));
      this.toolBar = new JToolBar(SwingConstants.HORIZONTAL);
      this.toolBar.setFloatable(false);
      this.addButton = this.createAddButton();
      this.removeButton = this.createRemoveButton();
      this.exportButton = this.createExportButton();
      if (this.addButton != null) {
         this.toolBar.add(this.addButton);
      }

      if (this.removeButton != null) {
         this.toolBar.add(this.removeButton);
      }

      if (this.exportButton != null) {
         this.toolBar.add(this.exportButton);
      }

      this.listModel = new DefaultListModel<>();
      this.fileList = new JList<>(this.listModel);
      this.fileList.setSelectionMode(0);
      this.fileList.setSelectedIndex(0);
      this.fileList.addListSelectionListener(this);
      this.listScroll = new JScrollPane(this.fileList);
      this.imagePanel = new ZoomablePanel(null, "", "");
      JPanel rightPanel = new JPanel();
      rightPanel.setLayout(new MigLayout(strings[26], strings[27], strings[10]));
      rightPanel.add(this.imagePanel, strings[17]);
      this.splitPane = new JSplitPane(1, this.listScroll, rightPanel);
      this.splitPane.setOneTouchExpandable(true);
      this.splitPane.setDividerLocation(150);
      this.listScroll.setMinimumSize(new Dimension(100, 50));
      this.imagePanel.setMinimumSize(new Dimension(100, 200));
      this.statusLabel = new JLabel(strings[32]);
      rightPanel.add(this.statusLabel, strings[15]);
      this.splitPane.setPreferredSize(new Dimension(700, 500));
      this.updateTitle("");
      this.getContentPane().add(strings[22], this.toolBar);
      this.getContentPane().add(this.splitPane);
      this.pack();
      this.setDefaultCloseOperation(1);
   }

   private JButton createAddButton() {
      return this.createButton(new LocalizedText(strings[21]), (ActionEvent e) -> {
         if (this.source != null) {
            this.showFileChooser(LocalizedText.format(strings[31]), strings[9], strings[6]);
         }
      });
   }

   private JButton createButton(LocalizedText tooltipText, ActionListener actionListener) {
      List<String> icons = ButtonFactory.toList(new String[]{strings[23]});
      JButton removeButton = ButtonFactory.create(LocalizedText.EMPTY, icons, strings[28], "", null, tooltipText, 32);
      removeButton.addActionListener(actionListener);
      return removeButton;
   }

   private JButton createRemoveButton() {
      List<String> icons = ButtonFactory.toList(new String[]{strings[12]});
      JButton removeButton = ButtonFactory.create(LocalizedText.EMPTY, icons, strings[14], "", null, new LocalizedText(strings[7]), 32);
      removeButton.addActionListener((ActionEvent e) -> {
         this.removeSelected();
      });
      return removeButton;
   }

   private void removeSelected() {
      if (this.fileList != null && this.fileList.getSelectedIndex() != -1 && this.source != null) {
         int idx = this.fileList.getSelectedIndex();
         this.source.removeImage(idx, true);
         this.refreshList(idx);
      }
   }

   private JButton createExportButton() {
      List<String> icons = ButtonFactory.toList(new String[]{strings[24]});
      JButton removeButton = ButtonFactory.create(LocalizedText.EMPTY, icons, strings[29], "", null, new LocalizedText(strings[0]), 32);
      removeButton.addActionListener((ActionEvent e) -> {
         if (this.source != null && this.fileList.getSelectedIndex() != -1) {
            this.imagePanel.setImage(this.source.loadImage(this.source.getImagePaths().get(this.fileList.getSelectedIndex())));
         }
      });
      return removeButton;
   }

   private void showFileChooser(String title, String path, String buttonText) {
      int[] flag = AudioDevice.getFlags();
      CustomFileChooser fileChooser = new CustomFileChooser();
      fileChooser.setCurrentDirectory(new File(path));
      fileChooser.setDialogTitle(title);
      fileChooser.setMultiSelectionEnabled(true);
      fileChooser.setFileSelectionMode(0);
      fileChooser.setAcceptAllFileFilterUsed(false);
      fileChooser.addChoosableFileFilter(imageFilter);
      if (fileChooser.showDialog(this, LocalizedText.format(strings[30])) == 0) {
         List<File> files = Arrays.asList(fileChooser.getSelectedFiles());
         if (buttonText.equals(strings[13])) {
            int i = 0;
            boolean checkNext = flag != null;

            while (true) {
               if (checkNext) {
                  if (i >= files.size()) {
                     return;
                  }

                  checkNext = false;
               } else {
                  this.source.addImage(files.get(i).toPath(), false, true);
                  this.refreshList(this.source.getImagePaths().size() - 1);
                  i++;
                  checkNext = true;
               }
            }
         }
      }

   }

   private void showImage(int idx) {
      int[] flag = AudioDevice.getFlags();
      if (this.source != null && idx != -1) {
         Path imagePath = this.source.getImagePaths().get(idx);
         if (!CollectionUtils.isMissing(imagePath)) {
            this.statusLabel.setVisible(true);
            BufferedImage image = this.source.loadImage(imagePath);
            if (image == null) {
               Log.LOGGER.error(strings[5] + imagePath);
               String errorMessage = strings[19] + imagePath;
               this.statusLabel.setText(errorMessage);
               this.statusLabel.setToolTipText(errorMessage);
               if (flag != null) {
                  return;
               }
            }

            String statusMessage = strings[18] + imagePath;
            this.statusLabel.setText(statusMessage);
            this.statusLabel.setToolTipText(statusMessage);
            this.imagePanel.setImage(image);
            if (flag != null) {
               return;
            }
         }

         String errorMessage = strings[20];
         this.statusLabel.setText(errorMessage);
         this.statusLabel.setToolTipText(errorMessage);
         this.imagePanel.setImage((BufferedImage)null);
         return;
      }

      this.imagePanel.setImage((BufferedImage)null);
      this.statusLabel.setVisible(false);
   }

   @Override
   public void valueChanged(ListSelectionEvent e) {
      this.showImage(this.fileList.getSelectedIndex());
   }

   private void setDropEnabled(boolean value) {
      int[] flag = AudioDevice.getFlags();
      if (value != this.dropEnabled) {
         this.dropEnabled = value;
         if (value) {
            this.getContentPane().setDropTarget(this.dropTarget);
            if (flag != null) {
               return;
            }
         }

         this.getContentPane().setDropTarget((DropTarget)null);
      }

   }

   final void refreshList(int selectedIndex) {
      this.listModel.removeAllElements();
      int[] flag = AudioDevice.getFlags();
      List<Path> fileNamePaths = null;
      if (selectedIndex == -1) {
         selectedIndex = this.fileList.getSelectedIndex();
      }

      if (this.source != null) {
         fileNamePaths = this.source.getImagePaths();
      }

      if (CollectionUtils.isEmpty(fileNamePaths)) {
         this.showImage(-1);
         if (flag != null) {
            return;
         }
      }

      Iterator<Path> i = fileNamePaths.iterator();
      boolean checkNext = flag != null;

      while (true) {
         if (checkNext) {
            if (!i.hasNext()) {
               if (selectedIndex >= fileNamePaths.size()) {
                  selectedIndex = 0;
               }

               this.fileList.setSelectedIndex(selectedIndex);
               this.showImage(selectedIndex);
               break;
            }

            checkNext = false;
         } else {
            String fileName = i.next().getFileName().toString();
            this.listModel.addElement(fileName);
            checkNext = true;
         }
      }

   }

   private void reset() {
      this.source = null;
      this.refreshList(-1);
      this.updateTitle("");
   }

   public void onSourceRemoved(Node4 sourcePath) {
      if (this.source == sourcePath) {
         this.reset();
      }

   }

   @Override
   public boolean handleKey(KeyEvent e) {
      switch (e.getKeyCode()) {
         case 37:
         case 38:
         case 39:
         case 40:
            return true;
         case 127:
            if (e.getID() == 401) {
               this.removeSelected();
            }
            break;
         default:
            return true;
      }

      return true;
   }

   public void open(ImageNode sourcePath) {
      if (!this.isVisible()) {
         this.setVisible(true);
      }

      this.reset();
      this.source = sourcePath;
      this.refreshList(0);
      this.updateTitle(this.source.getName());
      this.toFront();
   }

   @Override
   public void setVisible(boolean visible) {
      int[] flag = AudioDevice.getFlags();
      if (visible) {
         AppContext3.getKeyRegistry().register((KeyHandler)this);
         if (flag == null) {
            AppContext3.getKeyRegistry().unregister((KeyHandler)this);
         }
      } else {
         AppContext3.getKeyRegistry().unregister((KeyHandler)this);
      }

      super.setVisible(visible);
   }

   @Override
   public void handleModelEvent(ModelEvent3 event) {
      switch (event.getType()) {
         case ITEM_DELETED:
            this.reset();
            break;
         default:
            break;
      }
   }

   @Override
   public void onSelectionEvent(Selection selection) {
      int[] flag = AudioDevice.getFlags();
      EventType kind = selection.getKind();
      switch (kind) {
         case SELECTION_CHANGED:
            if (selection.getFirstSelectedItem() instanceof ImageNode) {
               this.setDropEnabled(true);
               this.addButton.setEnabled(true);
               this.removeButton.setEnabled(true);
               if (flag != null) {
                  break;
               }
            }

            this.setDropEnabled(false);
            this.addButton.setEnabled(false);
            this.removeButton.setEnabled(false);
            this.updateTitle("");
            if (!this.isVisible()) {
               return;
            }

            this.reset();
            break;
         default:
            return;
      }

   }
}
