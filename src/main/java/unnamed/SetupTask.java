/*
 * Runnable that finishes a job on the frame. It hides the progress dialog, posts a status message,
 * adds elapsed-time and closing entries to the frame's report, logs the duration, and shows the
 * report text in a MessageDialog. It then commits map changes if a map view exists. Its message
 * strings come from a table that the static initializer decodes once.
 */
package unnamed;

class SetupTask
implements Runnable
{
  final MainFrame4 frame;
  
  private static final String[] strings;
  
  static
  {
    // decodes the string table: two blocks of length-prefixed segments, each block with its own key
    String[] decoded = new String[8];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char segmentLength = '\u001f';
    int position = -1;
    int key = 8;
    boolean lastBlock = false;
    // Every slot starts as an empty string, so any slot the loop never fills holds a string rather
    // than null.
    java.util.Arrays.fill(decoded, "");
    // The loop runs only when the first block has data.
    if (data.length() > 0)
    while (true)
    {
      position++;
      char[] chars = data.substring(position, position + segmentLength).toCharArray();
      int length = chars.length;
      int i = 0;
      do
      {
        int mask;
        switch (i % 7)
        {
        case 0: 
          mask = 73;
          break;
        case 1: 
          mask = 21;
          break;
        case 2: 
          mask = 103;
          break;
        case 3: 
          mask = 31;
          break;
        case 4: 
          mask = 91;
          break;
        case 5: 
          mask = 97;
          break;
        default: 
          mask = 84;
          break;
        }
        // Each char is XORed with the block key XORed with a mask picked by its index modulo 7, so
        // the mask cycle repeats every seven chars.
        chars[i] = ((char)(chars[i] ^ (key ^ mask)));
        i++;
      } while (i < length);
      decoded[(count++)] = new String(chars).intern();
      // After a segment, the char at the new position holds the next segment's length, and the
      // increment at the top of the loop steps past it.
      if ((position += segmentLength) < dataLength)
      {
        segmentLength = data.charAt(position);
        continue;
      }
      if (lastBlock)
      {
        break;
      }
      // The second block starts fresh with its own first length and key; once it is used up,
      // lastBlock ends the loop.
      data = "";
      dataLength = "".length();
      segmentLength = '\u001a';
      position = -1;
      key = 126;
      lastBlock = true;
    }
    strings = decoded;
  }
  
  SetupTask(MainFrame4 frame)
  {
    this.frame = frame;
  }
  
  @Override
  public void run()
  {
    frame.progressDialog.setVisible(false);
    
    LocalizedText message = new LocalizedText(strings[3]);
    frame.controller.getStatusPanel().showMessage(message, 3, null);
    
    // The elapsed time is rounded and then formatted once, and the same text goes into the report
    // and the log.
    String duration = DateUtils.formatDuration(DateUtils.roundMillis(frame.lastUpdate));
    frame.report.addEntry(strings[4], strings[6] + duration);
    Log.LOGGER.info(strings[1] + duration);
    frame.report.addEntry(strings[2], strings[7]);
    
    // The report text is read only after both entries are added, so the dialog includes them.
    String text = frame.report.getText();
    
    MessageDialog dialog = new MessageDialog(LocalizedText.format(strings[0], new Object[0]), message.toString(), text, frame);
    
    dialog.saveToFile(strings[5]);
    dialog.setVisible(true);
    // The map view may be null, and changes are committed only after setVisible returns.
    if (frame.mapView != null) {
      frame.mapView.commitChanges();
    }
  }
}
