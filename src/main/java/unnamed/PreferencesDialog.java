/*
 * Builds a tabbed Swing preferences dialog and keeps its controls in step with the active
 * document's root-node ViewerSettings. Control events run through pushSettings into writeSettings,
 * which turns slider positions into metre values. In the other direction, loadFromDocument and
 * updateSliders read config and ViewerSettings back into the sliders and radios. The instance flag
 * `updating` is raised while controls are filled programmatically, so the change handlers return
 * early and nothing is written back during a load. Showing the dialog loads its state and
 * registers it with the ui; hiding or disposing unregisters it, and all labels and layout
 * constraints come from the static `strings` table.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Objects;
import java.util.Optional;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * Implements KeyHandler so the ui it registers with can route key events to it; see handleKey.
 */
public class PreferencesDialog extends JDialog implements KeyHandler {

	/**
	 * Static, so it outlives a single dialog: onTabChanged stores the selection here and
	 * updateTabVisibility re-selects it, which makes a new dialog open on the last tab used.
	 */
	private static int lastTabIndex = 0;
	/** The shared run flags of the dialogs (null when none are set). */
	private static int[] flags;

	/**
	 * Returns the stored array itself, so callers see and can change the shared static state.
	 */
	public static int[] getFlags() {
		return flags;
	}

	public static void setFlags(int[] values) {
		flags = values;
	}
	private static final long serialVersionUID = 1L;
	@NotNull
	private DockView dockView;
	private JPanel contentPanel;
	private JTabbedPane tabbedPane;
	private JPanel unitsPanel;
	private JRadioButton simpleRadio;
	private JRadioButton advancedRadio;
	private JRadioButton offRadio;
	private JPanel modePanel;
	private JPanel advancedPanel;
	private JPanel sizePanel;
	private JPanel labelsPanel;
	private JPanel lengthPanel;
	private JPanel scenePanel;
	private FileChooserPanel fileChooserPanel;
	private JPanel simplePanel;
	private FontComboBox unitComboBox;
	private JCheckBox flagCheckBox2;
	private JCheckBox flagCheckBox1;
	private JComboBox<Object> unitSystemCombo;
	private JSlider widthSlider;
	private JSlider minLengthSlider;
	private JSlider stepSlider1;
	private JSlider stepSlider2;
	private JSlider spacingSlider;
	private JSlider lengthSlider;
	private JSlider heightSlider;
	private JSlider detailSliderA;
	private JSlider detailSliderB;
	private JSlider detailSliderC;
	JSlider offsetSliderA;
	private JSlider offsetSliderB;
	private JSlider offsetSliderC;
	JSlider offsetSliderD;
	JSlider maxDistanceSlider;
	JSlider minDistanceSlider;

	/**
	 * Re-entrancy guard: true while the dialog sets its own controls or forwards a value, so
	 * listener callbacks during that time do nothing.
	 */
	private boolean updating = false;
	/**
	 * Kept as a field so the Escape key binding and any other caller share the same dispose
	 * action.
	 */
	private ActionListener closeListener = e -> dispose();
	/**
	 * Non-null only when addPocTab built the render tab; refresh checks it before use.
	 */
	private RunnableBox renderPanel;
	private JLabel statusLabel;
	@NotNull
	private AbstractUi getSettings() {
		return dockView.getUi();
	}

	/**
	 * Order matters here: the mode radios exist before buildUnitsTab adds them to modePanel, and
	 * every tab is built before updateSliders and updateTabVisibility touch their controls. Any
	 * exception during the build is logged, which can leave a dialog with only some tabs.
	 */
	public PreferencesDialog(JFrame owner, @NotNull DockView dockView) {
		super(owner);
		this.dockView = Objects.requireNonNull(dockView, strings[112]);
		// TOOLKIT_EXCLUDE keeps this dialog usable while modal dialogs of the same toolkit are
		// open.
		setModalExclusionType(ModalExclusionType.TOOLKIT_EXCLUDE);
		KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_IN_FOCUSED_WINDOW lets Escape close the dialog whichever child component has focus.
		getRootPane().registerKeyboardAction(closeListener, key, JComponent.WHEN_IN_FOCUSED_WINDOW);
		try {
			setSize(437, 500);

			setLocationRelativeTo(dockView.getWindow());
			setTitle(BundleMessages.lookup(strings[56]));

			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setResizable(true);
			contentPanel = new JPanel();
			contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			contentPanel.setLayout(new BorderLayout(0, 0));
			setContentPane(contentPanel);
		{
			tabbedPane = new JTabbedPane(javax.swing.JTabbedPane.TOP);
			tabbedPane.setBorder(null);
			contentPanel.add(tabbedPane, strings[5]);
		}

		// Mode-Buttons
		this.simpleRadio = new JRadioButton(BundleMessages.lookup(strings[27]));
		this.advancedRadio = new JRadioButton(BundleMessages.lookup(strings[37]));
		this.offRadio = new JRadioButton(BundleMessages.lookup(strings[14]));
		this.modePanel = new JPanel();
		modePanel.setBorder(null);
		
		buildUnitsTab();
			buildSceneTab();

			// On a touch-screen setup the four optional tabs are skipped outright; otherwise each
			// one still checks its own feature flags.
			if (!Feature2.TOUCH_SCREEN.isEnabled()) {
				addView3DTab();
				addDemolTab();
				addCloudTab();
				addPocTab();
			}
			addScenePanelTab();
			addOverlayTab();
			// The listener is attached only after all tabs exist, so the selection changes fired
			// while tabs are added do not overwrite lastTabIndex.
			tabbedPane.addChangeListener(this::onTabChanged);
			updateSliders(); // Initiale Synchronisation nach UI-Aufbau
			// Runs after updateSliders so the radio chosen from the stored settings decides which
			// sub-panel shows; it also restores lastTabIndex.
			updateTabVisibility();
		} catch(Exception e) {
			Log.LOGGER.error(Log.stackTrace(e));
		}
	}

	@Override
	public void doLayout() {
		// The minimum size is set again on every layout pass, so the user cannot shrink the dialog
		// below 430 by 450.
		setMinimumSize(new Dimension(430,450));
		super.doLayout();
	}
	/**
	 * A blank preview panel replaces the chooser's default preview. Any chooser panel whose
	 * display name equals one of five table entries is removed, and the remaining panels keep
	 * their original order.
	 */
	public static JColorChooser createColorChooser() {
		final JColorChooser colorChooser = new JColorChooser();

        colorChooser.setPreviewPanel(new JPanel());

        // drop the chooser panels whose names are listed in the string table
        AbstractColorChooserPanel[] panels = colorChooser.getChooserPanels();
		for (AbstractColorChooserPanel p : panels) {
            String displayName = p.getDisplayName();
            if (displayName.equals(strings[107]) || displayName.equals(strings[36]) || displayName.equals(strings[10])
            		|| displayName.equals(strings[33]) || displayName.equals(strings[63])) {
            	colorChooser.removeChooserPanel(p);
            }
        }

		return colorChooser;
	}
	/**
	 * Builds the first tab: a size group with the three mode radios, a simple panel and an
	 * advanced panel whose visibility follows those radios, a length group, and a labels group
	 * with three more sliders.
	 */
	private void buildUnitsTab() {
		{
			unitsPanel = new JPanel();
			unitsPanel.setBorder(null);
			tabbedPane.addTab(BundleMessages.lookup(strings[82]), null, unitsPanel, null);
			unitsPanel.setLayout(new MigLayout(strings[60], strings[111], strings[34]));

			{
				this.sizePanel = new JPanel();
				this.sizePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), BundleMessages.lookup(strings[116]), TitledBorder.LEADING, TitledBorder.TOP, null));
				unitsPanel.add(this.sizePanel, strings[0]);
				this.sizePanel.setLayout(new MigLayout("", strings[97], strings[35]));
				this.sizePanel.add(this.modePanel, strings[141]);
				ButtonGroup btngr = new ButtonGroup();
				this.modePanel.setLayout(new MigLayout(strings[115], strings[3], strings[152]));
				this.modePanel.add(this.simpleRadio, strings[151]);
				// Simple is the default until updateSliders reads the stored mode; the ButtonGroup
				// keeps exactly one of the three radios selected.
				this.simpleRadio.setSelected(true);
				btngr.add(this.simpleRadio);
				this.modePanel.add(this.advancedRadio, strings[153]);
				btngr.add(this.advancedRadio);
				this.modePanel.add(this.offRadio, strings[154]);
				btngr.add(this.offRadio);

				{
				simplePanel = new JPanel();

				this.sizePanel.add(simplePanel, strings[148]);
				this.simplePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
				simplePanel.setLayout(new MigLayout("", strings[22], strings[43]));
				{
					JLabel widthLabel = new JLabel(BundleMessages.lookup(strings[87]));
					simplePanel.add(widthLabel, strings[54]);
					widthLabel.setToolTipText(BundleMessages.lookup(strings[76]));

					// Width in whole centimetres, 20 to 250; writeSettings stores it in metres as
					// the scale, so 150 becomes 1.5, and updateSliders turns 1.5 back into 150.
					this.widthSlider = new JSlider(20, 250);
					this.widthSlider.addChangeListener(new WidthSliderListener(this));
					FormPanels.installSliderUiWithLabels(this.widthSlider, value -> {
						return (new FileCell(LengthUnit.CENTIMETER, (int) value)).format(0);
					});
					simplePanel.add(this.widthSlider, strings[118]);
				}

				{
					JLabel unitSystemLabel = new JLabel(BundleMessages.lookup(strings[7]));
					simplePanel.add(unitSystemLabel, strings[140]);
				}

				{
					this.unitSystemCombo = new JComboBox<Object>();
					this.simplePanel.add(unitSystemCombo, strings[131]);
					this.unitSystemCombo.addItem(BundleMessages.lookup(strings[164]));
					this.unitSystemCombo.addItem(BundleMessages.lookup(strings[18]));
					// Changing the unit system calls pushSettings, which writes the selected index
					// through ViewerSettings.setMode.
					unitSystemCombo.addActionListener(e -> pushSettings());
				}

				}

			this.lengthPanel = new JPanel();
			this.sizePanel.add(this.lengthPanel, strings[106]);
			this.lengthPanel.setBorder(null);
			this.lengthPanel.setLayout(new MigLayout("", strings[84], strings[104]));

				JCheckBox inactiveCheckBox = new JCheckBox(BundleMessages.lookup(strings[72]));
				// Shown disabled; it has no listener and writeSettings does not read it.
				inactiveCheckBox.setEnabled(false);
				this.lengthPanel.add(inactiveCheckBox, strings[50]);

				JCheckBox rendererFlagCheckBox = new JCheckBox(BundleMessages.lookup(strings[125]));
				rendererFlagCheckBox.setEnabled(true);
				rendererFlagCheckBox.setSelected(FilterView.isRendererFlag());
				this.lengthPanel.add(rendererFlagCheckBox, strings[47]);

				// This box writes straight to FilterView when clicked, without going through
				// pushSettings or the updating guard.
				rendererFlagCheckBox.addActionListener(e -> FilterView.setRendererFlag(rendererFlagCheckBox.isSelected()));
				JLabel lblLength = new JLabel(BundleMessages.lookup(strings[95]));
				lblLength.setToolTipText(BundleMessages.lookup(strings[61]));
				this.lengthPanel.add(lblLength, strings[90]);
				// Length in decimetres, 10 to 300; the label shows tenths of a metre (25 is
				// labelled 2.5), and writeSettings converts decimetres to metres for the gap.
				this.lengthSlider = new JSlider(10, 300);
				this.lengthSlider.addChangeListener(new LengthSliderListener(this));
				FormPanels.installSliderUiWithLabels(this.lengthSlider, value -> {
					return (new FileCell(LengthUnit.METRE, (float)(int)value * (0.10F))).format(1);
				});

				this.lengthPanel.add(lengthSlider, strings[142]);

				JLabel heightLabel = new JLabel(BundleMessages.lookup(strings[149]));
				heightLabel.setToolTipText(BundleMessages.lookup(strings[135]));
				lengthPanel.add(heightLabel, strings[110]);

				// Height in whole metres, 0 to 40, written unchanged as the font size;
				// updateSliders rounds the stored value to the nearest integer.
				heightSlider = new JSlider(0, 40);
				heightSlider.addChangeListener(new HeightSliderListener(this));

				FormPanels.installSliderUiWithLabels(heightSlider, value -> {
					return (new FileCell(LengthUnit.METRE, (int)value)).format(1);
				});
				lengthPanel.add(heightSlider, strings[52]);

			}

			{
				advancedPanel = new JPanel();
				advancedPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
				this.sizePanel.add(advancedPanel, strings[85]);
				advancedPanel.setLayout(new MigLayout("", strings[105], strings[66]));

				{

				{
					// The selected font name is passed through setLabel in writeSettings, and a
					// change of selection calls pushSettings.
					unitComboBox = new FontComboBox();
					unitComboBox.setEditable(false);
					unitComboBox.setFontName(strings[77]);
					unitComboBox.setSelectedIndex(0);
					unitComboBox.setFont(new Font(strings[129], Font.BOLD, 12));
					unitComboBox.addActionListener(e -> pushSettings());
					advancedPanel.add(unitComboBox, strings[96]);
				}

				{
					// The two flag boxes form a bitmask in writeSettings: box 1 adds 1 and box 2
					// adds 2, so both checked give index 3.
					this.flagCheckBox1 = new JCheckBox(BundleMessages.lookup(strings[74]));
					this.flagCheckBox1.addChangeListener(new Flag1ChangeListener(this));
					advancedPanel.add(this.flagCheckBox1, strings[23]);
				}

				{
					this.flagCheckBox2 = new JCheckBox(BundleMessages.lookup(strings[8]));
					this.flagCheckBox2.setHorizontalAlignment(SwingConstants.TRAILING);
					this.flagCheckBox2.addChangeListener(new Flag2ChangeListener(this));
					advancedPanel.add(this.flagCheckBox2, strings[48]);
				}

				// Added to the layout but kept invisible, and nothing reads its state.
				JCheckBox hiddenCheckBox = new JCheckBox(BundleMessages.lookup(strings[150]));
				advancedPanel.add(hiddenCheckBox, strings[137]);
				hiddenCheckBox.setVisible(false);
				JLabel spacingLabel = new JLabel(BundleMessages.lookup(strings[59]));
				spacingLabel.setToolTipText(BundleMessages.lookup(strings[70]));
				advancedPanel.add(spacingLabel, strings[88]);
				// Each step is 10 cm: position 5 is labelled 50 cm and stored as a 0.5 m zoom
				// limit. updateSliders divides by 10 with integer division, so 55 cm reads back as
				// 5.
				this.spacingSlider = new JSlider(1, 100);
				spacingSlider.addChangeListener(new SpacingSliderListener(this));
				FormPanels.installSliderUiWithLabels(spacingSlider, value -> {
					return (new FileCell(LengthUnit.CENTIMETER, 10 * (int)value)).format(0);
				});
				advancedPanel.add(spacingSlider, strings[98]);
				}

				// Simple and advanced both pass true to applyMode, and off passes false; whichever
				// radio is chosen is written by pushSettings afterwards.
				advancedRadio.addActionListener(e -> {
					applyMode(true);
				});
				offRadio.addActionListener(e -> {
					applyMode(false);
				});
				simpleRadio.addActionListener(e -> {
					applyMode(true);
				});
			}

			this.labelsPanel = new JPanel();
			this.labelsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), BundleMessages.lookup(strings[75]), TitledBorder.LEADING, TitledBorder.TOP, null));
			unitsPanel.add(this.labelsPanel, strings[86]);
			this.labelsPanel.setLayout(new MigLayout("", strings[99], strings[49]));
			{
			JLabel minLengthLabel = new JLabel(BundleMessages.lookup(strings[73]));
			minLengthLabel.setToolTipText(BundleMessages.lookup(strings[83]));
			this.labelsPanel.add(minLengthLabel, strings[102]);
			}
			{
			JLabel step1Label = new JLabel(BundleMessages.lookup(strings[124]));
			step1Label.setHorizontalAlignment(SwingConstants.LEFT);
			this.labelsPanel.add(step1Label, strings[119]);
			step1Label.setToolTipText(BundleMessages.lookup(strings[31]));
			}

			// Centimetres, 20 to 250; writeSettings stores the value in metres as the line width.
			minLengthSlider = new JSlider(20, 250);
			FormPanels.installSliderUiWithLabels(minLengthSlider, value -> {
				return (new FileCell(LengthUnit.CENTIMETER, value)).format(0);
			});
			this.labelsPanel.add(minLengthSlider, strings[80]);
			minLengthSlider.addChangeListener(new MinLengthSliderListener(this));
			// Centimetres, 1 to 10; writeSettings stores the value in metres as the opacity.
			stepSlider1 = new JSlider(1, 10);
			FormPanels.installSliderUi(stepSlider1);
			labelsPanel.add(stepSlider1, strings[39]);
			stepSlider1.addChangeListener(new Step1SliderListener(this));
			JLabel step2Label = new JLabel(BundleMessages.lookup(strings[130]));
			step2Label.setToolTipText(BundleMessages.lookup(strings[94]));
			this.labelsPanel.add(step2Label, strings[120]);

			// Each step is 200 cm: position 3 means 600 cm, stored as a 6 m radius. updateSliders
			// divides by 200 with integer division, so a 5.5 m radius reads back as 2.
			stepSlider2 = new JSlider(1, 10);
			FormPanels.installSliderUi(stepSlider2);
			stepSlider2.addChangeListener(new Step2SliderListener(this));
			labelsPanel.add(stepSlider2, strings[91]);
		}
		unitsPanel.setBounds(0, 0, 425, 500);
	}

	/**
	 * Shows the matching panel first, then passes the flag to the dock view's window and display
	 * modes, then writes the radio state into the settings.
	 */
	private void applyMode(boolean mode) {
		updateTabVisibility();
		dockView.setWindowMode(mode);
		dockView.setDisplayMode(mode);
		pushSettings();
	}

	/**
	 * Builds the scene tab: distance sliders, a four-way area mode choice limited by the licence,
	 * a hidden detail panel, and offset sliders laid out with absolute bounds.
	 */
	private void buildSceneTab() {
		{
			JPanel tabScene = new JPanel();
			tabbedPane.addTab(BundleMessages.lookup(strings[16]), null, tabScene, null);
			tabScene.setLayout(new MigLayout(strings[46], strings[121], strings[146]));
			tabScene.add(new JPanel(), strings[11]);
			{
				JPanel distancePanel = new JPanel();
				distancePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), BundleMessages.lookup(strings[13]), TitledBorder.LEADING, TitledBorder.TOP, null));
				tabScene.add(distancePanel, strings[1]);
				distancePanel.setLayout(new MigLayout("", strings[108], strings[4]));
				JLabel maxDistanceLabel = new JLabel(BundleMessages.lookup(strings[2]));
				maxDistanceLabel.setToolTipText(BundleMessages.lookup(strings[126]));
				distancePanel.add(maxDistanceLabel, strings[102]);

				JLabel minDistanceLabel = new JLabel(BundleMessages.lookup(strings[26]));
				minDistanceLabel.setHorizontalAlignment(SwingConstants.LEFT);
				minDistanceLabel.setToolTipText(BundleMessages.lookup(strings[41]));
				distancePanel.add(minDistanceLabel, strings[119]);
				// The upper bound is read from SceneState once, at build time; loadFromDocument
				// clamps config values to the same maximum before setting the slider.
				this.maxDistanceSlider = new JSlider(1, SceneState.getPrimaryMax());
				FormPanels.installSliderUiWithLabels(this.maxDistanceSlider, value -> {
					return (new FileCell(LengthUnit.METRE, value)).format(0);
				});
				this.maxDistanceSlider.addChangeListener(new MaxDistanceSliderListener(this));
				distancePanel.add(this.maxDistanceSlider, strings[80]);
				this.minDistanceSlider = new JSlider(1, SceneState.getSecondaryMax());
				FormPanels.installSliderUiWithLabels(this.minDistanceSlider, value -> {
					return (new FileCell(LengthUnit.METRE, value)).format(0);
				});
				this.minDistanceSlider.addChangeListener(new MinDistanceSliderListener(this));
				distancePanel.add(this.minDistanceSlider, strings[55]);
				JPanel areaModePanel = new JPanel();
				tabScene.add(areaModePanel, strings[58]);
				areaModePanel.setLayout(new MigLayout("", strings[78], strings[42]));
				// Reads the stored area mode under key strings[20], defaulting to
				// LocalAreaMode.DEFAULT's string. A null config keeps DEFAULT.
				ConfigStore conf = getSettings().getConfig();
				boolean localareaeditor = false;
				LocalAreaMode areaMode = LocalAreaMode.DEFAULT;
				if (conf != null) {
					areaMode = AudioDevice.parse(conf.getString((Object) strings[20], LocalAreaMode.DEFAULT.toString()));
				}
				// Without a licence object the editor options stay off; with one, its active state
				// decides.
				AppContext4 context = AppContext4.getContext();
					if(context.getLicense()!=null) {
						localareaeditor = context.getLicense().isActive();
					}
				
				// the site local area modes need an active license
				if (!localareaeditor) {
					if (LocalAreaMode.DISPLAY_ATTACHED_SITE_LOCAL_AREAS == areaMode||LocalAreaMode.DISPLAY_NEAREST_SITE_LOCAL_AREAS == areaMode) {
						areaMode = LocalAreaMode.DEFAULT;
					}
				}
				
				JLabel areaModeLabel = new JLabel(BundleMessages.lookup(strings[158]));

				areaModePanel.add(areaModeLabel, strings[89]);
				{
				// Without an active licence the label uses a different bundle text.
				if (!localareaeditor) {
					areaModeLabel.setText(BundleMessages.lookup(strings[138]));
				}
				}
				
				JRadioButton firstAreaOption = new JRadioButton(BundleMessages.lookup(strings[133]));
				areaModePanel.add(firstAreaOption, strings[113]);
				firstAreaOption.setEnabled(true);
				
				JRadioButton secondAreaOption = new JRadioButton(BundleMessages.lookup(strings[100]));
				areaModePanel.add(secondAreaOption, strings[92]);
				secondAreaOption.setEnabled(true);
				
				JRadioButton thirdAreaOption = new JRadioButton(BundleMessages.lookup(strings[51]));
				areaModePanel.add(thirdAreaOption, strings[123]);
				// The third and fourth options can be chosen only with an active licence, which
				// matches the fallback to DEFAULT above.
				thirdAreaOption.setEnabled(localareaeditor);
				
				JRadioButton fourthAreaOption = new JRadioButton(BundleMessages.lookup(strings[117]));
				areaModePanel.add(fourthAreaOption, strings[38]);
				fourthAreaOption.setEnabled(localareaeditor);
				
				ButtonGroup radioGroup = new ButtonGroup();
				radioGroup.add(firstAreaOption);
				radioGroup.add(secondAreaOption);
				radioGroup.add(thirdAreaOption);
				radioGroup.add(fourthAreaOption);

				// The mode index is 1-based over the four buttons, so index 3 selects the third
				// option and an index of 0 or less leaves none selected.
				if (areaMode.getIndex() > 0) {
					JRadioButton[] areaOptions = {firstAreaOption,secondAreaOption,thirdAreaOption,fourthAreaOption};
					areaOptions[areaMode.getIndex() - 1].setSelected(true);
				}
				
				// A null layout with fixed bounds, and the whole panel stays invisible; its combo,
				// check boxes and four sliders have no listeners.
				JPanel hiddenPanel = new JPanel();
				hiddenPanel.setLayout(null);
				hiddenPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), BundleMessages.lookup(strings[62]), TitledBorder.LEADING, TitledBorder.TOP, null));
				tabScene.add(hiddenPanel, strings[67]);
				hiddenPanel.setVisible(false);
				JLabel detailBLabel = new JLabel(BundleMessages.lookup(strings[30]));
				detailBLabel.setToolTipText(BundleMessages.lookup(strings[134]));
				detailBLabel.setBounds(10, 77, 64, 14);
				hiddenPanel.add(detailBLabel);
				FontComboBox comboBox = new FontComboBox();
				comboBox.setSelectedIndex(0);
				comboBox.setFontName(strings[147]);
				comboBox.setFont(new Font(strings[9], Font.BOLD, 12));
				comboBox.setEditable(false);
				comboBox.setBounds(10, 20, 218, 20);
				hiddenPanel.add(comboBox);
				JCheckBox leftCheckBox = new JCheckBox(BundleMessages.lookup(strings[68]));
				leftCheckBox.setBounds(253, 20, 58, 23);
				hiddenPanel.add(leftCheckBox);
				JCheckBox rightCheckBox = new JCheckBox(BundleMessages.lookup(strings[103]));
				rightCheckBox.setHorizontalAlignment(SwingConstants.TRAILING);
				rightCheckBox.setBounds(313, 20, 70, 23);
				hiddenPanel.add(rightCheckBox);
				JLabel detailALabel = new JLabel(BundleMessages.lookup(strings[19]));
				detailALabel.setToolTipText(BundleMessages.lookup(strings[163]));
				detailALabel.setBounds(10, 54, 55, 14);
				hiddenPanel.add(detailALabel);
				detailSliderA = new JSlider(1, 100);
				detailSliderA.setBounds(70, 51, 330, 20);
				FormPanels.installSliderUi(detailSliderA);
				hiddenPanel.add(detailSliderA);
				detailSliderB = new JSlider(1, 30);
				detailSliderB.setBounds(70, 74, 330, 20);
				FormPanels.installSliderUi(detailSliderB);
				hiddenPanel.add(detailSliderB);
				detailSliderC = new JSlider(1, 10);
				detailSliderC.setBounds(70, 97, 330, 20);
				FormPanels.installSliderUi(detailSliderC);
				hiddenPanel.add(detailSliderC);
				JLabel detailCLabel = new JLabel(BundleMessages.lookup(strings[139]));
				detailCLabel.setToolTipText(BundleMessages.lookup(strings[156]));
				detailCLabel.setBounds(10, 100, 64, 14);
				hiddenPanel.add(detailCLabel);
				JSlider detailSliderD = new JSlider(1, 100);
				detailSliderD.setBounds(70, 120, 330, 20);
				hiddenPanel.add(detailSliderD);
				FormPanels.installSliderUi(detailSliderD);
				JLabel detailDLabel = new JLabel(BundleMessages.lookup(strings[12]));
				detailDLabel.setBounds(10, 123, 64, 14);
				hiddenPanel.add(detailDLabel);
				detailDLabel.setToolTipText(BundleMessages.lookup(strings[161]));
				// Also placed with absolute bounds. Sliders A and D carry listeners and are loaded
				// by loadFromDocument, while B and C end up disabled and invisible.
				JPanel offsetPanel = new JPanel();
				offsetPanel.setLayout(null);
				offsetPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), BundleMessages.lookup(strings[71]), TitledBorder.LEADING, TitledBorder.TOP, null));
				tabScene.add(offsetPanel, strings[53]);
				JLabel offsetALabel = new JLabel(BundleMessages.lookup(strings[32]));
				offsetALabel.setToolTipText(BundleMessages.lookup(strings[145]));
				offsetALabel.setHorizontalAlignment(SwingConstants.LEFT);
				offsetALabel.setBounds(10, 53, 58, 14);
				offsetPanel.add(offsetALabel);
				offsetSliderA = new JSlider(1, 100);
				offsetSliderA.setBounds(70, 50, 330, 20);
				FormPanels.installSliderUi(offsetSliderA);
				offsetPanel.add(offsetSliderA);
				offsetSliderA.addChangeListener(new OffsetASliderListener(this));
				offsetSliderB = new JSlider(1, 10);
				offsetSliderB.setEnabled(false);
				offsetSliderB.setVisible(true);
				offsetSliderB.setBounds(70, 73, 330, 20);
				FormPanels.installSliderUi(offsetSliderB);
				offsetPanel.add(offsetSliderB);
				offsetSliderB.setVisible(false);
				offsetSliderC = new JSlider(1, 10);
				offsetSliderC.setEnabled(false);
				offsetSliderC.setVisible(true);
				offsetSliderC.setBounds(70, 96, 330, 20);
				FormPanels.installSliderUi(offsetSliderC);
				offsetPanel.add(offsetSliderC);
				offsetSliderC.setVisible(false);
				JLabel offsetDLabel = new JLabel(BundleMessages.lookup(strings[157]));
				offsetDLabel.setToolTipText(BundleMessages.lookup(strings[65]));
				offsetDLabel.setHorizontalAlignment(SwingConstants.LEFT);
				offsetDLabel.setBounds(10, 30, 58, 14);
				offsetPanel.add(offsetDLabel);
				offsetSliderD = new JSlider(1, 100);
				offsetSliderD.setVisible(true);
				FormPanels.installSliderUi(offsetSliderD);
				offsetSliderD.setBounds(70, 27, 330, 20);
				offsetPanel.add(offsetSliderD);
				offsetSliderD.addChangeListener(new OffsetDSliderListener(this));
			}
		}
	}

	/**
	 * The colour tab appears only when the 3D view feature is on and VERY_LOW.isAtLeast of the
	 * current detail level is false.
	 */
	private void addView3DTab() {
		boolean is3DViewEnabled = Feature2.view3D.isEnabled() && !ShadowQuality.VERY_LOW.isAtLeast(getSettings().getDetailLevel());
		if (!is3DViewEnabled) {
			return;
		}

		ColorSettingsPanel colorSettingsPanel = new ColorSettingsPanel(dockView);
		tabbedPane.addTab(BundleMessages.lookup(strings[127]), null, colorSettingsPanel, null);
	}

	private void addScenePanelTab() {
		scenePanel = createScenePanel();
		tabbedPane.addTab(BundleMessages.lookup(strings[24]), null, scenePanel, null);
	}

	private void addOverlayTab() {
		fileChooserPanel = createOverlayPanel();
		tabbedPane.addTab(BundleMessages.lookup(strings[144]), null, fileChooserPanel, null);
	}

	/**
	 * Needs either of two features. If the device panel fails to build, the error is logged and
	 * the tab is skipped.
	 */
	private void addDemolTab() {
		if (!Feature2.DEMOL_VIEW.isEnabled() && !Feature2.CloudSegmentation.isEnabled()) {
			return;
		}

			try {
				DevicePanel pcs = new DevicePanel();
				tabbedPane.addTab(strings[109], null, wrapInScrollPane(pcs), null);
			} catch (Exception e2) {
				Log.LOGGER.error(Log.stackTrace(e2));
			}
	}

	/**
	 * Needs any of three features. If the factory returns null, the tab is still added, with an
	 * empty panel.
	 */
	private void addCloudTab() {
		if (!Feature2.isAnyEnabled(Feature2.ObjectConstruction, Feature2.DebugMode, Feature2.AutoDetection)) {
			return;
		}
		try {
			JComponent tab = PanelFactory.<JComponent>build(new ProfilePanel(getSettings()));
			JPanel cloudTabPanel = new JPanel();
			cloudTabPanel.setLayout(new MigLayout(strings[29], strings[28], strings[93]));
			if (tab != null) {
				cloudTabPanel.add(tab);
			}
			tabbedPane.addTab(strings[15], null, cloudTabPanel, null);

		} catch (Exception e2) {
			Log.LOGGER.error(Log.stackTrace(e2));
		}
	}

	/**
	 * Needs the POC or debug feature; storing the panel in renderPanel is what lets refresh reach
	 * it later.
	 */
	private void addPocTab() {
		if (!Feature2.POCFeatures.isEnabled() && !Feature2.DebugMode.isEnabled()) {
			return;
		}

		this.renderPanel = buildRenderPanel();
		tabbedPane.addTab(BundleMessages.lookup(strings[81]), null,renderPanel, null);
	}

	/**
	 * Wraps a new settings panel in a vertical scroll pane and adds it as a tab.
	 */
	private void addLaTab() {
		SettingsPanel settingsPanel = new SettingsPanel();
		tabbedPane.addTab(BundleMessages.lookup(strings[64]), null, wrapInScrollPane(settingsPanel), null);
	}

	/**
	 * Saves the selected index into the static lastTabIndex for the next dialog and validates the
	 * newly shown component; the index is -1 when nothing is selected.
	 */
	private void onTabChanged(ChangeEvent e) {
		Component c = tabbedPane.getSelectedComponent();
		lastTabIndex = tabbedPane.getSelectedIndex();
		if (c != null) {
			c.validate();
		}
	}

	/**
	 * Horizontal scrolling is turned off, so the wrapped content has to fit the tab's width; only
	 * vertical scrolling appears, and only when needed.
	 */
	private JScrollPane wrapInScrollPane(Component device) {
		JScrollPane scrollPanel = new JScrollPane(device);
		scrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		return scrollPanel;
	}

	/**
	 * Builds the render tab. Two radio items choose whether the pc or the gl values in SceneState
	 * are edited, two 0–255 spinners set min and max, and three -100..100 spinners map through
	 * SceneState's index conversions to gain, ratio and volume. A reset button restores the
	 * defaults.
	 */
	private RunnableBox buildRenderPanel() {
		ModeState stateChange = new ModeState(this);
		
		JRadioButtonMenuItem viewPC = new JRadioButtonMenuItem(BundleMessages.lookup(strings[69]));
		JRadioButtonMenuItem viewGL = new JRadioButtonMenuItem(BundleMessages.lookup(strings[79]));
		
		SliderSpinnerPanel minPC = new SliderSpinnerPanel(BundleMessages.lookup(strings[45]), 0, 255, SceneState.glMin);
		SliderSpinnerPanel maxPC = new SliderSpinnerPanel(BundleMessages.lookup(strings[143]), 0, 255, SceneState.glMax);
		
		// Hides every view registered with the ui; it runs after any change to these values,
		// either directly or through PickScheduler.
		Runnable applyPCRangeProperty = () -> {
			for (AudioDevice view : getSettings().getViews()) {
				view.setVisibleState(false);
			}
		};
		ButtonGroup radios = new ButtonGroup();
		radios.add(viewPC);
		radios.add(viewGL);
		// Writes min and max to the pc pair or the gl pair, depending on the selected radio; when
		// markers are set, pc mode writes both pairs. Then it schedules applyPCRangeProperty.
		ActionListener propertyChange = (ae) -> {
			if (viewPC.isSelected()) {
				SceneState.pcMin = minPC.getValue();
				SceneState.pcMax = maxPC.getValue();
				if (getMarkers() != null) {
					SceneState.glMin = minPC.getValue();
					SceneState.glMax = maxPC.getValue();
				}
			} else {
				SceneState.glMin = minPC.getValue();
				SceneState.glMax = maxPC.getValue();
			}
			PickScheduler.schedule(applyPCRangeProperty, 500000L * 1000, 50L);
		};
		minPC.setEnabled(true);
		maxPC.setEnabled(true);
		minPC.addActionListener(propertyChange);
		maxPC.addActionListener(propertyChange);
		// One variable holds each spinner's start index in turn; the start values come from the
		// current pc gain and ratio and the shared volume.
		int startRange = SceneState.gainToIndex(SceneState.pcGain);
		SliderSpinnerPanel gainSpPanel = new SliderSpinnerPanel(BundleMessages.lookup(strings[114]), -100, 100, startRange);
		startRange = SceneState.ratioToIndex(SceneState.pcRatio);
		SliderSpinnerPanel ratioSpPanel = new SliderSpinnerPanel(BundleMessages.lookup(strings[6]), -100, 100, startRange);
		startRange = SceneState.volumeToIndex(SceneState.volume);
		SliderSpinnerPanel volumeSpPanel = new SliderSpinnerPanel(BundleMessages.lookup(strings[128]), -100, 100, startRange);
		// In pc mode the spinners show the pc values, min and max are locked and volume is
		// editable; it stops there unless markers are set. Otherwise, and when it falls through,
		// the gl values overwrite them, min and max unlock and volume locks.
		ChangeListener rangeChange = (ae) -> {
			if (viewPC.isSelected()) {
				gainSpPanel.setValue(SceneState.gainToIndex(SceneState.pcGain));
				ratioSpPanel.setValue(SceneState.ratioToIndex(SceneState.pcRatio));
				volumeSpPanel.setValue(SceneState.volumeToIndex(SceneState.volume));
				minPC.setValue(SceneState.pcMin);
				maxPC.setValue(SceneState.pcMax);
				minPC.setEnabled(false);
				maxPC.setEnabled(false);
				volumeSpPanel.setEnabled(true);
				if (getMarkers() == null) {
					return;
				}
			}
			gainSpPanel.setValue(SceneState.gainToIndex(SceneState.glGain));
			ratioSpPanel.setValue(SceneState.ratioToIndex(SceneState.glRatio));
			volumeSpPanel.setValue(SceneState.volumeToIndex(SceneState.volume));
			minPC.setValue(SceneState.glMin);
			maxPC.setValue(SceneState.glMax);
			minPC.setEnabled(true);
			maxPC.setEnabled(true);
			volumeSpPanel.setEnabled(false);
		};
		Runnable stateChanger = () -> {
			Boolean temp = false;
			if (stateChange.value != null) {
				temp = stateChange.value;
			}
			// without a stored state the active window decides
			if (stateChange.value == null || getMarkers() != null) {
				PovWindow view = PovWindow.findActive();
				if (view!=null) {
					temp = view.getRenderState().getColorFormat() != ChannelType.GRAY;
				}
			}
			// Selecting a radio fires rangeChange through viewPC's listener, so it returns. When
			// the choice has not changed, rangeChange is called directly so the spinners still
			// refresh.
			if (viewPC.isSelected() != temp) {
				viewPC.setSelected(temp);
				viewGL.setSelected(!temp);
				if (getMarkers() == null) {
					return;
				}
			}
			
			rangeChange.stateChanged(null);

		};

		// The box holds stateChanger, and the focus and component listeners receive both
		// runnables, so showing or focusing the tab can re-sync it.
		RunnableBox panel = new RunnableBox(this, BoxLayout.Y_AXIS, stateChanger);
		panel.addFocusListener(new RunnableFocusListener(this,applyPCRangeProperty,stateChanger));
		panel.addComponentListener(new VisibilityListener(this,applyPCRangeProperty,stateChanger, viewPC, viewGL,stateChange));
		
		// Converts the spinner indices back to real values. In pc mode it writes gain, ratio and
		// volume, plus the gl gain and ratio when markers are set; in gl mode only the gl gain and
		// ratio change.
		ActionListener sliderChange = (ae) -> {
			float gain = SceneState.indexToGain(gainSpPanel.getValue());
			float ratio = SceneState.indexToRatio(ratioSpPanel.getValue());
			float volume = SceneState.indexToVolume(volumeSpPanel.getValue());
			if (viewPC.isSelected()) {
				SceneState.pcGain = gain;
				SceneState.pcRatio = ratio;
				SceneState.volume = volume;
				if (getMarkers() != null) {
					SceneState.glGain = gain;
					SceneState.glRatio = ratio;
				}
			} else {
				SceneState.glGain = gain;
				SceneState.glRatio = ratio;
			}

			applyPCRangeProperty.run();
		};
		viewPC.addChangeListener(rangeChange);
		gainSpPanel.addActionListener(sliderChange);
		ratioSpPanel.addActionListener(sliderChange);
		volumeSpPanel.addActionListener(sliderChange);
		Box temp =  Box.createHorizontalBox();
		temp.add(viewPC);
		temp.add(viewGL);
		panel.add(temp);
		temp = Box.createHorizontalBox();
		temp.add(minPC);
		temp.add(maxPC);
		panel.add(temp);
		panel.add(new JSeparator(SwingConstants.HORIZONTAL));
		temp = Box.createHorizontalBox();
		temp.add(gainSpPanel);
		temp.add(ratioSpPanel);
		panel.add(temp);
		panel.add(volumeSpPanel);
		// Matching the dialog's maximum width while keeping its own maximum height lets BoxLayout
		// stretch this row sideways only.
		volumeSpPanel.setMaximumSize(new Dimension(getMaximumSize().width, volumeSpPanel.getMaximumSize().height));
		
		panel.add(new JSeparator(SwingConstants.HORIZONTAL));

		JButton b = new JButton(strings[25]);
		// Restores the SceneState defaults, hides the views, then re-runs stateChanger so the
		// controls show the restored values.
		b.addActionListener(e -> {
			SceneState.restoreDefaults();
			applyPCRangeProperty.run();
			stateChanger.run();
		});

		panel.add(b);
		return panel;
	}

	/**
	 * Does nothing unless the render tab was built and is visible.
	 */
	public void refresh() {
		if (renderPanel!=null&& renderPanel.isVisible()) {
			renderPanel.execute();	
		}
	}

	private JPanel createScenePanel() {
		JPanel panel = new ExportPanel(dockView);
		return panel;
	}

	private FileChooserPanel createOverlayPanel() {
		FileChooserPanel panel = new FileChooserPanel(Filter2.getRegistry());
		return panel;
	}

	/**
	 * Indexes at or beyond the tab count are ignored; the selected tab is invalidated so its
	 * layout is redone.
	 */
	public void selectTab(int i) {
		if (i < tabbedPane.getTabCount()) {
			tabbedPane.setSelectedIndex(i);
			tabbedPane.getSelectedComponent().invalidate();
		}
	}

	/**
	 * With the off radio selected, both the simple and the advanced panel are hidden. It also
	 * re-selects lastTabIndex.
	 */
	private void updateTabVisibility() {
		boolean simple = simpleRadio.isSelected();
		boolean advanced = advancedRadio.isSelected();
		
		simplePanel.setVisible(simple);
	
		advancedPanel.setVisible(advanced);
		
		simplePanel.revalidate();
		advancedPanel.revalidate();
	
		sizePanel.revalidate();
		tabbedPane.setSelectedIndex(lastTabIndex);
		revalidate();
	}


	/**
	 * Returns false for any argument, null included.
	 */
	public static boolean hasFlag(String[] args) {
		return false;
	}

	/**
	 * Setting `updating` while forwarding stops any change events the settings fire back into this
	 * dialog from forwarding again.
	 */
	private void onDistanceChanged(double value, boolean dirty) {
		if (updating) {
			return;
		}
		updating = true;
		getSettings().setDistance(value, dirty);
		updating = false;
	}

	final void onMinDistanceChanged(double value, boolean dirty) {
		if (updating) {
			return;
		}
		updating = true;
		getSettings().setMinDistance(value, dirty);
		updating = false;
	}

	final void onScaleChanged(double value, boolean dirty) {
		if (updating) {
			return;
		}
		updating = true;
		getSettings().setScale(value, dirty);
		updating = false;
	}

	/**
	 * Skipped while `updating` is set, but unlike the other forwarders it does not raise the flag
	 * itself.
	 */
	final void onOffsetChanged(double value, boolean dirty) {
		if (updating) {
			return;
		}
		getSettings().setOffset(value, dirty);
	}

	/**
	 * Walks from the dock view to the root node's ViewerSettings; if any link in that chain is
	 * null, nothing is written.
	 */
	final void pushSettings() {

		// skip while the controls are being filled from the settings
		if (updating) {
			return;
		}

		if (dockView == null) {
			return;
		}
		
		AppContext3 aWin = dockView.getActiveSession();
		DocumentView doc = aWin != null ? aWin.getDocumentView() : null;
		if (doc == null) {
			return;
		}
		SceneView panel = doc.getSceneView();
		if (panel == null) {
			return;
		}

		BaseCalibration root = panel.getRootNode();
		if (root == null) {
			return;
		}
		ViewerSettings set = root.getViewerSettings();
			if (set == null) {
				return;
			}
			writeSettings(root, set);

	}

	/**
	 * Writes every control into the settings, converting to metres, then refreshes the views. Any
	 * exception is logged at debug level and swallowed, which can leave the settings partly
	 * updated.
	 */
	private void writeSettings(BaseCalibration root, ViewerSettings set) {
		if (updating) {
			return;
		}
		try {
		if (set != null) {
				// ----- Scale -----
				boolean simple = simpleRadio.isSelected();
				boolean advanced = advancedRadio.isSelected();
				set.setShowOutline(simple);
				set.setFlipNormals(advanced);
				set.setSmoothShading(false);
				// The combo's position becomes the mode; updateSliders later selects the same
				// position from getMode.
				set.setMode(unitSystemCombo.getSelectedIndex());
				float in = widthSlider.getValue();
				set.setScale(new FileCell(LengthUnit.CENTIMETER, in)
						.convertTo(LengthUnit.METRE).floatValue());
				in = lengthSlider.getValue();
				set.setGap(new FileCell(LengthUnit.DECIMETER, in)
						.convertTo(LengthUnit.METRE).floatValue());
				in = heightSlider.getValue();
				set.setFontSize(new FileCell(LengthUnit.METRE, in).floatValue());
				in = spacingSlider.getValue() * (10);
				set.setZoomLimit(new FileCell(LengthUnit.CENTIMETER, in)
						.convertTo(LengthUnit.METRE).floatValue());
				in = minLengthSlider.getValue();
				// The speed is always reset to 1.0, whatever its earlier value.
				set.setSpeed(1.0F);
				set.setLineWidth(new FileCell(LengthUnit.CENTIMETER, in)
						.convertTo(LengthUnit.METRE).floatValue());
				in = stepSlider1.getValue();
				set.setOpacity(new FileCell(LengthUnit.CENTIMETER, in)
						.convertTo(LengthUnit.METRE).floatValue());
				in = stepSlider2.getValue() * (200);
				set.setRadius(new FileCell(LengthUnit.CENTIMETER, in)
						.convertTo(LengthUnit.METRE).floatValue());
				set.setLabel(this.unitComboBox.getSelectedFontName());
				int ind = 0;
				if (this.flagCheckBox1.isSelected()) {
					ind++;
				}
				if (this.flagCheckBox2.isSelected()) {
					ind += 2;
				}
				set.setIndex(ind);
				refreshSelectedObjects();
			}
			return;
		} catch (Exception e) {
			Log.LOGGER.debug(Log.stackTrace(e));
		}
		return;
	}

	/**
	 * Refreshes only when the scene view is the document's main component; it then also refreshes
	 * each editor whose viewer shares the same root node.
	 */
	private void refreshSelectedObjects() {
		if (dockView == null) {
			return;
		}
		
		AppContext3 aWin = dockView.getActiveSession();
		DocumentView doc = aWin != null ? aWin.getDocumentView() : null;
		if (doc == null) {
			return;
		}
		SceneView panel = doc.getSceneView();

		BaseCalibration root = panel.getRootNode();
		if (root == null) {
			return;
		}
		if (panel == doc.getComponent()) {
			panel.refreshView();
			for (AudioDevice v : getSettings().getViews()) {
				SiteEditorPanel editorPanel = v.getEditorPanel();
				if (editorPanel != null) {
					final SceneView vwr = editorPanel
							.getEditor();
					if (vwr.getRootNode() == root) {
						vwr.refreshView();
					}
				}
			}
		}

	}

	/**
	 * The default size of 1000 gives 1000 / 70 = 14 tiles. For a linked node with a source, the
	 * image's longer side is used (the width in portrait when markers are set); an 8000-pixel side
	 * gives 114, capped at 100, and a side under 70 gives 0.
	 */
	public int computeTileCount(BaseCalibration node) {
		float size = 1000;
		if (node.isLinked() && node.getSource() != null) {
			String f = node.getPath();
			Dimension imgdim = ColorUtil.readImageSize(node.getBaseDir()
					.resolve(f).toFile());
			if (imgdim.height > imgdim.width) {
				size = getMarkers() != null ? imgdim.width : imgdim.height;
			} else {
				size = imgdim.width;
			}

		}
		int count = (int) (size / 70);
		if (count > 100) {
			count = 100;
		}
		return count;
	}

	/**
	 * Five table keys halve the value with integer division (7 becomes 3), one key triples it (7
	 * becomes 21), and any other key leaves it unchanged. When markers are set, the input is
	 * returned as is.
	 */
	public int adjustByKey(String actionKey, int value) {
		int half = value / 2;
		int result = value;

		if (actionKey.equals(strings[132]) || actionKey.equals(strings[21]) || actionKey.equals(strings[162])
				|| actionKey.equals(strings[40]) || actionKey.equals(strings[136])) {
			result = half;
		} else if (actionKey.equals(strings[101])) {
			result = value * 3;
		}
		if (getMarkers() != null) {
			return value;
		}
		return result;
	}

	/**
	 * Holds `updating` while slider events would otherwise write back. A missing or non-Double
	 * config entry throws, is logged, and leaves any sliders already set as they are.
	 * updateSliders runs only after the flag is cleared, because it returns at once while
	 * `updating` is set.
	 */
	public void loadFromDocument() {
		try {
			updating = true;
			double dist = (Double) getSettings().getConfig().get(strings[159]);
			getSettings().applyDistance(dist, false);
			double min = (Double) getSettings().getConfig().get(strings[57]);
			// Config values are fractions; times 100 and truncated, 0.35 becomes 35.
			offsetSliderA.setValue((int) (min*100));
			min = (Double) getSettings().getConfig().get(strings[17]);
			offsetSliderD.setValue((int) (min*100));
			// Clamped to the slider's maximum: with a secondary maximum of 200, a stored 500 sets
			// 200.
			min = Math.min((Double) getSettings().getConfig().get(strings[44]), SceneState.getSecondaryMax());
			minDistanceSlider.setValue((int) min);
			min = Math.min((Double) getSettings().getConfig().get(strings[160]), SceneState.getPrimaryMax());
			maxDistanceSlider.setValue((int) min);
		} catch (Exception e) {
			Log.LOGGER.debug(Log.stackTrace(e));
		} finally {
			updating = false;
		}
		updateSliders();
	}

	@Override
	public void dispose() {
		// Unregisters before the window is torn down, so the ui stops calling a disposed dialog.
		getSettings().unregister(this);
		super.dispose();
	}

	@Override
	public void setVisible(boolean val) {
		// Loads the state before registering, so callbacks arrive only once the controls are
		// filled; when markers are set, the registration is undone at once.
		if (val) {
			loadFromDocument();
			getSettings().register(this);
			if (getMarkers() != null) {
				getSettings().unregister(this);
			}
		} else {
			getSettings().unregister(this);
		}
		super.setVisible(val);
	}

	/**
	 * Reverse of writeSettings: it reads the global ViewerSettings instance into the sliders and
	 * then picks a radio from the active root's settings, all under `updating` so no write-back
	 * happens.
	 */
	private void updateSliders() {

		if (updating) {
			return;
		}
		updating = true;
		try {
			int mode = 0;
			DocumentView doc = getSettings().getActiveDocument();
			// The mode stays 0 when there is no active document or its scene view has no settings.
			if (doc != null && doc.getSceneView().getViewerSettings() != null) {
				mode = doc.getSceneView().getViewerSettings().getMode();
			}
			unitSystemCombo.setSelectedIndex(mode);

			// ----- Breite -----
			float val = ViewerSettings.getInstance().getScale();
			int intVal = Math.round(new FileCell(LengthUnit.METRE,
					val).convertTo(LengthUnit.CENTIMETER).floatValue());
			widthSlider.setValue(intVal);
			val = ViewerSettings.getInstance().getGap();
			intVal = Math.round(new FileCell(LengthUnit.METRE,
					val).convertTo(LengthUnit.DECIMETER).floatValue());
			lengthSlider.setValue(intVal);
			// ----- Höhe -----
			val = ViewerSettings.getInstance().getFontSize();
			intVal = Math.round(new FileCell(LengthUnit.METRE,
					val).floatValue());
			heightSlider.setValue(intVal);
			// ----- Line Dicke -----
			val = ViewerSettings.getInstance().getLineWidth();
			intVal = Math.round(new FileCell(LengthUnit.METRE,
					val).convertTo(LengthUnit.CENTIMETER).floatValue());
			this.minLengthSlider.setValue(intVal);

			// ----- Radius -----
			val = ViewerSettings.getInstance().getRadius();
			intVal = Math.round(new FileCell(LengthUnit.METRE,
					val).convertTo(LengthUnit.CENTIMETER).floatValue());
			this.stepSlider2.setValue(intVal / 200);

			// ----- Grenzabstand -----
			val = ViewerSettings.getInstance().getZoomLimit();
			intVal = Math.round(new FileCell(LengthUnit.METRE,
					val).convertTo(LengthUnit.CENTIMETER).floatValue());
			this.spacingSlider.setValue(intVal / (10));
			Optional<ViewerSettings> settings = findActiveSettings();
			settings.ifPresent(cg -> {
				boolean simple = cg.getShowOutline();
				boolean advanced = cg.getFlipNormals();
	
				// Show outline takes priority and ends the lambda; otherwise flip normals selects
				// advanced; otherwise off is chosen. When markers are set, each branch falls
				// through, so off ends up selected.
				if (simple) {
					simpleRadio.setSelected(true);
					if (getMarkers() == null) {
						return;
					}
				}
	
				if (advanced) {
					advancedRadio.setSelected(true);
					if (getMarkers() == null) {
						return;
					}
				}
				offRadio.setSelected(true);
			});
		} finally {
			updating = false;
		}
	}

	/**
	 * Aktuelle ViewerSettings des Wurzelknotens holen.
	 */
	private Optional<ViewerSettings> findActiveSettings() {
		return Optional.ofNullable(dockView.getActiveSession()).map(AppContext3::getDocumentView)
				.map(DocumentView::getSceneView).map(SceneView::getRootNode)
				.map(BaseCalibration::getViewerSettings);
	}

	@Override
	public boolean handleKey(KeyEvent e) {
		return isActive();
	}

    /**
     * Static and shared by all instances; the static initialiser sets it to null, and several
     * branches above change their behaviour when it is non-null.
     */
    private static int[] markers;

    public static int[] getMarkers() {
        return markers;
    }

    public static void setMarkers(int[] markers) {
        PreferencesDialog.markers = markers;
    }

	/**
	 * Shared lookup table for bundle keys, layout constraints and action keys; it has 165 entries,
	 * each starting as an empty string.
	 */
	private static final String[] strings;

	static {
	// unpack the string table
	String[] table = new String[165];
	int index = 0;
    String source = "";
    int len = "".length();
    char key = '%';
    int pos = -1;
    int mask = 70;
    boolean secondPart = false;
    // Clears the markers during class initialisation, before any dialog exists.
    setMarkers(null);

    java.util.Arrays.fill(table, "");
    // The loop runs only when the current source has characters; otherwise every entry keeps its
    // filled-in default.
    if (len > 0)
    for(;;){
        pos++;
        // Each record is `key` characters long: the first length is the initial key's char value,
        // and every later length is the character that follows the previous record.
        String transConst = source.substring(pos, pos + key);
        char[] transMarker = transConst.toCharArray();

        int keyIndex = 0;
        if (transMarker.length > 0)
        do {
            int keyPart;
            // Each character is XORed with the mask combined with one of seven values cycling by
            // position, and the result is interned into the next table slot.
            switch (keyIndex % 7) {
            case 0:
                keyPart = 38;
                break;
            case 1:
                keyPart = 1;
                break;
            case 2:
                keyPart = 64;
                break;
            case 3:
                keyPart = 62;
                break;
            case 4:
                keyPart = 76;
                break;
            case 5:
                keyPart = 53;
                break;
            default:
                keyPart = 82;
                break;
            }
            transMarker[keyIndex] = (char) (transMarker[keyIndex] ^ (mask ^ keyPart));
            keyIndex++;
        } while (keyIndex < transMarker.length);

        table[index++] = (new String(transMarker)).intern();
        // After the first source runs out, it switches once to a second source with a new mask and
        // first length; when the second one is used up, the loop ends.
        if ((pos += key) < len) {
            key = source.charAt(pos);
            continue;
        }
        if (secondPart) {
            break;
        }
        secondPart = true;
        source = "";
        len = "".length();
        key = ',';
        pos = -1;
        mask = 53;
    }

    strings = table;
	
	}

}
