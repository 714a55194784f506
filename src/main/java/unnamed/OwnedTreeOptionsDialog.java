/*
 * Tree options dialog that stores itself in the FileSource's activeDialog field when shown. It
 * clears that field when hidden, or when AbstractIndex yields no names.
 */
package unnamed;

import java.awt.Window;

class OwnedTreeOptionsDialog extends TreeOptionsDialog
{
	final FileSource host;
	OwnedTreeOptionsDialog(FileSource host, Window parent, ChooserModel model, String title)
	{
		super(parent, model, title);
		this.host = host;
	}
	@Override
	public void setVisible(boolean b)
	{
		String[] columnNames = AbstractIndex.getNames();
		super.setVisible(b);
		if (isVisible())
		{
			host.activeDialog = this;
			if (columnNames != null)
				return;
		}
		host.activeDialog = null;
	}
}
