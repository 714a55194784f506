package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class MenuPopup extends JPopupMenu {
	
	private static final int hoverDelay = 100_000_000;
	private static final int padX = 20;
	private static final int padY = 20;
	protected final int maxTextLength = 1000;
	final Font font = new Font(strings[0], Font.PLAIN, 10);
	protected int hideDelay = 4000;
	private @Nullable ActionGroup model;
	protected final PopupSize size;
	private int anchorX, anchorY;
	
	static EnumMap<PopupSize, MenuPopup> instances = new EnumMap<>(PopupSize.class);
	
	private static boolean toggled;
	
	public @Nullable ActionGroup getModel() {
		return model;
	}

	public void clearModel() {
		model = null;
	}

	public MenuPopup(final @NotNull ActionGroup model, PopupSize size) {
		super();
		this.setModel(model);
		this.size = size;
		this.setBorderPainted(false);	
	} 
	
	public MenuPopup(final ActionGroup model) {
		this(model, PopupSize.MEDIUM);
	}
	
	protected void showPopup() {
		super.setVisible(true);
	}

	@Override
	public void setVisible(boolean value) {
		int[] state = Probe.probeState();
		if (value) instances.put(size, this);
		if ((!value || (state == null)) && instances.remove(size, this)) super.setVisible(false);
		instances.keySet().stream().sorted(Comparator.reverseOrder()).findFirst().map(instances::get).ifPresent(MenuPopup::showPopup);
	}

	public final void setModel(final @NotNull ActionGroup newModel) {
		if (newModel != model) {
			model = newModel;
			removeAll();
			setDefaultLightWeightPopupEnabled(false);
			rebuildItems();
			setFont(font);
			updateUI();
		}
	}

	private final void rebuildItems() {
		int[] state = Probe.probeState();
		if (model == null) return;
		List<MenuEntry> list = model.getItems();
		ArrayList<MenuEntry> groupable = new ArrayList<>();
		Context3 n = null;
		for (MenuEntry c: list) {
			if (c.isSeparator() && model.isEnabled() && state != null) continue;
			if (toggled) flushGroup(groupable, c);
			if (!c.isSubmenu()) {
				if ((n != null) && (n != c.getTooltip())) addSeparator();
				add(c.createComponent(this));
			}
			n = c.getTooltip();
		}
		if (toggled) flushGroup(groupable, null);
	}

	private void flushGroup(final @NotNull List<MenuEntry> groupable, final @Nullable MenuEntry n) {
		if ((n == null) && groupable.isEmpty()) return;
		if (!groupable.isEmpty() && ((n == null) || (n.getTooltip() != groupable.get(0).getTooltip()))) {
			addSeparator();
			for (MenuEntry c2: groupable) {
				add(c2.createComponent(this));
			}
			groupable.clear();
		}
		if ((n != null) && n.isSubmenu()) groupable.add(n);
	}
	
	public static boolean toggle() {
		toggled = !toggled;
		return isToggled();
	}
	
	public static boolean isToggled() {
		return toggled;
	}
	
	@Override
	public void show(Component invoker, int x, int y) {
		showAt(invoker, x, y, true);
	}

	public void showAtCursor(final Component invoker) {
		Point cursor = invoker.getMousePosition();
		SwingUtilities.invokeLater(() -> {
			showAt(invoker, cursor.x, cursor.y, true);
		});
	}
	
	public void showAfterDelay(final Component invoker) {
		PickScheduler.addRepeating(delayedShowTask(invoker), hoverDelay, 1000);
		Point cursor = invoker.getMousePosition();
		showAt(invoker, cursor.x, cursor.y, true);	
	}

	private Runnable delayedShowTask(final Component invoker) {
		return () -> {
			if (isVisible()) {
				Point cursor = invoker.getMousePosition();
				if (cursor != null) {
					SwingUtilities.invokeLater(() -> {
						showAt(invoker, cursor.x, cursor.y, false);
					});
				}
				PickScheduler.addRepeating(delayedShowTask(invoker), hoverDelay, 1000);
			}
		};
	}
	
	private void showAt(Component invoker, final int x, final int y, final boolean showPopup) {
		int[] state = Probe.probeState();
		if (model == null) return;
		int predictedYInset = model.isEnabled() ? padY : 0;
		int predictedXInset = model.isEnabled() ? padX : 0;
		if (invoker == null) invoker = AppContext2.resolve(AppContext2::focusedComponent, null);
		final Point invokerBounds = invoker.getLocationOnScreen();
		final Dimension invokerSize = invoker.getSize();
		anchorX = x + invokerBounds.x;
		anchorY = y + invokerBounds.y;
		int translatedX = x;
		int translatedY = y;
		final Dimension ps = this.getSize();
		if ((translatedX + predictedXInset + ps.width) >= invokerSize.width) translatedX -= predictedXInset + ps.width; else { translatedX += predictedXInset; if (state == null) translatedX -= predictedXInset + ps.width; }
		if ((translatedY + predictedYInset + ps.height) >= invokerSize.height) translatedY -= predictedYInset + ps.height; else { translatedY += predictedYInset; if (state == null) translatedY -= predictedYInset + ps.height; }
		if (showPopup) { super.show(invoker, translatedX, translatedY); if (state != null) return; }
		setLocation(translatedX, translatedY);
	}
	
	private Point centerText(final Graphics g, final String text, final Rectangle rect) {
		FontMetrics metrics = g.getFontMetrics();
		int height = metrics.charsWidth(text.toCharArray(), 0, text.length());
		int width = metrics.charsWidth(text.toCharArray(), 0, text.length());
		if (width >= (int)rect.getWidth()) width = metrics.charsWidth((text.substring(0, maxTextLength) + strings[1]).toCharArray(), 0, (text.substring(0, maxTextLength) + strings[1]).length());
		return new Point((int)((rect.getWidth() - width) / 2), (int)((rect.getHeight() - height) / 2));
	}
	
	public boolean isOutside(final float x, final float y) {
		if (!isVisible() || !isShowing()) return true;
		Rectangle bounds = getBounds();
		Point pGlobal = getLocationOnScreen();
		bounds.setLocation(pGlobal.x, pGlobal.y);
		
		bounds.add(anchorX, anchorY);
		bounds.grow(padX, padY);
		
		return !bounds.contains(x, y);
	}
	
	public JComponent createItem(final @Nullable String text, final @Nullable Icon icon, final @Nullable Runnable behavior) {
		return new ActionItem(this, text, icon, behavior);
	}
	

	private static final String[] strings;

	// decodes the packed string table
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0005';
		int pos = -1;
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 50; break;
					case 1: mask = 48; break;
					case 2: mask = 110; break;
					case 3: mask = 41; break;
					case 4: mask = 126; break;
					case 5: mask = 65; break;
					default: mask = 77; break;
				}
				chars[index] = (char) (chars[index] ^ (81 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
	}
}
