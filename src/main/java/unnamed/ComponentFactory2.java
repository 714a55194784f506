/*
 * Builds the Swing editors and panels for properties and parses setting lines into configuration
 * stores. createWidget picks an editor from a property's Model kind, but a factory installed
 * through setWidgetFactory is tried first. createPanel wraps each ComponentSource through
 * createComponent, which puts a label in place of a missing component. The static initializer
 * fills the shared labels table and defaultStyle before any method runs, and parseSettings,
 * createLabel, createComponent and the error path of createWidget all read labels by index.
 */
package unnamed;

import java.awt.Font;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Static helpers that build the Swing widgets and panels used to edit properties.
 */
public class ComponentFactory2 {

    /**
     * Replaces the shared factory for every later createWidget call; passing null leaves only the
     * built-in switch.
     */
    public static void setWidgetFactory(Function<LabelledWidget, ComponentBinding<?>> p) {widgetFactory = p;}

    static private Function<LabelledWidget, ComponentBinding<?>> widgetFactory = null;

    public static final MigLayoutProvider defaultStyle;

    /**
     * Twelve entries filled once in the static initializer; the methods below read them by fixed
     * index.
     */
    static private final String[] labels;

    /**
     * Ignores the panel except for the null check: any non-null panel gets the AppContext4 root.
     */
    static private Node4 defaultHandle(BasePanel panel) {
        if (panel == null) return null;
        return AppContext4.getRoot();
    }

    /**
     * Checks that every public method of root with one of the given names is overridden in leaf.
     * Returns false if one of them is still declared by the same class, or if a lookup fails.
     */
    public static <T> boolean isOverrideFree(Class<T> root, Class<? extends T> leaf, String... names) {
        // getMethods includes inherited public methods, so each match is compared against the
        // class that actually declares it. Example: if leaf inherits paint(Graphics) from root
        // unchanged, the lookup finds the same declaring class and the result is false.
        try {
            for (Method method : root.getMethods()) {
                String name = method.getName();
                Class<?>[] parms = method.getParameterTypes();
                for (String what : names) {
                    if (name.equals(what)) {
                        // The leaf lookup uses the name as mapped for leaf, with the same
                        // parameter types as the root method.
                        Method original = leaf.getMethod(NameMapper.mapMethodName(name, leaf, parms), parms);
                        if (original.getDeclaringClass() == method.getDeclaringClass()) return false;
                    }
                }
            }
            return true;
        } catch (NoSuchMethodException | SecurityException n) {return false;}
    }

    /**
     * Builds the editor widget for a property according to its type; null if the type has no editor.
     */
    static ComponentBinding<?> createWidget(LabelledWidget x) {
        // Order matters: a custom factory is consulted before the built-in mapping by kind.
        Model kind = x.getType();
        // A custom factory takes precedence; a null result falls back to the built-in mapping
        if (widgetFactory != null) {
            ComponentBinding<?> widget = widgetFactory.apply(x);
            if (widget != null) return widget;
        }
        switch (kind) {
            case LENGTH:
            case SURFACE:
            case VOLUME:
            case ANGLE:
            case TIME:
            case INTEGER:
            case SCALE:
            case PERCENTAGE:
            case PIPE_DIAM:
                // Reuses x when it is already a BindingSpec; otherwise a new spec is built from
                // its context, layout, provider and binding.
                BindingSpec spec = (x instanceof BindingSpec) ? ((BindingSpec) x) : new BindingSpec(x.context,x.getLayout(),x.getProvider(),x.getBinding());
                return new EditableField(spec);
            case POSITION3:
            case DISPLACEMENT3:
            case ANGLE3:
            case POSITION3_INVARIANT:
            case DISPLACEMENT3_INVARIANT:
            case ANGLE3_INVARIANT:
            case DISPLACEMENT3_LITERAL:
            case DISPLACEMENT2_LITERAL:
            case TUPLE2_LITERAL:
            case TUPLE2_INT:        return new PropertyEditorBase(x);
            case DIRECTION3:
            case DIRECTION3_INVARIANT:
                // Both direction kinds get the same fixed ValueBinding, built from Direction.W.
                return new PanelPropertyEditor(x,new ValueBinding(Direction.W),null);
            case VERTEX_LIST:       return new VertexListPanel((ListOperation)x);
            case PROVIDER_LIST:     return new CampaignListEditor((ListOperation)x);
            case CAMPAIGN_LIST:     return new CampaignListEditor((ListOperation) x);
            case PIVOT:             return new PropertyEditorBase(x);
            case GENERIC_LIST:      return new GenericWidget<>(x);
            case MATRIX3:
            case MATRIX4:           return new AxisSettingsPanel(x);
            case STRING:
            case STRING_MULTILINE:
            case STRING_LOG:
            case HYPERPATH:
            case PATH:              return new TextWidget(x);
            case BOOLEAN:           return new NumberWidget(x);
            case EMPTY:             return new EmptyWidget(x);
            // Kinds with no case are logged as errors and yield null, so callers must handle a
            // null widget.
            default:
                Log.LOGGER.error(new StringBuilder(labels[6]).append(x.getLayout()).append(" ").append(kind).append(labels[5]).append(x.getProvider().toString().getClass().getSimpleName()).toString());
                return null;
        }
    }

    /**
     * Parses setting lines into the defaults store, the layout store and the ordered list of keys.
     * A line is used only when its key, field and selection entries are all present.
     */
    public static void parseSettings(String[] settings, ConfigStore defaults, ConfigStore layout, List<String> keys) {
        // All three outputs are cleared first, so they hold only what this call parses.
        defaults.clear();
        layout.clear();
        keys.clear();
        for (int l = 0; l < settings.length; l++) {
            String key = null;
            String sel = null;
            String classField = null;
            // The flag stays false unless its entry's value matches labels[11], ignoring case.
            boolean exists = false;
            for (String t : settings[l].replace("\t","").trim().split("")) {
                // Entries with fewer than two pieces carry no value and are skipped.
                String[] op = t.trim().split("");  if (op.length < 2) continue;
                String left = op[0].trim();
                StringBuilder rhs = new StringBuilder(op[1]);
                // Pieces after the first are joined onto the right-hand side with no separator.
                if (op.length > 2) for (int k = 2; k < op.length; k++) rhs.append(new StringBuilder("").append(op[k]).toString());
                String right = rhs.toString().trim();
                if (left.equals(labels[1])) sel = right;
                else if (left.equals(labels[0])) exists = labels[11].equalsIgnoreCase(right);
                else if (left.equals(labels[9])) key = right;
                else if (left.equals(labels[8])) classField = right;
            }
            // Key, selection and field are all required; the flag is optional and defaults to
            // false. A key seen on several lines is added to keys each time.
            if (!(key == null || sel == null || classField == null)) {
                defaults.setWithExtra(key,classField,exists);
                layout.set((Object) key,(Object) sel);
                keys.add(key);
            }
        }
    }

    public static JLabel createLabel(String title) {
        JLabel l = new JLabel(title);
        Font f = l.getFont();
        l.setHorizontalAlignment(SwingConstants.LEFT);
        // Keeps the default label's size minus one: a 12-point default becomes an 11-point plain
        // font from labels[4].
        l.setFont(new Font(labels[4], Font.PLAIN, f.getSize()-1));
        return l;
    }

    public static ComponentHandler createDefaultSpec() {
        // A spec with ValueSpinner as its component class and the number 4; every other argument
        // is null.
        return new ComponentHandler(null,null,null, ValueSpinner.class, 4,null);
    }

    public static JComponent createComponent(ComponentSource src) {
        JComponent ret = src.getComponent();
        // A missing component is logged and replaced with a label of labels[10] plus the source
        // name, so callers never get null.
        if (ret == null) {
            String s = new StringBuilder(labels[10]).append(src.getName()).toString();
            Log.LOGGER.debug(s);
            ret = new JLabel(s);
        }
        return ret;
    }

    public static JComponent createPanel(ComponentSource[] measures) {
        JPanel ret = new JPanel();
        EmptyBorder e = new EmptyBorder(5,5,5,5);
        EtchedBorder f = new EtchedBorder();
        // Etched line outside, 5-pixel empty padding inside it.
        CompoundBorder del = new CompoundBorder(f,e);
        ret.setLayout(defaultStyle.createLayout());
        ret.setBorder(del);
        ret.setOpaque(true);
        ret.setVisible(true);
        // Null sources are skipped; the rest are added in array order.
        for (ComponentSource col : measures)
            if (col != null) ret.add(createComponent(col));
        return ret;
    }


    public ComponentFactory2() {

    }

    static {
        // Decode the label table from its two packed segments
        String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 8;
        int seed = 28;
        boolean lastSegment = false;
        int pos = -1;
        // Every entry starts with the same fill value, so any entry the loop does not set keeps
        // it.
        java.util.Arrays.fill(decoded, "");
        // The loop runs only for a non-empty packed segment.
        if (packed.length() > 0)
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                // The mask cycles with the position in the chunk modulo 7, and each character is
                // XORed with seed XOR mask.
                switch (k % 7) {
                    case 0: mask = 13; break;
                    case 1: mask = 52; break;
                    case 2: mask = 45; break;
                    case 3: mask = 98; break;
                    case 4: mask = 12; break;
                    case 5: mask = 32; break;
                    default: mask = 105; break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // While data remains, the character after a chunk gives the length of the next chunk.
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // After the first segment ends, the loop switches to the second segment, seed and
            // chunk length, and stops when that one ends.
            if (lastSegment) break;
            lastSegment = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 19;
            seed = 126;
            pos = -1;
        }
        labels = decoded;
        // The layout provider is built from labels[3], labels[2] and labels[7], so labels must be
        // set first.
        defaultStyle = new MigLayoutProvider(labels[3],labels[2],labels[7]);
    }
}
