package unnamed;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The settings of a layer of the scene: its file (shown in a file chooser) and how its
 * measures are shown (the {@link MeasurePanel}). Closing the dialog keeps the choices.
 */
public class SceneDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /** The layer's file, shown in a chooser over its folder. */
    final JPanel filterPanel = new JPanel(new BorderLayout());
    /** Set while the dialog fills its fields, so that their listeners keep still. */
    boolean loading;

    private final JFileChooser chooser = new JFileChooser();
    private final JTextField pathField = new JTextField();
    private final MeasurePanel measurePanel;
    private Layer2 layer;

    public SceneDialog(Window owner, String title) {
        super(owner, title);
        // Closing from the title bar does not hide the dialog by itself; the HideOnCloseListener
        // added below handles the close.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // The chooser only shows the layer's file, so it has no approve or cancel buttons.
        chooser.setControlButtonsAreShown(false);
        // Read-only: the text comes only from the layer, in syncPath.
        pathField.setEditable(false);
        filterPanel.add(chooser, BorderLayout.CENTER);
        filterPanel.add(pathField, BorderLayout.SOUTH);
        measurePanel = new MeasurePanel(this);
        getContentPane().add(filterPanel, BorderLayout.CENTER);
        getContentPane().add(measurePanel, BorderLayout.EAST);
        addWindowListener(new HideOnCloseListener(this));
        addComponentListener(new VisibilityAdapter2(this));
        pack();
        setLocationRelativeTo(owner);
    }

    /** Shows the settings of the layer (none when null). */
    public void setLayer(Layer2 layer) {
        this.layer = layer;
        // While loading is set, applySelections returns at once. Otherwise filling the measure
        // panel could write its half-set values back into the layer.
        loading = true;
        measurePanel.setMeasurement(layer);
        syncPath();
        loading = false;
    }

    public Layer2 getLayer() {
        return layer;
    }

    /** Hands the choices of the measure panel to the layer. */
    public void applySelections() {
        // With no layer there is nothing to write to. During loading, the panel holds the layer's
        // own values as they are being set.
        if (layer == null || loading) {
            return;
        }
        layer.setScale(measurePanel.getSelectedValue());
        layer.setVisible(measurePanel.isCheckSelected());
        layer.setUnits(measurePanel.getSelectedUnit());
    }

    /** Reads the chooser's folder again (files may have come or gone). */
    void reloadFileChooser() {
        chooser.rescanCurrentDirectory();
    }

    /** Points the chooser and the path field at the layer's file. */
    void syncPath() {
        // With no layer, or a layer without a file, the field is emptied and the chooser stays
        // where it was.
        String path = layer == null ? null : layer.getFilePath();
        pathField.setText(path == null ? "" : path);
        if (path != null) {
            File file = new File(path);
            // For a bare file name getParentFile is null, and JFileChooser then falls back to its
            // default directory.
            chooser.setCurrentDirectory(file.getParentFile());
            chooser.setSelectedFile(file);
        }
    }

    /** Keeps the choices and hides the dialog. */
    public void close() {
        // Choices are applied before hiding, so closing never loses them.
        applySelections();
        setVisible(false);
    }
}
