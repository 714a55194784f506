/*
 * Builds an always-on-top Swing window that drives the transform of one scene node's attached
 * object. The window has an info panel with recalculate and reset buttons, up to six parameter
 * sliders taken from the node's event track, and a time slider when the node has a clip. Resetting
 * puts every slider back at its midpoint or zero and calls updateCamera. updateCamera builds a
 * matrix from the camera fields, applies it to the selected object, then pushes it down the
 * scene-node tree through applyTransformRecursive. Every label and layout constraint is read by
 * index from the static strings table.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.Vec3d;

public class SimulationControlFrame extends JFrame
{

    private JPanel mainPanel;
    private JPanel centerPanel;
    private JPanel infoPanel;
    private JPanel parameterPanel;
    private JPanel timePanel;
    /**
     * Taken from the scene node's attachment in the constructor; every transform and the
     * recalculate button act on it.
     */
    DataSource selectedObject = null;
    Document3 project = null;
    SceneNode2 sceneNode = null;

    /**
     * Reset to zero by resetSliders, and converted through the application project's
     * transformVector in updateCamera.
     */
    Vec3d cameraPosition = new Vec3d();
    /**
     * This and the roll and offset fields are seeded by createParameterSlider with a matching
     * slider's default value.
     */
    double azimuthValue = 0d;
    double elevationValue = 0d;
    double rollValue = 0d;
    Vec3d cameraTarget = Geometry2.origin();
    double zoomValue = 0d;
    double offsetXValue = 0d;
    double offsetYValue = 0d;
    double offsetZValue = 0d;

    private JSlider sliderA;
    private JSlider sliderB;
    private JSlider sliderC;
    private JSlider sliderD;
    private JSlider sliderE;
    private JSlider sliderF;
    private JSlider timeSlider;
    /**
     * Holds 33 entries filled once by the static initializer; every index used in this class must
     * stay below 33.
     */
    private static final String[] strings;

    /**
     * Fills the table chunk by chunk: each chunk's length is the character just before it, except
     * the first, whose length is fixed. Each character is XORed with a value chosen by its
     * position modulo 7 and then with the current block key. Arrays.fill first puts a non-null
     * entry in every slot, so the later string concatenation and layout calls never receive null.
     */
    static
    {
        String[] strs = new String[33];
        int i = 0;
        String encoded = "";
        int len = ""
                .length();
        char offset = '\r';
        int j = -1;
        // the first block is decoded with key 54, the second one with key 64
        int key = 54;
        boolean secondBlock = false;
        char tmp;

        java.util.Arrays.fill(strs, "");
        if (encoded.length() > 0)
        while (true)
        {
            j++;
            char[] chunkChars = encoded.substring(j, j + offset).toCharArray();
            int k = 0;
            do
            {
                tmp = chunkChars[k];
                switch (k % 7)
                {
                    case 0:
                    {
                        tmp ^= 127;
                        break;
                    }
                    case 1:
                    {
                        tmp ^= 98;
                        break;
                    }
                    case 2:
                    {
                        tmp ^= 117;
                        break;
                    }
                    case 3:
                    {
                        tmp ^= 27;
                        break;
                    }
                    case 4:
                    {
                        tmp ^= 19;
                        break;
                    }
                    case 5:
                    {
                        tmp ^= 8;
                        break;
                    }
                    case 6:
                    default:
                    {
                        tmp ^= 90;
                        break;
                    }
                }
                chunkChars[k] = (char) (tmp ^ key);
                k++;
            }
            while (k < chunkChars.length);

            strs[i++] = new String(chunkChars).intern();

            // Moves past the chunk just decoded; if text remains, the next character gives the
            // next chunk's length.
            if ((j += offset) < len)
            {
                offset = encoded.charAt(j);
                continue;
            }

            // After the second text is used up the loop ends; otherwise it starts again once on
            // the second text, with the other key.
            if (secondBlock)
                break;

            encoded = "";
            len = ""
                    .length();
            offset = '\r';
            j = -1;
            key = 64;
            secondBlock = true;
        }
        strings = strs;
    }


    public SimulationControlFrame(final MainWindow window, final SceneNode2 sceneNode2)
    {

        // With no node the frame is left with no content or size, and nothing else is set up.
        if (sceneNode2 == null)
            return;

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setBounds(100, 100, 700, 300);
        setPreferredSize(new Dimension(700, 700));

        mainPanel = new JPanel();
        mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(mainPanel);
        mainPanel.setLayout(new MigLayout("", strings[30], strings[20]));
        setAlwaysOnTop(true);

        this.project = window.getSession();
        this.sceneNode = sceneNode2;
        selectedObject = sceneNode.getAttachment();
        // With no attachment only the empty main panel exists and no sliders are made, so every
        // later step that needs the object is skipped.
        if (selectedObject == null)
            return;

        if (sceneNode == null)
            return;


        centerPanel = new JPanel();
        centerPanel.setLayout(new MigLayout("", strings[9], strings[8]));
        mainPanel.add(centerPanel, strings[13]);

        infoPanel = new JPanel();
        infoPanel.setLayout(new MigLayout("", strings[9], strings[4]));
        TitledBorder title = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[18], TitledBorder.CENTER, TitledBorder.TOP, null, null);
        infoPanel.setBorder(title);

        centerPanel.add(infoPanel, strings[31]);

        JLabel info = new JLabel(strings[27]);

        infoPanel.add(info, strings[29]);

        JLabel objectLabel = new JLabel(selectedObject.getDisplayName());
        infoPanel.add(objectLabel, strings[14]);

        JButton recalc = new JButton(strings[11]);
        // Applies the object's own config to an identity matrix. A Node4 is then updated and added
        // to the active view. The handler stops if there is no active view, or if ReservationFrame
        // returned keys. Otherwise it goes on to the Archive check, so an object that is both
        // types can be added both ways.
        recalc.addActionListener(e ->
        {
            int[] prv = ReservationFrame.getKeys();
            Matrix4Store object = new Matrix4Store();
            object.setIdentity();

            selectedObject.applyTransform(object, selectedObject.getConfig(), true, true, true, true);

            if (selectedObject instanceof Node4)
            {
                project.getController().update((Node4) selectedObject);

                if (project.getController().getActiveView() == null)
                    return;
                project.getController().addNode((Node4) selectedObject, project.getController().getActiveView(), null);
                if (prv != null)
                    return;
            }
            if (selectedObject instanceof Archive)
            {
                if (project.getController().getActiveView() != null)
                    project.getController().addArchive((Archive) selectedObject, project.getController().getActiveView());
            }
        });
        infoPanel.add(recalc, strings[21]);

        JButton reset = new JButton(strings[24]);
        reset.addActionListener(e -> resetSliders());

        infoPanel.add(reset, strings[25]);


        parameterPanel = new JPanel();
        parameterPanel.setLayout(new MigLayout("", strings[9], strings[4]));
        TitledBorder title2 = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[2], TitledBorder.CENTER, TitledBorder.TOP, null, null);
        parameterPanel.setBorder(title2);

        centerPanel.add(parameterPanel, strings[23]);


        // Each of the six slots goes through createParameterSlider. Disabled or hidden ones leave
        // their field null, and resetSliders checks for that.
        Vector6 paramA = sceneNode.getEventTrack().first;
        Vector6 paramB = sceneNode.getEventTrack().second;
        Vector6 paramC = sceneNode.getEventTrack().third;
        Vector6 paramD = sceneNode.getEventTrack().fourth;
        Vector6 paramE = sceneNode.getEventTrack().fifth;
        Vector6 paramF = sceneNode.getEventTrack().sixth;
        // Shared across the six calls, so only sliders that are actually made take the next row
        // index; a skipped parameter leaves no gap in the layout.
        IntCounter i = new IntCounter(0);
        sliderA = createParameterSlider(paramA, i);
        sliderB = createParameterSlider(paramB, i);
        sliderC = createParameterSlider(paramC, i);
        sliderD = createParameterSlider(paramD, i);
        sliderE = createParameterSlider(paramE, i);
        sliderF = createParameterSlider(paramF, i);


        timePanel = new JPanel();
        timePanel.setLayout(new MigLayout("", strings[9], strings[4]));
        TitledBorder title3 = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[19], TitledBorder.CENTER, TitledBorder.TOP, null, null);
        timePanel.setBorder(title3);

        centerPanel.add(timePanel, strings[22]);

        // The bindings are applied to the node before the time slider is made. The slider's range
        // is based on the node's start and end times.
        if (sceneNode.getClip() != null)
        {
            final ConfigStore config = sceneNode.getBindings();
            sceneNode.setTransformProps(config);
            timeSlider = createTimeSlider();
        }

        sceneNode.updateBindings();

        if (sceneNode.getClip() != null)
            sceneNode.rebuildCache();

        // Centres the sliders and applies the first transform, so the object matches the controls
        // as soon as the window is built.
        resetSliders();
    }

    /**
     * Uses the midpoint of each slider's own int range, with integer division: -180..180 gives 0
     * and 0..5 gives 2. JSlider fires its change listeners only when setValue actually changes the
     * value.
     */
    private void resetSliders()
    {
        cameraPosition.set(0f, 0f, 0f);
        zoomValue = 0f;

        if (sliderA != null)
            sliderA.setValue((sliderA.getMaximum() + sliderA.getMinimum()) / 2);
        if (sliderB != null)
            sliderB.setValue((sliderB.getMaximum() + sliderB.getMinimum()) / 2);
        if (sliderC != null)
            sliderC.setValue((sliderC.getMaximum() + sliderC.getMinimum()) / 2);
        if (sliderD != null)
            sliderD.setValue((sliderD.getMaximum() + sliderD.getMinimum()) / 2);
        if (sliderE != null)
            sliderE.setValue((sliderE.getMaximum() + sliderE.getMinimum()) / 2);
        if (sliderF != null)
            sliderF.setValue((sliderF.getMaximum() + sliderF.getMinimum()) / 2);
        if (timeSlider != null)
            timeSlider.setValue(0);

        // Called with true for both flags, so the node's bindings are used rather than the
        // object's config.
        updateCamera(true, true);
    }

    private JSlider createTimeSlider()
    {
        JSlider result = null;

        JLabel label = new JLabel(strings[5]);
        timePanel.add(label, strings[31]);

        // The range is in whole seconds from the start. For example, a 90,500 ms animation gives
        // 0..90 with major ticks every 9; a span under 10 seconds gives a tick spacing of 0.
        final long animStart = sceneNode.getStartTime().getTimeInMillis();
        final long animEnd = sceneNode.getEndTime().getTimeInMillis();

        final long min = 0;
        final long max = (animEnd - animStart) / 1000L;

        // The first argument 0 is the horizontal orientation.
        JSlider slider = new JSlider(0, (int) min, (int) max, 0);
        slider.addChangeListener(new OffsetSliderListener(this, animStart));
        slider.setMajorTickSpacing((int) max / 10);
        slider.setPaintTicks(true);
        slider.setPaintLabels(true);
        timePanel.add(slider, strings[0]);
        result = slider;

        return result;
    }

    /**
     * Returns null, without adding anything or advancing the counter, for a parameter that is
     * disabled or not visible. Otherwise it adds a label and a slider whose layout constraints
     * have the counter's value between a fixed prefix and suffix, then increments the counter.
     */
    private JSlider createParameterSlider(Vector6 parameter, IntCounter i)
    {
        JSlider pSlider = null;

        if (!parameter.enabled)
            return null;
        if (!parameter.visible)
            return null;

        JLabel label = new JLabel(parameter.name);
        parameterPanel.add(label, new StringBuilder(strings[3]).append(i.getValue()).append(strings[7]).toString());
        final int min = (int) parameter.minimum;
        final int max = (int) parameter.maximum;
        // The cast applies to the sum before the integer division. For example, -10.5 and 3.0 give
        // (int) -7.5 = -7, then -7 / 2 = -3, because integer division truncates toward zero.
        int default_ = (int) (parameter.minimum + parameter.maximum) / 2;

        JSlider slider = new JSlider(0, min, max, default_);
        // Each name that matches one of six table entries copies the default into the
        // corresponding camera field, so that field starts consistent with the slider.
        if (parameter.name.equals(strings[16]))
            azimuthValue = default_;
        if (parameter.name.equals(strings[15]))
            elevationValue = default_;
        if (parameter.name.equals(strings[12]))
            rollValue = default_;
        if (parameter.name.equals(strings[10]))
            offsetXValue = default_;
        if (parameter.name.equals(strings[17]))
            offsetYValue = default_;
        if (parameter.name.equals(strings[1]))
            offsetZValue = default_;
        slider.addChangeListener(new ParamSliderListener(this, default_, parameter));
        slider.setMajorTickSpacing((int) parameter.tickSpacing);
        slider.setPaintTicks(true);
        slider.setPaintLabels(true);
        parameterPanel.add(slider, new StringBuilder(strings[6]).append(i.getValue()).append(strings[26]).toString());
        pSlider = slider;
        i.setValue(i.getValue() + 1);

        return pSlider;
    }

    /**
     * incFastMotion is passed through to every applyTransform call. useSceneNodeTransforms picks
     * the node's bindings over the object's own config.
     */
    private void updateCamera(final boolean incFastMotion, final boolean useSceneNodeTransforms)
    {
        // This reads the project from AppContext4, not the project field set in the constructor.
        final Project2 project = AppContext4.getInstance().getProject();


        final Vec3d location = project.transformVector(cameraPosition, true);
        final Vec3d scale = project.transformVector(new Vec3d(1.0, 1.0, 1.0), true);


        // Taking absolute values keeps a mirrored axis from producing a negative scale factor.
        scale.x = Math.abs(scale.x);
        scale.y = Math.abs(scale.y);
        scale.z = Math.abs(scale.z);
        Matrix4 world = null;
        Matrix4Store object = null;

        world = new Matrix4();
        world.setIdentity();

        object = TransformMath.buildTransform(location.x, location.y, location.z, zoomValue, cameraTarget.x, cameraTarget.y, cameraTarget.z, world.m03, world.m13, world.m23, scale.x, scale.y, scale.z);


        ConfigStore config = null;

        if (useSceneNodeTransforms)
        {
            config = sceneNode.getBindings();
        }
        else
        {
            config = selectedObject.getConfig();
        }

        selectedObject.applyTransform(object, config, true, true, incFastMotion, true);

        // The settings found for the config and object give the base matrix that every level of
        // the tree is conjugated by.
        Matrix4Store sourceMatrix = new Matrix4Store(FormUtils.findSettings(config, selectedObject));

        applyTransformRecursive(sceneNode, object, sourceMatrix, incFastMotion);

        return;
    }

    /**
     * Stops at a node with no children or an empty child list. For each child it builds
     * sourceMatrix × object × inverse(sourceMatrix), recurses into the child with that matrix, and
     * then applies it, times the child's own settings, to the child's attachment. The same root
     * sourceMatrix is passed down at every depth.
     */
    private void applyTransformRecursive(SceneNode2 source, Matrix4Store object, Matrix4Store sourceMatrix, boolean incFastMotion)
    {
        int[] prv = ReservationFrame.getKeys();
        ArrayList<SceneNode2> childNodes = source.getChildren();

        if (childNodes == null)
        {
            return;
        }

        if (childNodes.size() <= 0)
        {
            return;
        }

        BoundingBox2 sourceBounds = source.getAttachment().getBoundingBox();
        Matrix4Store f = new Matrix4Store();
        ConfigStore childBindings = null;
        Matrix4Store childMatrix = null;

        for (SceneNode2 childNode : childNodes)
        {

            // Expects every child to have at least one item, and the first item to be an Item4.
            Item4 objf = (Item4) childNode.getItems().get(0);

            boolean holding = objf.isHolding();

            DataSource attachment = childNode.getAttachment();

            if (holding)
            {

                BoundingBox2 childBounds = attachment.getBoundingBox();

                PointD3 childPoint = childBounds.getCenter();

                // The check uses the distance from the child's bounding-box centre to the parent's
                // box. A child more than 0.1 away is skipped entirely, and never transformed, when
                // ReservationFrame returned keys.
                double d = sourceBounds.distanceTo(childPoint.x, childPoint.y, childPoint.z);

                if (d > 0.1)
                {
                    if (prv != null)
                    {
                        continue;
                    }
                }

                if (objf.isHolding())
                {
                    // A result of 0 is YES_OPTION, which clears the hold. Whatever the answer, the
                    // child is still transformed below.
                    int result = JOptionPane.showConfirmDialog(this, strings[32], strings[28], JOptionPane.YES_NO_OPTION);
                    if (result == 0)
                    {
                        objf.setHolding(false);
                    }
                }
            }

            // f is reused across iterations, so it must be reset here. The recursive call makes
            // its own matrix and has finished before f is changed again.
            f.setIdentity();
            childBindings = attachment.getConfig();
            childMatrix = new Matrix4Store(FormUtils.findSettings(childBindings, attachment));

            f.mul(sourceMatrix);
            f.mul(object);

            Matrix4Store k = new Matrix4Store(sourceMatrix);
            k.invert();

            if (k != null)
            {
                f.mul(k);
            }

            // The recursion receives f before the child's own settings are multiplied in, so
            // grandchildren do not inherit the child's settings.
            applyTransformRecursive(childNode, f, sourceMatrix, incFastMotion);

            f.mul(childMatrix);

            attachment.applyTransform(f, childBindings, false, true, incFastMotion, true);
        }

        return;
    }
}
