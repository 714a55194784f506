package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD3;
import net.miginfocom.swing.MigLayout;

public class ObjectEditDialog extends ReservationFrame 
{
 

  private JPanel panel;
  
  DataSource source = null;
  ConfigStore config = null;

  private SceneNode2 node = null;
  
  private HashMap<String, DataItem> itemsByName = new HashMap<String, DataItem> ();
  
  

  public HashMap<String, DataItem> getItemsByName() {
    return itemsByName;
  }

private Matrix4 matrix = null;
  
  private CheckBoxGroup firstRow = null;
  private CheckBoxGroup secondRow = null;
  private CheckBoxGroup thirdRow = null;
  private CheckBoxGroup fourthRow = null;
  private CheckBoxGroup fifthRow = null;
  private CheckBoxGroup sixthRow = null;
  
  private RowControls itemControls;
  
  
  private ValueEditorPanel startRow;
  
  private ValueEditorPanel offsetRow;
  
  private ArrayList<SceneNode2> rootNodes;

  private static final String[] strings;

  

  public ObjectEditDialog(MainWindow document, SceneNode2 node) 
  {
    super(strings[36], document, null);
   
    this.node = node;
    if (this.node == null)
    {
      return;
    }
    
    guestPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[41], 2, 2, null, null));
    bookingPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[39], 2, 2, null, null));
    listPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[35], 2, 2, null, null));
    
    source = this.node.getAttachment();
    if (source == null)
    {
      return;
    }
    
    rootNodes = session.getRootNodes();
    
    config = source.getConfig();

       
    buildUi();
        
    Matrix4 currentTransform = this.node.getTransform();
    
    this.node.resetTransform(); // clear at this node
    
    Project2 p2 = AppContext4.getContext().getProject();
    
    if (currentTransform != null)
    {
      Log.LOGGER.error(strings[16]);
      // append transform
      Matrix4Store first = Project2.createMatrix(p2, true);
      matrix = new Matrix4(first);
      matrix.mul(currentTransform);
    }
 
     
     startRow.xField.setText(currentTransform != null ? "" + FormUtils.truncateToThousandths(matrix.m03) : "");
     startRow.yField.setText(currentTransform != null ? "" + FormUtils.truncateToThousandths(matrix.m13) : "");
     startRow.zField.setText(currentTransform != null ? "" + FormUtils.truncateToThousandths(matrix.m23) : "");
    
    
    PointD3 offset = this.node.getTranslation();
    PointD3 offset2 = p2.toPoint(offset, true);
    
    offsetRow.xField.setText(matrix != null ? "" + FormUtils.truncateToThousandths(matrix.m03 + offset2.x) : "");
    offsetRow.yField.setText(matrix != null ? "" + FormUtils.truncateToThousandths(matrix.m13 + offset2.y) : "");
    offsetRow.zField.setText(matrix != null ? "" + FormUtils.truncateToThousandths(matrix.m23 + offset2.z) : "");
    
    
    offsetRow.xDiffLabel.setText(strings[7] + (offset2.x >= 0.0 ? strings[9] : "") + FormUtils.truncateToThousandths(offset2.x));
    offsetRow.yDiffLabel.setText(strings[25] + (offset2.y >= 0.0 ? strings[40] : "") + FormUtils.truncateToThousandths(offset2.y));
    offsetRow.zDiffLabel.setText(strings[37] + (offset2.z >= 0.0 ? strings[40] : "") + FormUtils.truncateToThousandths(offset2.z));
    
    

     Vector6 v1 = this.node.getEventTrack().first;
     Vector6 v2 = this.node.getEventTrack().second;
     Vector6 v3 = this.node.getEventTrack().third;
     Vector6 v4 = this.node.getEventTrack().fourth;
     Vector6 v5 = this.node.getEventTrack().fifth;
     Vector6 v6 = this.node.getEventTrack().sixth;
           
     FormUtils.writeRow(v1, firstRow);
     FormUtils.writeRow(v2, secondRow);
     FormUtils.writeRow(v3, thirdRow);
     FormUtils.writeRow(v4, fourthRow);
     FormUtils.writeRow(v5, fifthRow);
     FormUtils.writeRow(v6, sixthRow);
     
     if (this.node.getClip() != null)
     {
       itemControls.checkBox.setSelected(true);
       
       itemControls.editor = this.node.getClip();
       itemControls.comboBox.setSelectedItem(this.node.getClip().getName());
       itemControls.checkBox.setEnabled(true);
       itemControls.comboBox.setEnabled(true);
       itemControls.button.setEnabled(true);
     }
     
   
  }
  

  @Override
  protected void buildGuestPanel() 
  {
          
    JLabel label1 = new JLabel(strings[0]);
    guestPanel.add(label1, strings[33]);
    
    JLabel label2 = new JLabel(source.getTitle());
    guestPanel.add(label2, strings[17]);
    
    JButton collectButton = new JButton(strings[13]);
    
    collectButton.addActionListener((evt) ->
    {
      
      // reset source data
      Matrix4Store matrix = new Matrix4Store();
      matrix.setIdentity();
      source.applyTransform(matrix, config, true, true, true, true);
      
      if (source instanceof Node4)
      {
        session.getScene().removeObject((SceneObject)source);    
        
        if (session.getScene().getSelection() == null)               
          return;
          
          session.getScene().addNode((Node4)source, session.getScene().getSelection(), null);
        return;
      }
      
      if (source instanceof Archive)
      {
        if (session.getScene().getSelection() != null)               
          session.getScene().addArchive((Archive)source, session.getScene().getSelection());
      }
      
    });
    
    guestPanel.add(collectButton, strings[6]);
    
    Matrix4Store first = null;
    
    Matrix4 currentTransform = source.getMatrix(); 
    Project2 p2 = AppContext4.getContext().getProject();
    
    AtomicInteger rowId = new AtomicInteger(1);
    
    if (currentTransform != null)
    {
      Log.LOGGER.error(strings[3]);
      // append transform
      first = Project2.createMatrix(p2, true);
      matrix = new Matrix4(first);
      matrix.mul(currentTransform);
    }
    
    startRow = FormUtils.addMeasureRow(guestPanel, strings[28], "",
        matrix, rowId, false); 
    
    startRow.bindListeners();
    startRow.setFieldsVisible(true);
    startRow.setFieldsEnabled(true);
    
    
    
    JButton button2 = new JButton(strings[45]);
    
    button2.addActionListener((evt) ->
    {
      float x = Float.parseFloat(startRow.xField.getText());
      float y = Float.parseFloat(startRow.yField.getText());
      float z = Float.parseFloat(startRow.zField.getText());
      
      PointD3 pt0 = p2.fromCoords(x, y, z, true);
      Matrix4 mat = new Matrix4();
      mat.setIdentity();
      mat.m03 = (float) pt0.x;
      mat.m13 = (float) pt0.y;
      mat.m23 = (float) pt0.z;
      
      source.setPosition(new PointD3());
      ConfigStore dr = new ConfigStore();
      
      if (source instanceof Node4)
      {
        session.getScene().removeObject((SceneObject)source);        
                        
        if (session.getScene().getSelection() == null)               
          return;
          
          session.getScene().addNode((Node4)source, session.getScene().getSelection(), null);
        return;
      }
      
      if (source instanceof Archive)
      {
        dr.set(strings[26], source);
        if (session.getScene().getSelection() != null)               
          session.getScene().addArchive((Archive)source, session.getScene().getSelection());
        return;
      }
      
    });
    guestPanel.add(button2, strings[24]);

    
    if (currentTransform != null)
    {
      Log.LOGGER.error(strings[3]);
      // append transform
      first = Project2.createMatrix(p2, true);
      matrix = new Matrix4(first);
      matrix.mul(currentTransform);
     
    }
    
    offsetRow = FormUtils.addMeasureRow(guestPanel, strings[43], strings[32], matrix, rowId, true);  
    
    offsetRow.bindListeners();
    offsetRow.setFieldsVisible(true);
    offsetRow.setFieldsEnabled(true);
    
    startRow.setParent(offsetRow);
  }
  
 
  

  @Override
  protected void buildBookingPanel()
  {
     

    JLabel label1 = new JLabel(strings[44]);
    bookingPanel.add(label1, strings[29]);
    
    JLabel label2 = new JLabel(strings[22]);
    bookingPanel.add(label2, strings[20]);
    
    JLabel label3 = new JLabel(strings[23]);
    bookingPanel.add(label3, strings[12]);
    
    firstRow = FormUtils.addCheckRow(bookingPanel, strings[34], 1, "", "", "", false, true);
    secondRow = FormUtils.addCheckRow(bookingPanel, strings[42], 2, "", "", "", false, true);
    thirdRow = FormUtils.addCheckRow(bookingPanel, strings[1], 3, "", "", "", false, true);
    fourthRow = FormUtils.addCheckRow(bookingPanel, strings[21], 4, "", "", "", false, true);
    fifthRow = FormUtils.addCheckRow(bookingPanel, strings[4], 5, "", "", "", false, true);
    sixthRow = FormUtils.addCheckRow(bookingPanel, strings[47], 6, "", "", "", false, true);
    
  }


  @Override
  protected void buildTable() 
  {   
    itemControls = buildItemControls();
  }
  
  @Override
  protected void buildButtons()
  {
    
    JButton button1 = new JButton(strings[8]);
    
    button1.addActionListener((evt) ->
    {
      node.setName(source.getTitle()); // configure object
      node.setAttachment(source);
      
      float x = Float.parseFloat(startRow.xField.getText());
      float y = Float.parseFloat(startRow.yField.getText());
      float z = Float.parseFloat(startRow.zField.getText());
 
      float xOffset = Float.parseFloat(offsetRow.xField.getText());
      float yOffset = Float.parseFloat(offsetRow.yField.getText());
      float zOffset = Float.parseFloat(offsetRow.zField.getText());
      
      Project2 p2 = AppContext4.getContext().getProject(); 
      Log.LOGGER.error(strings[15]);
      p2.fromCoords(x, y, z, true);
      Matrix4 mat = new Matrix4();
      mat.setIdentity();
      mat.m03 = x;
      mat.m13 = y;
      mat.m23 = z;
      node.setMatrix(mat);
      PointD3 offset = new PointD3(xOffset - x, yOffset - y, zOffset - z);
      node.setBasePosition(offset);
       
      if (itemControls.checkBox.isSelected())
      {
        node.setClip(itemControls.editor);
      }
      
       
      Vector6 v1 = this.node.getEventTrack().first;
      Vector6 v2 = this.node.getEventTrack().second;
      Vector6 v3 = this.node.getEventTrack().third;
      Vector6 v4 = this.node.getEventTrack().fourth;
      Vector6 v5 = this.node.getEventTrack().fifth;
      Vector6 v6 = this.node.getEventTrack().sixth;
      
      
      FormUtils.readRow(firstRow, v1);
      FormUtils.readRow(secondRow, v2);
      FormUtils.readRow(thirdRow, v3);
      FormUtils.readRow(fourthRow, v4);
      FormUtils.readRow(fifthRow, v5);
      FormUtils.readRow(sixthRow, v6);

      
      if (session.findNode(source) != null)
      {
        // already in graph
      }
      else
      {
        rootNodes.add(node);
      }
      
      this.setVisible(false);
      return;
    });
     
    buttonPanel.setLayout(new MigLayout("", strings[31], strings[10]));
    buttonPanel.add(button1, strings[27]);
    
    JButton button2 = new JButton(strings[5]);
    button2.addActionListener(event ->
    { 
      int returnVal = JOptionPane.showConfirmDialog(this, strings[2], 
          strings[46], JOptionPane.YES_NO_OPTION);
      if (returnVal != JOptionPane.YES_OPTION)               
      {
        return;
      }

      setVisible(false);
    });    
    buttonPanel.add(button2, strings[11]);    
  }
  
  private RowControls buildItemControls()
  {
    RowControls controls = new RowControls();
    ArrayList<DataItem> collection = null;
    String[] comboItems = null;
    
    if (session != null)
    {
      collection = session.getDataItems();            
    }

        
    if (collection != null)
    {
      comboItems = new String[collection.size()];
      
      for (int i = 0; i < collection.size(); i++)
      {
         DataItem item = collection.get(i);
         comboItems[i] = item.getName();
         itemsByName.put(item.getName(), item);
      }
    }
    
    if (comboItems != null && comboItems.length > 0)
    {   
     controls.comboBox = new JComboBox(comboItems);
    }
    else
    {    
     controls.comboBox = new JComboBox();
    }
    controls.comboBox.setEnabled(false);
    controls.comboBox.addActionListener((evt) ->
    {
      String value = (String)controls.comboBox.getSelectedItem();
      controls.editor = itemsByName.get(value);
      
    });
    
    controls.button = new JButton(strings[14]);
    controls.button.setEnabled(false);
    
    controls.checkBox = new JCheckBox(strings[38], false);  
    controls.checkBox.addActionListener((evt) ->
    {
      JCheckBox checkBox = (JCheckBox)evt.getSource(); 
      
    
      controls.comboBox.setEnabled(checkBox.isSelected());
      controls.button.setEnabled(checkBox.isSelected());
           
      String value = (String)controls.comboBox.getSelectedItem();
      controls.editor = itemsByName.get(value);
      
      return;
    });
    
     
    listPanel.add(controls.checkBox, strings[30]);       
    listPanel.add(controls.comboBox, strings[18]);

    controls.button.addActionListener((evt) ->
    {
      String str = (String)controls.comboBox.getSelectedItem();
      DataItem item = itemsByName.get(str);
      
      if (item == null)
      {
       return; 
      }
      
      ItemTableFrame frame = new ItemTableFrame(session, item);
      frame.setVisible(true);      
    });
    
    
    listPanel.add(controls.button, strings[19]);
 
    
    
    return controls;
  }

  // decodes the string table from its two encoded parts
  static
  {
    String[] decoded = new String[48];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char partLength = '\u0006';
    int key = 3;
    boolean lastPart = false;
    int pos = -1;
    java.util.Arrays.fill(decoded, "");
    if (encoded.length() > 0)
    while (true)
    {
      pos++;
      char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
      int i = 0;
      do
      {
        int mask;
        switch (i % 7)
        {
          case 0:
            mask = 88;
            break;
          case 1:
            mask = 39;
            break;
          case 2:
            mask = 17;
            break;
          case 3:
            mask = 40;
            break;
          case 4:
            mask = 96;
            break;
          case 5:
            mask = 61;
            break;
          default:
            mask = 21;
            break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
        i++;
      }
      while (i < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += partLength) < length)
      {
        partLength = encoded.charAt(pos);
        continue;
      }
      if (lastPart)
      {
        break;
      }
      encoded = "";
      length = "".length();
      partLength = '\u0019';
      pos = -1;
      key = 83;
      lastPart = true;
    }
    strings = decoded;
  }
}
