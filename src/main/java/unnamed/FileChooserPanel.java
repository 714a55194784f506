/*
 * Builds a panel with a checkbox that switches an input on or off and a content area holding a
 * file selector, a load button and a text area showing the report from the Filter2 settings.
 * Choosing a path in the selector only stores it in selectedPath. The button passes the stored
 * path to settings.loadFile and shows the new report. The checkbox writes its state into settings
 * and enables or disables everything inside the content panel.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Dimension;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.stage.FileChooser;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class FileChooserPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the enabled state, the input file and the report; the panel keeps only the chosen path
	 * itself.
	 */
	@NotNull protected final Filter2 settings;

	private JPanel contentPanel;

	/**
	 * Set by getSelectedPath during buildUi and afterwards replaced only by non-null paths.
	 */
	@NotNull protected Path selectedPath;
	private JTextArea infoArea;
	protected JButton browseButton;

	private static final String[] strings;

	// decodes the string table, first block then second block, each with its own key
	static
	{
		// Same decoding scheme as the ExportPanel table, with its own seven masks, keys and
		// lengths.
		String[] tempStrings = new String[13];
		int i = 0;
		String str = "";
		int len = str.length();
		char c = '\u0015';
		int pos = -1;
		int key = 78;
		boolean lastBlock = false;
		java.util.Arrays.fill(tempStrings, "");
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
						mask = 113;
						break;
					case 1:
						mask = 85;
						break;
					case 2:
						mask = 34;
						break;
					case 3:
						mask = 76;
						break;
					case 4:
						mask = 43;
						break;
					case 5:
						mask = 20;
						break;
					default:
						mask = 117;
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
			c = '\f';
			pos = -1;
			key = 8;
			lastBlock = true;
		}
		strings = tempStrings;
	}

	public FileChooserPanel(final @NotNull Filter2 settings)
	{
		this.settings = Objects.requireNonNull(settings);

		buildUi();
	}

	/**
	 * getSelectedPath runs first so the file selector is created with a non-null starting path.
	 */
	public final JPanel buildUi()
	{
		getSelectedPath();

		setLayout(new MigLayoutProvider(strings[7], strings[11], strings[4]).createLayout());

		//Enable an input panel
		final JCheckBox checkBox = new JCheckBox((Icon) null, settings.isEnabled());
		checkBox.setText(LocalizedText.format(strings[8]));
		checkBox.setToolTipText(LocalizedText.format(strings[6]));
		checkBox.addActionListener(e -> updateState(checkBox.isSelected()));

		add(checkBox);

		contentPanel = new JPanel();
		contentPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPanel.setLayout(new MigLayout(strings[12], strings[3], strings[10]));
		add(contentPanel);

		// Puts one custom filter first, followed by the cloud filters from Category.CLOUD.
		final List<FileChooser.ExtensionFilter> modelFilters = new ArrayList<>();
		modelFilters.add(new FileChooser.ExtensionFilter(strings[0], strings[2]));
		modelFilters.addAll(Category.CLOUD.getFilters(false, true));

		// The selector reports chosen paths through acceptPath, which rejects null.
		final FileSelector inputFileChooser = new FileSelector(selectedPath, new LocalizedText(strings[5]), modelFilters,  this::acceptPath);
		contentPanel.add(inputFileChooser);

		browseButton = new JButton(LocalizedText.format(strings[1]));
		browseButton.setToolTipText(strings[9]);
		browseButton.addActionListener(e -> applySelection());
		contentPanel.add(browseButton);

		infoArea = new JTextArea("");

		final JScrollPane scrollPane = new JScrollPane(infoArea);
		scrollPane.setPreferredSize(new Dimension(300, 200));
		contentPanel.add(scrollPane);

		// Applies the initial enabled state, which also fills the info area with the current
		// report.
		updateState(settings.isEnabled());

		return this;
	}

	/**
	 * Stores the state in settings before refreshing the report, so the text matches the new
	 * state.
	 */
	private void updateState(final boolean enabled)
	{
		settings.setEnabled(enabled);
		infoArea.setText(settings.getReport().getText());

		//Enable/disable all input components
		UiStyles.setEnabledRecursively(contentPanel, enabled);
	}

	private boolean acceptPath(final @Nullable Path path)
	{
		return setSelectedPath(path);
	}

	/**
	 * On null, returns false and keeps the previous path; otherwise stores the path and returns
	 * true.
	 */
	private boolean setSelectedPath(final @Nullable Path path)
	{
		if (path == null)
		{
			return false;
		}

		selectedPath = path;

		return true;
	}

	/**
	 * Loads the last accepted path even if it has not changed, then shows the report produced by
	 * that load.
	 */
	private void applySelection()
	{
		settings.loadFile(selectedPath.toFile());
		infoArea.setText(settings.getReport().getText());
	}

	/**
	 * Recomputes the path from settings on every call and overwrites any path accepted through the
	 * selector. With no input file set, Paths.get("") yields an empty path.
	 */
	public @NotNull Path getSelectedPath()
	{
		final File randomAccessSaveFile = settings.getInputFile();
		selectedPath = Objects.nonNull(randomAccessSaveFile) ? randomAccessSaveFile.toPath() : Paths.get("");

		return selectedPath;
	}
}
