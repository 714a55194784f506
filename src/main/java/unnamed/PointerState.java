package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.input.ModifierMask;
import app.input.ModifierSet;

import app.math.IntPoint;
import app.math.PointD2;
import app.math.Vec2d;

import java.util.Optional;

public class PointerState {

	private boolean leftDown, rightDown, middleDown;
	/** Beginning of selection range */
	@NotNull
	Optional<PointD2> anchor = Optional.empty();
	/** Current point (cursor) */
	@Nullable
	PointD2 point;

	public void handleEvent(Message e) {
		switch (e.getKind()) {
			case EVT_TYPE_MOUSE_ENTER:
			case EVT_TYPE_MOUSE_LEAVE:
				if (!hasButtonDown()) {
					point = null;
				}
				break;
			default:
				break;
		}
	}

	public void onMouse(ItemSelection item) {
		final int[] map = AudioDevice.getFlags();
		point = new PointD2(item.x, item.y);

		switch (item.kind) {
			case MOUSE_PRESSED:
				setButtons(item, true);
				anchor = Optional.of(point);
				if (map != null) {
					break;
				}
				// continues with the release handling
			case MOUSE_RELEASED: {
				setButtons(item, false);
				if (!hasButtonDown()) {
					anchor = Optional.empty();
				}
				break;
			}
			default:
				break;
		}
	}

	public void reset() {
		leftDown = false;
		rightDown = false;
		middleDown = false;
	}

	private void setButtons(ItemSelection itemSelection, boolean state) {
		if (itemSelection.isRightButton()) {
			rightDown = state;
		}
		if (itemSelection.isMiddleButton()) {
			middleDown = state;
		}
		if (itemSelection.isLeftButton()) {
			leftDown = state;
		}
	}

	protected boolean hasButtonDown() {
		return leftDown || rightDown || middleDown;
	}

	protected boolean matches(ModifierSet modifiers) {
		if (modifiers instanceof ModifierMask) {
			return matchesState((ModifierMask) modifiers);
		}
		return false;
	}

	private boolean matchesState(ModifierMask modifiers) {
		if (leftDown != modifiers.hasButton(1)) {
			return false;
		}
		if (rightDown != modifiers.hasButton(3)) {
			return false;
		}
		return middleDown == modifiers.hasButton(2);
	}

	Vec2d getRange() {
		final Optional<PointD2> originLocal = anchor;
		final PointD2 pointLocal = point;
		if (originLocal.isPresent() && pointLocal != null) {
			return VectorMath.difference(pointLocal, originLocal.get());
		}
		return null;
	}

	/**
	 * The drag as the camera takes it for the view to follow the pointer: across turned about (the
	 * camera goes left for the view to go right), down kept (screen y points down, and raising the
	 * camera takes the view down).
	 */
	Vec2d getDelta() {
		final Vec2d range = getRange();
		if (range != null) {
			range.x = -range.x;
		}
		return range;
	}

	@Override
	public String toString() {
		final int[] map = AudioDevice.getFlags();
		StringBuilder sb = new StringBuilder();
		sb.append(strings[2]);
		sb.append(leftDown);
		sb.append(strings[3]);
		sb.append(rightDown);
		sb.append(strings[0]);
		sb.append(middleDown);
		sb.append(strings[1]);
		if (point == null) {
			sb.append(strings[4]);
		} else {
			sb.append(point);
			if (map == null) {
				sb.append(strings[4]);
			}
		}
		sb.append(strings[5]);
		sb.append(anchor.toString());
		return sb.toString();
	}

	public IntPoint getIntPoint() {
		if (point != null) {
			return new IntPoint((int) point.x, (int) point.y);
		}
		return null;
	}

	// Decoded string table
	private static final String[] strings;

	static {
		String[] decoded = new String[6];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u000e';
		int offset = -1;
		int key = 120;
		boolean lastPart = false;
		java.util.Arrays.fill(decoded, "");
		if (encoded.length() > 0)
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 87;
						break;
					case 1:
						mask = 102;
						break;
					case 2:
						mask = 82;
						break;
					case 3:
						mask = 99;
						break;
					case 4:
						mask = 126;
						break;
					case 5:
						mask = 69;
						break;
					default:
						mask = 95;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0004';
			offset = -1;
			key = 112;
			lastPart = true;
		}
		strings = decoded;
	}

}
