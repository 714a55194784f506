/*
 * Calls fireChanged on the owning FilePathPanel after every key release, whatever the key,
 * including navigation and modifier keys.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class RefreshKeyListener extends KeyAdapter {
    final FilePathPanel owner;

    RefreshKeyListener(final FilePathPanel filePathPanel) {
        owner = filePathPanel;
    }

    @Override
    public void keyReleased(final KeyEvent keyEvent) {
        this.owner.fireChanged();
    }
}
