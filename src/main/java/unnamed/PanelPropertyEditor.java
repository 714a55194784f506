package unnamed;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A direction editor whose point panel also holds the given wrapperPanel
 */
public class PanelPropertyEditor extends PropertyEditorBase
{
    private static final List<Model> directionTypes = CollectionUtils.toList(Model.DIRECTION3, Model.DIRECTION3_INVARIANT);
    protected JPanel wrapperPanel = null;
    protected ValueBinding binding;
    private static final String[] strings;

    static
    {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0002';
        int key = 64;
        boolean lastPart = false;
        int pos = -1;

        // The texts are kept XOR-encoded as length-prefixed chunks in two literals
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true)
        {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;

            do
            {
                int mask;

                switch (index % 7)
                {
                    case 0:
                        mask = 34;
                        break;
                    case 1:
                        mask = 18;
                        break;
                    case 2:
                        mask = 41;
                        break;
                    case 3:
                        mask = 53;
                        break;
                    case 4:
                        mask = 119;
                        break;
                    case 5:
                        mask = 67;
                        break;
                    default:
                        mask = 73;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            pos += chunkLength;

            if (pos < dataLength)
            {
                chunkLength = data.charAt(pos);
            }
            else if (!lastPart)
            {
                data = "";
                dataLength = "".length();
                chunkLength = 'D';
                key = 43;
                lastPart = true;
                pos = -1;
            }
            else
            {
                break;
            }
        }

        strings = decoded;
    }

    protected PanelPropertyEditor(LabelledWidget args, JPanel wrapperPanel)
    {
        super(args);

        if (!directionTypes.contains(args.getType()))
        {
            throw new IllegalArgumentException(strings[1]);
        }

        this.wrapperPanel = wrapperPanel;
    }

    public PanelPropertyEditor(LabelledWidget args, ValueBinding boundElement, JPanel wrapperPanel)
    {
        this(args, wrapperPanel);
        binding = boundElement;
    }

    @Override
    protected JComponent createComponent()
    {
        PointToolPanel panel = new PointToolPanel(getSafeValue(), true, true, owner.getType(), getState(), wrapperPanel);
        panel.setLayout(new MigLayoutProvider(strings[3], strings[2], strings[0]).createLayout());
        panel.setListener(binding);
        panel.setHandler(Geometry2.directionOf(getProperty()));
        panel.setPoint(convertToModel(readValue()));

        panel.addListener(this::applyValue);
        this.panel = panel;
        return this.panel;
    }
}
