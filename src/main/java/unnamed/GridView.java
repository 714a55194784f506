package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import app.math.PointD2;
import app.math.PointF2;

/**
 * Scrollable grid of text rows with a button per row, shown in its own window.
 */
public class GridView extends JLayeredPane implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, ComponentListener {

	final private int columns = 100;
	final private int headerHeight = 40;
	final private int margin = 60;
	final private int buttonHeight = 40;
	int columnCount = 6;
	private Color background = new Color(238, 238, 238);
	private ConfigStore model = new ConfigStore();
	private JScrollPane scrollPane;
	private ArrayList<ButtonRow> entries = new ArrayList<>();
	private JPanel panel;
	private String[] headers;
	private static final String[] labels;
	
	public boolean addEntry(String column1, String column2, String column3, String column4, String column5, JButton button)	{
		ButtonRow row = new ButtonRow(this);
		row.labels[0] = column1;
		row.labels[1] = column2;
		row.labels[2] = column3;
		row.labels[3] = column4;
		row.labels[4] = column5;
		row.button = button;
		entries.add(row);
		return true;
	}

	public GridView(String[] headers) 
	{
		
		this.headers = headers;
		columnCount = headers.length;
		
		final JFrame frame = new JFrame();
		frame.setBounds(0, 0, 1000, 1000);
		frame.setTitle(labels[2]);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		panel = new JPanel();
		panel.setLayout(new BorderLayout());

		scrollPane = new JScrollPane(this);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		
		final JToolBar toolBar = new JToolBar(SwingConstants.HORIZONTAL);
		toolBar.add(createButton(labels[6], "", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getSelection();
			}
		}));

		panel.add(labels[1],scrollPane);
		panel.add(labels[4],toolBar);
		frame.setContentPane(panel);
		frame.setVisible(true);
		
		setPreferredSize(new Dimension(getWidth(), 4000));

		setBackground(background);
		addMouseMotionListener(this);
		addMouseListener(this);
		addKeyListener(this);
		addMouseWheelListener(this);
		addComponentListener(this);
		setFocusable(true);
		requestFocusInWindow();
	}

	private Object getSelection() {
		return null;
	}

	@Override
	public void paint(Graphics g)	{
		update(g);
		super.paint(g);
	}
	
	/**
	 * Draws the clipped area into an off-screen image and copies that image onto the given graphics.
	 */
	@Override
	public void update(Graphics g) 
	{
		System.out.println(labels[7]);
		Image backBuffer = null;
		Rectangle rect = g.getClipBounds();
		backBuffer = createImage(rect.width, rect.height);
		Graphics backGraphics = backBuffer.getGraphics();
		backGraphics.setColor(getBackground());
		backGraphics.fillRect(0, 0, rect.width, rect.height);
		backGraphics.setColor(getForeground());
		backGraphics.translate(-rect.x, -rect.y);

		Graphics2D g2d = (Graphics2D) backGraphics;
		
		g2d.setRenderingHint(
		        RenderingHints.KEY_ANTIALIASING,
		        RenderingHints.VALUE_ANTIALIAS_ON);

		g2d.setRenderingHint(
		        RenderingHints.KEY_INTERPOLATION,
		        RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		
		drawAll(true,null, g2d, model);
		g2d.setTransform(new AffineTransform());
		g.drawImage(backBuffer, rect.x, rect.y, this);
	}	


	private boolean drawAll(boolean mode, PointF2 translation, Graphics2D g2d, ConfigStore model) 
	{
		boolean success = false;
		model.clear();
		if(mode)	{
			drawHeader(g2d);
		}
		drawRows(g2d);
		return success;
	}
	
	private boolean drawRows(Graphics2D g2d) {
		Color colorRow = new Color(0,0,200);
		String[] bgImgPath = Document3.getPages();

		Color vertexBorderColor = new Color(0, 0, 200);
		Stroke vertexFillStroke = null;
		Stroke vertexBorderStroke = new BasicStroke(2.0f);
		Composite vertexComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
		Composite vertexFilledComposite = null;
		AffineTransform scalingTransform = new AffineTransform();
		scalingTransform.setToIdentity();
		int rowY = 40;
		// with pages present, the first row and the first column are drawn without a bounds check
		for (int i=0; (i == 0 && bgImgPath != null) || (i < entries.size()); i++)
		{
			rowY += 40;
			EnvironmentUtil.drawLine(g2d, new PointD2(0,rowY), new PointD2(getWidth(),rowY), vertexBorderColor, vertexBorderStroke, vertexFilledComposite);
			int columnX = 0;
	        final int colWidth = getWidth() / (columnCount);
			for (int j=0; (j == 0 && bgImgPath != null) || (j < columnCount); j++) 
			{
		        columnX += colWidth;
		        if (j < columnCount-1)    {
		            EnvironmentUtil.drawLine(g2d, new PointD2(columnX,0), new PointD2(columnX,getHeight()), vertexBorderColor, vertexBorderStroke, vertexFilledComposite);
		            EnvironmentUtil.drawBox(g2d, new PointD2(columnX-colWidth,0), colWidth,getHeight(),FillMode.FILLED_AND_HEDGE, colorRow, vertexBorderColor, vertexFillStroke, vertexBorderStroke, vertexComposite, vertexFilledComposite);
		            EnvironmentUtil.drawText(g2d, entries.get(i).labels[j], new PointD2(columnX-colWidth, rowY),
		            		new Font(labels[3], Font.PLAIN, 18), true, new Color(0, 0, 0), new Color(0, 0, 0), 2.0f, 0.5f, scalingTransform);
		            if(bgImgPath != null)	{
		            	JButton button = entries.get(i).button;
		            	button.setBounds(columnX-colWidth, rowY-40, colWidth, 40);
		            	add(button);
		            }
		        }else	{
		        	JButton button = entries.get(i).button;
		            button.setBounds(columnX-colWidth, rowY-40, colWidth, 40);
		            add(button);
		        }
			}
		}
		return true;
	}
	
	private boolean drawHeader(Graphics2D g2d)	{
		Color colorRow = new Color(0,0,200);
		String[] bgImgPath = Document3.getPages();
		Color vertexBorderColor = new Color(0, 0, 200);
		Stroke vertexFillStroke = null;
		Stroke vertexBorderStroke = new BasicStroke(2.0f);
		Composite vertexComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
		Composite vertexFilledComposite = null;
		Hashtable<TextAttribute, Object> map = new Hashtable<TextAttribute, Object>();
		map.put(TextAttribute.FAMILY, labels[5]);
		map.put(TextAttribute.FOREGROUND, new Color(0, 0, 0));
		map.put(TextAttribute.SIZE, 50);
		AffineTransform scalingTransform = new AffineTransform();
		scalingTransform.setToIdentity();
		int yOffset = 40;
		EnvironmentUtil.drawLine(g2d, new PointD2(0,yOffset), new PointD2(getWidth(),yOffset), vertexBorderColor, vertexBorderStroke, vertexFilledComposite);
		int columnX = 0;
        final int colWidth = getWidth() / (columnCount);
		// with pages present, the first column is drawn without a bounds check
		for (int j=0; (j == 0 && bgImgPath != null) || j<columnCount; j++) 
		{
	        columnX += colWidth;
            EnvironmentUtil.drawLine(g2d, new PointD2(columnX,0), new PointD2(columnX,getHeight()), vertexBorderColor, vertexBorderStroke, vertexFilledComposite);
            EnvironmentUtil.drawBox(g2d, new PointD2(columnX-colWidth,0), colWidth,getHeight(),FillMode.FILLED_AND_HEDGE, colorRow, vertexBorderColor, vertexFillStroke, vertexBorderStroke, vertexComposite, vertexFilledComposite);
            EnvironmentUtil.drawText(g2d, headers[j], new PointD2(columnX-colWidth, yOffset),
            		new Font(labels[0], Font.PLAIN, 18), true, new Color(255, 0, 0), new Color(0, 0, 255), 2.0f, 0.5f, scalingTransform);
		}
		return true;
	}

	private static JButton createButton( String name, String tooltipText, ActionListener actionListener) 
	{
		JButton button = new JButton(name);
		button.setToolTipText(tooltipText);
		button.addActionListener(actionListener);

		return button;
	}

	@Override
	public void componentHidden(ComponentEvent e) 
	{
	}

	@Override
	public void componentMoved(ComponentEvent e) 
	{
	}

	@Override
	public void componentResized(ComponentEvent e) 
	{
	}

	@Override
	public void componentShown(ComponentEvent e) 
	{
	}

	
	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	static
	{
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\n';
		int pos = -1;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		outer:
		while (true)
		{
			int key = 41;
			String chunk = data.substring(++pos, pos + chunkLength);
			int pass = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charIndex = 0;
				// chunks of at most one character are decoded before the first length check
				boolean checkLength = chars.length > 1;
				while (!checkLength || charIndex < chars.length)	{
					int mask;
					switch (charIndex % 7)	{
						case 0:
							mask = 117;
							break;
						case 1:
							mask = 80;
							break;
						case 2:
							mask = 52;
							break;
						case 3:
							mask = 53;
							break;
						case 4:
							mask = 54;
							break;
						case 5:
							mask = 17;
							break;
						default:
							mask = 121;
							break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
					charIndex++;
					checkLength = true;
				}
				String decryptedLabel = new String(chars).intern();
				switch (pass)	{
					case 0:
						decoded[count++] = decryptedLabel;
						if ((pos += chunkLength) < dataLength)	{
							chunkLength = data.charAt(pos);
							break;
						}
						break outer;
					default:
						decoded[count++] = decryptedLabel;
						if ((pos += chunkLength) < dataLength)	{
							chunkLength = data.charAt(pos);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\u0006';
						pos = -1;
						break;
				}
				key = 46;
				chunk = data.substring(++pos, pos + chunkLength);
				pass = 0;
			}
		}
		labels = decoded;
	}
}
