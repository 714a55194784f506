package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Base of the button panels of a {@link DockView} (tool buttons, radio options, divider toolbar):
 * the button size and font of the present screen mode, and the build / update steps.
 * <p>
 * Subclasses build their buttons in one of {@link #build()}, {@link #init()} or {@link #initialize()}
 * (the other two lead to the one overridden) and refresh them in {@link #updateState()} or
 * {@link #updateVisibility()}.
 */
public abstract class BasePanel2 extends JPanel {
	private static final long serialVersionUID = 1L;

	/** Icon size of the buttons, in pixels, on a plain and on a touch screen. */
	private static final int BUTTON_SIZE = 24, TOUCH_BUTTON_SIZE = 40;

	/**
	 * The font size is fixed when the panel is made, while the button size and insets read the
	 * touch-screen setting on every call.
	 */
	protected final Font buttonFont = new Font(Font.SANS_SERIF, Font.PLAIN, Feature2.TOUCH_SCREEN.isEnabled() ? 16 : 12);
	private final DockView dockView;
	/** The view the panel belongs to, as the panels' code calls it. */
	protected final DockView application;
	private final int position;
	private final ButtonGroup buttonGroup = new ButtonGroup();

	protected BasePanel2(DockView dockView, int position) {
		this.dockView = dockView;
		this.application = dockView;
		this.position = position;
	}

	/** The guards of the dock views' work, shared by all panels. */
	public static Counter[] getGuards() {
		return DockView.getCounters();
	}

	protected static Counter[] getCounters() {
		return DockView.getCounters();
	}

	protected static void setCounters(Counter[] counters) {
		DockView.setCounters(counters);
	}

	public DockView getDockView() {
		return dockView;
	}

	/** Where the panel stands in its dock (or, for grids of buttons, its number of columns). */
	public int getPosition() {
		return position;
	}

	/** The context the panel's buttons act on: that of its view. */
	public AppContext3 getModel() {
		// A panel without a view acts on the shared context.
		return dockView != null ? dockView.getController() : AppContext3.getInstance();
	}

	public AppContext3 getController() {
		return getModel();
	}

	/** The split pane the panel stands in, else that of its view's window. */
	public JSplitPane getSplitPane() {
		JSplitPane split = (JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class, this);
		// The nearest enclosing split pane wins over the view's. The result is null when there is
		// neither an enclosing pane nor a view.
		return split != null || dockView == null ? split : dockView.getSplitPane();
	}

	/** Enables or disables the button and gives it the colours of the look (the theme) in use. */
	protected void updateButton(AbstractButton button, String theme, boolean enable) {
		button.setEnabled(enable);
		boolean dark = "dark".equals(theme);
		// Any theme other than "dark", null included, takes the look-and-feel foreground.
		button.setForeground(dark ? Color.WHITE : UIManager.getColor("Button.foreground"));
	}

	public int getButtonSize() {
		return Feature2.TOUCH_SCREEN.isEnabled() ? TOUCH_BUTTON_SIZE : BUTTON_SIZE;
	}

	public Insets getButtonInsets() {
		// A new Insets on each call, 6 pixels a side on a touch screen and 2 otherwise.
		int gap = Feature2.TOUCH_SCREEN.isEnabled() ? 6 : 2;
		return new Insets(gap, gap, gap, gap);
	}

	/** The group the panel's radio buttons belong to: one of them is selected at a time. */
	public ButtonGroup getButtonGroup() {
		return buttonGroup;
	}

	/** Same as {@link #getButtonGroup()}. */
	public ButtonGroup getButtonStyle() {
		return buttonGroup;
	}

	/** Builds the buttons of the panel; tells whether it could. */
	public boolean build() {
		// A subclass overrides at least one of build, init and initialize; with none overridden
		// the three calls go round without end.
		return init();
	}

	public boolean init() {
		return initialize();
	}

	public boolean initialize() {
		return build();
	}

	/** Brings the buttons in line with the state of the view. */
	public boolean updateState() {
		return updateVisibility();
	}

	/** Shows the panel again as it is; panels with state-dependent buttons override this or {@link #updateState()}. */
	public boolean updateVisibility() {
		revalidate();
		repaint();
		return true;
	}

	/** Throws the buttons away and builds them again. */
	public boolean rebuild() {
		removeAll();
		boolean built = build();
		// The state is applied after the build so the new buttons match the view. Only the build's
		// result is returned.
		updateState();
		revalidate();
		repaint();
		return built;
	}
}
