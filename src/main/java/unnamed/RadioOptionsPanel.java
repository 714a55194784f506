/*
 * Builds a column of toggle radio buttons for a dock view and keeps their selected and enabled
 * states in step with it. The constructor calls build(), which runs seven add methods in a fixed
 * order. Each add method creates one radio, wires its click to a DockView toggle, and adds it to
 * the panel, or leaves its field null when the condition doesn't hold. refresh() copies the
 * current DockView and ConstraintDrawer state back onto whichever radios exist.
 * updateTranslateRotate() enables the translate and rotate radios and shows their floating
 * sub-panels according to the current selection's transform modes.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

import java.util.List;

import javax.swing.JRadioButton;

public class RadioOptionsPanel extends BasePanel2 {

	private static final long serialVersionUID = 1L;

	private JRadioButton basicOptionRadio;
	private JRadioButton multiItemRadio;
	private JRadioButton extraOptionRadio;
	private JRadioButton sessionOptionRadio;
	@Nullable
	private JRadioButton touchRadio;
	@Nullable
	private JRadioButton translateRadio;
	@Nullable
	private JRadioButton rotateRadio;
	@Nullable
	private RadioSubPanel translatePanel;
	@Nullable
	private RadioSubPanel rotatePanel;
	/**
	 * 32-entry text table filled by the static block below; the add methods read button names and
	 * labels from it by index.
	 */
	private static final String[] decodedStrings;

	/**
	 * build() runs here, after the superclass constructor, so the radios exist as soon as the
	 * panel is constructed.
	 */
	RadioOptionsPanel(DockView dockView, int panelPosition) {
		super(dockView, panelPosition);
		build();
	}

	public @Nullable JRadioButton getTranslateRadio() {
		return this.translateRadio;
	}

	@Override
	public final boolean build() {

		// The call order is the order in which the radios are added to the panel.
		addBasicOptionRadio();
		addMultiItemRadio();
		addExtraOptionRadio();
		addSessionOptionRadio();
		addTouchRadio();
		addTranslateRadio();
		addRotateRadio();

		return true;
	}

	public void addBasicOptionRadio() {
		// Every add method returns early on a touch-screen device, so on such devices the panel
		// has no radios and every radio field stays null.
		if (DeviceFeature.TOUCH_SCREEN.isPresent()) {
			this.basicOptionRadio = null;
			return;
		}
		List listButtons = ButtonFactory.asList(new String[] { decodedStrings[22], decodedStrings[5], decodedStrings[19] });
		this.basicOptionRadio = ButtonFactory.createRadioButton(LocalizedText.EMPTY, listButtons, getButtonGroup(), null, null, new LocalizedText(decodedStrings[3]), getButtonSize());
		this.basicOptionRadio.addActionListener(event -> {
			getDockView().toggleBasicOption();
		});

		add(this.basicOptionRadio);
	}

	public void addMultiItemRadio() {
		if (DeviceFeature.TOUCH_SCREEN.isPresent()) {
			this.multiItemRadio = null;
			return;
		}
		List listButtons = ButtonFactory.asList(new String[] { decodedStrings[17], decodedStrings[16], decodedStrings[14] });
		this.multiItemRadio = ButtonFactory.createRadioButton(LocalizedText.EMPTY, listButtons, getButtonGroup(), null, null, new LocalizedText(decodedStrings[2]), getButtonSize());
		this.multiItemRadio.addActionListener(event -> {
			getDockView().toggleMultiItem();
		});

		add(this.multiItemRadio);
	}

	public void addExtraOptionRadio() {
		// The extra radio needs AppContext3.extraOptionEnabled as well as a non-touch device.
		if ((!isExtraOptionAvailable()) || DeviceFeature.TOUCH_SCREEN.isPresent()) {
			this.extraOptionRadio = null;
			return;
		}
		List buttons = ButtonFactory.asList(new String[] { decodedStrings[26], decodedStrings[24], decodedStrings[23], decodedStrings[31] });
		this.extraOptionRadio = ButtonFactory.createRadioButton(LocalizedText.EMPTY, buttons, getButtonGroup(), null, null, new LocalizedText(decodedStrings[15]), getButtonSize());
		this.extraOptionRadio.addActionListener(event -> {
			getDockView().toggleExtraOption();
		});

		add(this.extraOptionRadio);
	}

	public void addSessionOptionRadio() {
		if ((!AppContext3.sessionOptionEnabled) || DeviceFeature.TOUCH_SCREEN.isPresent()) {
			this.sessionOptionRadio = null;
			return;
		}
		List listButtons = ButtonFactory.asList(new String[] { decodedStrings[21], decodedStrings[27], decodedStrings[10], decodedStrings[4] });
		this.sessionOptionRadio = ButtonFactory.createRadioButton(LocalizedText.EMPTY, listButtons, getButtonGroup(), null, null, new LocalizedText(decodedStrings[12]), getButtonSize());
		this.sessionOptionRadio.addActionListener(event -> {
			getDockView().toggleSessionOption();
		});

		// The session radio is always created when enabled, but it starts hidden unless Session2
		// reports an active session; refresh() never changes its visibility.
		this.sessionOptionRadio.setVisible(Session2.getInstance().isActive());
		add(this.sessionOptionRadio);
	}

	public void addTouchRadio() {
		if ((getDockView().isReadOnly()) || DeviceFeature.TOUCH_SCREEN.isPresent()) {
			this.touchRadio = null;
			return;
		}
		List listButtons = ButtonFactory.asList(new String[] { decodedStrings[25], decodedStrings[6], decodedStrings[11] });
		this.touchRadio = ButtonFactory.createRadioButton(LocalizedText.EMPTY, listButtons, getButtonGroup(), null, null, new LocalizedText(decodedStrings[7]), getButtonSize());
		this.touchRadio.addActionListener(event -> {
			getDockView().toggleLock();
		});

		ConstraintDrawer pointerPanel = ConstraintDrawer.getInstance();

		// The initial selection mirrors the ConstraintDrawer lock, and refresh() repeats this
		// check later.
		this.touchRadio.setSelected(pointerPanel.isLocked());

		add(this.touchRadio);
	}

	public void addTranslateRadio() {
		if ((getDockView().isReadOnly()) || DeviceFeature.TOUCH_SCREEN.isPresent()) {
			this.translateRadio = null;
			this.translatePanel = null;
			return;
		}
		List listButtons = ButtonFactory.asList(new String[] { decodedStrings[29], decodedStrings[0], decodedStrings[8] });
		this.translateRadio = ButtonFactory.createRadioButton(LocalizedText.EMPTY, listButtons, getButtonGroup(), null, null, new LocalizedText(decodedStrings[28]), getButtonSize());
		this.translateRadio.addActionListener(event -> {
			getDockView().toggleTranslate();
		});

		// The sub-panel is not added to this container and starts hidden; only
		// updateTranslateRotate() anchors it to the radio and shows it.
		this.translatePanel = new RadioSubPanel(getDockView(), decodedStrings[30]);
		this.translatePanel.setVisible(false);
		add(this.translateRadio);
	}

	public void addRotateRadio() {
		if ((getDockView().isReadOnly()) || DeviceFeature.TOUCH_SCREEN.isPresent()) {
			this.rotateRadio = null;
			this.rotatePanel = null;
			return;
		}
		List listButtons = ButtonFactory.asList(new String[] { decodedStrings[18], decodedStrings[9], decodedStrings[1] });
		this.rotateRadio = ButtonFactory.createRadioButton(LocalizedText.EMPTY, listButtons, getButtonGroup(), null, null, new LocalizedText(decodedStrings[13]), getButtonSize());
		this.rotateRadio.addActionListener(event -> {
			getDockView().toggleRotate();
		});

		this.rotatePanel = new RadioSubPanel(getDockView(), decodedStrings[20]);
		this.rotatePanel.setVisible(false);
		add(this.rotateRadio);
	}

	private boolean isExtraOptionAvailable() {
		return (AppContext3.extraOptionEnabled) && (!DeviceFeature.TOUCH_SCREEN.isPresent());
	}

	public void applyOption(boolean addButtonSelected) {
		// Does nothing while the multi-item radio is disabled, which refresh() sets when there are
		// fewer than two items.
		if (!this.multiItemRadio.isEnabled()) {
			return;
		}
		getDockView().setMultiItemOn(addButtonSelected);

		// Passing null skips the isMultiItemBlocked override at the end of refresh().
		refresh(null);
	}

	private boolean hasTranslateAndRotate() {
		return (this.translateRadio != null) && (this.rotateRadio != null);
	}

	public void refresh(String dupeOption) {
		// The whole refresh is skipped until the dock view reports it is ready, so radio states
		// can lag until a later call.
		if (!getDockView().isReady()) {
			return;
		}

		ConstraintDrawer pointerPanel = ConstraintDrawer.getInstance();

		if (this.basicOptionRadio != null) {
			this.basicOptionRadio.setSelected(getDockView().isBasicOptionOn());
		}

		if (this.multiItemRadio != null) {
			this.multiItemRadio.setSelected(getDockView().isMultiItemOn());

			// Enabled only for more than one item; for example, one item gives 1 > 1, which is
			// false, so the radio is disabled.
			this.multiItemRadio.setEnabled(AppContext4.getItems(false).length > 1);
		}

		if (this.extraOptionRadio != null) {
			this.extraOptionRadio.setSelected(getDockView().isExtraOptionOn());
		}

		if (this.sessionOptionRadio != null) {
			this.sessionOptionRadio.setSelected(getDockView().isSessionOptionOn());
		}

		if (this.touchRadio != null) {
			this.touchRadio.setSelected(pointerPanel.isLocked());
		}

		updateTranslateRotate();

		// Only the null check matters here; the string's content is never read. A non-null value
		// lets isMultiItemBlocked overwrite the count-based enablement set above.
		if (dupeOption == null) {
			return;
		}

		if (this.multiItemRadio != null) {
			this.multiItemRadio.setEnabled(!getDockView().isMultiItemBlocked());
		}
	}

	public void updateTranslateRotate() {
		boolean translatePanelVisible = false;
		boolean rotatePanelVisible = false;
		// Both radios are created or left null together, under the same read-only and touch
		// conditions, so this check covers both sub-panels as well.
		if (!hasTranslateAndRotate()) {
			return;
		}
		ConstraintDrawer pointerPanel = ConstraintDrawer.getInstance();
		SceneObject selectedItem = AppContext4.getSelection();

		// A locked selection is treated the same as having no selection.
		boolean hasSelection = (selectedItem != null) && (!selectedItem.isLocked());

		TransformMode[] availableModes = selectedItem != null ? selectedItem.getItems() : new TransformMode[0];
		// With no usable selection, both radios are cleared, disabled and their panels hidden. If
		// getCounters() is null, execution continues, but with no selection hasSelection is false,
		// so the code below leaves both radios deselected and both panels hidden.
		if ((!hasSelection) ||
			(org.apache.commons.lang3.ArrayUtils.isEmpty(availableModes))) {
			this.translateRadio.setSelected(false);
			this.translateRadio.setEnabled(false);
			this.translatePanel.setVisible(false);

			this.rotateRadio.setSelected(false);
			this.rotateRadio.setEnabled(false);
			this.rotatePanel.setVisible(false);

			if (BasePanel2.getCounters() != null)
				return;
		}
		TransformMode[] modes;
		int j = (modes = availableModes).length;
		// This loop only enables radios; for a selection with only ROTATE, rotate is enabled, and
		// translate is enabled too when getCounters() is null.
		for (int i = 0; i < j; i++) {
			TransformMode mode = modes[i];
			switch (mode) {
				case TRANSLATE:
					this.translateRadio.setEnabled(true);
					break;
				case ROTATE:
					this.rotateRadio.setEnabled(true);
					if (BasePanel2.getCounters() == null)
						this.translateRadio.setEnabled(true);

					break;
			}
		}

		// Which sub-panel shows follows the drawer's current mode, gated by hasSelection; ROTATE
		// can show both panels when getCounters() is null.
		if (pointerPanel != null) {
			switch (pointerPanel.mode) {
				case TRANSLATE:
					translatePanelVisible = hasSelection;
					break;
				case ROTATE:
					rotatePanelVisible = hasSelection;
					if (BasePanel2.getCounters() == null)
						translatePanelVisible = hasSelection;
					break;
			}
		}

		this.translateRadio.setSelected(translatePanelVisible);
		if (translatePanelVisible) {
			// Anchoring happens before setVisible, so the panel appears beside its radio.
			this.translatePanel.anchorTo(this.translateRadio);
		}
		this.translatePanel.setVisible(translatePanelVisible);

		this.rotateRadio.setSelected(rotatePanelVisible);
		if (rotatePanelVisible) {
			this.rotatePanel.anchorTo(this.rotateRadio);
		}
		this.rotatePanel.setVisible(rotatePanelVisible);
	}

	// Unpacks the text table: length-prefixed chunks from two packed blocks, each XOR-decoded.
	static {
		// Slots not reached by decoding keep the value from Arrays.fill, so no entry is left null.
		String[] decoded = new String[32];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 17;
		int offset = -1;
		int key = 110;
		boolean lastBlock = false;
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while (true) {
			// The offset starts at -1 so the first chunk begins at 0; later the same increment
			// steps past the length character. For example, the first 17 chars are 0 to 16, index
			// 17 holds the next length, and the next chunk starts at 18.
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 116;
						break;
					case 1:
						mask = 29;
						break;
					case 2:
						mask = 26;
						break;
					case 3:
						mask = 1;
						break;
					case 4:
						mask = 15;
						break;
					case 5:
						mask = 36;
						break;
					default:
						mask = 95;
						break;
				}
				// The mask cycles with position mod 7 and restarts for each chunk; for example, at
				// position 8, 8 % 7 = 1 gives mask 29, and with key 110 the XOR value is 110 ^ 29
				// = 115.
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// Switches to the second block, with a starting chunk length of 11 and key 24;
			// lastBlock makes the loop stop once that block is exhausted.
			packed = "";
			packedLength = packed.length();
			chunkLength = 11;
			offset = -1;
			key = 24;
			lastBlock = true;
		}
		decodedStrings = decoded;
	}
}
