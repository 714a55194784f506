/*
 * Builds the tool panel as three ButtonRows: a merge group of six tools, an export group of three,
 * and a sync group of four. Each tool is constructed with the shared button size and that row's
 * list before the list is wrapped in a ButtonRow. A trailing tool is given the panel itself, and
 * the build may bump a global counter.
 */
package unnamed;

import java.awt.Dimension;
import java.util.ArrayList;

public class ToolButtonPanel extends BasePanel2 {

	private static final long serialVersionUID = 1L;

	public ToolButtonPanel(DockView dockView, int panelPosition) {
		super(dockView, panelPosition);
		build();
	}

	@Override
	public final boolean build() {

		int buttonSize = getButtonSize();

		// The cell is 8 px wider than the icon size and 16 px wider again horizontally; for
		// example, a size of 24 gives 32, so each cell is 48×32.
		int buttonWidth = buttonSize + 8;
		Dimension buttonDimension = new Dimension(buttonWidth + 16, buttonWidth);

		ArrayList buttons = new ArrayList<>();

		ArrayList mergeGroup = buttons;
		new MergeCommand(buttonSize, mergeGroup);
		new SecondMergeGroupTool(buttonSize, buttons);
		new ThirdMergeGroupTool(buttonSize, buttons);
		new FourthMergeGroupTool(buttonSize, buttons);
		new FifthMergeGroupTool(buttonSize, buttons);
		new SixthMergeGroupTool(buttonSize, buttons);

		add(new ButtonRow(buttons, buttonDimension));

		// A fresh list for each row keeps the three groups' buttons separate.
		buttons = new ArrayList<>();

		ArrayList exportGroup = buttons;
		new FirstExportGroupTool(buttonSize, exportGroup);
		new SecondExportGroupTool(buttonSize, exportGroup);
		new ThirdExportGroupTool(buttonSize, exportGroup);

		add(new ButtonRow(buttons, buttonDimension));

		buttons = new ArrayList<>();

		ArrayList syncGroup = buttons;
		new FirstSyncGroupTool(buttonSize, syncGroup);
		new SecondSyncGroupTool(buttonSize, syncGroup);
		new CylinderTool(buttonSize, syncGroup);
		new RouteBuilder(buttonSize, syncGroup);

		add(new ButtonRow(buttons, buttonDimension));

		// Unlike the grouped tools, this one receives the panel rather than a row list.
		new TrailingToolButton(this, buttonSize);

		// The count is raised only when getCounters() returns null; it is a plain read, increment
		// and write of Counter's value.
		if (BasePanel2.getCounters() == null) {

			int count = Counter.getCount();
			count++;
			Counter.setCount(count);
		}

		return true;
	}
}
