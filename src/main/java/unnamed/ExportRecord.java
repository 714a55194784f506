/*
 * Holds one named, typed value tied to a TitledItem source, exposes its fields through @Exported
 * getters and writes it out as one semicolon-separated text line. serialize builds the line and
 * writeTo sends its bytes to a DataOutputStream. A static headless flag is shared by every
 * instance and decides isActive. Each record serialized while that flag is set adds one to
 * Counter.
 */
package unnamed;

import annotations.Exported;

import java.io.DataOutputStream;

public class ExportRecord {
  private static final String
    SEPARATOR = ";",
    NEWLINE = "\n";
  
  /**
   * Hands the expression to Exporter with this record as the object it is evaluated against.
   */
  public Object evaluate(String expression) {return Exporter.evaluate(expression, this);}
  
  
  @Exported public Object evaluateToString(String expression) {
    Object result = evaluate(expression);
    if (result == null) return new String("");
    return result.toString();
  }
  
  
  private String name = "";
  @Exported public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  
  private String kind = "";
  @Exported public String getKind() { return kind; }
  
  String value = "";
  TitledItem source;
  private static boolean headless;
  static {if(isHeadless()) setHeadless(true);}
    
  
  @Exported public String getValue() { return value; }
  
  /**
   * source must be non-null here and in getSourceLabel, because both dereference it.
   */
  @Exported public String  getSourceId() { return String.valueOf(source.getId()); }
  
  @Exported public String  getSourceLabel() { return source.getTitle(); }
  
  public TitledItem getSource() { return source; }
  
  public ExportRecord (String name, String kind, String value,
    TitledItem source) {
    this.name = name;
    this.kind = kind;
    this.value = value;
    this.source = source;
  }
  
  /**
   * Example: name "a", source titled "T" with id 7, kind "k" and value "v" give "a;T;7;k;v;\n",
   * with a separator left before the newline.
   */
  public String serialize() {
    String entryString = "";
    boolean active = isActive();
    entryString += name;
    entryString += SEPARATOR;
    entryString += this.getSourceLabel();
    entryString += SEPARATOR;
    entryString += this.getSourceId();
    entryString += SEPARATOR;
    entryString += kind;
    entryString += SEPARATOR;
    entryString += value;
    entryString += SEPARATOR;
    entryString += NEWLINE;
    
    // Records serialized while headless are counted.
    if(!active) Counter.setCount(Counter.getCount()+1);
    
    return entryString;
  }
  
  
  /**
   * writeBytes keeps only the low byte of each char. Write errors are logged, not thrown, so the
   * result is true either way.
   */
  public boolean writeTo(DataOutputStream recordPath) {
    try {
      recordPath.writeBytes(serialize());
    } catch (Exception e) {Log.LOGGER.error(Log.stackTrace(e));}
    return true;
  }
  
  public static void setHeadless(boolean value) {
    headless = value;
  }
  
  public static boolean isHeadless() {return headless;}
  
  /**
   * True exactly when the shared headless flag is false.
   */
  public static boolean isActive() {
    if(!isHeadless()) return true;
    else return false;
  }
}
