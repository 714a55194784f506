package unnamed;

/**
 * The properties of a group of objects edited together. Its orientation is that of the group's own
 * coordinate system, whose axes are the {@link CoordinateSystemKey} properties.
 */
public interface GroupItem extends BindingFactory {
}
