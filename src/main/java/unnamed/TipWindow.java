/*
 * Shows a tooltip in a separate popup window that follows the mouse pointer over an owner window.
 * show registers a toolkit-wide mouse listener and places the popup 10 pixels right of and below
 * the pointer, then handleEvent keeps moving it while the pointer stays inside the owner and hides
 * it once the pointer leaves the owner's bounds. hide removes that listener and hides the popup.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.JToolTip;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class TipWindow {
    private JWindow window;
    protected JToolTip toolTip;
    /**
     * Kept in a field so that hide removes the very listener instance that show added; a fresh
     * method reference might not match it.
     */
    private final AWTEventListener mouseListener = this::handleEvent;
    private static final String nullArgMessage;

    static {
        nullArgMessage = decodeString("", 41);
    }

	/**
	 * XORs each character with the key combined with a mask that repeats every 7 positions.
	 */
	private static String decodeString(String text, int key) {
        char[] chars = text.toCharArray();
        int index = 0;
        // Without this guard the do-while would read chars[0] of an empty string and throw.
        if (chars.length > 0)
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 32;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 24;
                    break;
                case 4:
                    mask = 109;
                    break;
                case 5:
                    mask = 101;
                    break;
                default:
                    mask = 80;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * A null text throws before any window is created.
     */
    public TipWindow(LocalizedText text, Window owner) {
        if (text == null) {
            throw new IllegalArgumentException(nullArgMessage);
        } else {
            this.window = new JWindow(owner);
            // Alpha 0 makes the window itself invisible, so only the tooltip shows.
            this.window.setBackground(new Color(1.0F, 1.0F, 1.0F, 0.0F));
            this.window.setType(Window.Type.POPUP);
            // Prevents the popup from taking keyboard focus from the owner.
            this.window.setFocusableWindowState(false);
            this.toolTip = new JToolTip();
            this.window.getContentPane().add(this.toolTip);
            this.setText(text);
        }
    }

    public void show() {
        Window owner = this.window.getOwner();
        // mouse and mouse motion events
        owner.getToolkit().addAWTEventListener(this.mouseListener, 48L);
        // Null when the pointer is outside the owner; the popup then stays hidden until a mouse
        // event inside the owner shows it.
        Point screenPos = owner.getMousePosition();

        try {
           if (screenPos != null) {
            SwingUtilities.convertPointToScreen(screenPos, owner);
            this.window.setLocation(screenPos.x + 10, screenPos.y + 10);
            this.window.setVisible(true);
         }
        } catch (IllegalArgumentException callback) {
        	            throw unwrap(callback);
        }
    }

    private static IllegalArgumentException unwrap(IllegalArgumentException callback) {
		  return callback;
	}

	public void hide() {
        Window owner = this.window.getOwner();
        // Removing the listener first stops later mouse events from making the popup visible
        // again.
        owner.getToolkit().removeAWTEventListener(this.mouseListener);
        this.window.setVisible(false);
    }

    public void setText(LocalizedText message) {
        this.toolTip.setTipText(message.toString());
        // Resizes the popup to fit the new text.
        this.window.pack();
    }

    private void handleEvent(AWTEvent event) {
        Window owner = this.window.getOwner();
        switch (event.getID()) {
            // mouse moved, entered, dragged
            case 503:
            case 504:
            case 506: {
                MouseEvent mouseEvent = (MouseEvent) event;
                // The listener receives events from every window, so only components inside the
                // owner move the tip.
                if (owner.isAncestorOf(mouseEvent.getComponent())) {
                    Point screenPos = mouseEvent.getLocationOnScreen();
                    this.window.setLocation(screenPos.x + 10, screenPos.y + 10);
                    this.window.setVisible(true);
                }
                break;
            }
            // mouse exited
            case 505: {
                MouseEvent mouseEvent = (MouseEvent) event;
                // Converts to owner coordinates so that leaving one child for another child of the
                // owner keeps the tip visible.
                Point point = SwingUtilities.convertPoint(mouseEvent.getComponent(), mouseEvent.getPoint(), owner);
                try {
                    if (!owner.contains(point)) {
                        this.window.setVisible(false);
                    }
                } catch (IllegalArgumentException callback) {
                    throw unwrap(callback);
                }
                break;
            }
            default:
                break;
        }
    }
}
