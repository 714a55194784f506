package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Provides a simplified API for adding and removing Drag and Drop event filters
 * to {@link Component} objects.
 *
 * <h2>Usage</h2>
 * <p><strong><em>Binding a component:</em></strong>
 * <pre><code>
 *     Component component = new JButton();
 *     ComponentBinder handler = new ComponentBinder(component, fileDropListener);
 * </code></pre></p>
 *
 * <p><strong><em>Removing drag and drop event filters:</em></strong>
 * <pre><code>
 *     Component component = new JButton();
 *     ComponentBinder handler = new ComponentBinder(component, fileDropListener);
 *     ComponentBinder.remove(component);
 * </code></pre></p>
 */
@SuppressWarnings("WeakerAccess")
public class ComponentBinder {

    transient Border border;
    transient DropTargetListener listener;
    private static Boolean dndSupported;
    private static Color highlight = new Color(0.0f, 0.0f, 1.0f, 0.25f);
    private static String blank = "";
    private static final String[] strings = decodeStrings();

    /**
     * Binds the {@code component} with the {@code listener} allowing drag and
     * drop events to be captured with a default highlight border.
     * <p>By default, child components are recursively bound. To modify
     * this setting, utilize the alternate constructor:
     * {@link #ComponentBinder(Component component, boolean recursive, FileDropListener listener)}
     *
     * @param component The {@link Component} to bind for receiving drop events
     * @param listener A {@link FileDropListener} to receive events
     */
    public ComponentBinder(Component component, FileDropListener listener) {
        this(null, component, BorderFactory.createMatteBorder(2, 2, 2, 2, highlight), true, listener);
    }

    /**
     * Binds the {@code component} with the {@code listener} allowing drag and
     * drop events to be captured with a default highlight border.
     *
     * @param component The {@link Component} to bind for receiving drop events
     * @param recursive Indicates whether nested child components should also be bound
     * @param listener A {@link FileDropListener} to receive events
     */
    public ComponentBinder(Component component, boolean recursive, FileDropListener listener) {
        this(null, component, BorderFactory.createMatteBorder(2, 2, 2, 2, highlight), recursive, listener);
    }

    /**
     * Binds the {@code component} with the {@code listener} allowing drag and
     * drop events to be captured with a default highlight border.
     * <p>By default, child components are NOT recursively bound. To modify
     * this setting, utilize the alternate constructor:
     * {@link #ComponentBinder(PrintStream, Component, boolean, FileDropListener)}
     *
     * @param out The {@link PrintStream} to output messages for debugging
     *              (or {@code null} to disable)
     * @param component The {@link Component} to bind for receiving drop events
     * @param listener  A {@link FileDropListener} to receive events
     * @see #ComponentBinder(PrintStream, Component, boolean, FileDropListener)
     */
    public ComponentBinder(PrintStream out, Component component, FileDropListener listener) {
        this(out, component, BorderFactory.createMatteBorder(2, 2, 2, 2, highlight), false, listener);
    }

    /**
     * Binds the {@code component} with the {@code listener} allowing drag and
     * drop events to be captured with a default highlight border.
     *
     * @param out The {@link PrintStream} to output messages for debugging
     *              (or {@code null} to disable)
     * @param component The {@link Component} to bind for receiving drop events
     * @param listener A {@link FileDropListener} to receive events
     * @param recursive Indicates whether nested child components should also be bound
     */
    public ComponentBinder(PrintStream out, Component component, boolean recursive, FileDropListener listener) {
        this(out, component, BorderFactory.createMatteBorder(2, 2, 2, 2, highlight), recursive, listener);
    }

    /**
     * Binds the {@code component} with the {@code listener} allowing drag and
     * drop events to be captured with a custom highlight border.
     * <p>By default, child components are NOT recursively bound. To modify
     * this setting, utilize the alternate constructor:
     * {@link #ComponentBinder(Component component, Border border, boolean recursive, FileDropListener listener)}
     *
     * @param component The {@link Component} to bind for receiving drop events
     * @param border A {@link Border} to display on the component when the file
     *               drag enters the component boundary
     * @param listener A {@link FileDropListener} to receive file drop events
     */
    public ComponentBinder(Component component, Border border, FileDropListener listener) {
        this(null, component, border, false, listener);
    }

    /**
     * Binds the {@code component} with the {@code listener} allowing drag and
     * drop events to be captured with a custom highlight border.
     *
     * @param component The {@link Component} to bind for receiving drop events
     * @param border A {@link Border} to display on the component when the file
     *               drag enters the component boundary
     * @param recursive Indicates whether nested child components should also be bound
     * @param listener A {@link FileDropListener} to receive file drop events
     */
    public ComponentBinder(Component component, Border border, boolean recursive, FileDropListener listener) {
        this(null, component, border, recursive, listener);
    }

    /**
     * Binds the {@code component} with the {@code listener} allowing drag and
     * drop events to be captured with a custom highlight border.
     * <p>By default, child components are NOT recursively bound. To modify
     * this setting, utilize the alternate constructor:
     * {@link #ComponentBinder(PrintStream out, Component component, Border border, boolean recursive, FileDropListener listener)}
     *
     * @param out The {@link PrintStream} to output messages for debugging
     *              (or {@code null} to disable)
     * @param component The {@link Component} to bind for receiving drop events
     * @param border A {@link Border} to display on the component when the file
     *               drag enters the component boundary
     * @param listener A {@link FileDropListener} to receive file drop events
     */
    public ComponentBinder(PrintStream out, Component component, Border border, FileDropListener listener) {
        this(out, component, border, false, listener);
    }

    /**
     * Binds the {@code component} with the {@code listener} allowing drag and
     * drop events to be captured with a custom highlight border.
     *
     * @param out The {@link PrintStream} to output messages for debugging
     *              (or {@code null} to disable)
     * @param component The {@link Component} to bind for receiving drop events
     * @param border A {@link Border} to display on the component when the file
     *               drag enters the component boundary
     * @param recursive Indicates whether nested child components should also be bound
     * @param listener A {@link FileDropListener} to receive file drop events
     */
    public ComponentBinder(PrintStream out, Component component, Border border, boolean recursive, FileDropListener listener) {
        if(isSupported()) {
            this.listener = new DropHandler(this, out, component, border, listener);
            addTargets(out, component, recursive);
        } else {
            log(out, strings[6]);
        }
    }

    private static boolean isSupported() {
        if (dndSupported == null) {
            boolean dndExists;
            try {
                Class.forName(strings[2]);
                dndExists = true;
            } catch (Exception e) {
                dndExists = false;
            }
            dndSupported = new Boolean(dndExists);
        }
        return dndSupported;
    }

    private void addTargets(PrintStream out, Component component, boolean recursive) {
        DropTarget dropTarget = new DropTarget();
        try {
            dropTarget.addDropTargetListener(listener);
        } catch (TooManyListenersException tmle) {
            Log.LOGGER.debug(Log.trace(tmle));
            log(out, strings[3]);
        }

        component.addHierarchyListener(new HierarchyHandler(this, out, component));

        // Attach the drop target right away when the component already has a parent
        if (component.getParent() != null) {
            new DropTarget(component, listener);
        }

        if (recursive && (component instanceof Container)) {
            /*
             * Search for all children in components recursively
             * and add DropTarget with Listener
             */
            Component[] c = ((Container)component).getComponents();
            for (int i=0; i < c.length; i++) {
                addTargets(out, c[i], recursive);
            }
        }
    }

    /**
     * Reads file URIs, one per line, from {@code in} and converts them into an
     * array of {@link File} objects.
     */
    static File[] readFiles(BufferedReader in, PrintStream out) {
        try {
            List list = new ArrayList();
            String line;
            while((line = in.readLine()) != null) {
                try {
                    // Skip blank lines
                    if (blank.equals(line)) {
                        continue;
                    }

                    File file = new File(new URI(line));
                    list.add(file);
                } catch (Exception ex) {
                    log(out, strings[5] + line + strings[1] + ex.getMessage());
                }
            }

            /*
             * Convert the list into an array
             */
            return (File[])list.toArray(new File[list.size()]);

        } catch (IOException ex) {
            log(out, strings[7]);
        }

        return new File[0];
    }

    boolean hasFileFlavor(PrintStream out, DropTargetDragEvent dtde) {
        boolean acceptedFlavor = false;

        /*
         * Check the current data flavors to make sure they contain a
         * file list flavor or are a text reader.
         */
        DataFlavor[] flavors = dtde.getCurrentDataFlavors();
        for (int i = 0; i < flavors.length && !acceptedFlavor; i++) {
            DataFlavor flavor = flavors[i];
            if (flavor.equals(DataFlavor.javaFileListFlavor) || flavor.isRepresentationClassReader()){
                acceptedFlavor = true;
            }
        }

        /*
         * Print the offered flavors for debugging.
         */
        if(null != out) {
            if(flavors.length == 0) {
                log(out, strings[4]);
            }
            for (int i = 0; i < flavors.length; i++) {
                log(out, flavors[i].toString());
            }
        }

        return acceptedFlavor;
    }

    static void log(PrintStream out, String str){
        // If we have an out print stream, push the message to the log.
        if(null != out)
            out.println(str);
    }


    /*
     * Removes the drop targets from the component and all of its children
     */
    public static boolean remove(Component component) {
        return removeTargets(null, component, true);
    }


    /*
     * Removes the drop target from the component. If recursive is true,
     * then this method is called recursively on each of its child components.
     * Returns true only when the children of a container were processed.
     */
    public static boolean removeTargets(PrintStream out, Component component, boolean recursive) {
        if(isSupported()) {
            /*
             * Remove the drop target from the component
             */
            log(out, strings[0]);
            component.setDropTarget(null);

            /*
             * Search for all children in component recursively
             * and remove our DropTarget
             */
            if (recursive && (component instanceof Container)) {
                Component[] c = ((Container)component).getComponents();
                for (int i=0; i < c.length; i++) {
                    removeTargets(out, c[i], recursive);
                }
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    private static String[] decodeStrings() {
        String[] decoded = new String[8];
        java.util.Arrays.fill(decoded, "");
        int count = decode("", '\'', 49, decoded, 0);
        decode("", '6', 55, decoded, count);
        return decoded;
    }

    /*
     * Decodes an encoded literal made of chunks, each chunk after the first
     * one being preceded by its length, into consecutive entries of out.
     */
    private static int decode(String data, int firstLength, int key, String[] out, int index) {
        if (data.isEmpty()) {
            return index;
        }
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 92;
                        break;
                    case 1:
                        mask = 21;
                        break;
                    case 2:
                        mask = 70;
                        break;
                    case 3:
                        mask = 32;
                        break;
                    case 4:
                        mask = 84;
                        break;
                    case 5:
                        mask = 94;
                        break;
                    default:
                        mask = 26;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            out[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return index;
            }
            length = data.charAt(pos++);
        }
    }
}
