package unnamed;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Chooses the unit lengths are shown in. A new choice becomes the default {@link LengthUnit} and the
 * observers of {@link Dimension2#LENGTH} show their values again.
 */
public class UnitSettingsPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private final JComboBox<LengthUnit> unitCombo = new JComboBox<>(LengthUnit.values());

    public UnitSettingsPanel() {
        setLayout(new MigLayout("insets 0", "[][grow]", "[]"));
        // The current default is selected before the listener is added, so this first selection
        // fires no change.
        unitCombo.setSelectedItem(LengthUnit.getDefault());
        unitCombo.addActionListener(e -> {
            LengthUnit unit = (LengthUnit) unitCombo.getSelectedItem();
            // Null means nothing is selected. Choosing the unit that is already the default
            // notifies no observers.
            if (unit != null && unit != LengthUnit.getDefault()) {
                LengthUnit.setDefault(unit);
                Dimension2.LENGTH.fireUnitChanged();
            }
        });
        // The label comes from the constant's name: LENGTH becomes "Length".
        add(new JLabel(Dimension2.LENGTH.name().charAt(0) + Dimension2.LENGTH.name().substring(1).toLowerCase()));
        add(unitCombo, "growx");
    }
}
