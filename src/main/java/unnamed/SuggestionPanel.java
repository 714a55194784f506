package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public class SuggestionPanel {

	JPopupMenu popup;
	private final Set<String> items;
	private JPanel listPanel;
	private JComboBox<String> comboBox;
	final AlertButtonManager owner;
	FlagUtil view;

	private static final String[] strings;

	static {
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0003';
		int offset = -1;
		java.util.Arrays.fill(decoded, "");
		if (encoded.length() > 0)
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 11;
					break;
				case 1:
					mask = 104;
					break;
				case 2:
					mask = 61;
					break;
				case 3:
					mask = 97;
					break;
				case 4:
					mask = 23;
					break;
				case 5:
					mask = 90;
					break;
				default:
					mask = 21;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (88 ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			break;
		}
		strings = decoded;
	}

	SuggestionPanel(AlertButtonManager owner) {
		this.owner = owner;
		items = new TreeSet<>();

		view = new FlagUtil();
		owner.window.setSize(Toolkit.getDefaultToolkit().getScreenSize());
		AlertButtonManager.popupSize = owner.computeSize();
		comboBox = view.getComboBox();
		listPanel = view.getListPanel();

		view.getTriggerButton().addActionListener(event -> {
			owner.entries.clear();
			items.clear();
			comboBox.removeAll();
			listPanel.removeAll();
			owner.refreshStatus();
		});
		items.add("");
		items.add(strings[1]);
		String[] values = new String[items.size()];
		items.toArray(values);
		FlagUtil.getFlagArray();
		comboBox.removeAllItems();
		for (String value : values) {
			comboBox.addItem(value);
		}
		comboBox.setEditable(true);
		comboBox.setEditor(new BasicComboBoxEditor());
		comboBox.addActionListener(event -> {
			owner.statusText = comboBox.getSelectedItem().toString();
			owner.refreshStatus();
		});
		refresh(owner.statusText);
	}

	void refresh(String text) {
		listPanel.removeAll();
		items.clear();
		Iterator<Map.Entry<String, EntryListener>> iter;
		int entryPanelWidth;
		Component vglue;
		{
			int popupX = owner.anchor.getWidth() - (int) AlertButtonManager.popupSize.getWidth();
			FlagUtil.getFlagArray();
			{
				int popupY = (int) (-AlertButtonManager.popupSize.getHeight());
				if (popup == null) {
					popup = new NodePopupMenu(this);
				}
				popup.add(view.createContent(AlertButtonManager.popupSize));
				popup.setPopupSize(AlertButtonManager.popupSize);
				popup.show(owner.anchor, popupX, popupY);
				entryPanelWidth = view.getScrollPane().getViewport().getWidth();
				vglue = Box.createVerticalGlue();
				iter = owner.entries.entrySet().iterator();
			}
		}
		for (;;) {
			if (iter.hasNext()) {
				Map.Entry<String, EntryListener> e = iter.next();

				EntryListener listener = e.getValue();
				addOptions(listener);
				if (!"".equals(text) && !matchesSelection(listener)) {
					continue;
				}
				if (listPanel.getComponentCount() > 0) {
					listPanel.add(Box.createVerticalStrut(2));
				}
				Component panel = e.getValue().render(DisplayMode.LIST);
				panel.setMaximumSize(new Dimension(entryPanelWidth, (int) panel.getPreferredSize().getHeight()));
				listPanel.add(panel);
				view.validate();
				listPanel.add(vglue);
				panel.repaint();
				continue;
			}

			break;
		}

		items.add("");
		items.add(strings[0]);
		String[] values = new String[items.size()];
		items.toArray(values);
		comboBox.setModel(new DefaultComboBoxModel<>(values));
		comboBox.setEditable(true);
		view.revalidate();
		view.repaint();
		comboBox.setSelectedItem(owner.statusText);
		view.revalidate();
		view.repaint();
	}

	private void addOptions(EntryListener e) {
		FlagUtil.getFlagArray();
		Iterator<String> iterator = e.getKeywords().iterator();
		while (iterator.hasNext()) {
			String s = iterator.next();
			items.add(s);
		}
	}

	private boolean matchesSelection(EntryListener e) {
		FlagUtil.getFlagArray();
		Iterator<String> iter = e.getKeywords().iterator();
		while (iter.hasNext()) {
			String s = iter.next();
			if (s.equals(owner.statusText)) {
				return true;
			}
		}

		return false;
	}

	static AlertButtonManager getOwner(SuggestionPanel suggestionPanel) {
		return suggestionPanel.owner;
	}
}
