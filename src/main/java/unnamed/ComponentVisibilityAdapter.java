/*
 * Reacts to the owning LicenseDialog being shown. It logs a fixed message, refreshes the view and
 * presses the trial button when a license manager exists but reports itself invalid. It then packs
 * the dialog and notifies the AppContext3 instance if one exists; hiding does nothing.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ComponentVisibilityAdapter extends ComponentAdapter {
  final LicenseDialog _me;

  ComponentVisibilityAdapter(LicenseDialog ld) {
    _me = ld;
  }

  @Override
  public void componentShown(ComponentEvent e) {
    Log.LOGGER.info(SHOWN_MESSAGE);
    _me.refreshView();
    if (_me.licenseManager != null && !_me.licenseManager.isValid()) {
      _me.trialButton.doClick();
    }
    // Packs after the refresh and any trial click so the dialog is sized to the content they
    // produced.
    _me.pack();
    if (AppContext3.getInstance() != null)
      AppContext3.getInstance().onDialogShown();
  }

  @Override
  public void componentHidden(ComponentEvent e) {
  }

  private static final String SHOWN_MESSAGE;

  // decodes the stored log message
  static {
    // Each char is XORed with key 87 and a per-index value that cycles with period 7; the result
    // is interned once at class load.
    char[] charArray = "".toCharArray();
    int length = charArray.length;
    byte key = 87;
    int keyToUse;
    int i = 0;
    if (charArray.length > 0)
    do {
      char c = charArray[i];
      switch (i % 7) {
      case 0: {
        keyToUse = 4;
        break;
      }
      case 1: {
        keyToUse = 25;
        break;
      }
      case 2: {
        keyToUse = 52;
        break;
      }
      case 3: {
        keyToUse = 94;
        break;
      }
      case 4: {
        keyToUse = 95;
        break;
      }
      case 5: {
        keyToUse = 46;
        break;
      }
      default: {
        keyToUse = 93;
        break;
      }
      }
      charArray[i] = (char) (c ^ key ^ keyToUse);
      i++;
    } while (i < length);
    SHOWN_MESSAGE = new String(charArray).intern();
  }
}
