/*
 * Builds a row of toolbar buttons for project actions: save, load, an optional generate action,
 * reload, a dialog opener, CSV export and two folder-open commands. Each add method loads an icon,
 * creates the button through ButtonFactory, attaches a listener that acts on the shared project,
 * and appends it to the panel. Icon names and descriptions come by index from STRINGS, which the
 * static initializer fills before any instance exists.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JToolBar;

public class ExportPanel extends BasePanel2
{
	private static final long serialVersionUID = 1L;
	private JButton firstButton; // Project Save button
	private JButton secondButton; // Project Load button
	private JButton thirdButton;
	private JButton unusedButton;
	private JButton separatedButton;
	private JButton exportButton;
	private JButton openFolderButton;
	private JButton outputFolderButton;
	/**
	 * The settings object every button action works on; the constructor rejects null, so the
	 * listeners never see a missing project.
	 */
	@NotNull
	private Settings project;
	/** Decoded text table, filled by the static initializer. */
	private static final String[] STRINGS;

	/**
	 * Constructor.
	 */
	public ExportPanel(final DockView panel, final int station, final Settings project)
	{
		super(panel, station);
		// The project must be set before init runs, because every button builder reads it.
		this.project = Objects.requireNonNull(project);
		init();
	}

	/**
	 * Construct the panel.
	 */
	@Override
	public final boolean init()
	{
		// Buttons are appended in call order, which fixes their order on the panel; the
		// open-folder button comes before the output-folder button.
		addFirstButton();
		addSecondButton();
		addOptionalButton();
		addScanButton();
		addSeparatedButton();
		addExportButton();
		addOpenFolderButton();
		addOutputFolderButton();
		return true;
	}

	/**
	 * Create the Project Save button.
	 */
	private void addFirstButton()
	{
		final List list = ButtonFactory.loadIcons(new String[] { STRINGS[11] });
		firstButton = ButtonFactory.createButton(LocalizedText.EMPTY, list, getTooltip(), null, null, new LocalizedText(STRINGS[14]),
				getButtonSize());
		firstButton.addActionListener(event -> {
			final LocalizedText information = new LocalizedText(STRINGS[3]);
			// A fresh LocalizedText is built on each click and handed to the session manager
			// alongside the project.
			Session2.getManager().saveProject(project, information);
		});
		add(firstButton);
	}

	/**
	 * Create the Project Load button.
	 */
	private void addSecondButton()
	{
		final List list = ButtonFactory.loadIcons(new String[] { STRINGS[17] });
		secondButton = ButtonFactory.createButton(LocalizedText.EMPTY, list, getTooltip(), null, null, new LocalizedText(STRINGS[8]),
				getButtonSize());
		secondButton.addActionListener(event -> Session2.getManager().openProject(project));
		add(secondButton);
	}

	/**
	 * Create the Optional button.
	 */
	private void addOptionalButton()
	{
		// With the feature off, no button is made and the method adds nothing.
		if (!Feature2.MSCREATOR.isEnabled())
		{
			return;
		}
		final List list = ButtonFactory.loadIcons(new String[] { STRINGS[19] });
		thirdButton = ButtonFactory.createButton(LocalizedText.EMPTY, list, ""
				, null, null, new LocalizedText(STRINGS[10]), getButtonSize());
		thirdButton.addActionListener(event -> {
			BaseCalibration.generate((ProjectData) project);
		});
		add(thirdButton);
	}

	/**
	 * Create the Scan button.
	 */
	private void addScanButton()
	{
		final AppContext3 context = AppContext3.getCurrent();
		// No button is added when there is no current context, or when the context is not busy and
		// the feature is off; for example a busy context with the feature off still gets the
		// button.
		if ((context == null) || ((context != null) && !context.isBusy() && !Feature2.MSCREATOR.isEnabled()))
		{
			return;
		}
		final List list = ButtonFactory.loadIcons(new String[] { STRINGS[2] });
		thirdButton = ButtonFactory.createButton(LocalizedText.EMPTY, list, ""
				, null, null, new LocalizedText(STRINGS[12]), getButtonSize());
		thirdButton.addActionListener(event -> {
			project.reload();
		});
		add(thirdButton);
	}

	/**
	 * Create the Separated button.
	 */
	private void addSeparatedButton()
	{
		// The separator is added first, so it sits between the earlier buttons and this one.
		add(new JToolBar.Separator());
		final List list = ButtonFactory.loadIcons(new String[] { STRINGS[15] });
		separatedButton = ButtonFactory.createButton(LocalizedText.EMPTY, list, getTooltip(), null, null, new LocalizedText(STRINGS[18]),
				getButtonSize());
		separatedButton.addActionListener(event -> {
			final ActionDialog dialog = project.getDialog();
			// The host is looked up on each click rather than once at build time.
			AnchorManager3 hostArea = super.getHost();
			hostArea.show(dialog);
		});
		add(separatedButton);
	}

	/**
	 * Create the Export button.
	 */
	private void addExportButton()
	{
		// The calibration is read once while building; if there is none, no export button exists,
		// and otherwise the listener keeps this same instance.
		final BaseCalibration calibration = project.getCalibrationManager().getCalibration();
		if (calibration == null)
		{
			return;
		}
		final LocalizedText description = new LocalizedText(STRINGS[0]);
		final List list = ButtonFactory.loadIcons(new String[] { STRINGS[9] });
		exportButton = ButtonFactory.createButton(LocalizedText.EMPTY, list, getTooltip(), null, null, description,
				getButtonSize());
		exportButton.addActionListener(event -> {
			exportCsv(calibration, description);
		});
		add(exportButton);
	}

	/**
	 * Create the Output Folder button.
	 */
	private void addOutputFolderButton()
	{
		final LocalizedText information = new LocalizedText(STRINGS[1]);
		final List list = ButtonFactory.loadIcons(new String[] { STRINGS[13] });
		outputFolderButton = ButtonFactory.createButton(LocalizedText.EMPTY, list, "", null, null, information, getButtonSize());
		// The folder path is computed once when the button is built, so later changes to the
		// output folder are not seen by the listener; a null path becomes an empty string.
		final Path path = project != null ? project.getOutputFolder(false).resolve(STRINGS[4]).toAbsolutePath()
				: null;
		final String folderPath = (path != null) ? path.toString() : "";
		outputFolderButton.addActionListener(event -> {
			ExternalCommand.run(STRINGS[16], new String[] { Setting.FOLDER_OUTPUT_PATH.getValue(),
					folderPath });
		});
		// The listener is attached either way; only the enabled state depends on the environment
		// and the scan feature.
		outputFolderButton.setEnabled(!Environment.isRestricted() && Feature2.MSCREATOR_SCAN.isEnabled());
		add(outputFolderButton);
	}

	/**
	 * Create the Open Folder button.
	 */
	private void addOpenFolderButton()
	{
		add(new JToolBar.Separator());
		final LocalizedText information = new LocalizedText(STRINGS[7]);
		final List list = ButtonFactory.loadIcons(new String[] { STRINGS[5] });
		openFolderButton = ButtonFactory.createButton(LocalizedText.EMPTY, list, "", null, null, information, getButtonSize());
		// Unlike the output-folder button, this asks for the output folder with true and resolves
		// no subfolder.
		final Path path = project != null ? project.getOutputFolder(true).toAbsolutePath() : null;
		final String folderPath = (path != null) ? path.toString() : "";
		openFolderButton.addActionListener(event -> {
			ExternalCommand.run(STRINGS[6], new String[] { Setting.FOLDER_OUTPUT_PATH.getValue(),
					folderPath });
		});
		openFolderButton.setEnabled(!Environment.isRestricted() && Feature2.MSCREATOR_SCAN.isEnabled());
		add(openFolderButton);
	}

	/**
	 * Export CSV worker method.
	 */
	public static void exportCsv(final BaseCalibration calibration, final LocalizedText description)
	{
		// Delegates to Exporter2 with the CSV format; the description passed in is the same text
		// shown on the export button.
		Exporter2.export(DataFormat.CSV, calibration, description);
	}

	/*
	 * Decodes the text table: two data parts, each a sequence of length-prefixed
	 * chunks XOR-ed with a per-part key and a 7-entry rolling mask.
	 */
	static
	{
		// Twenty slots, filled in order as each chunk is decoded.
		final String[] decoded = new String[20];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Only the first chunk's length is set here; each later length is read from the character
		// just before its chunk.
		int chunkLength = '*';
		int position = -1;
		int key = 40;
		boolean secondPart = false;

		while (true)
		{
			// The position starts on the length character, so this step moves past it to the first
			// character of the chunk.
			position++;
			final char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				final int mask;
				// The mask repeats every seven characters; for example index 9 uses case 2.
				switch (index % 7)
				{
					case 0:
						mask = 61;
						break;
					case 1:
						mask = 41;
						break;
					case 2:
						mask = 58;
						break;
					case 3:
						mask = 86;
						break;
					case 4:
						mask = 75;
						break;
					case 5:
						mask = 10;
						break;
					default:
						mask = 76;
						break;
				}
				// Each character is XOR-ed with the part key combined with the rolling mask.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			// More data remains in this part, so the next length character is read and the loop
			// decodes another chunk.
			if (position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			// After the first part runs out, the loop switches to the second part with its own key
			// and first chunk length; running out of the second part ends the loop.
			data = "";
			dataLength = data.length();
			chunkLength = ')';
			position = -1;
			key = 95;
			secondPart = true;
		}
		STRINGS = decoded;
	}

}
