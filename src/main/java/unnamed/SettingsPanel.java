/*
 * Builds a settings form with five label-and-spinner rows, each spinner seeded from a static field
 * of Constants. An apply button writes the grid count, scale, opacity and line width back into
 * Constants. Nothing changes in Constants until apply is pressed. Label texts come from
 * BundleMessages lookups keyed by entries of the labels table, and the same table supplies the
 * MigLayout layout and component constraints.
 */
package unnamed;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public  class SettingsPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Filled by the static initializer before any panel is built, with all 19 indexes used below
	 * as message keys or layout constraints.
	 */
	private static final String[] labels;

	// decodes the packed label table, stored in two blocks
	static {
		String[] decoded = new String[19];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\b';
		int pos = -1;
		int key = 76;
		boolean secondBlock = false;
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 43; break;
					case 1: mask = 115; break;
					case 2: mask = 33; break;
					case 3: mask = 17; break;
					case 4: mask = 3; break;
					case 5: mask = 127; break;
					default: mask = 7; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (secondBlock) break;
			packed = "";
			packedLength = packed.length();
			partLength = '$';
			pos = -1;
			key = 50;
			secondBlock = true;
		}
		labels = decoded;
	}

	public SettingsPanel() {
		super();
		// The layout's column and row constraints come from the table, and the constraint passed
		// to each add call below places that component in the grid.
		setLayout(new MigLayout("", labels[4], labels[15]));
		
		JLabel  		label 		= new JLabel(BundleMessages.lookup(labels[1]));  
		// Grid count is limited to 3 through 10 in steps of 1. SpinnerNumberModel throws
		// IllegalArgumentException if Constants.gridCount lies outside that range, and the same
		// holds for each seeded value below.
		SpinnerNumberModel model 	=  new SpinnerNumberModel(Constants.gridCount, 3, 10, 1);													
		JSpinner		spin		= new JSpinner();
		spin.setModel(model);
		this.add(label, labels[0]);
		this.add(spin, labels[10]);
		
		JLabel  		label2 		= new JLabel(BundleMessages.lookup(labels[18]));  
		// The cast to double selects the double constructor, so this spinner yields Double values,
		// which the apply listener casts back; the range is 0.05 to 1.
		SpinnerNumberModel model2 	=  new SpinnerNumberModel((double)Constants.scaleValue, .05d, 1d, .05d);													
		JSpinner		spin2		= new JSpinner();
		spin2.setModel(model2);
		this.add(label2, labels[6]);
		this.add(spin2, labels[8]);
		
		JLabel  		label3 		= new JLabel(BundleMessages.lookup(labels[14]));  
		JSpinner		spin3		= new JSpinner();
		spin3.setModel(new SpinnerNumberModel((double)Constants.opacityValue, .1d, 1d, .05d));
		this.add(label3, labels[11]);
		this.add(spin3, labels[5]);
		
		JLabel  		label4 		= new JLabel(BundleMessages.lookup(labels[2]));  
		JSpinner		spin4		= new JSpinner();
		spin4.setModel(new SpinnerNumberModel(Constants.lineLimit, 1, 50, 1));
		this.add(label4, labels[13]);
		this.add(spin4, labels[7]);
		
		JLabel  		label5 		= new JLabel(BundleMessages.lookup(labels[17]));  
		JSpinner		spin5		= new JSpinner();
		// Line width is shown multiplied by 1000 and divided back on apply. For example, a stored
		// 0.002 appears as 2.0, and an entered 2.5 is saved as 0.0025. The scaled value must fit
		// within 0 to 10.
		spin5.setModel(new SpinnerNumberModel(Constants.lineWidth * 1000.0, 0d, 10d, 0.5d));
		this.add(label5, labels[3]);
		this.add(spin5, labels[16]);
		
		JButton apply = new JButton(BundleMessages.lookup(labels[9]));
		apply.addActionListener(e -> {
			// The casts depend on each model's number type: Integer for the grid spinner and
			// Double for the scale, opacity and width spinners.
			int grid = (Integer) spin.getValue();
			double value = (Double) spin2.getValue();
			double opacity = (Double) spin3.getValue();
			((Integer) spin4.getValue()).intValue();
			double width = (Double) spin5.getValue() / 1000.0;
			Constants.gridCount = grid;
			// The spinners' doubles are narrowed to float for the Constants fields.
			Constants.scaleValue = (float) value;
			Constants.opacityValue = (float) opacity;
			Constants.lineWidth = (float) width;
		});
		
		this.add(apply, labels[12]);
	}
	
}
