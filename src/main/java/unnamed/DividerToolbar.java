/*
 * Builds the row of controls shown on a split-pane divider: a panel toggle, an item button, an
 * optional dock toggle, a minimize toggle and a quick look-at toggle. initialize creates them in
 * that order, and each create method adds its own component, so that is also their order on
 * screen. Feature flags and AppSettings decide which controls exist and which are wired and shown.
 * Every label and icon key comes from the static strings table, which is filled before any
 * instance is built. removeAll clears the button fields, so the public update methods skip
 * controls that are gone.
 */
package unnamed;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class DividerToolbar extends BasePanel2 {
	private static final long serialVersionUID = 1L;

	
	/**
	 * Package-private, unlike the private buttons below. Set by createPanelToggle and cleared by
	 * removeAll.
	 */
	JToggleButton panelToggle = null;
    @Deprecated
	JButton leftArrowButton = null;
    @Deprecated
	JButton rightArrowButton = null;

	/**
	 * Each of these stays null when its feature conditions fail, or after removeAll, which is why
	 * the public update methods check for null first.
	 */
	private JButton itemButton = null;
	private JToggleButton dockToggle = null;
	private JToggleButton minimizeToggle = null;
	private JToggleButton quickToggle = null;
	private JButton spareButton = null;

	/**
	 * initialize runs inside the constructor, after super has supplied the model, application and
	 * split pane that the create methods use.
	 */
	DividerToolbar(DockView dock, int dockId) {
		super(dock, dockId);
		initialize();
	}

	@Override
	public boolean initialize() {

	    // This call is outside the try, so an exception here leaves initialize and the constructor
	    // instead of being logged.
	    getModel().execute(ActionType.SET_ITEM_CREATE_MODE_CLASS, null);

		// An exception in any create method stops the remaining buttons from being built. It is
		// logged at debug level with its stack trace and at error level with its message, and
		// initialize then returns false.
		try {

		    createPanelToggle();
		    createItemButton();
		    addDockToggleIfNeeded();
		    createMinimizeToggle();
		    createQuickToggle();

			return true;
		} catch (Exception ex) {
			Log.LOGGER.debug(Log.stackTrace(ex));
			Log.LOGGER.error(ex.getLocalizedMessage());
		}

		return false;
	}

    private void createPanelToggle() {
        List images = ButtonFactory.loadIcons(
		        strings[12],
		        strings[27],
		        strings[18],
		        strings[13]);
		// On touch screens the button shows a text title and the tooltip repeats it. Otherwise the
		// title stays empty and a separate tooltip is used.
		LocalizedText title = LocalizedText.EMPTY;
		LocalizedText tooltip = new LocalizedText(strings[19]);
		if (Feature2.TOUCH_SCREEN.isEnabled()) {
		    title = new LocalizedText(strings[25]);
		    tooltip = title;
		}
		panelToggle = ButtonFactory.createToggleButton(
				title,
				images,
				getButtonSize(),
				"",
				null,
				tooltip, getButtonInsets());
		if (Feature2.TOUCH_SCREEN.isEnabled()) panelToggle.setFont(buttonFont);

		// This is an ItemListener, so it also fires when togglePanel calls setSelected, not only
		// on user clicks.
		DividerToolbarPanelToggleListener listener = new DividerToolbarPanelToggleListener(this, getSplitPane(), strings[5], panelToggle, title, tooltip);
		panelToggle.addItemListener(listener);
		add(panelToggle);
    }

	private void createItemButton() {
	    LocalizedText tooltip = new LocalizedText(strings[24]);
	    LocalizedText title = LocalizedText.EMPTY;

		if (Feature2.TOUCH_SCREEN.isEnabled()) {
			title = new LocalizedText(strings[23]);
			tooltip = title;
		}

        itemButton = ButtonFactory.createButton(
        		title,
        		ButtonFactory.loadIcons(strings[33], strings[0], strings[22]),
        		getButtonSize(),
        		"",
        		null,
        		tooltip, getButtonInsets());

		if (Feature2.TOUCH_SCREEN.isEnabled()) {
			itemButton.setFont(buttonFont);
		}

		 {
			DividerToolbarActionListener listener =
	         new DividerToolbarActionListener(this, application.getContext(), strings[16], itemButton);
			itemButton.addActionListener(listener);
		}
		add(itemButton);
	}

    private void addDockToggleIfNeeded() {
		// Only applies without a touch screen and with view3D enabled. An existing dockToggle is
		// reused, and the dock layout is reapplied only in this branch.
		if (!Feature2.TOUCH_SCREEN.isEnabled() && Feature2.view3D.isEnabled()) {
			if (dockToggle == null) {
				createDockToggle();
			}
			// createDockToggle leaves dockToggle null when there are no viewers, so the add is
			// guarded.
			if (dockToggle != null)
				add(dockToggle);
            application.applyDockLayout(application.getDockLayout());
		}
	}

    private void createMinimizeToggle() {
		if (Feature2.TOUCH_SCREEN.isEnabled()) {
			return;
		}
		List images = ButtonFactory.loadIcons(strings[31], strings[11], strings[15]);
		minimizeToggle = ButtonFactory.createToggleButton(
				LocalizedText.EMPTY,
				images,
				getButtonSize(),
				"",
				null,
				new LocalizedText(strings[2]), getButtonInsets());
		// Outside touch mode the toggle is always created, but it is only wired and added when
		// snapping is enabled. It still stays in the field, so toggleMinimize can flip it even
		// though it is not shown.
		if (isMinimizeEnabled()) {
			minimizeToggle.addActionListener(e -> application.minimizePanels());
			add(minimizeToggle);
        }
    }

    private boolean isQuickToggleVisible() {
        // In the DISTRIB edition without a full license, MSCREATOR alone does not count. For
        // example, with only MSCREATOR enabled the toggle is visible only if licensed or in
        // another edition.
        if (FeatureSwitches.getMode().equals(Edition.DISTRIB) && !application.getController().hasFullLicense()) {
            return Feature2.isAnyEnabled(Feature2.TOUCH_SCREEN, Feature2.SMART_ONLY);
        }
        return Feature2.isAnyEnabled(Feature2.TOUCH_SCREEN, Feature2.MSCREATOR, Feature2.SMART_ONLY);
    }

    private void createQuickToggle() {
        if (isQuickToggleVisible()) {
            LocalizedText tooltip = new LocalizedText(strings[30]);
            List images = ButtonFactory.loadIcons(strings[32],
                    strings[17], strings[10]);
            quickToggle = ButtonFactory.createToggleButton(null, images, getButtonSize(), "", null, tooltip, getButtonInsets());
            // The toggle is created whenever it is visible, but it is wired and added only when
            // useLookAt is set. updateQuickToggle still syncs a created toggle that was never
            // added.
            if (AppSettings.useLookAt) {
                quickToggle.addActionListener(e -> application.getController().toggleLookAt());
                add(quickToggle);
            }
        }
    }

    public void updateQuickToggle() {
        if (quickToggle != null) {
            // setSelected fires no ActionEvent, so syncing from the model does not call
            // toggleLookAt again.
            quickToggle.setSelected(getModel().isLookAtActive());
        }
    }

	@Override
	public void removeAll() { // remove children
		// Clearing the fields lets a later initialize rebuild each button. For example, a null
		// dockToggle makes addDockToggleIfNeeded create a new one.
		super.removeAll();

		panelToggle = null;
		leftArrowButton = null;
        rightArrowButton = null;
		itemButton = null;
		dockToggle = null;
		minimizeToggle = null;
		quickToggle = null;
	}

	private boolean isMinimizeEnabled() {
		return AppSettings.snapEnabled && !Feature2.TOUCH_SCREEN.isEnabled();
	}

	@Deprecated
    public JToggleButton getMinimizeToggle() {
		return minimizeToggle;
	}

	// hook up the buttons which appear on the center line of the App
    public void hookDividerButtons() {

        // Note: Java sometimes uses this mechanism to implement "one-touch"
        // expand/collapse button(s) on the divider line between two split panes

        BasicSplitPaneUI ui = (BasicSplitPaneUI) getSplitPane().getUI();
        // Takes divider children 0 and 1 as the one-touch buttons. The casts throw
        // ClassCastException if the UI is not a BasicSplitPaneUI or the children are not JButtons.
        // The left button starts visible and the right one hidden.
        leftArrowButton = (JButton) ui.getDivider().getComponent(0);
        leftArrowButton.setVisible(true);
        leftArrowButton.setToolTipText(BundleMessages.lookup(strings[7]));

		Counter[] array = getCounters();
        leftArrowButton.addActionListener(new DividerToolbarShowPanelListener(this, application.getContext(),
                strings[8], leftArrowButton));
        leftArrowButton.addMouseListener(new ShowPanelMouseListener(this));

        rightArrowButton = (JButton) ui.getDivider().getComponent(1);
        rightArrowButton.setVisible(false);
        rightArrowButton.setToolTipText(BundleMessages.lookup(strings[29]));
        rightArrowButton.addActionListener(new DividerToolbarHidePanelListener(this, application.getContext(),
                strings[16], rightArrowButton));
        rightArrowButton.addMouseListener(new HidePanelMouseListener(this));
        if (Counter.getCount() == 0) {
            setCounters(new Counter[1]);
        }
    }

    public void createDockToggle() {
        // Reset first so that a null field afterwards signals that no toggle was built.
        dockToggle = null;
        if (CollectionUtils.isEmpty(application.getViewers())) {
			return;
		}
        final ViewerPanel dock = application.getViewer(0);
        List images = ButtonFactory.loadIcons(
                strings[26],
                strings[14],
                strings[21] );
        // The tooltip key depends on shadow quality: VERY_LOW selects strings[28], and any other
        // quality selects strings[4].
        LocalizedText text = new LocalizedText(getModel().getShadowQuality() == ShadowQuality.VERY_LOW ? strings[28] : strings[4]);
        dockToggle = ButtonFactory.createToggleButton(LocalizedText.EMPTY,
                images,
                getButtonSize(),
                "",
                null,
                text, getButtonInsets());
        if (dockToggle == null) {
			return;
		}
        // The initial selection reflects whether viewer 0 currently has a dock parent.
        dockToggle.setSelected(dock.getDockParent() != null);

		// Viewer 0 is captured once here, so later changes to the viewer list do not affect this
		// listener.
		dockToggle.addActionListener(e -> {
		    Counter[] array = getCounters();
		    if (dockToggle.isSelected()) {
		        dock.dock();
		        dockToggle
		            .setToolTipText(BundleMessages.lookup(strings[1]));
		        if (array != null) return;
		    }
		    {
                dockToggle.setToolTipText(BundleMessages.lookup(strings[6]));
                dock.undock();
            }

        });
    }

    /**
     * Changes only the visual state, because setSelected fires no action listener and so neither
     * dock nor undock runs.
     */
    public void setDockSelected(boolean selected) {
        if (dockToggle != null) {
            dockToggle.setSelected(selected);
        }
    }

    /**
     * Flipping the selection in code fires no ActionEvent, so this only updates the tooltip and
     * never calls minimizePanels.
     */
    public void toggleMinimize() {
        Counter[] array = getCounters();
        if (minimizeToggle != null) {
            minimizeToggle.setSelected(!minimizeToggle.isSelected());
            if (minimizeToggle.isSelected()) {
                minimizeToggle.setToolTipText(BundleMessages.lookup(strings[9]));
                if (array != null) return;
            }
            {
                minimizeToggle.setToolTipText(BundleMessages.lookup(strings[3]));
            }

        }
    }

    public void togglePanel() {
		final Counter[] array = getCounters();
        // Requires that createPanelToggle has run and that removeAll has not been called since.
        // Otherwise panelToggle is null.
        panelToggle.setSelected(!panelToggle.isSelected());
        boolean isSelected = panelToggle.isSelected();
        if (isSelected) {
            panelToggle.setToolTipText(BundleMessages.lookup(strings[20]));
            if (array == null) {
                panelToggle.setToolTipText(BundleMessages.lookup(strings[19]));
			}
        } else {
            panelToggle.setToolTipText(BundleMessages.lookup(strings[19]));
        }

		// Runs after the ItemListener has already reacted to the setSelected call above.
		applyPanelState(isSelected);
	}

	private void applyPanelState(final boolean visible) {
		application.setPanelVisible(visible);
	}

	@Override
	public boolean updateState() {

		// The dock toggle is enabled only when shadow quality is above VERY_LOW. The method
		// returns true even when there is no dock toggle.
		boolean enable = getModel().getShadowQuality() != ShadowQuality.VERY_LOW;

		if (dockToggle != null) {
			updateButton(dockToggle, getModel().getTheme(), enable);
		}

		return true;
	}

	/**
	 * Filled once by the static initializer. The code above uses indices 0 to 33, so the table has
	 * 34 entries.
	 */
	private static final String[] strings;

	// decodes the packed string table
	static {
		String[] decoded = new String[34];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first chunk has a fixed length. After each chunk, the character at the new position
		// gives the next chunk's length, and the pre-increment skips that character. The loop runs
		// only while packed is non-empty.
		int chunkLength = 14;
		int position = -1;
		int seed = 24;
		boolean lastPart = false;
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 13;
					break;
				case 1:
					mask = 33;
					break;
				case 2:
					mask = 35;
					break;
				case 3:
					mask = 120;
					break;
				case 4:
					mask = 78;
					break;
				case 5:
					mask = 34;
					break;
				default:
					mask = 50;
					break;
				}
				// Each character is XORed with seed XOR a mask that cycles with the index modulo
				// 7.
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			// After the first packed part runs out, the loop switches once to a second part with
			// its own chunk length and seed, then stops.
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 13;
			position = -1;
			seed = 121;
		}
		strings = decoded;
	}

}
