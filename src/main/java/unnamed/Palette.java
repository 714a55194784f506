/*
 * Named AWT colours plus role aliases for backgrounds, accent and tree-table selection, and two
 * helpers that shift every RGB channel by a fixed amount while keeping alpha.
 */
package unnamed;

import java.awt.Color;

public class Palette
{

	public static final Color
			ORANGE = new Color(242, 121, 0),
			GOLD = new Color(255, 200, 0),
			CREAM = new Color(255, 228, 138),
			RED = new Color(220, 0, 0),
			DUSTY_ROSE = new Color(200, 170, 170),
			DARK_GREEN = new Color(0, 160, 0),
			GREEN = new Color(0, 220, 0),
			SAGE = new Color(170, 200, 170),
			PURPLE = new Color(112, 85, 164),
			LAVENDER = new Color(205, 175, 248),
			CYAN = new Color(0, 255, 255),
			MAGENTA = new Color(255, 0, 255),
			YELLOW = new Color(255, 255, 0),
			BLUE = new Color(0, 0, 255),
			SKY_BLUE = new Color(135, 206, 250),
			DARK_BLUE = new Color(0, 0, 139),
			LIGHT_GREY = new Color(225, 225, 225);

	public static final float
			SHADE_STEP_SMALL = 0.05f,
			SHADE_STEP_LARGE = 0.1f;

	/**
	 * The aliases point at the same Color objects, so BACKGROUND and DEFAULT_BACKGROUND are both
	 * CREAM.
	 */
	public static final Color
			BACKGROUND = CREAM,
			ACCENT = ORANGE,
			DEFAULT_BACKGROUND = BACKGROUND;

	/** Selection backgrounds of the tree tables: the usual one, the one while searching, and the other colour of the search's blinking. */
	public static final Color
			selection = SKY_BLUE,
			highlight = GOLD,
			alternate = LIGHT_GREY;

	/**
	 * Subtracts the amount from each channel and clamps at 0; darken(ORANGE, 20) gives (222, 101,
	 * 0), blue falling from 0 to -20 and clamping. Only the lower bound is clamped, so a negative
	 * amount can push a channel past 255, which the Color constructor rejects with
	 * IllegalArgumentException.
	 */
	public static Color darken(Color color, int shadeAmount)
	{
		int r = color.getRed() - shadeAmount;
		int g = color.getGreen() - shadeAmount;
		int b = color.getBlue() - shadeAmount;
		if (r < 0) { r = 0; }
		if (g < 0) { g = 0; }
		if (b < 0) { b = 0; }
		return new Color(r, g, b, color.getAlpha());
	}
	/**
	 * Adds the amount and clamps at 255; lighten(CREAM, 40) gives (255, 255, 178).
	 */
	public static Color lighten(Color color, int shadeAmount)
	{
		int r = color.getRed() + shadeAmount;
		int g = color.getGreen() + shadeAmount;
		int b = color.getBlue() + shadeAmount;
		if (r > 255) { r = 255; }
		if (g > 255) { g = 255; }
		if (b > 255) { b = 255; }
		return new Color(r, g, b, color.getAlpha());
	}

}
