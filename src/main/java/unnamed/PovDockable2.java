package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.gui.dock.action.actions.SimpleSelectableAction;
import bibliothek.util.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

public class PovDockable2 extends PovDockable implements ValueListener, PovOwner {

	private static final String EMPTY_LABEL = "";
	private static final String EMPTY_TEXT = "";

	private final static String KEY_DETAIL;
	private final static String KEY_TITLE;
	private final static String KEY_Y_LABEL;
	private final static String KEY_Z_LABEL;

	@Nullable
	private PovWindow pov = null;

	@Nullable
	private SimpleSelectableAction showPovAction = null;
	private boolean showPov = false;
	private boolean allowPov = false;

	SimpleSelectableAction colorAction = null;
	private boolean colorMode = false;
	private boolean defaultEnabled = false;

	SimpleSelectableAction lockAction = null;
	private boolean locked = false;

	SimpleSelectableAction markAction = null;
	private boolean markVisible = true;

	boolean updating = false;

	private SimpleButtonAction nextButton;
	private SimpleButtonAction previousButton;

	private Item2 savedItem;

	private String initialName;

	@Nullable
	@Override 
	public PovWindow getPov() {
		return pov;
	}

	protected boolean hasPov() {
		if (getPov() != null) {
			return true;
		}
		return false;
	}

	public PovWindow currentPov() {
		return getPov();
	}

	public boolean isAllowPov() {
		return allowPov;
	}

	public boolean isColorMode() {
		return colorMode;
	}

	public boolean isDefaultEnabled() {
		return defaultEnabled;
	}

	public PovDockable2(@NotNull final DockView view, final int id, final String initialName) {
		super(view, new Path(RSID + id));
		this.initialName = initialName;
		setLayout(new BorderLayout());
		initView();
		final DefaultDockActionSource actionSource = createActionSource();
		initActions(actionSource);
		setActionOffers(actionSource);
		applySettings(getSettings());
	}

	private void initActions(final DefaultDockActionSource actionSource) {
		if (Feature2.TOUCH_SCREEN.isEnabled()) {
			return;
		}
		addColorAction(actionSource);
		addPovAction(actionSource);
		addResetAction(actionSource);
		addLocateAction(actionSource);
		addHelpAction(actionSource);
		addNavButtons(actionSource);
	}

	@Override
	protected final DefaultDockActionSource createActionSource() {
		return new DefaultDockActionSource(new LocationHint(LocationHint.ACTION_GUARD, LocationHint.LEFT));
	}

	public void detachPov() {
		if (!hasPov()) {
			Log.LOGGER.error(STR_TRY_DETACH_NO_POV);
		} else {
			savedItem = getPov().getLocator();
			getPov().setLocator(null);
		}
		closeSafely();
	}

	/**
	 * Sets the pov window shown in this dockable.
	 * 
	 * @param pov The pov to set.
	 */
	public void setPov(@Nullable final PovWindow pov) {
		if (hasPov()) {
			getPov().removeOwner(this);
		}
		if (pov != null) {
			pov.addOwner(this);
			add(pov);
		} 
		this.pov = pov;
		updateTitle();
		refresh();
	}

	/** 
	 * Shows the locator info in the title
	 */
	public void updateTitle() {

		if (!hasPov()) {

			setTitleText(EMPTY_TEXT);

		} else {

			Item2 loc = getPov().getLocator();
			if (loc == null) {
				setTitleText(getPov().getWindowLabel() + STR_NO_LOCATOR + EMPTY_LABEL);
				return;
			}

			final BaseCalibration cal = loc.getPage().getCalibration();
			String text = cal.getLabel() + SEP_CALIBRATION + loc.getDisplayName();

			if (Session2.isEnabled()) {
				final String r = Session2.find((Object) loc).getTag();
				text = r + SEP_SESSION + text;
			}

			text = getPov().getWindowLabel() + STR_TITLE + text;

			final Object type = loc.getProperty(Property3.TYPE);
			if (type != null) {
				text += SEP_TYPE + type + EMPTY_TEXT;
			}

			final String append = getPov().isFlagged() ? EMPTY_LABEL : EMPTY_TEXT;
			setTitleText(text + " " + append);
		}
	}

	private void stepBack() {
		if (hasPov()) {
			getPov().back();
		}
	}

	private void stepForward() {
		if (hasPov()) {
			getPov().forward();
		}
	}

	/** 
	 * Informs this window about the state of its pov
	 * child.
	 */
	public void refreshState() {

		final PovWindow p = getPov();
		if (p == null) {
			return;
		}

		final Item2 loc = p.getLocator();
		if (loc == null) {
			return;
		}

		final ImageFormat2 fmt = p.getFormat();
		final boolean nav = p.isNavigable();

		defaultEnabled = loc.isAvailable(ImageFormat2.COLOR_Z) && !nav;
		colorMode = isDefaultEnabled() && p.getFormat().getKind() == ChannelType.COLOR;

		if (colorAction != null) {
			colorAction.setEnabled(isDefaultEnabled());
		}
		if (markAction != null) {
			markVisible = !p.isShowingLabels();
		}

		locked = p.isRendererActive();

		allowPov = loc.accepts(fmt.withExtraFlag(true)) && !nav;
		showPov = isAllowPov() && p.getFormat().isExtraFlag();

		if (showPovAction != null) {
			showPovAction.setEnabled(isAllowPov());
		}
	}

	public void refresh() {

		updating = true;
		try {
			if(!Feature2.TOUCH_SCREEN.isEnabled()) {
				refreshState();
				updateCheckStates();
			}
			updateTitle();
		} catch (Exception e) {
			Log.LOGGER.error(e.getStackTrace());
		}
		updating = false;
	}

	private void updateCheckStates() {

		if (showPovAction != null) {
			showPovAction.setSelected(showPov);
		}
		if (colorAction != null) {
			colorAction.setSelected(colorMode);
		}
		if (markAction != null) {
			markAction.setSelected(!markVisible);
		}
		if (lockAction != null) {
			lockAction.setSelected(locked);
		}
	}

	/**
	 * Adds the back and forward buttons to the title bar.
	 * 
	 * @param actionSource The docking frames action source.
	 */
	private void addNavButtons(final DefaultDockActionSource actionSource) {

		previousButton = ActionFactory.addButton(actionSource, TITLE_BACK, TT_BACK, 18, (ActionEvent event) -> stepBack());
		nextButton = ActionFactory.addButton(actionSource, TITLE_NEXT, TT_NEXT, 18, (ActionEvent event) -> stepForward());
	}

	private void addResetAction(final DefaultDockActionSource actionSource) {
		ActionFactory.addButton(actionSource, TITLE_RESET, TT_RESET_VIEW, 18,
				e -> getPov().resetView());
	}

	/**
	 * Adds the action that opens the item shown in the pov.
	 * 
	 * @param actionSource the action source
	 */
	private void addLocateAction(final DefaultDockActionSource actionSource) {

		final String title = getSettings().getConfig().getString((Object) PROPKEY_TITLE, TITLE_LOCATE);

		ActionFactory.addButton(actionSource, title, TT_LOCATE, 18,
				e -> openSelected());
	}

	/** 
	 * Opens the item shown in the pov.
	 */
	private void openSelected() {

		final PovWindow p = getPov();

		Item2 loc = null;
		if (p != null) {
			loc = p.getLocator();
		}
		if (loc != null) {
			getSettings().openItem(loc, true, true);
		}
	}


	/**
	 * Adds the action that switches the pov display on and off.
	 * 
	 * @param actionSource the action source
	 */
	private void addPovAction(final DefaultDockActionSource actionSource) {
		showPovAction = new SimpleSelectableAction.Check();
		final SimpleSelectableAction showAction = showPovAction;
		showPovAction.setText(Strings2.lookup(TITLE_POV));
		showPovAction.setIcon(IconLoader.loadIconFromDir(PATH_ICONS2, ICON_POV, 18));
		showPovAction.setSelectedIcon(IconLoader.loadIconFromDir(PATH_ICONS2, ICON_POV_MARKED, 18));
		updating = true;
		showPovAction.setSelected(false);
		updating = false;

		showPovAction.addSelectableListener((action, dockables) -> {
			if (!updating) {
				setShowPov(showAction.isSelected());
			}
		});
		actionSource.add(showPovAction);
	}

	public void setShowPov(final boolean showPov) {

		if (showPov && !isAllowPov()) {
			return;
		}
		if (getPov().isNavigable()) {
			refresh();
			return;
		}
		this.showPov = showPov;
		final ImageFormat2 fmt = getPov().getFormat();
		final ImageFormat2 newFmt = (this.showPov == fmt.isExtraFlag()) ? fmt : fmt.withExtraFlagToggled();
		refresh();
		getPov().setFormat(newFmt);
	}

	public void togglePov() {
		setShowPov(!showPov);
	}

	/**
	 * Constructs and adds the 'colored' action to the docking frames
	 * action source.
	 * 
	 * @param actionSource The docking frames action source.
	 */
	private void addColorAction(final DefaultDockActionSource actionSource) {

		colorAction = new SimpleSelectableAction.Check();
		colorAction.setText(Strings2.lookup(TITLE_COLOR));
		colorAction.setIcon(IconLoader.loadIconFromDir(PATH_ICONS2, ICON_COLOR, 18));
		colorAction.setSelectedIcon(IconLoader.loadIconFromDir(PATH_ICONS2, ICON_COLOR_ACTIVE, 18));
		colorAction.addSelectableListener(new ColorListener(this));
		actionSource.add(colorAction);		
	}

	/**
	 * Swaps the image channel kind of the pov, if applicable. 
	 * 
	 * @param b the new color mode state. 
	 */
	public void setColorMode(final boolean b) {

		if (getPov().isNavigable()) {
			refresh();
			return;
		}
		colorMode = b;

		ImageFormat2 fmt = getPov().getFormat();

		if (fmt == null) {
			Log.LOGGER.error(STR_CANTSET_COLOR);
			fmt = ImageFormat2.COLOR_Z;
		}

		ImageFormat2 newFmt = null;
		newFmt = fmt.withSwappedKind();

		refresh();

		if (newFmt != null) {
			getPov().setFormat(newFmt);
		}
	}

	public void toggleColor() {
		setColorMode(colorMode);
	}

	/**
	 * Adds the lock action to the docking frames action source.
	 * 
	 * @param actionSource The docking frames action source.
	 */
	private void addLockAction(final DefaultDockActionSource actionSource) {

		lockAction = new SimpleSelectableAction.Check();
		lockAction.setText(Strings2.lookup(TITLE_LOCK));
		lockAction.setIcon(IconLoader.loadIconFromDir(PATH_ICONS2, ICON_LOCK, 18));
		lockAction.setSelectedIcon(IconLoader.loadIconFromDir(PATH_ICONS2, ICON_LOCK_ACTIVE, 18));

		lockAction.addSelectableListener(new LockListener(this));
		actionSource.add(lockAction);				
	}

	/**
	 * Sets the renderer flag of the pov.
	 * 
	 * @param b the new flag state.
	 */
	public void setLocked(final boolean b) {

		getPov().setRendererFlag(b);
		refresh();
	}

	public void toggleLocked() {
		setLocked(!locked);
	}

	/**
	 * Adds the mark action to the docking frames action source.
	 * 
	 * @param actionSource the action source
	 */
	private void addMarkAction(final DefaultDockActionSource actionSource) {

		markAction = new SimpleSelectableAction.Check();
		markAction.setText(Strings2.lookup(TITLE_MARK));
		markAction.setIcon(IconLoader.loadIconFromDir(PATH_ICONS1, ICON_MARK, 18));
		markAction.setSelectedIcon(IconLoader.loadIconFromDir(PATH_ICONS2, ICON_MARK_ACTIVE, 18));
		markAction.addSelectableListener(new MarkListener(this));
		actionSource.add(markAction);

	}

	/**
	 * Sets the visibility of the annotations.
	 * 
	 * @param show true if the labels are visible
	 */
	public void setMarkVisible(final boolean show) {

		markVisible = show;
		getPov().setShowingLabels(!markVisible);
		refresh();
	}

	/**
	 * Toggles the annotations from invisible to visible
	 */
	public void toggleMarkVisible() {
		setMarkVisible(!markVisible);
	}

	private void addHelpAction(final DefaultDockActionSource actionSource) {

		final SimpleButtonAction helpAction = new SimpleButtonAction();
		helpAction.setText(Strings2.lookup(TITLE_DETAILS));
		helpAction.setIcon(IconLoader.loadIconFromDir(PATH_ICONS2, ICON_DETAILS, 18));

		helpAction.addActionListener((ActionEvent event) ->
			new MainFrame(getSettings().getFrame(), getPov(), getSettings()).setVisible(true)
				);
		actionSource.add(helpAction);	

	}

	@Override
	public synchronized void hide2() {
		super.hide2();
		if (hasPov() && getPov().isOpen()) {
			getPov().setOpen(false);
			getPov().onClose();
		}
	}

	@Override
	public void show2() {
		showPov(true);
	}

	public synchronized boolean showPov(final boolean useCurrent) {

		Item2 loc = savedItem;
		if (loc == null && useCurrent) {
			loc = Session2.getInstance().getCurrentItem(true);
			if (loc == null) {
				Log.LOGGER.error(STR_NO_CURRENT_LOCATOR);
				return false;
			}
			Log.LOGGER.warn(STR_WARNLOCATOR + loc.getDisplayName());
		}

		super.show2();
		getPov().setOpen(true);
		getDockParent().setFrontDockable(this);
		getSettings().fireAction(ActionType.SHOW_POV_WINDOW, this);

		if (useCurrent) {
			getPov().setLocator(loc);
		}
		return true;
	}

	@Override
	public void onEvent(final Message msg) {

		final String nextLabel = Strings2.lookup(KEY_Y_LABEL);
		final String backLabel = Strings2.lookup(KEY_Z_LABEL);
		switch (msg.getKind()) {			

		case EVT_TYPE_IMAGE_OK:
		case EVT_TYPE_FINISHED:
			refresh();
			return;

		case EVT_TYPE_HISTORY_CHANGE:

			final String[] backEntries = getPov().getBackEntries();

			if (backEntries.length != 0) {

				previousButton.setEnabled(true);
				previousButton.setText(backLabel + STR_TITLE + backEntries[0]);
				previousButton.setTooltip(backLabel + STR_TITLE + backEntries[0]);
			} else {

				previousButton.setEnabled(false);
				previousButton.setText(backLabel);
				previousButton.setTooltip(null);
			}

			final String[] forwardEntries = getPov().getForwardEntries();			

			if (forwardEntries.length != 0) {

				nextButton.setEnabled(true);
				nextButton.setText(nextLabel + STR_TITLE + forwardEntries[0]);
				nextButton.setTooltip(nextLabel + STR_TITLE + forwardEntries[0]);
			} else {

				nextButton.setEnabled(false);
				nextButton.setText(nextLabel);
				nextButton.setTooltip(null);
			}
			return;

		default:
			return;
		}
	}

	/**
	 * Loads the state of a window from its settings block.
	 * 
	 * @param elem The settings block.
	 * @param controller The task controller.
	 * 
	 * @return true, if successful.
	 */
	public boolean loadState(final Element elem, final BackgroundTask controller) {

		final PovWindow p = getPov();
		if (p == null) {
			return false;
		}
		p.loadFromXml(elem, controller);
		updateTitle();
		refresh();

		if (p.isOpen()) {

			showPov(false);
		} else {
			closeSafely();
		}

		return true;
	}

	private void closeSafely() {

		try {
			if (SwingUtilities.isEventDispatchThread()) {
				hide2();
			} else {
				SwingUtilities.invokeAndWait(this::hide2);
			}
		} catch (final InvocationTargetException e) {
			Log.LOGGER.error(e.toString());
		} catch (final InterruptedException e) {
			Log.LOGGER.error(e.toString());
			Thread.currentThread().interrupt();
		}
	}

	public String getPovName() {

		final PovWindow p = getPov();
		if (p != null && p.getLocator() != null) {
			return STR3 + p.getLocator().getDisplayName() + EMPTY_TEXT;
		}

		return EMPTY_LABEL;
	}

	@Override
	protected java.nio.file.Path getIconPath() {

		final Object iconList = getSettings().getConfig().
				get(getInitialName() + PROPKEY_ICON_SUFFIX);

		if (iconList == null) {
			return null;
		}
		return Paths.get(iconList.toString());
	}

	private String getInitialName() {
		return initialName;
	}

	@Override
	public Component buildComponent() {

		return currentPov();
	}

	private static final String[] strings;

	static {

		// the table is decoded from two blocks of length-prefixed chunks, each block with its own key
		final String[] blocks = { "", "" };
		final char[] firstLengths = { '\u0005', '\u0007' };
		final int[] keys = { 53, 121 };
		final int[] masks = { 46, 78, 24, 110, 21, 13, 51 };
		final String[] decoded = new String[41];
		int count = 0;
		java.util.Arrays.fill(decoded, "");
		for (int block = 0; block < blocks.length; block++) {
			final String data = blocks[block];
			final int length = data.length();
			char chunkLength = firstLengths[block];
			int pos = -1;
			if (data.length() > 0)
			while (true) {
				pos++;
				final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
				int p = 0;
				do {
					chars[p] = (char) (chars[p] ^ (keys[block] ^ masks[p % 7]));
					p++;
				} while (p < chars.length);
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= length) {
					break;
				}
				chunkLength = data.charAt(pos);
			}
		}
		strings = decoded;
		KEY_Z_LABEL = strings[35];
		KEY_Y_LABEL = strings[37];
		KEY_DETAIL = strings[20];
		KEY_TITLE = strings[2];
	}

	private static final String PROPKEY_ICON_SUFFIX = strings[0], TITLE_LOCATE = strings[1],
			STR_NO_CURRENT_LOCATOR = strings[3], ICON_MARK_ACTIVE = strings[4], TITLE_MARK = strings[5],
			PROPKEY_TITLE = strings[6], TITLE_RESET = strings[7], TT_NEXT = strings[8], ICON_DETAILS = strings[9],
			STR_TITLE = strings[10], ICON_POV_MARKED = strings[11], TITLE_BACK = strings[12],
			SEP_SESSION = strings[13], SEP_CALIBRATION = strings[14], TT_BACK = strings[15], TITLE_LOCK = strings[16],
			STR3 = strings[17], TT_RESET_VIEW = strings[18], ICON_COLOR_ACTIVE = strings[19], ICON_MARK = strings[21],
			PATH_ICONS2 = strings[22], TITLE_NEXT = strings[23], TITLE_POV = strings[24],
			STR_TRY_DETACH_NO_POV = strings[25], SEP_TYPE = strings[26], STR_NO_LOCATOR = strings[27],
			PATH_ICONS1 = strings[28], ICON_POV = strings[29], TT_LOCATE = strings[30], TITLE_COLOR = strings[31],
			ICON_COLOR = strings[32], RSID = strings[33], STR_WARNLOCATOR = strings[34],
			STR_CANTSET_COLOR = strings[36], TITLE_DETAILS = strings[38], ICON_LOCK_ACTIVE = strings[39],
			ICON_LOCK = strings[40];
}
