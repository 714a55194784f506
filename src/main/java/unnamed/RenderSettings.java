/*
 * Holds the drawing parameters for one patch mode: two widths, two colors, density, radius,
 * opacity, step and layer counts, and a kind byte. An instance can come from a mode preset, from
 * explicit values, from a copy, or from a delimited text spec. writeTo prints the fields in the
 * same order the spec constructor reads them, so its output can be parsed back. serialize writes a
 * fixed-size binary record instead. Setters return the instance so calls can be chained.
 */
package unnamed;

import java.awt.Color;
import java.io.PrintWriter;
import java.nio.ByteBuffer;

public class RenderSettings {
	public static final float UNSET_VALUE      = -1.0f;

	protected byte       kind;
	protected float      startWidth;
	protected float      endWidth;
	protected Color      primaryColor;
	protected Color      secondaryColor;
	protected float      density;
	protected float      radius;
	protected float      opacity;
	protected byte       steps;
	protected byte       layers;
	protected PatchMode  mode;

	public RenderSettings setKind(byte kind) {
		this.kind = kind;
		return this;
	}

	public byte getKind() {
		return kind;
	}

	public RenderSettings setStartWidth(float startWidth) {
		this.startWidth = startWidth;
		return this;
	}

	public float getStartWidth() {
		return startWidth;
	}

	public RenderSettings setEndWidth(float endWidth) {
		this.endWidth = endWidth;
		return this;
	}

	public float getEndWidth() {
		return endWidth;
	}

	public RenderSettings setPrimaryColor(Color primaryColor) {
		this.primaryColor = primaryColor;
		return this;
	}

	public Color getPrimaryColor() {
		return primaryColor;
	}

	public RenderSettings setSecondaryColor(Color secondaryColor) {
		this.secondaryColor = secondaryColor;
		return this;
	}

	public Color getSecondaryColor() {
		return secondaryColor;
	}

	public RenderSettings setDensity(float density) {
		this.density = density;
		return this;
	}

	public float getDensity() {
		return density;
	}

	public RenderSettings setRadius(float radius) {
		this.radius = radius;
		return this;
	}

	public float getRadius() {
		return radius;
	}

	public RenderSettings setOpacity(float opacity) {
		this.opacity = opacity;
		return this;
	}

	public float getOpacity() {
		return opacity;
	}

	public RenderSettings setSteps(byte steps) {
		this.steps = steps;
		return this;
	}

	public byte getSteps() {
		return steps;
	}

	public RenderSettings setLayers(byte layers) {
		this.layers = layers;
		return this;
	}

	public byte getLayers() {
		return layers;
	}

	public RenderSettings setMode(PatchMode mode) {
		this.mode = mode;
		return this;
	}

	public PatchMode getMode() {
		return mode;
	}

	public RenderSettings() {
		this(PatchMode.VIRTUAL);
	}

	/**
	 * Every branch calls applyPreset with density -1, the same value as UNSET_VALUE, and then
	 * setShape. applyPreset replaces the kind set just above with the preset index, so DEMO_PATCH
	 * ends with kind 2 and the other modes with 0. DISABLED logs an error but gets the same values
	 * as the default branch. A null mode throws NullPointerException at the switch.
	 */
	public RenderSettings(PatchMode mode) {
		this.mode = mode;
		kind      = 0;

		switch ( mode ) {
		case DEMO_HQ_FLATTEN:
			applyPreset(0, -1);
			setShape(1.3f, 1.0f, (byte) 2, (byte) 10);
			return;

		case DEMO_PATCH:
			applyPreset(2, -1);
			setShape(1.2f, 1.0f, (byte) 2, (byte) 10);
			return;

		case DISABLED:
			Log.LOGGER.error(messages[0]);
			applyPreset(0, -1);
			setShape(1.2f, 1.4f, (byte) 2, (byte) 10);
			return;

		default:
			applyPreset(0, -1);
			setShape(1.2f, 1.4f, (byte) 2, (byte) 10);
			return;
		}
	}

	/**
	 * Density, radius, opacity, steps and layers are not set here and stay at Java's zero
	 * defaults.
	 */
	public RenderSettings(PatchMode mode, byte kind, float startWidth, float endWidth, Color primaryColor, Color secondaryColor) {
		this.mode           = mode;
		this.kind           = kind;
		this.startWidth     = startWidth;
		this.endWidth       = endWidth;
		this.primaryColor   = primaryColor;
		this.secondaryColor = secondaryColor;
	}

	/**
	 * Reads the text between the first and last delimiter and splits it into parts in the order
	 * that writeTo prints them. Opacity is optional and defaults to 1.0 when only nine parts are
	 * present. Fewer parts throw ArrayIndexOutOfBoundsException, and non-numeric parts throw
	 * NumberFormatException. new Color(int) ignores the alpha byte from getRGB, so parsed colors
	 * come back opaque.
	 */
	public RenderSettings(PatchMode mode, String specString) {
		this.mode = mode;
		int base  = specString.indexOf("") + 1;
		int end   = specString.lastIndexOf("");

		String[] parts = specString.substring(base, end).split("");
		int offset = 0;

		density  = Float.parseFloat(parts[offset++]);
		startWidth   = Float.parseFloat(parts[offset++]);
		endWidth     = Float.parseFloat(parts[offset++]);
		radius   = Float.parseFloat(parts[offset++]);
		steps    = Byte.parseByte(parts[offset++]);
		layers   = Byte.parseByte(parts[offset++]);
		kind     = Byte.parseByte(parts[offset++]);

		primaryColor     = new Color(Integer.parseInt(parts[offset++]));
		secondaryColor   = new Color(Integer.parseInt(parts[offset++]));

		opacity = (offset < parts.length) ? Float.parseFloat(parts[offset++]) : 1.0f;
	}

	/**
	 * Copies each color through getRGB and new Color(int), so the copy gets its own Color objects
	 * but loses their alpha. A source with a null color throws NullPointerException. The chain
	 * then copies the five fields the delegated constructor leaves at zero.
	 */
	public RenderSettings(RenderSettings src) {
		this(src.mode, src.kind, src.startWidth, src.endWidth, new Color(src.primaryColor.getRGB()), new Color(src.secondaryColor.getRGB()));

		setDensity(src.density).
		setRadius(src.radius).
		setOpacity(src.getOpacity()).
		setSteps(src.steps).
		setLayers(src.layers);
	}

	/**
	 * Presets 0 to 3 set only the two colors. Any other value logs it, uses translucent red for
	 * both colors and resets value to 0, so applyPreset(7, x) ends with kind 0. Every path gets
	 * widths 0.2 and 0.05 and the given density.
	 */
	public void applyPreset(int value, float density) {
		switch ( value ) {
		case 0:
			primaryColor   = new Color(64, 64, 64, 64);
			secondaryColor = new Color(64, 64, 64, 64);
		break;

		case 1:
			primaryColor   = new Color(16, 160, 16, 50);
			secondaryColor = new Color(16, 16, 16, 16);
		break;

		case 2:
			primaryColor   = new Color(64, 64, 64, 64);
			secondaryColor = new Color(160, 160, 160, 160);
		break;

		case 3:
			primaryColor   = new Color(64, 64, 64, 64);
			secondaryColor = new Color(153, 153, 0, 100);
		break;

		default:
			Log.LOGGER.error(messages[2] + value);
			primaryColor   = new Color(255, 0, 0, 100);
			secondaryColor = new Color(255, 0, 0, 100);
			value = 0;
		}

		startWidth = 0.2f;
		endWidth = 0.05f;
		kind = (byte) value;
		this.density = density;
	}

	public void setShape(float radius, float opacity, byte steps, byte layers) {
		this.radius  = radius;
		this.opacity = opacity;
		this.steps   = steps;
		this.layers  = layers;
	}

	/**
	 * The field order here must match the parse order of the spec constructor. Opacity is written
	 * last because that constructor treats the last part as optional.
	 */
	public void writeTo(PrintWriter out) {
		String tribsSep = "";
		out.print(messages[1] + mode.name() + messages[3] + tribsSep);

		out.print(density);
		out.print(tribsSep);

		out.print(startWidth);
		out.print(tribsSep);
		out.print(endWidth);
		out.print(tribsSep);
		out.print(radius);
		out.print(tribsSep);

		out.print(steps);
		out.print(tribsSep);

		out.print(layers);
		out.print(tribsSep);

		out.print(kind);
		out.print(tribsSep);

		out.print(primaryColor.getRGB());
		out.print(tribsSep);
		out.print(secondaryColor.getRGB());
		out.print(tribsSep);

		out.print(opacity);

		out.println(tribsSep);
	}

	/**
	 * Writes 28 bytes in the buffer's current byte order: kind, steps, two zero padding bytes,
	 * then six 4-byte values. Radius, layers and mode are not included. A buffer with fewer than
	 * 28 bytes remaining throws BufferOverflowException.
	 */
	public void serialize(ByteBuffer stream) {
		stream.put(kind).put(steps).put((byte) 0).put((byte) 0).
		putFloat(startWidth).putFloat(endWidth).
		putInt(primaryColor.getRGB()). putInt(secondaryColor.getRGB()).
		putFloat(density).putFloat(opacity);
	}

	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = 'C';
		int position = -1;
		int key = 115;
		boolean lastBlock = false;

		// Filling the table first keeps every entry non-null even when the decoding loop is
		// skipped.
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while ( true ) {
			// each length-prefixed part is XOR-masked with the block key and a 7-entry cycle
			char[] chars = packed.substring(++position, position + partLength).toCharArray();
			int index = 0;

			do {
				int mask;
				switch ( index % 7 ) {
				case 0:
					mask = 83;
				break;

				case 1:
					mask = 99;
				break;

				case 2:
					mask = 63;
				break;

				case 3:
					mask = 17;
				break;

				case 4:
					mask = 93;
				break;

				case 5:
					mask = 22;
				break;

				default:
					mask = 103;
				break;
				}

				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while ( index < chars.length );

			decoded[count++] = new String(chars).intern();

			if ( (position += partLength) < packedLength ) {
				partLength = packed.charAt(position);
				continue;
			}

			if ( lastBlock ) {
				break;
			}

			packed       = "";
			packedLength = "".length();
			partLength   = '\'';
			position     = -1;
			key          = 31;
			lastBlock    = true;
		}

		// The log and output prefixes in the constructor, applyPreset and writeTo read their text
		// from this table.
		messages = decoded;
	}

	private static final String[] messages;
}
