package unnamed;

/** A panel that lays out property widgets and owns them, e.g. the icon shown beside a group of properties. */
public interface WidgetHost {
}
