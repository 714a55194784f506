/*
 * Runnable that opens the frame's progress dialog if it is hidden, hands it a string constant
 * through saveToFile, and marks it busy. The constant is decoded once in the static initializer.
 */
package unnamed;

class ShowWindowTask
implements Runnable
{
  final MainFrame4 frame;
  
  private static final String message;
  
  static
  {
    // decodes the string constant in place
    char[] chars = "".toCharArray();
    int length = chars.length;
    int i = 0;
    // The do-while would index chars[0] even for an empty constant, so this check skips it then.
    if (chars.length > 0)
    do
    {
      int mask;
      switch (i % 7)
      {
      case 0: 
        mask = 30;
        break;
      case 1: 
        mask = 64;
        break;
      case 2: 
        mask = 75;
        break;
      case 3: 
        mask = 97;
        break;
      case 4: 
        mask = 96;
        break;
      case 5: 
        mask = 13;
        break;
      default: 
        mask = 127;
        break;
      }
      // The fixed key 82 is XORed with a seven-step mask cycle keyed on the char index.
      chars[i] = ((char)(chars[i] ^ (82 ^ mask)));
      i++;
    } while (i < length);
    message = new String(chars).intern();
  }
  
  ShowWindowTask(MainFrame4 frame)
  {
    this.frame = frame;
  }
  
  @Override
  public void run()
  {
    // When the dialog is already visible, nothing is re-run.
    if (!frame.progressDialog.isVisible())
    {
      frame.progressDialog.setVisible(true);
      frame.progressDialog.saveToFile(message);
      frame.progressDialog.setBusy(true);
    }
  }
}
