/*
 * Builds a Swing panel of graphics option pickers and two buttons, and keeps two GraphicsSettings.
 * currentOptions follows every picker change and is applied to the scene's views at once.
 * savedOptions is what the export button copies from currentOptions and writes to a file under the
 * application's settings directory. One shared listener serves all five pickers: it reads their
 * values into currentOptions, toggles the size pickers, stores changed sizes in ScaleDefaults and
 * pushes the scale to 3D devices. The browse button reloads savedOptions from the current settings
 * and moves the pickers back while the listener is muted.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

public class ExportPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Supplies the settings directory and the UI whose views and devices are updated;
	 * requireNonNull in the constructor keeps it non-null.
	 */
	@NotNull protected final DockView model;
	private NumericPicker qualityBox;
	private NumericPicker detailBox;
	private NumericPicker widthSpinner;
	private NumericPicker heightSpinner;
	private NumericPicker scaleSpinner;
	private JButton exportButton;
	private JButton browseButton;

	/**
	 * Live settings, rebuilt from all pickers on every change and applied to the views.
	 */
	GraphicsSettings currentOptions;
	/**
	 * Settings last written to the export settings file, by either button.
	 */
	GraphicsSettings savedOptions;

	/**
	 * Text entries for labels, tooltips, layout constraints and messages, filled once by the
	 * static block below and read by index.
	 */
	private static final String[] strings;

	// decodes the string table, first block then second block, each with its own key
	static
	{
		// Each entry is cut out by a length char: c holds the first length, and pos steps past the
		// length char before each substring. Every char is XORed with key ^ mask, and the mask
		// cycles through seven values by j % 7. The second block starts over with its own length,
		// key and position.
		String[] tempStrings = new String[17];
		int i = 0;
		String str = "";
		int len = str.length();
		char c = '\'';
		int pos = -1;
		int key = 101;
		boolean lastBlock = false;
		// Prefilling with empty strings leaves any index the blocks do not reach non-null.
		Arrays.fill(tempStrings, "");
		if (str.length() > 0)
		while (true)
		{
			pos++;
			final char[] chars = str.substring(pos, pos + c).toCharArray();
			int j = 0;
			do
			{
				int mask;
				switch (j % 7)
				{
					case 0:
						mask = 43;
						break;
					case 1:
						mask = 110;
						break;
					case 2:
						mask = 105;
						break;
					case 3:
						mask = 18;
						break;
					case 4:
						mask = 19;
						break;
					case 5:
						mask = 71;
						break;
					default:
						mask = 58;
						break;
				}
				chars[j] = (char)(chars[j] ^ (key ^ mask));
				j++;
			}
			while (j < chars.length);
			tempStrings[i++] = new String(chars).intern();
			if ((pos += c) < len)
			{
				c = str.charAt(pos);
				continue;
			}
			if (lastBlock)
			{
				break;
			}
			str = "";
			len = str.length();
			c = '4';
			pos = -1;
			key = 77;
			lastBlock = true;
		}
		strings = tempStrings;
	}

	/**
	 * The whole UI is built during construction, so every field is set before the panel is shown.
	 */
	public ExportPanel(final @NotNull DockView model)
	{
		this.model = Objects.requireNonNull(model);

		buildUi();
	}

	/**
	 * Creates the pickers from savedOptions, wires the listeners and adds the components; returns
	 * this panel on both paths.
	 */
	public final JPanel buildUi()
	{
		final Path parentDir1 = model.getApplication().getSettingsDir();
		Path exportConfigurationPath = parentDir1.resolve(strings[3]);
		final File exportSettingsFile = exportConfigurationPath.toFile();
		final int[] flags = PreferencesDialog.getFlags();

		savedOptions = GraphicsSettings.createFromHardware();
		currentOptions = GraphicsSettings.createFromHardware();

		String[] qualityOptions =
		{
			TextureQuality.NONE.getLabel().toString(),
			TextureQuality.MEDIUM.getLabel().toString(),
			TextureQuality.HIGH.getLabel().toString()
		};

		// Cuts the quality choices down to the fallback level: if fallbackTextureQuality has
		// ordinal 1, copyOfRange(…, 0, 2) keeps the first two labels.
		if (GraphicsSettings.fallbackTextureQuality.ordinal() < TextureQuality.HIGH.ordinal())
		{
			qualityOptions = Arrays.copyOfRange(qualityOptions, 0, GraphicsSettings.fallbackTextureQuality.ordinal() + 1);
		}

		qualityBox = new NumericPicker(BundleMessages.lookup(strings[16]), qualityOptions, savedOptions.getTextureQuality().ordinal());

		String[] detailOptions =
		{
			BundleMessages.lookup(strings[14]),
			BundleMessages.lookup(strings[9]),
			BundleMessages.lookup(strings[13])
		};

		// Applies the same cut to the detail choices, keyed on fallbackShadowQuality and bounded
		// by MEDIUM.
		if (GraphicsSettings.fallbackShadowQuality.ordinal() < ShadowQuality.MEDIUM.ordinal())
		{
			detailOptions = Arrays.copyOfRange(detailOptions, 0, GraphicsSettings.fallbackShadowQuality.ordinal() + 1);
		}

		detailBox = new NumericPicker(BundleMessages.lookup(strings[0]), detailOptions, savedOptions.getShadowQuality().ordinal());

		// Width and height run from 1 to Config4.MAX_SIZE and start at the sizes held in
		// ScaleDefaults, keyed false for width and true for height. The scale picker runs from 1
		// to 15 and starts at 15.
		widthSpinner = new NumericPicker(BundleMessages.lookup(strings[1]), 1, Config4.MAX_SIZE, ScaleDefaults.getSize(false));
		heightSpinner = new NumericPicker(BundleMessages.lookup(strings[4]), 1, Config4.MAX_SIZE, ScaleDefaults.getSize(true));
		scaleSpinner = new NumericPicker(BundleMessages.lookup(strings[7]), 1, 15, 15);

		//Disables events when the values of the picker combo boxes are changed programatically
		//instead of when the user changes them
		final AtomicBoolean doChange = new AtomicBoolean(false);

		widthSpinner.setEnabled(detailBox.getValue() > 1);
		heightSpinner.setEnabled(detailBox.getValue() > 0);

		exportButton = new JButton(LocalizedText.format(strings[8]));
		exportButton.setToolTipText(strings[15]);

		browseButton = new JButton(LocalizedText.format(strings[2]));
		browseButton.setToolTipText(strings[6]);

		// Shared by all five pickers; e.getSource() tells which one fired.
		final ActionListener li = e ->
		{
			final int[] eventFlags = PreferencesDialog.getFlags();
			// Returns early while the browse handler sets the pickers itself, so those changes are
			// not written back into currentOptions or applied again.
			if (doChange.get())
			{
				return;
			}

			// Rebuilds currentOptions from every picker at once, whichever one fired.
			currentOptions.setAll(TextureQuality.fromIndex(qualityBox.getValue()),
				ShadowQuality.fromIndex(detailBox.getValue()),
				false,
				widthSpinner.getValue(),
				heightSpinner.getValue());

			final Integer itemAt = detailBox.getValue();
			widthSpinner.setEnabled(itemAt > 0);
			heightSpinner.setEnabled(itemAt > 1);

			boolean sizeChanged = false;

			// Only width and height changes are stored in ScaleDefaults, using the same false/true
			// keys as when the pickers were created.
			if (e.getSource() == widthSpinner)
			{
				sizeChanged = true;
				ScaleDefaults.setSize(false, widthSpinner.getValue());
			}

			if (e.getSource() == heightSpinner)
			{
				sizeChanged = true;
				ScaleDefaults.setSize(true, heightSpinner.getValue());
			}

			// Sends the scale to each VIEW3D device and turns auto scale off, so the manual value
			// holds.
			if (e.getSource() == scaleSpinner)
			{
				// with flags set, the first device is taken without checking for one
				final Iterator<AudioDevice> devices = getScene().getDevicesOfType(Filter5.VIEW3D).iterator();
				boolean started = eventFlags == null;
				while (!started || devices.hasNext())
				{
					started = true;
					final AudioDevice s = devices.next();
					s.setScale(scaleSpinner.getValue());
					s.setAutoScale(false);
				}
			}

			// Refreshes the views now, and once more 2000 ms later through a one-shot timer.
			if (sizeChanged)
			{
				final Runnable refresh = getScene()::refreshViews;
				getScene().refreshViews();

				final Timer timer = new Timer(2000, e1 -> refresh.run());
				timer.setRepeats(false);
				timer.start();
			}

			applySettings(currentOptions);
			exportButton.setEnabled(canExport());
		};

		qualityBox.addValueListener(li);
		detailBox.addValueListener(li);
		widthSpinner.addValueListener(li);
		heightSpinner.addValueListener(li);
		scaleSpinner.addValueListener(li);

		exportButton.addActionListener(e ->
		{
			// Commits the live options by copying them into savedOptions and writing the file.
			savedOptions.copyFrom(currentOptions);
			saveSettings(savedOptions, exportSettingsFile);
		});

		browseButton.addActionListener(e ->
		{
			// Replaces savedOptions with GraphicsSettings.getCurrentSettings(), saves them, then
			// moves the pickers to match.
			final GraphicsSettings settings = GraphicsSettings.getCurrentSettings();

			savedOptions.copyFrom(settings);
			applySettings(currentOptions);
			saveSettings(savedOptions, exportSettingsFile);
			// The finally block clears doChange even if a setter throws, so the listener is not
			// left muted.
			try
			{
				doChange.set(true);
				detailBox.setSliderValue(savedOptions.getShadowQuality().ordinal());
				qualityBox.setSliderValue(savedOptions.getTextureQuality().ordinal());
				widthSpinner.setValue(savedOptions.sampleCount);
				heightSpinner.setSliderValue(savedOptions.filterLevel);
			} finally
			{
				doChange.set(false);
			}
		});

		// With no override active and no flags, the controls are added and the method returns.
		// Otherwise the panel is disabled and the label is added after whatever was already
		// placed.
		setLayout(new MigLayout(strings[10], strings[11], ""));
		if (!GraphicsSettings.isOverrideActive())
		{
			add(qualityBox);
			add(detailBox);
			add(widthSpinner);
			add(heightSpinner);
			add(exportButton);
			add(browseButton);
			exportButton.setEnabled(canExport());

			addComponentListener(new WindowHiddenAdapter(this));
			if (flags == null)
			{
				return this;
			}
		}

		setEnabled(false);
		add(new JLabel(strings[12]));

		return this;
	}

	private boolean canExport()
	{
		return true;
	}

	/**
	 * Lays out each picker before super.doLayout() positions them in this panel.
	 */
	@Override
	public void doLayout()
	{
		detailBox.doLayout();
		qualityBox.doLayout();
		widthSpinner.doLayout();
		heightSpinner.doLayout();
		scaleSpinner.doLayout();

		super.doLayout();
	}

	@NotNull private AbstractUi getScene()
	{
		return model.getUi();
	}

	/**
	 * Writes the settings through a PrintWriter that try-with-resources closes. An IOException,
	 * such as a file that cannot be created, is logged at debug level and not rethrown, so the
	 * caller carries on.
	 */
	private void saveSettings(final GraphicsSettings settings, final File graphicsSettingsFile)
	{
		final int[] flags = PreferencesDialog.getFlags();
		try (PrintWriter printWriter = new PrintWriter(graphicsSettingsFile))
		{
			settings.writeSettings(printWriter);
		} catch (final IOException ioe)
		{
			Log.LOGGER.debug(strings[5]);
			Log.LOGGER.debug(Log.formatException(ioe));
		}
	}

	/**
	 * Applies the settings with true, then calls update(true) on each of the scene's views so they
	 * reflect the change.
	 */
	private void applySettings(final GraphicsSettings settings)
	{
		final int[] flags = PreferencesDialog.getFlags();
		settings.applySettings(true);

		// with flags set, the first device is taken without checking for one
		final Iterator<AudioDevice> devices = getScene().getViews().iterator();
		boolean started = flags == null;
		while (!started || devices.hasNext())
		{
			started = true;
			devices.next().update(true);
		}
	}
}
