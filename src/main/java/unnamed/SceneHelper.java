/*
 * Static helpers that connect a main window's current session to a data source. addToScene copies
 * the source according to its type, records it in the session's source list, registers it with the
 * session, and gives scene nodes a date, environment and timestamp. applyTransform reads the view
 * transform and scale of an audio device and passes them, together with the given settings, to
 * Document3.applyMatrix.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;

import org.jogamp.java3d.Transform3D;

import app.math.Matrix4;

/**
 * Document3 Helper.
 */
public class SceneHelper
{
    /**
     * Add data source to document.
     * 
     * @param win Owner application window.
     * @param reference Data source to add.
     */
    public static void addToScene(MainWindow win, DataSource reference)
    {
        // A null window or reference, or a window without a session, makes this method return
        // without changing anything.
        if (win == null || reference == null)
            return;

        Document3 scene = win.getSession();
        if (scene == null)
            return;
        
        AbstractUi ctl = win.getController();
        ArrayList<DataSource> sources = scene.getSources();

        DataSource source = null;
        // Scene nodes and archive contents are copied into the session workspace's model, so the
        // scene holds its own copy, while an AudioDevice is added as the same object.
        if ((reference instanceof Node4))
            source = ConfigProvider.copyNode((Node4)reference, win.getSession().getWorkspace().getModel(), null);
        else if (reference instanceof Archive)
            source = ConfigProvider.copyContent(((Archive)reference).getContent(),
                win.getSession().getWorkspace().getModel(),
                true,
                null,
                true,
            null);
        else if (reference instanceof AudioDevice)
            source = reference;
        
        // A reference that already has a value under the first key is not added, and the method
        // returns before the source list is changed.
        String label = (String)reference.getProperty(lookupNames[0]);
        if (!(label == null))
            return;

        String name = "";

        String modifier = name + (name.equals("") ? "" : "") + sources.size() + 1;
        source.setProperty(lookupNames[1], modifier, false);
        
        if (source == null)
            return;
        
        // The contains check stops the same source from being listed twice, but registerSource is
        // called on every path that reaches it.
        if (!sources.contains(source))
            sources.add(source);
        scene.registerSource(source);
        
        // Only Node4 sources are stamped with the current date and the workspace environment, and
        // each of these calls passes true.
        if (source instanceof Node4)
        {
            ((Node4)source).getHeader().setDate(new Date(), true);
            ((Node4)source).setEnvironment(scene.getWorkspace().getEnvironment(), true);
            ((Node4)source).setTimestamp(new Date(), true);
        }
    }
    
    /**
     * Passes the view transform and scale of the source to the document.
     * 
     * @param win Owner application window.
     * @param source Source whose view transform is used.
     * @param settings Settings passed on with the transform.
     */
    public static void applyTransform(MainWindow win, AudioDevice source, Settings settings)
    {
        // Returns without doing anything when the window or source is null, when there is no
        // session, or when there is no controller.
        if (win == null || source == null)
            return;
        
        AbstractUi ctl = win.getController();
        if (win.getSession() == null || ctl == null)
            return;
        
        Picture view = source.getView();

        Transform3D tf = view.getTransform();

        Matrix4 m = new Matrix4();
        // Copies the view's Java3D transform into a Matrix4 so it can be passed on together with
        // the scale, which is narrowed to float.
        tf.get(m);

        Document3.applyMatrix(
            m,
            (float)view.getScale(),
            settings
        );
    }
    
    private static final String[] lookupNames;

    // Decodes the string table.
    static
    {
        // Decodes a single block of length-prefixed parts into two slots. Each char is XORed with
        // 115 combined with a mask chosen by its position modulo 7, and decoding stops once pos
        // reaches the end of the data.
        String[] strings = new String[2];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0013';
        int pos = -1;
        // Fills both slots before decoding, so neither slot is ever null.
        java.util.Arrays.fill(strings, "");
        if (data.length() > 0)
        while (true)
        {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int n = 0;
            do
            {
                int mask;
                switch (n % 7)
                {
                    case 0:
                        mask = 64;
                        break;
                    case 1:
                        mask = 51;
                        break;
                    case 2:
                        mask = 76;
                        break;
                    case 3:
                        mask = 52;
                        break;
                    case 4:
                        mask = 122;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 105;
                        break;
                }
                chars[n] = (char)(chars[n] ^ (115 ^ mask));
                n++;
            }
            while (n < chars.length);
            
            strings[count++] = new String(chars).intern();
            pos += partLength;
            if (pos >= dataLength)
                break;
            partLength = data.charAt(pos);
        }
        lookupNames = strings;
    }
}
