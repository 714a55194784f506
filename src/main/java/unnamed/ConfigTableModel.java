package unnamed;

import javax.swing.table.AbstractTableModel;

class ConfigTableModel extends AbstractTableModel 
{
	private static final long serialVersionUID = 1L ;
	private String[] columnNames;
	private Object[][] data;
	final AppConfig2 config ;
	ConfigTableModel(AppConfig2 config)
	{
		this.config = config ;
		this.columnNames = new String[] { 
			strings[2],
			strings[21],
			strings[17],
			strings[15],
			strings[9] } ;
		this.data = new Object[][] {
			{strings[22], strings[5],  strings[11], new Integer(5), new Boolean(false) },
			{strings[18], strings[20], strings[1], new Integer(3), new Boolean(true) },
			{strings[23], strings[0], strings[14], new Integer(2), new Boolean(false) },
			{strings[12], strings[19], strings[26], new Integer(20), new Boolean(true) },
			{strings[10], strings[8], strings[25], new Integer(10), new Boolean(false) }
		} ;
	}
	public int getColumnCount() {
		return columnNames.length; }
	public int getRowCount() {
		return data.length; }
	public String getColumnName(int col) {
		return columnNames[col]; }
	public Object getValueAt(int row, int col) {
		return data[row][col]; }
	public Class<? extends Object> getColumnClass(int c) {
		return getValueAt(0, c).getClass(); }
	public boolean isCellEditable(int row, int col) {
		if (col < 2) {return false ;} else {return true ;} }
	public void setValueAt(Object value, int row, int col)
	{
		if (config.debug)
		{
			System.out.println(strings[7] + row + "" + col + strings[13] + value + strings[16] + value.getClass() + "") ;
		}
		data[row][col] = value ;
		fireTableCellUpdated(row, col) ;
		if (config.debug)
		{
			System.out.println(strings[6]) ;
			dumpData() ;
		}
	}
	private void dumpData()
	{
		int numRows = getRowCount() ;
		int numCols = getColumnCount() ;
		for (int i = 0 ; i < numRows ; i++) 
		{
			System.out.print(strings[3] + i + "") ;
			for (int j = 0 ; j < numCols ; j++) 
			{
				System.out.print(strings[4] + data[i][j]);
			}
			System.out.println() ;
		}
		System.out.println(strings[24]);
	}
	private static final String[] strings ;

	// Decodes the two encoded string tables; each chunk is prefixed by its length
	static
	{
		String[] decoded = new String[27] ;
		int count = 0 ;
		String encoded = "" ;
		int encodedLength = encoded.length() ;
		char chunkLength = '\u0005' ;
		int index = -1 ;
		boolean secondPart = false ;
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
					key = 112 ;
					break ;
				case 1:
					key = 108 ;
					break ;
				case 2:
					key = 54 ;
					break ;
				case 3:
					key = 29 ;
					break ;
				case 4:
					key = 20 ;
					break ;
				case 5:
					key = 10 ;
					break ;
				default:
					key = 63 ;
					break ;
				}
				chars[j] = (char) (chars[j] ^ (118 ^ key)) ;
				j++ ;
			}
			while (j < chars.length) ;
			decoded[count++] = new String(chars).intern() ;
			if ((index += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(index) ;
				continue ;
			}
			if (secondPart)
			{
				strings = decoded ;
				break ;
			}
			encoded = "" ;
			encodedLength = encoded.length() ;
			chunkLength = '\u0004' ;
			index = -1 ;
			secondPart = true ;
		}
	}
}
