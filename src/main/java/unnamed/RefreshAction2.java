/*
 * Opens a DateTimePickerDialog with argument 2, then gives its selected date to the window's
 * summary panel and scrollable view and repaints so both show it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshAction2 extends AbstractAction
{

	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		DateTimePickerDialog datetimepickerdialog = new DateTimePickerDialog(2);
		window.summaryPanel.setDate(datetimepickerdialog.getSelectedDate());
		window.scrollableView.setDate(datetimepickerdialog.getSelectedDate());
		window.repaint();
	}

	RefreshAction2(MainWindow mainwindow, String s)
	{
		super(s);
		window = mainwindow;
	}

	final MainWindow window;
}
