package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

class MainWindow3 implements Runnable {
	private final TaskRunner controller;

	MainWindow3(TaskRunner controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		try {
			// custom GUI components

			// task table panel
			PropertyMap properties = new PropertyMap();
			JButton showButton = new JButton(labels[4]);
			showButton.addActionListener(event -> System.out.println(labels[1]));
			showButton.setEnabled(true);
			properties.put(labels[3], showButton);
			TaskTablePanel taskPanelP = new TaskTablePanel(null,
				new String[]{labels[11], labels[5], labels[7]}, properties);
			taskPanelP.loadTasks(controller);
			// action buttons
			PrimaryAction runProfit = new PrimaryAction(this, labels[6], controller);
			SecondaryAction saveProfit = new SecondaryAction(this, labels[2], controller);
			TertiaryAction jsonView = new TertiaryAction(this, labels[8], controller);
			JPanel bottomPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
			bottomPane.add(new JButton(runProfit));
			bottomPane.add(new JButton(saveProfit));
			bottomPane.add(new JButton(jsonView));

			// ---- assemble full layout ----
			JPanel root = new JPanel(new BorderLayout(8, 8));
			root.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			root.add(new JScrollPane(taskPanelP.getTable()), labels[9]);
			root.add(bottomPane, labels[0]);

			JFrame frame = new JFrame(labels[10]);
			frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			frame.add(root);
			frame.pack();

			frame.setLocationByPlatform(true);
			frame.setVisible(true);
			controller.runAll();
		} catch (Exception e) {
			Log.LOGGER.debug(Log.stackTrace(e));
		}
	}

	private static final String[] labels;

	static {
		String[] decoded = new String[12];
		int count = 0;
		// two packed sources, each read as length-prefixed chunks
		String packed = "";
		int chunkLength = '\u0005';
		int key = 17;
		boolean lastSource = false;
		int index = -1;
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while (true) {
			index++;
			decoded[count++] = unscramble(packed.substring(index, index + chunkLength), key);
			index += chunkLength;
			if (index < packed.length()) {
				chunkLength = packed.charAt(index);
			} else if (!lastSource) {
				packed = "";
				chunkLength = '\u0004';
				key = 19;
				lastSource = true;
				index = -1;
			} else {
				break;
			}
		}
		labels = decoded;
	}

	// XORs each character with the key combined with a rotating mask
	private static String unscramble(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int pos = 0;
		do {
			int mask;
			switch (pos % 7) {
			case 0:
				mask = 38;
				break;
			case 1:
				mask = 46;
				break;
			case 2:
				mask = 125;
				break;
			case 3:
				mask = 42;
				break;
			case 4:
				mask = 123;
				break;
			case 5:
				mask = 107;
				break;
			default:
				mask = 126;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			pos++;
		} while (pos < chars.length);
		return new String(chars).intern();
	}
}
