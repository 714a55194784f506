package unnamed;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import net.miginfocom.swing.MigLayout;

public class ObjectInfoPanel extends JPanel implements ModelListener3 {
    private static final String defaultText;

    private ImageIcon iconWarn  = null;
    private ImageIcon iconGreen = null; 
    private ImageIcon iconYellow= null;
    private ImageIcon iconRed   = null;
    private ImageIcon iconInfo  = null;
    private ImageIcon iconMuted = null;
    private ImageIcon iconNone  = null;
  
    private JPanel detailsPanel = new JPanel();
    private Item item = null;
    private HTMLEditorKit htmlKit = new HTMLEditorKit();
    private ModelEditorPanel host = null;
    
    private ImageIcon statusIcon = iconRed;
    private ImageIcon stateIcon  = iconRed;
    private ImageIcon modeIcon  = iconWarn;
    private ImageIcon flagIcon  = iconWarn;
    private ImageIcon extraIcon = iconWarn;
    private String  titleText;
    /** Strings decoded in the static initializer: icon names, layout constraints, texts and attribute keys. */
    private static final String[] stringTable;

    static {
        String[] table = new String[171];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u000b';
        int pos = -1;
        int key = 120;
        boolean lastPart = false;
        java.util.Arrays.fill(table, "");
        if (encoded.length() > 0)
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 118;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 7;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 62;
                        break;
                    case 5:
                        mask = 38;
                        break;
                    default:
                        mask = 25;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            table[count++] = new String(chars).intern();
            if ((pos += partLength) < encodedLength) {
                partLength = encoded.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Continue with the second encoded block:
            encoded = "";
            encodedLength = "".length();
            partLength = '\u0007';
            pos = -1;
            key = 81;
            lastPart = true;
        }
        stringTable = table;
        defaultText = stringTable[100];
    }

    public ObjectInfoPanel(String sName, MainFrame4 parent, ModelEditorPanel host) {
  this.host = host;
  AppContext3.getInstance().addListener(this);
  if( null != this.host ) this.host.setListener(this);

  String resPath = stringTable[94];
  try { 
    iconInfo  = IconLoader.loadIconFromDir(resPath, stringTable[70], 16);
    iconWarn  = IconLoader.loadIconFromDir(resPath, stringTable[154], 16);
    iconGreen = IconLoader.loadIconFromDir(resPath, stringTable[29], 16);
    iconYellow= IconLoader.loadIconFromDir(resPath, stringTable[64], 16);
    iconRed   = IconLoader.loadIconFromDir(resPath, stringTable[55], 16);
    iconMuted = IconLoader.loadIconFromDir(resPath, stringTable[153], 16);
  }
  catch(Exception x){ Log.LOGGER.error(stringTable[7]+x.getMessage()); }
  
  setLayout(new MigLayout(stringTable[144]));
  add(detailsPanel, stringTable[121]);

  item = null;
  
  // Listen for resize events of this panel:
  //
  ResizeListener rl = new ResizeListener(this);
  addComponentListener(rl);
  
  try{ rebuild(); }
  catch(Exception x){ Log.LOGGER.error(Log.getStackTrace(x)); }
  
} // end constructor

public void refresh(){ rebuild(); }

public void setItem(Item i){ item = i; rebuild(); }

private void addCoreRows(){
  try{
    addPairRow(stringTable[13], item.getName());
    addPairRow(stringTable[85], item.getKind());

    // Optional attribute rows, added only when the item has a value:
    //
    if(null != item.getAttribute(stringTable[167]))
      addPairRow(LocalizedText.format(stringTable[97]), item.getAttribute(stringTable[167]).toString());

    if(null != item.getAttribute(stringTable[35]))
      addTextRow(LocalizedText.format(stringTable[46]), item.getAttribute(stringTable[35]).toString(), 2, true);

    // Status rows:
    //
    addStatusRow(LocalizedText.format(stringTable[11]), statusIcon);
    addStatusRow(LocalizedText.format(stringTable[84]), stateIcon);
    addStatusRow(LocalizedText.format(stringTable[62]), modeIcon);
    addIconRow(LocalizedText.format(stringTable[32]), flagIcon, 2, true);
  }
  catch(Exception x){ Log.LOGGER.error(Log.getStackTrace(x)); }
} // end addCoreRows

private void addSummaryRows(){
  addPairRow(stringTable[13], item.getName());
  addPairRow(stringTable[85], item.getKind());

  // Optional attribute rows, added only when the item has a value:
  //
  if(null != item.getAttribute(stringTable[167]))
    addPairRow(LocalizedText.format(stringTable[97]), item.getAttribute(stringTable[167]).toString());

  if(null != item.getAttribute(stringTable[35]))
    addTextRow(LocalizedText.format(stringTable[46]), item.getAttribute(stringTable[35]).toString(), 2, true);

  // Status rows:
  //
  addStatusRow(LocalizedText.format(stringTable[11]), statusIcon);
  addStatusFlagRow(LocalizedText.format(stringTable[32]), flagIcon, true);
} // end addSummaryRows

private void addDetailRows(){
  addPairRow(stringTable[13], item.getName());
  addPairRow(stringTable[85], item.getKind());
  
  // Optional attribute rows, added only when the item has a value:
  //
  if(null != item.getAttribute(stringTable[167]))
    addPairRow(LocalizedText.format(stringTable[97]), item.getAttribute(stringTable[167]).toString());

  if(null != item.getAttribute(stringTable[35]))
    addTextRow(LocalizedText.format(stringTable[46]), item.getAttribute(stringTable[35]).toString(), 2, true);

  // Status rows:
  //
  addStatusRow(LocalizedText.format(stringTable[11]), statusIcon);
  addStatusFlagRow(LocalizedText.format(stringTable[32]), flagIcon, true);
  addStatusFlagRow(LocalizedText.format(stringTable[15]), extraIcon, true);

} // end addDetailRows

private void addExtendedRows(){
  addPairRow(stringTable[13], item.getName());
  addPairRow(stringTable[85], item.getKind());

  // Optional attribute rows, added only when the item has a value:
  //
  if(null != item.getAttribute(stringTable[123]))
    addPairRow(LocalizedText.format(stringTable[14]), item.getAttribute(stringTable[167]).toString());

  if(null != item.getAttribute(stringTable[17]))
    addTextRow(LocalizedText.format(stringTable[117]), item.getAttribute(stringTable[35]).toString(), 2, true);

  // Status rows:
  //
  addStatusRow(LocalizedText.format(stringTable[11]), statusIcon);
  addStatusFlagRow(LocalizedText.format(stringTable[32]), flagIcon, true);
  addStatusFlagRow(LocalizedText.format(stringTable[49]), extraIcon, true);

} // end addExtendedRows

private void addOwnerRows(){
  addPairRow(stringTable[159], item.getName());
  addPairRow(stringTable[140], item.getKind());

  if(item.getAttribute(stringTable[0]) != null) 
    addPairRow(LocalizedText.format(stringTable[78]), (String)item.getAttribute(stringTable[134]));

  if(item.getAttribute(stringTable[88]) != null)
    addPairRow(LocalizedText.format(stringTable[20]), (String)item.getAttribute(stringTable[150]));
    
  if(item.getAttribute(stringTable[9]) != null)
    addFlagRow(LocalizedText.format(stringTable[99]), (String)item.getAttribute(stringTable[109]), true);

  addPairRow(LocalizedText.format(stringTable[146]), titleText);
  
  addStatusRow(LocalizedText.format(stringTable[3]), statusIcon);
  addStatusLevelRow(LocalizedText.format(stringTable[44]), stateIcon, 2);
  addIconRow(LocalizedText.format(stringTable[163]), flagIcon, 2, true);

} // end addOwnerRows

private void addTextRow(String sAttr, String sVal, int colh, boolean flagHighlight){
  try{
    JLabel attr = new JLabel("");
    JLabel val  = new JLabel("");
    
    if(null==sVal) sVal = "";
    
    // Set the left-hand label:
    attr.setText(sAttr);
    attr.setOpaque(true); 
    attr.setBackground(new Color(240,240,240));
    attr.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, Color.gray));
    attr.setHorizontalAlignment(JLabel.RIGHT);
    boldLabel(attr);
    detailsPanel.add(attr, stringTable[120]);

    // Set text value label:
    val.setText(" "+sVal);
    val.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, Color.gray));
    val.setOpaque(true); 
    val.setBackground(new Color(240,240,240));
    String sSpecs = "";
    if(flagHighlight) sSpecs += stringTable[139];
    if(colh > 0) sSpecs += stringTable[80]+colh;
    detailsPanel.add(val, stringTable[116]+sSpecs);
  }
  catch(Exception x){ Log.LOGGER.error(Log.getStackTrace(x)); }

} // end addTextRow

private void addPairRow(String sAttr, String sVal){
  try{
    addTextRow(sAttr, sVal, 0, false);
  }
  catch(Exception x){ Log.LOGGER.error(Log.getStackTrace(x)); }
}

private void addFlagRow(String sAttr, String sVal, boolean flagError){
  addTextRow(sAttr, sVal, 0, flagError);
}

private void addIconRow(String sAttr, ImageIcon ico, int colh, boolean flagHighlight){
    JLabel attr = new JLabel();
    JLabel val  = new JLabel();
    
    // Set the left-hand label:
    attr.setText(sAttr);
    attr.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, Color.gray));
    attr.setHorizontalAlignment(JLabel.RIGHT);
    attr.setOpaque(true); 
    Color c = new Color(240,240,240);
    boldLabel(attr);
    detailsPanel.add(attr, stringTable[45]);

    // Set status icon label:
    val.setIcon(ico);
    val.setOpaque(true);
    if(ico == iconRed) c=new Color(255,220,220); 
    if(ico == iconGreen) c=new Color(230,255,230);
    if(ico == iconYellow) c=new Color(255,255,230);
    attr.setBackground(c);
    val.setBackground(c);
    val.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, Color.gray));
    String sSpecs = "";
    if(colh > 0) sSpecs += stringTable[169]+colh;
    if(flagHighlight) sSpecs += stringTable[137];
    detailsPanel.add(val, stringTable[23]+sSpecs);

} // end addIconRow

private void addStatusRow(String sAttr, ImageIcon ico){
  addIconRow(sAttr, ico, 0, false);
}

private void addStatusFlagRow(String sAttr, ImageIcon ico, boolean flagHighlight){
  addIconRow(sAttr, ico, 0, flagHighlight);
}

private void addStatusLevelRow(String sAttr, ImageIcon ico, int colh){
  addIconRow(sAttr, ico, colh, false);
}

public void applyStyles(String[] sRules){
  boolean isRelease = ModeToolBar.isRelease();
  final StyleSheet css = htmlKit.getStyleSheet();
  int i=0;
  // Without the release flag the first rule is added before the bounds check.
  if( !isRelease ){ css.addRule(sRules[i]); i++; }
  for(; i < sRules.length; i++) css.addRule(sRules[i]);

} // end applyStyles

private JPanel addHeaderRows(int viewMode, int nestLevel){
  final JLabel scopeHdr = new JLabel();
  final JLabel relHdr   = new JLabel();
  final JLabel attrHdr  = new JLabel();
  final JLabel valHdr   = new JLabel();
  final JLabel spareHdr = new JLabel();
  final Font  f = scopeHdr.getFont();

  styleLabel(scopeHdr, f, stringTable[135]);
  styleLabel(relHdr,   f, stringTable[28]);
  styleLabel(attrHdr,  f, stringTable[59]);
  styleLabel(valHdr,   f, stringTable[157]);
  styleLabel(spareHdr, f, stringTable[130]);

  // Add our header row labels:
  final String opcol = stringTable[48];
  detailsPanel.add(scopeHdr, opcol);
  detailsPanel.add(relHdr,   opcol);
  detailsPanel.add(attrHdr,  opcol);
  detailsPanel.add(valHdr,   opcol);
  detailsPanel.add(spareHdr, stringTable[98]);

  if( null == item ) return detailsPanel;

  String sType = item.getType();
  
  // Add the rows of each attribute group that applies to the item:
  final String sCtx = stringTable[81];
  if( Settings3.isApplicable(sCtx, item) )
    this.detailsPanel = addAttributeRows(sCtx, viewMode, nestLevel, detailsPanel);
  
  final String sLayer = stringTable[164];
  if( Settings3.isApplicable(sLayer, item) )
    this.detailsPanel = addAttributeRows(sLayer, viewMode, nestLevel, detailsPanel);
    
  final String sRC = stringTable[162];
  if( Settings3.isApplicable(sRC, item) )
    this.detailsPanel = addAttributeRows(sRC, viewMode, nestLevel, detailsPanel);

  final String sRT = stringTable[165];
  if( Settings3.isApplicable(sRT, item) )
    this.detailsPanel = addAttributeRows(sRT, viewMode, nestLevel, detailsPanel);

  final String sAS = stringTable[145];
  if(Settings3.isApplicable(sAS, item))
    this.detailsPanel = addAttributeRows(sAS, viewMode, nestLevel, detailsPanel);
    
  final String sCS = stringTable[75];
  if( Settings3.isApplicable(sCS, item) )
    this.detailsPanel = addAttributeRows(sCS, viewMode, nestLevel, detailsPanel);

  final String sNS = stringTable[34];
  if( Settings3.isApplicable(sNS, item) )
    this.detailsPanel = addAttributeRows(sNS, viewMode, nestLevel, detailsPanel);

  final String sBGS = stringTable[22];
  if( Settings3.isApplicable(sBGS, item) )
    this.detailsPanel = addAttributeRows(sBGS, viewMode, nestLevel, detailsPanel);
    
  final String sFL = stringTable[124];
  if( Settings3.isApplicable(sFL, item) )
    this.detailsPanel = addAttributeRows(sFL, viewMode, nestLevel, detailsPanel);

  final String sWS = stringTable[138];
  if( Settings3.isApplicable(sWS, item) ) this.detailsPanel = addAttributeRows(sWS, viewMode, nestLevel, detailsPanel);

  final String sP5 = stringTable[43];
  if( Settings3.isApplicable(sP5,item) )
    this.detailsPanel = addAttributeRows(sP5, viewMode, nestLevel, detailsPanel);
    
  final String sB2E = stringTable[136];
  if( Settings3.isApplicable(sB2E,item) )
    this.detailsPanel = addAttributeRows(sB2E, viewMode, nestLevel, detailsPanel);

  final String sCH = stringTable[103];
  if( Settings3.isApplicable(sCH,item) )
    this.detailsPanel = addAttributeRows(sCH, viewMode, nestLevel, detailsPanel);

  final String sIX = stringTable[148];
  if( Settings3.isApplicable(sIX,item) )
    this.detailsPanel = addAttributeRows(sIX, viewMode, nestLevel, detailsPanel);
    
  final String sMoveT = stringTable[119];
  if( Settings3.isApplicable(sMoveT,item) )
    this.detailsPanel = addAttributeRows(sMoveT, viewMode, nestLevel, detailsPanel);

  final String sTX = stringTable[65];
  if( Settings3.isApplicable(sTX, item) )
    this.detailsPanel = addAttributeRows(sTX, viewMode, nestLevel, detailsPanel);

  final String sTW = stringTable[168];
  if( Settings3.isApplicable(sTW, item) )
    this.detailsPanel = addAttributeRows(sTW, viewMode, nestLevel, detailsPanel);

  // Two groups that depend on the item type:
  if( sType.equalsIgnoreCase(stringTable[87]) 
    || sType.equalsIgnoreCase(stringTable[68]) ){
    this.detailsPanel = addAttributeRows(stringTable[127], viewMode, nestLevel, detailsPanel);
    this.detailsPanel = addAttributeRows(stringTable[61], viewMode, nestLevel, detailsPanel);
  }
  
  final String sCL = stringTable[21];
  if( Settings3.isApplicable(sCL, item) )
    this.detailsPanel = addAttributeRows(sCL, viewMode, nestLevel, detailsPanel);

  final String sTD = stringTable[108];
  if( Settings3.isApplicable(sTD, item) )
    this.detailsPanel = addAttributeRows(sTD, viewMode, nestLevel, detailsPanel);
    
  final String sIW = stringTable[131];
  if( Settings3.isApplicable(sIW, item) )
    this.detailsPanel = addAttributeRows(sIW, viewMode, nestLevel, detailsPanel);
  
  final String sL2E = stringTable[1];
  if( Settings3.isApplicable(sL2E, item) )
    this.detailsPanel = addAttributeRows(sL2E, viewMode, nestLevel, detailsPanel);  

  return this.detailsPanel;
} // end addHeaderRows

private void styleLabel(JLabel label, Font f, String text){
  label.setText(LocalizedText.format(text));
  label.setHorizontalAlignment(JLabel.CENTER);
  label.setBorder(BorderFactory.createLineBorder(Color.gray));
  label.setOpaque(true);
  label.setBackground(Color.white);
  int fontStyle = f.getStyle() ^ Font.BOLD;
  label.setFont(f.deriveFont(fontStyle));
}

/**
 * Adds a header row to the details panel and, for each named
 * attribute group that applies to the item, a row to the given panel.
 */
private JPanel addRowsFromPanel(JPanel basePanel){
  final JLabel scopeHdr = new JLabel();
  final JLabel relHdr   = new JLabel();
  final JLabel attrHdr  = new JLabel();
  final JLabel valHdr   = new JLabel();
  final JLabel spareHdr = new JLabel();
  final Font  f = scopeHdr.getFont();

  styleLabel(scopeHdr, f, stringTable[40]);
  styleLabel(relHdr,   f, stringTable[82]);
  styleLabel(attrHdr,  f, stringTable[58]);
  styleLabel(valHdr,   f, stringTable[63]);
  styleLabel(spareHdr, f, stringTable[30]);

  // Add our header row labels (the third header is not added):
  final String opcol  = stringTable[48];
  final String hidden = stringTable[5];
  detailsPanel.add(scopeHdr, opcol);
  detailsPanel.add(relHdr,   hidden);
  detailsPanel.add(valHdr,   opcol);
  detailsPanel.add(spareHdr, stringTable[98]);

  if( null == item ) return basePanel;

  item.getKind();

  // Add a row for each group that applies to the item:
  //
  final String sNM = stringTable[6];
  if(Settings3.isApplicable(sNM, item))
    addNamedRow(basePanel, stringTable[92]);
    
  final String sSigTypes = stringTable[96];
  if( Settings3.isApplicable(sSigTypes, item) )
    addNamedRow(basePanel, stringTable[133]);
    
  final String sPGS = stringTable[125];
  if( Settings3.isApplicable(sPGS, item) )
    addNamedRow(basePanel, stringTable[105]);

  final String sGA = stringTable[31];
  if( Settings3.isApplicable(sGA, item) )
    addNamedRow(basePanel, stringTable[151]);

  final String sTDEF = stringTable[47];
  if( Settings3.isApplicable(sTDEF, item) )
    addNamedRow(basePanel, stringTable[166]);
    
  final String sVeer = stringTable[69];
  if( Settings3.isApplicable(sVeer, item) )
    addNamedRow(basePanel, stringTable[128]);

  return basePanel;

} // end addRowsFromPanel

/**
 * Build a row for a single item property key.
 *
 * @param basePanel container the new row is added to.
 * @param keyId identifier for the item property key.
 *
 * @return basePanel the input container.
 */
private JPanel addNamedRow(JPanel basePanel, String keyId){
  if(null == item) return basePanel;

  int variant = 1;
  int level = -1;
  String prefix = LocalizedText.format(stringTable[2]);
  String attrName;
  String attrVal;
  String relType;
  int iConn;
  if(keyId.equals(stringTable[151])){
    attrName = stringTable[126];
    String sVal = Settings3.formatBH();
    attrVal = !"".equals(sVal) && sVal != null ? prefix + sVal + "" : "";
    relType = item.getValueText(LookupKey.buildKey(keyId, -1, -1, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(keyId, variant, level));
  }
  else if(keyId.equals(stringTable[92])){
    attrName = stringTable[83];
    String sVal = Settings3.formatBG();
    attrVal = !"".equals(sVal) && sVal != null ? prefix + sVal + "" : "";
    relType = item.getValueText(LookupKey.buildKey(keyId, -1, -1, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(keyId, variant, level));
  }
  else if(keyId.equals(stringTable[166])){
    attrName = stringTable[56];
    String sVal = Settings3.formatBI();
    attrVal = !"".equals(sVal) && sVal != null ? prefix + sVal + "" : "";
    relType = item.getValueText(LookupKey.buildKey(keyId, -1, -1, false, false, false, false, false));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(keyId, variant, level));
  }
  else if(keyId.equals(stringTable[133])){
    attrName = stringTable[41];
    String sVal = Settings3.formatBH();
    attrVal = !"".equals(sVal) && sVal != null ? prefix + sVal + "" : "";
    relType = item.getValueText(LookupKey.buildKey(keyId, -1, -1, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(keyId, variant, level));
  }
  else if(keyId.equals(stringTable[128])){
    attrName = stringTable[107];
    String sVal = Settings3.formatBJ();
    attrVal = !"".equals(sVal) && sVal != null ? prefix + sVal + "" : "";
    relType = item.getValueText(LookupKey.buildKey(keyId, -1, -1, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(keyId, variant, level));
  }
  else if(keyId.equals(stringTable[105])){
    attrName = stringTable[86];
    String sVal = Settings3.formatBH();
    attrVal = !"".equals(sVal) && sVal != null ? prefix + sVal + "" : "";
    relType = item.getValueText(LookupKey.buildKey(keyId, -1, -1, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(keyId, variant, level));
  }
  else {
    return basePanel;
  }

  ImageIcon status = (iConn==1) ? iconGreen : (iConn==0 ? iconRed : iconNone);

  JLabel jlbCol1 = createCell(attrName, true);
  basePanel.add(jlbCol1, stringTable[48]);

  JLabel jlbCol2 = createCell(attrVal, false);
  basePanel.add(jlbCol2, stringTable[12]);

  JLabel jlbCol3 = createCell(relType, false);
  basePanel.add(jlbCol3, stringTable[48]);

  JLabel jlbCol4 = createCell("", false);
  if(status != iconNone) jlbCol4.setIcon(status);
  basePanel.add(jlbCol4, stringTable[98]);

  return basePanel;

} // end addNamedRow

public JPanel addAttributeRows(String sKey, int viewMode, int nestLevel, JPanel basePanel){
  String attrName = null;
  String attrVal = null;

  String relType = null;
  String dir1Type= null;
  
  int iConn = -1;
  
  String attrText = LocalizedText.format(stringTable[18]);
  if(sKey.equals(stringTable[111])){
    attrName = stringTable[90];
    String sCS = item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, true, false, false, false, true));
    attrVal = sCS+stringTable[101]+Settings3.formatBE()+"";
    relType = item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, false, false, false, false, true));
    dir1Type= item.getValueText(LookupKey.buildKey(stringTable[25], viewMode, nestLevel, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[8])){
    attrName = stringTable[114];
    String sCS = item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, true, false, false, false, true));
    attrVal = sCS+stringTable[101]+Settings3.formatBE()+"";
    relType = item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, false, false, false, false, true));
    dir1Type= item.getValueText(LookupKey.buildKey(stringTable[106], viewMode, nestLevel, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[141])){
    attrName = LocalizedText.format(stringTable[53]);
    String sVal = Settings3.angleBEText();
    attrVal = !"".equals(sVal) && sVal != null ? attrText + sVal + "" : "";
    relType = " ";
    dir1Type= item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, false, false, false, false, false));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[115])){
    attrName = LocalizedText.format(stringTable[147]);
    String sVal = Settings3.angleBFText();
    attrVal = !"".equals(sVal) && sVal != null ? attrText + sVal + "" : "";
    relType = " ";
    dir1Type= item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, false, false, false, false, false));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[132])){
    attrName = stringTable[43];
    String sVal = Settings3.rangeTextOr(item.getLimits());
    attrVal = !"".equals(sVal) && sVal != null ? attrText + sVal + "" : "";
    relType = " ";
    dir1Type= item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[50])){
    attrName = stringTable[22];
    String sVal = Settings3.rangeText(item.getRange());
    attrVal = !"".equals(sVal) && sVal != null ? attrText + sVal + "" : "";
    relType = " ";
    dir1Type= item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[158])){
    attrName = stringTable[124];
    String sVal = Settings3.rangeText(item.getRange());
    attrVal = !"".equals(sVal) && sVal != null ? attrText + sVal + "" : "";
    relType = " ";
    dir1Type= item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[160])){
    attrName = stringTable[119];
    String sVal = Settings3.rangeTextOr(item.getLimits());
    attrVal = !"".equals(sVal) && sVal != null ? attrText + sVal + "" : "";
    relType = " ";
    dir1Type= item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[152])){
    attrName = stringTable[136];
    String sVal = Settings3.rangeText(item.getRange());
    attrVal = !"".equals(sVal) && sVal != null ? attrText + sVal + "" : "";
    relType = " ";
    dir1Type= item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[156])){
    attrName = stringTable[103];
    String sVal = Settings3.rangeText(item.getRange());
    attrVal = !"".equals(sVal) && sVal != null ? attrText + sVal + "" : "";
    relType = " ";
    dir1Type= item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[113])){
    attrName = LocalizedText.format(stringTable[95]);
    String sVal = Settings3.rangeText(item.getRange());
    attrVal = !"".equals(sVal) && sVal != null ? attrText + sVal + "" : "";
    relType = " ";
    dir1Type= item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[52])){
    attrName = stringTable[148];
    String sVal = Settings3.rangeText(item.getRange());
    attrVal = !"".equals(sVal) && sVal != null ? attrText + sVal + "" : "";
    relType = " ";
    dir1Type= item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[54])){
    attrName = stringTable[110];
    String sVal = Settings3.stripTags(item.getText());
    attrVal = !"".equals(sVal) && sVal != null ? attrText + sVal + "" : "";
    relType = " ";
    dir1Type= item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[60])){
    attrName = LocalizedText.format(stringTable[19]);
    String sVal = Settings3.formatItem(item);
    attrVal = !"".equals(sVal) && sVal != null ? attrText + sVal + "" : "";
    relType = " ";
    dir1Type= item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[93])){
    attrName = LocalizedText.format(stringTable[26]);
    String sVal = Settings3.formatItem(item);
    attrVal = !"".equals(sVal) && sVal != null ? attrText + sVal + "" : "";
    relType = " ";
    dir1Type= item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[143])){
    attrName = LocalizedText.format(stringTable[39]);
    String sVal = Settings3.formatItem(item);
    attrVal = !"".equals(sVal) && sVal != null ? attrText + sVal + "" : "";
    relType = " ";
    dir1Type= item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[16])){
    attrName = "";
    String sVal = Settings3.rangeTextOr(item.getLimits());
    attrVal = !"".equals(sVal) && sVal != null ? attrText + sVal + "" : "";
    relType = " ";
    dir1Type= item.getValueText(LookupKey.buildKey(stringTable[24], viewMode, nestLevel, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[73])){
    attrName = "";
    String sVal = Settings3.rangeText(item.getRange());
    attrVal = !"".equals(sVal) && sVal != null ? attrText + sVal + "" : "";
    relType = " ";
    dir1Type= item.getValueText(LookupKey.buildKey(stringTable[57], viewMode, nestLevel, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[112])){
    attrName = "";
    String sVal = Settings3.rangeText(item.getRange());
    attrVal = !"".equals(sVal) && sVal != null ? attrText + sVal + "" : "";
    relType = " ";
    dir1Type= item.getValueText(LookupKey.buildKey(stringTable[155], viewMode, nestLevel, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[149])){
    attrName = "";
    String sPS = item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, true, false, false, false, true));
    attrVal = sPS+stringTable[27]+item.getUnit(sKey)+"";
    relType = item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, false, false, false, false, true));
    dir1Type= item.getValueText(LookupKey.buildKey(stringTable[91], viewMode, nestLevel, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[161])){
    attrName = "";
    String sP1PS = item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, true, false, false, false, true));
    attrVal = sP1PS+stringTable[101]+item.getUnit(sKey)+"";
    relType = item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, false, false, false, false, true));
    dir1Type= item.getValueText(LookupKey.buildKey(stringTable[42], viewMode, nestLevel, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[36])){
    attrName = "";
    String sP1S = item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, true, false, false, false, true));
    attrVal = sP1S+stringTable[101]+item.getUnit(sKey)+"";
    relType = item.getValueText(LookupKey.buildKey(sKey, viewMode, nestLevel, false, false, false, false, true));
    dir1Type= item.getValueText(LookupKey.buildKey(stringTable[4], viewMode, nestLevel, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  else if(sKey.equals(stringTable[122])){
    attrName = LocalizedText.format(stringTable[37]);
    String sVal = Settings3.rangeText(item.getRange());
    attrVal = !"".equals(sVal) && sVal != null ? attrText + sVal + "" : "";
    relType = " ";
    dir1Type= item.getValueText(LookupKey.buildKey(stringTable[10], viewMode, nestLevel, false, false, false, false, true));
    iConn = item.getKeyStatus(LookupKey.buildVariantKey(sKey, viewMode, nestLevel));
  }
  // Unknown keys still get a row with empty cells.

  ImageIcon status = (iConn==1) ? iconGreen : (iConn==0 ? iconRed : iconNone);

  JLabel jlbCol1 = createCell(attrName, true);
  basePanel.add(jlbCol1, stringTable[170]);

  JLabel jlbCol2 = createCell(attrVal, false);
  basePanel.add(jlbCol2, stringTable[48]);

  JLabel jlbCol3 = createCell(relType, false);
  basePanel.add(jlbCol3, stringTable[48]);

  JLabel jlbCol4 = createCell(dir1Type, false);
  basePanel.add(jlbCol4, stringTable[48]);

  JLabel jlbCol5 = createCell("", false);
  if(status != iconNone) jlbCol5.setIcon(status);
  basePanel.add(jlbCol5, stringTable[104]);

  return basePanel;

} // end addAttributeRows

private JLabel createCell(String content, boolean flagBold){
  JLabel jlb = new JLabel();
  jlb.setText(content);
  jlb.setBorder(BorderFactory.createLineBorder(Color.lightGray));
  jlb.setHorizontalAlignment(JLabel.CENTER);
  if(flagBold) boldLabel(jlb);
  jlb.setOpaque(true);
  jlb.setBackground(Color.white);
  return jlb;
}

private void boldLabel(JLabel label){
        Font f = label.getFont();
        label.setFont(f.deriveFont(f.getStyle()|Font.BOLD));
}

final void rebuild(){
 boolean isRelease = ModeToolBar.isRelease();
  if(null == this.host) return;

  this.detailsPanel.removeAll();
  this.detailsPanel.revalidate();
  this.detailsPanel.repaint();

  // Set the layout for the results panel:
  this.detailsPanel.setLayout(new MigLayout(stringTable[118],
                                            stringTable[71], 
                                            stringTable[72]));

  final int viewMode = host.getViewMode();
  titleText = (viewMode == 2) ? stringTable[129] : stringTable[89];
  
  if(null == this.item) return;

  // Get the type for this item:
  String sType = this.item.getType();

  // Icons for this item:
  statusIcon = (item.isValidIn(viewMode) ? iconGreen : iconNone);
  switch(item.getState()){
    case 1: 
      stateIcon = iconInfo;
      if( item.getSubState() == 1 ) modeIcon = iconYellow;
      else if( item.getSubState() == 0 ) modeIcon = iconRed;
      break;

    case 0:
      stateIcon = iconMuted; 
      break;
  } // end switch

  switch(item.getFlagStatus(viewMode)){
    case 1: 
      flagIcon = iconGreen;
      break;

    case 0:
      flagIcon = iconRed; 
      break;
  }
 
  switch(item.getStatus(stringTable[74])){
    case 1: 
      extraIcon = iconGreen;
      if( isRelease ) break;

    case 0:
      extraIcon = iconRed; 
      break;

    default:
      extraIcon = iconRed;
  }
  
  // Rows for the item's type; without the release flag each case falls through into the next.
  int rowSet;
  if( sType.equals(stringTable[33]) ) rowSet = 0;
  else if( sType.equals(stringTable[76]) ) rowSet = 1;
  else if( sType.equals(stringTable[67]) ) rowSet = 2;
  else if( sType.equals(stringTable[66]) ) rowSet = 3;
  else if( sType.equals(stringTable[79]) ) rowSet = 4;
  else if( sType.equals(stringTable[142]) ) rowSet = 5;
  else rowSet = 6;

  switch(rowSet){
    case 0: addCoreRows();        if( isRelease ) break; 
    case 1: addSummaryRows();     if( isRelease ) break;
    case 2: addOwnerRows();       if( isRelease ) break; 
    case 3: addOwnerRows();       if( isRelease ) break; 
    case 4: addDetailRows();      if( isRelease ) break;
    case 5: addExtendedRows();    if( isRelease ) break;
    default: addPairRow("", LocalizedText.format(stringTable[51]));
  } // end switch

  addHeaderRows(viewMode, -1);

  // Extra rows when the parent is a GridPlane of the matching kind:
  Item parent = Settings3.findPair(item);
  if( null != parent && parent instanceof GridPlane 
     && stringTable[102].equals(parent.getKind()) ){
    addFlagRow(LocalizedText.format(stringTable[77]), item.getLabel()+stringTable[38]+parent.getLabel(), true);
    addRowsFromPanel(detailsPanel);
  }

} // end rebuild

/**
 * This method is dispatched by AppContext3 (application context) event model.
 * The purpose is to listen for events that have the potential to change the
 * information displayed in this panel.
 **/
@Override
public void handleModelEvent(ModelEvent3 e){
  final boolean isRelease = ModeToolBar.isRelease();
  switch(e.getType()){
    case SRC_LOCATOR_NAME_MODIFIED: 
    case NAME_MODIFIED:
    case ITEM_GROUP_MODIFIED:
    case COMMENTS_MODIFIED:
    case HYPERLINK_MODIFIED:
    case CREATE_MODE_TERMINATED:
      break;

    case STRUCTURE_MODIFIED:
    case MATRIX_MODIFIED:
      if(!e.isHandled()){
        rebuild();
        if( !isRelease ) break;
      }
      return;

    default: 
      return;
  } // end switch

  rebuild();

} // end handleModelEvent


} // end ObjectInfoPanel class
