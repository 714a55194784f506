package unnamed;

import annotations.NonNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

/**
 * Helpers for switching a {@link JFrame} between decorated and
 * undecorated mode.
 */
public class FrameUtil {
    
    /**
     * Not instantiable.
     */
    private FrameUtil() { }


    // -- Operations -----------------------------------------------------------

    /**
     * Changes the border state of the
     * <b>'{@code frame}'</b>; an undecorated frame is maximized.
     * 
     * @param holder the frame to change
     * @param undecorated_ {@code true} to remove the decoration
     * @return {@code undecorated_}
     */
    public static boolean setUndecorated (@NonNull JFrame holder,
            boolean undecorated_) {

        boolean visible = holder.isDisplayable();

        // the decoration can only be changed on a non-displayable frame
        if (visible)  holder.dispose();

        // maximize the frame when switching to undecorated mode
        if (undecorated_) holder.setExtendedState (Frame.MAXIMIZED_BOTH);

        // change window decoration
        holder.setUndecorated (undecorated_);
        
        // make the frame visible again
        if (visible)  holder.setVisible (true);

        return undecorated_;
    }


    /**
     * Shows or hides the menu bar of the
     * <b>'{@code frame}'</b>, if it has one.
     * 
     * @param frame the frame whose menu bar is changed
     * @param menuBar_ {@code true} to show the menu bar
     */
    public static void setMenuBarVisible (JFrame frame, boolean menuBar_) {

        // show or hide the menu bar
        JMenuBar menubar = frame.getJMenuBar();
        if (menubar == null) return;

        menubar.setVisible (menuBar_);
    }


    /**
     * Queries the border state of the
     * <b>'{@code frame}'</b>.
     * 
     * @param frame the frame to query, may be {@code null}
     * 
     * @return {@code true} if the frame is undecorated, {@code false} if not or if it is {@code null}
     */
    public static boolean isUndecorated (@Nullable JFrame frame) {

        return (frame == null) ? false : frame.isUndecorated();
}
}
