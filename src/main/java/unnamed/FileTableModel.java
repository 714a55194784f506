/*
 * Shows a list of PageSource objects as a Swing table. Each column index is mapped through
 * FileTable.COLUMNS to one PageSource getter or setter, so column order depends on that array, not
 * on the order of the names here. Rows are held in one list that callers grow and shrink through
 * this model, and each change fires a table event so attached views repaint. Failures while
 * reading or writing a cell are logged through Log.LOGGER with a prefix from the decoded string
 * table instead of being thrown.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class FileTableModel extends AbstractTableModel
{

	private static final long serialVersionUID = -1849750454719642016L;
	String[] columnNames =
		{
			Column.FILETYPE.getLabel(),
			Column.FILEPATH.getLabel(),
			Column.FILENAME.getLabel(),
			Column.FILEEXT.getLabel(),
			Column.ID.getLabel(),
			Column.OUTPUTNAME.getLabel(),
			Column.POSITION.getLabel(),
			Column.STATUS.getLabel(),
			Column.STATE.getLabel(),
			Column.COMMENT.getLabel() } ;

	Class<?>[] columnClasses =
		{
			Column.FILETYPE.getType(),
			Column.FILEPATH.getType(),
			Column.FILENAME.getType(),
			Column.FILEEXT.getType(),
			Column.ID.getType(),
			Column.OUTPUTNAME.getType(),
			Column.POSITION.getType(),
			Column.STATUS.getType(),
			Column.STATE.getType(),
			Column.COMMENT.getType() } ;
	List<PageSource> rows = new ArrayList<PageSource>() ;
	final FileTable owner ;
	/**
	 * Filled once by the static block below and used only as prefixes for the two error log
	 * messages.
	 */
	private static final String[] strings ;

	// Decodes the encoded string table; each chunk is prefixed by its length
	static
	{
		String[] decoded = new String[2] ;
		int count = 0 ;
		String encoded = "" ;
		int encodedLength = encoded.length() ;
		char chunkLength = '\u0016' ;
		int index = -1 ;
		java.util.Arrays.fill(decoded, "");
		while (true)
		{
			if (encoded.length() == 0) { strings = decoded; break; }
			index++ ;
			char[] chars = encoded.substring(index, index + chunkLength).toCharArray() ;
			int j = 0 ;
			do
			{
				int key ;
				switch (j % 7)
				{
				case 0:
					key = 63 ;
					break ;
				case 1:
					key = 18 ;
					break ;
				case 2:
					key = 119 ;
					break ;
				case 3:
					key = 37 ;
					break ;
				case 4:
					key = 87 ;
					break ;
				case 5:
					key = 78 ;
					break ;
				default:
					key = 43 ;
					break ;
				}
				chars[j] = (char) (chars[j] ^ (124 ^ key)) ;
				j++ ;
			}
			while (j < chars.length) ;
			decoded[count++] = new String(chars).intern() ;
			if ((index += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(index) ;
				continue ;
			}
			strings = decoded ;
			break ;
		}
	}

	/**
	 * The owner is only stored here; the model itself never calls back into it.
	 */
	FileTableModel(FileTable owner)
	{
		super() ;
		this.owner = owner ;
	}
	public void refresh()
	{
		this.fireTableDataChanged() ;
	}
	/**
	 * Tells listeners that rows first through last, inclusive, changed without any change to the
	 * row count.
	 */
	public void refreshRows(int first, int last)
	{
		this.fireTableRowsUpdated(first, last) ;
	}
	/**
	 * Removing shifts every later row down by one, so any row index held from before the call is
	 * stale afterwards; a full data-changed event is fired for that reason.
	 */
	public void removeRow(int unifiedIndex)
	{
		this.rows.remove(unifiedIndex) ;
		this.fireTableDataChanged() ;
	}
	public int getRowCount() { return rows.size() ; }
	public int getColumnCount() { return columnNames.length ; }
	/**
	 * Any exception here is logged and null is returned, for example a row index of 5 when only 3
	 * rows exist, or a Column with no case below.
	 */
	public Object getValueAt(int row, int col)
	{
		Object o = null ;
		try
		{
			switch(FileTable.COLUMNS[col])
			{
			case COMMENT:
				o = this.rows.get(row).getComment() ;
				break ;
			case FILEEXT:
				o = this.rows.get(row).getFileExt() ;
				break ;
			case FILENAME:
				o = this.rows.get(row).getFileName() ;
				break ;
			case FILEPATH:
				o = this.rows.get(row).getFilePath() ;
				break ;
			case FILETYPE:
				o = this.rows.get(row).getFileType() ;
				break ;
			case ID:
				o = this.rows.get(row).getId() ;
				break ;
			case OUTPUTNAME:
				o = this.rows.get(row).getOutputName() ;
				break ;
			case POSITION:
				o = this.rows.get(row).getPosition() ;
				break ;
			case STATE:
				o = this.rows.get(row).getState() ;
				break ;
			case STATUS:
				o = this.rows.get(row).getStatus() ;
				break ;
			default:
				break ;
			}
		}
		catch (Exception e)
		{
			Log.LOGGER.error(strings[0] + e.toString()) ;
		}
		return o ;
	}
	/**
	 * Returns the live backing list, so rows changed through it raise no event until refresh() is
	 * called.
	 */
	public List<PageSource> getRows()
	{
		return this.rows ;
	}
	public PageSource getRow(int i)
	{
		return rows.get(i) ;
	}
	public List<PageSource> getEntries()
	{
		return getRows() ;
	}
	public PageSource getEntry(int i)
	{
		return getRow(i) ;
	}
	/**
	 * The index is read after adding and before the event fires: with 3 rows, the new row gets
	 * size 4 minus 1, which is 3.
	 */
	public int addRow(PageSource pageSource)
	{
		this.rows.add(pageSource) ;
		int newRowIndex = this.getRowCount() - 1 ;
		this.fireTableDataChanged() ;
		return newRowIndex ;
	}
	public String getColumnName(int column) { return columnNames[column] ; }
	/**
	 * The class is taken from the runtime type of the value in row 0, so it goes through
	 * getValueAt and follows whatever that row holds.
	 */
	public Class<?> getColumnClass(int columnIndex) { return getValueAt(0,columnIndex).getClass() ; }
	public boolean isCellEditable(int row, int column) { return false ; } // change to true to allow content editing
	/**
	 * Values are cast to the setter's type; a value of the wrong type, or null for an int column,
	 * throws inside the try, gets logged, and fires no event.
	 */
	public void setValueAt(Object value, int row, int col)
	{
		boolean valueSet = true ;
		try
		{
			switch(FileTable.COLUMNS[col])
			{
			case COMMENT:
				this.rows.get(row).setComment((String)(value)) ;
				break ;
			case FILEEXT:
				this.rows.get(row).setFilePath((String)(value)) ;
				break ;
			case FILENAME:
				this.rows.get(row).setFilePath((String)(value)) ;
				break ;
			case FILEPATH:
				this.rows.get(row).setFilePath((String)(value)) ;
				break ;
			case FILETYPE:
				this.rows.get(row).setFileType((PointListFormat) (value)) ;
				break ;
			case ID:
				this.rows.get(row).setId((int)(value)) ;
				break ;
			case OUTPUTNAME:
				this.rows.get(row).setOutputName((String)(value)) ;
				break ;
			case POSITION:
				this.rows.get(row).setPosition((String)(value)) ;
				break ;
			case STATE:
				this.rows.get(row).setState((int)(value)) ;
				break ;
			case STATUS:
				this.rows.get(row).setStatus((int)(value)) ;
				break ;
			default:
				valueSet = false ;
				break ;
			}
			// Only a matched column fires an update, so an unmapped column leaves listeners
			// untouched.
			if (valueSet)
			{
				this.fireTableRowsUpdated(row, col) ;
			}
		}
		catch (Exception e)
		{
			Log.LOGGER.error(strings[1] + e.toString()) ;
		}
	}
}
