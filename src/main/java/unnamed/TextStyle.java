package unnamed;

import java.awt.Color;
import java.awt.Font;

import unnamed.BaseTreeRenderer;

/**
 * Holds a piece of text together with its font and colour.
 */
public class TextStyle{
  
  boolean enabled;
  
  /*
   * Color and Font 
   */
  Font font;
  Color color;
  
  /*
   * The actual text
   */
  String text;
  
  int index;
  
  public TextStyle(){
    enabled = false;
    index = 0;
    text = "";
    font = BaseTreeRenderer.defaultFont.deriveFont(Font.PLAIN);
    color = BaseTreeRenderer.defaultColor;
  }
}
