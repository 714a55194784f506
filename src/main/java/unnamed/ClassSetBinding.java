/*
 * Pairs a list of Marker4 subclasses with a LocalizedText and an optional name; all three
 * constructors funnel into bind, which stores the references as given.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

class ClassSetBinding {
    /* The bound classes */
    protected List<Class<? extends Marker4>> classes = null;
    protected LocalizedText text = null;
    protected String name = null;

    ClassSetBinding(List<Class<? extends Marker4>> classList, LocalizedText tag, String name) {
        this.bind(classList, tag, name);
    }

    /**
     * Wraps the single class in a new one-element list so it is stored like the list form.
     */
    ClassSetBinding(Class<? extends Marker4> singleClass, LocalizedText tag, String name) {
        List<Class<? extends Marker4>> classList = new ArrayList<>();
        classList.add(singleClass);
        this.bind(classList, tag, name);
    }

    /**
     * Leaves name null.
     */
    ClassSetBinding(List<Class<? extends Marker4>> classList, LocalizedText tag) {
        this.bind(classList, tag, null);
    }

    /**
     * Stores the list by reference, so later changes made through the caller's list show in
     * getClasses.
     */
    public void bind(List<Class<? extends Marker4>> classList, LocalizedText tag, String name) {
        this.classes = classList;
        this.text = tag;
        this.name = name;
    }

    public List<Class<? extends Marker4>> getClasses() {
        return this.classes;
    }

    public void setClasses(List<Class<? extends Marker4>> mClass) {
        this.classes = mClass;
    }

    public LocalizedText getText() {
        return this.text;
    }

    public void setText(LocalizedText tag) {
        this.text = tag;
    }
}
