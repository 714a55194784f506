package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Shows a list property (a list of any kind of element) as a list of lines, one per element.
 *
 * @param <T> the type of the elements
 */
public class GenericWidget<T> extends ComponentBinding<List<T>> {

    private static final int VISIBLE_ROWS = 5;

    private final DefaultListModel<T> model = new DefaultListModel<>();

    public GenericWidget(BaseWidget owner) {
        super(owner);
    }

    @Override
    protected JComponent createComponent() {
        // Fills the model from the property before the list is built, so it opens showing the
        // current elements.
        applyValue(readValue());
        JList<T> list = new JList<>(model);
        list.setVisibleRowCount(VISIBLE_ROWS);
        // Any state other than ENABLED shows the elements without letting them be selected.
        list.setEnabled(getState() == AccessMode.ENABLED);
        installListeners(list);
        return new JScrollPane(list);
    }

    @Override
    protected void applyValue(List<T> value) {
        model.clear();
        if (value != null) {
            value.forEach(model::addElement);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<T> readValue() {
        Object raw = getRawValue();
        // A copy, so changing the model never touches the property's own collection; null or a
        // non-collection value reads as empty.
        return raw instanceof Collection ? new ArrayList<>((Collection<T>) raw) : Collections.emptyList();
    }

    @Override
    public List<T> getDefaultValue() {
        // The default is what the list shows now, which can differ from the property.
        return Collections.list(model.elements());
    }

    /** The elements of the list property as it holds them now. */
    public List<T> getItems() {
        return readValue();
    }
}
