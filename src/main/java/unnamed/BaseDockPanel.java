/*
 * Provides a dockable Swing panel base. The constructor stores the ConfigStore, builds a JPanel
 * whose MigLayout takes three entries of the messages table, and registers an action source placed
 * on the left of the dockable. Subclasses reset state and views, attach a controller to get a
 * TabbedPanelBuilder over the panel, and lay out the scroll pane and tool bar. initDocking copies
 * a configured colour into TabbedPanelBuilder's shared highlight colour, then setupDocking
 * forwards dialog-mode changes to the project manager and the application, guarded by a static
 * flag.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.util.Path;

import org.jetbrains.annotations.NotNull;

import app.math.Color3f2;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public abstract class BaseDockPanel extends PovDockable
{

	/**
	 * Static and shared by all panels: once setupDocking sets it, initDocking and setupDocking
	 * return SKIP for every instance, and initDocking also skips its colour step.
	 */
	private static boolean initialized = false;
	private final @NotNull JPanel panel;
	protected JToolBar toolBar;
	protected @NotNull TabbedPanelBuilder content;
	/**
	 * initState sets this to false, and nothing shown here sets it to true.
	 */
	protected boolean enabled = false;
	protected ConfigStore controller;
	protected @Deprecated JRadioButton radioButton = null;
	/**
	 * Filled by the static initializer and read by index in createPanel (0 to 2), attachController
	 * (3) and initDocking (4 and 5).
	 */
	private static final String[] messages;

	/*
	 * The messages are stored in two blocks of length-prefixed chunks, each block with its own key.
	 */
	static
	{
		// Each of the six slots is set to "" first, so a slot the loop does not reach holds a
		// string rather than null.
		final String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int length = data.length();
		int size = 12;
		int key = 32;
		boolean lastBlock = false;
		int position = -1;

		java.util.Arrays.fill(decoded, "");
		// Each pass decodes the size characters after position with the current key, then reads
		// the next chunk's length from the character that follows. When a block runs out, the
		// second block is loaded with its own key and first size, and the loop ends after that
		// block.
		if (data.length() > 0)
		while (true)
		{
			// Example: with size 12 and position -1, position becomes 0, the chunk is characters 0
			// to 11, and position moves to 12, where the next length is read if 12 is below
			// length.
			position++;
			decoded[count++] = decode(data.substring(position, position + size), key);
			position += size;

			if (position < length)
			{
				size = data.charAt(position);
				continue;
			}

			if (lastBlock)
				break;

			data = "";
			length = data.length();
			size = 20;
			key = 6;
			lastBlock = true;
			// Reset to -1 so that the pre-increment starts the new block at index 0.
			position = -1;
		}

		messages = decoded;
	}

	/**
	 * XORs each character with key ^ a mask picked by index % 7 from a fixed cycle of seven
	 * values; the result is interned.
	 */
	private static String decode(final String chunk, final int key)
	{
		final char[] chars = chunk.toCharArray();
		int index = 0;

		do
		{
			final int mask;

			switch (index % 7)
			{
				case 0:
					mask = 43;
					break;
				case 1:
					mask = 78;
					break;
				case 2:
					mask = 97;
					break;
				case 3:
					mask = 43;
					break;
				case 4:
					mask = 19;
					break;
				case 5:
					mask = 86;
					break;
				default:
					mask = 88;
					break;
			}

			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		}
		while (index < chars.length);

		return new String(chars).intern();
	}

	public ConfigStore getController2()
	{
		return controller;
	}

	public @NotNull JPanel getPanel()
	{
		return panel;
	}

	/**
	 * @return the initialized
	 */
	public static boolean isInitialized()
	{
		return initialized;
	}

	@Override
	protected final @NotNull DefaultDockActionSource createActionSource()
	{
		// The hint places the offered actions on the left of the dockable; the source starts with
		// no actions.
		return new DefaultDockActionSource(
				new LocationHint(LocationHint.DOCKABLE, LocationHint.LEFT), new DockAction[0]);
	}

	public BaseDockPanel(final @NotNull DockView dockElement, final @NotNull Path uid,
			final @NotNull ConfigStore controller)
	{
		super(dockElement, uid);

		this.controller = controller;
		// createPanel and createActionSource are final, so no subclass override runs here while
		// subclass fields are still unset.
		panel = this.createPanel();

		final DefaultDockActionSource actions = this.createActionSource();
		this.setActionOffers(actions);
	}

	protected final JPanel createPanel()
	{
		final JPanel ret = new JPanel();
		ret.setLayout(new MigLayoutProvider(messages[2], messages[0], messages[1]).createLayout());

		return ret;
	}

	/**
	 * Resets the state before the panel is built: not enabled until its content is in place.
	 */
	protected void initState()
	{
		this.enabled = false;
	}

	/**
	 * Clears the views of the panel, so that the tool bar and content are built anew.
	 */
	protected void initViews()
	{
		this.getPanel().removeAll();
	}

	protected void addActionSource(final DefaultDockActionSource defaultDockActionSource)
	{
		this.addActions(defaultDockActionSource);
	}

	protected TabbedPanelBuilder attachController(final @NotNull ConfigStore controller)
	{
		if (controller == null)
		{
			// A null controller is only logged: it is still stored below and content is created
			// anyway.
			Log.LOGGER.error(messages[3]);
		}

		this.controller = controller;
		return this.createContent();
	}

	protected void layoutPanels()
	{
		// Both containers are cleared first, so calling this again does not stack scroll panes;
		// the tool bar becomes the panel's first child.
		this.getContentPane().removeAll();
		this.getPanel().removeAll();
		this.getContentPane().add(new JScrollPane(this.getPanel()));
		this.getPanel().add(toolBar);
	}

	/**
	 * Creates a tool bar that cannot be floated.
	 */
	protected JToolBar createToolBar()
	{
		final JToolBar ret = new JToolBar(SwingConstants.HORIZONTAL);
		ret.setFloatable(false);
		return ret;
	}

	/**
	 * Registers the dialog mode listeners once.
	 */
	protected static NodeResult setupDocking()
	{
		if (isInitialized())
			return NodeResult.SKIP;

		final Settings mapApp = AppContext4.getSettings();

		// The listener is added only when the settings expose a dialog mode, but the flag is set
		// either way, so a later call does not retry.
		if (mapApp.getDialogMode() != null)
		{
			mapApp.getDialogMode().addListener(isDialogMode ->
			{
				ProjectManager.getInstance().setDialogMode(isDialogMode);
				Application.getInstance().setDialogMode(isDialogMode);
			});
		}

		initialized = true;
		return NodeResult.SUCCESS;
	}

	/**
	 * Applies the configured highlight colour, then sets up docking once.
	 */
	public NodeResult initDocking()
	{
		if (isInitialized())
			return NodeResult.SKIP;

		final ConfigStore targetController = this.controller;

		if (targetController.contains(messages[5]))
		{
			// The default colour becomes new Color(0f, 0.5882353f, 0f), which is RGB (0, 150, 0).
			// Color's float constructor needs each part in 0 to 1, otherwise it throws
			// IllegalArgumentException.
			final Color3f2 color = (Color3f2) targetController.getObjectOrDefault(messages[4], Color3f2.class,
					new Color3f2(0.0f, 0.5882353f, 0.0f));

			// highlightColor is static, so this colour applies to every builder.
			TabbedPanelBuilder.highlightColor = new Color(color.getX(), color.getY(), color.getZ());
		}

		return setupDocking();
	}

	/**
	 * Creates the content builder for the underlying panel.
	 */
	public TabbedPanelBuilder createContent()
	{
		// Each call wraps the same panel in a new builder.
		return new TabbedPanelBuilder(getPanel());
	}

	@Override
	public Component buildComponent()
	{
		return this.getPanel();
	}

}
