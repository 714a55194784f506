/*
 * Holds the program's tuning values as static fields and gives them defaults in the static block.
 * load(DynamicRecord) then overwrites each value whose setting is present in the record, and
 * builds the threshold table, the alias map, the per-name tolerance and range maps, three optional
 * record groups and defaultBox. The getters and format methods read those fields afterwards, so
 * anything they report reflects the last load call, or the static defaults before any load. A
 * separate cache pairs items from rMList that share a name attribute. Callers should call
 * markCacheDirty after changing rMList or the items' attributes, and findPair rebuilds the cache
 * on its next use.
 */
package unnamed;

import app.math.Color3f2;
import app.math.PointD2;
import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Settings3
{
	/**
	 * Fixed constants. The static block starts scaleF, scaleG, scaleH and scaleJ at these same
	 * numbers, but it writes separate literals, so editing a constant here does not move the
	 * matching field.
	 */
	public static final double valueA = 0.03;
	public static final double valueB = 0.01;
	public static final double valueC = 0.05;
	public static final double valueD = 0.05;
	public static final double defaultScale = 1.0;
	/**
	 * Mutable counterparts of the constants above. load can override scaleF through scaleI, while
	 * scaleJ keeps its static-block value because load never writes it.
	 */
	public static double scaleF;
	public static double scaleG;
	public static double scaleH;
	public static double scaleI;
	public static double scaleJ;
	public static final double unitK = 1.0;
	public static final double halfL = 0.5;
	public static final double limitM = 20.0;
	public static final boolean flagN = true;
	public static final int countO = 3;
	public static final double limitP = 1000.0;
	/**
	 * This is π/180, one degree in radians. It is the default planeAngleTolerance, and the static
	 * block uses the same literal for valueS and angleBF.
	 */
	public static final double radiansQ = 0.017453292519943295;
	public static final double ratioR = 0.05;
	/**
	 * Final but with no initializer here. The static block assigns it once as the cosine of one
	 * degree, about 0.99985.
	 */
	public static final double valueS;
	/**
	 * Null until the first load call, which rebuilds it on every call from the current scaleBK.
	 */
	public static ColorScale defaultBox;
	/**
	 * Each TEXT_ constant is copied in the static block from the table entry with the same index,
	 * after the table is built. Being final, none of them changes after class initialization.
	 */
	public final static String TEXT_273;
	public final static String TEXT_187;
	public final static String TEXT_168;
	public final static String TEXT_138;
	public final static String TEXT_47;
	public final static String TEXT_245;
	public final static String TEXT_295;
	public final static String TEXT_217;
	public final static String TEXT_222;
	public final static String TEXT_333;
	public final static String TEXT_111;
	public final static String TEXT_288;
	public final static String TEXT_257;
	public final static String TEXT_246;
	public final static String TEXT_84;
	public final static String TEXT_237;
	public final static String TEXT_79;
	public final static String TEXT_1;
	public final static String TEXT_10;
	public final static String TEXT_12;
	public final static String TEXT_117;
	public final static String TEXT_141;
	public final static String TEXT_70;
	public final static String TEXT_85;
	public final static String TEXT_224;
	public final static String TEXT_34;
	public final static String TEXT_166;
	public final static String TEXT_16;
	public final static String TEXT_110;
	public final static String TEXT_346;
	public final static String TEXT_101;
	public final static String TEXT_321;
	public final static String TEXT_97;
	public final static String TEXT_285;
	public final static String TEXT_77;
	/**
	 * Parallel lists: entry i of thresholdValues belongs to entry i of thresholdKeys. load keeps
	 * the keys in ascending order and both lists the same length, and lookupThreshold depends on
	 * both facts.
	 */
	public static List<Double> thresholdValues;
	public static List<Double> thresholdKeys;
	/**
	 * Defaults come from the static block. load can replace valueAf and valueAg but never writes
	 * flagAh.
	 */
	public static double valueAf;
	public static double valueAg;
	public static boolean flagAh;
	/** Whether the model editor draws the contour lines of the selected item. */
	public static boolean contoursEnabled = true;
	/** The styles the model editor draws its scene with. */
	public static AppearanceStyles sceneStyle = new AppearanceStyles();
	public final static String TEXT_312;
	public final static String TEXT_191;
	public final static String TEXT_98;
	public final static String TEXT_294;
	public final static String TEXT_278;
	public final static String TEXT_109;
	public final static String TEXT_43;
	public final static String TEXT_233;
	public final static String TEXT_162;
	public final static String TEXT_271;
	public final static String TEXT_27;
	public final static String TEXT_225;
	public final static String TEXT_205;
	public final static String TEXT_126;
	public final static String TEXT_4;
	public final static String TEXT_249;
	public final static String TEXT_122;
	public final static String TEXT_261;
	public final static String TEXT_9;
	public final static String TEXT_206;
	public static final int valueAC = 18;
	public final static String TEXT_304;
	public final static String TEXT_235;
	public final static String TEXT_318;
	public final static String TEXT_80;
	public final static String TEXT_124;
	public final static String TEXT_91;
	public final static String TEXT_41;
	public final static String TEXT_297;
	/**
	 * These hold absolute cosines, not angles. The static defaults are |cos 50°| ≈ 0.643 for L and
	 * M and |cos 20°| ≈ 0.940 for N, and load converts degree settings the same way.
	 */
	public static double cosLimitL;
	public static double cosLimitM;
	public static double cosLimitN;
	// route plans: how many of their tasks run at once
	public static int runnerMode = 1;
	/**
	 * Each of the fields from here through valueA7 gets its default in the static block, and load
	 * replaces it when its setting is present.
	 */
	public static double valueO;
	public static double valueP;
	public static int sizeQ;
	public static boolean flagR;
	public static boolean flagAS;
	public static boolean flagAT;
	public static boolean flagAU;
	public static boolean flagAV;
	public static int valueAW;
	public static int valueAX;
	public static int valueAY;
	public static int valueAZ;
	public static double valueA0;
	public static double valueA1;
	public static double valueA2;
	public static double valueA3;
	public static int valueA4;
	public static int valueA5;
	public static int valueA6;
	public static int valueA7;
	// grid boards: guides, margins and tolerances used when fitting and checking them
	public static boolean showGuides = true;
	/**
	 * Neither load nor the static block writes any of the grid-board fields, so they keep these
	 * initializers unless other code assigns them.
	 */
	public static double gridMargin = 0.02, tagMargin = 0.01, tagBorder = 0.005;
	public static double sizeTolerance = 0.005, planeAngleTolerance = radiansQ;
	public static double imageThreshold = 128;
	// the overlay laid on grid boards and on line boards: offset, scale, snapping and styles
	public static double gridOffsetX, gridOffsetY, gridScaleX = defaultScale, gridScaleY = defaultScale;
	public static double lineOffsetX, lineOffsetY, lineScaleX = defaultScale, lineScaleY = defaultScale;
	public static boolean gridSnap = true, lineSnap = true;
	public static int gridLabelStyle, gridAxisStyle, gridTickStyle, lineLabelStyle, lineAxisStyle, lineTickStyle;
	/**
	 * Null means no alias filtering, so matchesAlias accepts every type. Once the alias setting is
	 * loaded, this becomes a fresh map, and a map that ended up empty rejects every key.
	 */
	public static Map<String, List<String>> aliasMap;
	/**
	 * doubleMap and rangeMap are keyed by lowercased names, and the getters lowercase their
	 * argument before looking up, so lookups ignore case.
	 */
	public static Map<String, Double> doubleMap;
	public static Map<String, PointD2> rangeMap;
	public static double valueBa;
	public static double valueBB;
	/**
	 * Fallbacks for unknown names. defaultRange is a single mutable PointD2 that getRangeOr hands
	 * out directly, so load's in-place edit of its x and y is visible to any caller already
	 * holding it. The special key in the range setting swaps in a different object instead.
	 */
	private static double defaultValue;
	private static PointD2 defaultRange;
	public static double valueBE;
	public static double valueBf;
	public static double valueBg;
	public static double valueBh;
	public static double valueBi;
	public static double valueBj;
	public static double valueBk;
	public static double valueBl;
	public static double valueBm;
	public static double valueBn;
	public static double valueBo;
	public static double valueBp;
	public static double valueBq;
	public static double valueBr;
	public static double valueBs;
	public static double valueBt;
	public static double valueBu;
	public static double valueBv;
	public static double valueBw;
	public static double valueBx;
	public static double valueBy;
	public static double valueBz;
	public static double valueBA;
	public static double valueBB2;
	public static double valueBC;
	public static double valueBD;
	/**
	 * The angle fields hold radians. load reads degrees and multiplies them by π/180, and the text
	 * methods convert back to degrees.
	 */
	public static double angleBE;
	public static double angleBF;
	public static double rangeBG;
	public static double rangeBH;
	public static double angleBI;
	public static double rangeBJ;
	/**
	 * Multiplies all seven stops of defaultBox, which load builds after reading this value.
	 */
	public static double scaleBK;
	public static int valueBL;
	/**
	 * These six fields are copied from the table at class initialization. Only text207 can later
	 * be replaced by load.
	 */
	public static String text207;
	public static String text102;
	public static String text228;
	public static String text118;
	public static String text329;
	public static String text324;
	public static int valueBS;
	public static boolean flagBT;
	public static double valueBU;
	public static boolean flagBV;
	public static double valueBW;
	public static double valueBX;
	public static double valueBY;
	public static int valueBZ;
	public static double valueB0;
	public static double valueB1;
	public static double valueB2;
	public static int valueB3;
	public static int valueB4;
	public static int valueB5;
	public static int valueB6;
	public static double valueB7;
	public static double valueB8;
	public static int valueB9;
	/**
	 * Starts as the colour (0, 0.5, 0). load replaces it from a three-component float setting.
	 */
	public static java.awt.Color color;
	/**
	 * Null until load finds the matching setting, which then holds the result of splitting that
	 * setting's text.
	 */
	public static String[] stringsCa;
	/**
	 * Each group stays null until load meets any of its settings, and it is then created once and
	 * filled. No code resets a group, so a later load keeps earlier entries unless the same key is
	 * written again. The getters treat null as not configured.
	 */
	public static DynamicRecord dr1;
	public static String[] stringsCc;
	public static DynamicRecord dr2;
	public static String[] stringsCe;
	public static DynamicRecord dr3;
	public static boolean flagCg;
	public static boolean flagCh;
	public static double valueCi;
	/**
	 * Starts as an empty record so that getSourceFor can run before load. load replaces it with
	 * its argument.
	 */
	public static DynamicRecord source;
	public static String[] stringsCk;
	public final static String TEXT_211;
	public final static String TEXT_305;
	public final static String TEXT_264;
	public final static String TEXT_247;
	public static String[] stringsCp;
	public static boolean flagCq;
	/**
	 * flagCr is read once from Feature2.DebugMode during class initialization, and load never
	 * changes it.
	 */
	public static boolean flagCr;
	public static boolean flagCs;

	/**
	 * Scans the ascending keys linearly and returns the value paired with the first key that is
	 * greater than or equal to the argument; above every key it returns the last value. For
	 * example, with keys [1, 5] and values [0.1, 0.2], an argument of 0.5 gives 0.1, 3 gives 0.2
	 * and 9 gives 0.2. The lists must not be empty, since get(-1) would throw.
	 */
	public static double lookupThreshold(double value) {
		int thresholdIndex = 0;
		// The index is advanced in the loop header together with the iterator, so thresholdIndex
		// always points at the key just compared.
		for (Iterator it = Settings3.thresholdKeys.iterator(); it.hasNext(); ++thresholdIndex) {
			if (value <= (Double)it.next()) {
				return Settings3.thresholdValues.get(thresholdIndex);
			}
		}
		return Settings3.thresholdValues.get(Settings3.thresholdValues.size() - 1);
	}

	/**
	 * Builds a range symmetric about zero. For example, a looked-up threshold of 0.2 gives (-0.2,
	 * 0.2).
	 */
	public static PointD2 rangeFor(double value) {
		double threshold = lookupThreshold(value);
		return new PointD2(-threshold, threshold);
	}

	/**
	 * Removes every literal occurrence of two table entries, the first before the second. replace
	 * matches plain text rather than a pattern, and a null input throws NullPointerException.
	 */
	public static String stripTags(final String input) {
		return input.replace(Settings3.strings[258], "").replace(Settings3.strings[24], "");
	}

	/**
	 * containsTagB through containsTagI each test one fixed table entry as a case-sensitive
	 * literal substring of the text.
	 */
	public static boolean containsTagB(final String text) {
		return text.contains(Settings3.strings[49]);
	}

	public static boolean containsTagC(final String text) {
		return text.contains(Settings3.strings[66]);
	}

	public static boolean containsTagD(final String text) {
		return text.contains(Settings3.strings[125]);
	}

	public static boolean containsTagE(final String text) {
		return text.contains(Settings3.strings[83]);
	}

	public static boolean containsTagF(final String text) {
		return text.contains(Settings3.strings[44]);
	}

	public static boolean containsTagG(final String text) {
		return text.contains(Settings3.strings[113]);
	}

	public static boolean containsTagH(final String text) {
		return text.contains(Settings3.strings[302]);
	}

	public static boolean containsTagI(final String text) {
		return text.contains(Settings3.strings[114]);
	}

	static {
		// Decode the string table
		final String[] table = new String[349];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// The length of each part is carried as a character in front of it. This first length is
		// fixed here, and later ones are read from the encoded text at each part boundary.
		char partLength = '\u001b';
		int position = -1;
		// Prefilling makes every slot non-null even when fewer parts are read than the table
		// holds, so the index lookups below never see null.
		java.util.Arrays.fill(table, "");
		if (encoded.length() > 0)
		decode:
		while (true) {
			int key = 70;
			position++;
			String part = encoded.substring(position, position + partLength);
			int phase = -1;
			while (true) {
				final char[] chars = part.toCharArray();
				int index = 0;
				do {
					int mask;
					// The mask repeats every seven characters and is combined with key. key
					// changes between passes, starting at 70 and then becoming 118.
					switch (index % 7) {
						case 0: {
							mask = 14;
							break;
						}
						case 1: {
							mask = 116;
							break;
						}
						case 2: {
							mask = 23;
							break;
						}
						case 3: {
							mask = 59;
							break;
						}
						case 4: {
							mask = 32;
							break;
						}
						case 5: {
							mask = 29;
							break;
						}
						default: {
							mask = 101;
							break;
						}
					}
					// Applying the same XOR value a second time restores a character, so one pass
					// per character is enough.
					chars[index] = (char)(chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				// Interning lets equal entries share one instance.
				final String decoded = new String(chars).intern();
				// phase is -1 on the first pass over the encoded text and 0 afterwards. The
				// default branch either continues with the next part or, at the end of the input,
				// switches to the next input. Case 0 leaves the whole loop when its input is used
				// up.
				switch (phase) {
					case 0: {
						table[count++] = decoded;
						if ((position += partLength) < encodedLength) {
							partLength = encoded.charAt(position);
							break;
						}
						break decode;
					}
					default: {
						table[count++] = decoded;
						if ((position += partLength) < encodedLength) {
							partLength = encoded.charAt(position);
							continue decode;
						}
						encoded = "";
						encodedLength = encoded.length();
						partLength = ' ';
						position = -1;
						break;
					}
				}
				key = 118;
				position++;
				part = encoded.substring(position, position + partLength);
				phase = 0;
			}
		}
		// The table must be published before the TEXT_ copies below and before any method indexes
		// strings.
		strings = table;
		TEXT_273 = table[273];
		TEXT_187 = table[187];
		TEXT_168 = table[168];
		TEXT_138 = table[138];
		TEXT_47 = table[47];
		TEXT_245 = table[245];
		TEXT_295 = table[295];
		TEXT_217 = table[217];
		TEXT_222 = table[222];
		TEXT_333 = table[333];
		TEXT_111 = table[111];
		TEXT_288 = table[288];
		TEXT_257 = table[257];
		TEXT_246 = table[246];
		TEXT_84 = table[84];
		TEXT_237 = table[237];
		TEXT_79 = table[79];
		TEXT_1 = table[1];
		TEXT_10 = table[10];
		TEXT_12 = table[12];
		TEXT_117 = table[117];
		TEXT_141 = table[141];
		TEXT_70 = table[70];
		TEXT_85 = table[85];
		TEXT_224 = table[224];
		TEXT_34 = table[34];
		TEXT_166 = table[166];
		TEXT_16 = table[16];
		TEXT_110 = table[110];
		TEXT_346 = table[346];
		TEXT_101 = table[101];
		TEXT_321 = table[321];
		TEXT_97 = table[97];
		TEXT_285 = table[285];
		TEXT_77 = table[77];
		TEXT_312 = table[312];
		TEXT_191 = table[191];
		TEXT_98 = table[98];
		TEXT_294 = table[294];
		TEXT_278 = table[278];
		TEXT_109 = table[109];
		TEXT_43 = table[43];
		TEXT_233 = table[233];
		TEXT_162 = table[162];
		TEXT_271 = table[271];
		TEXT_27 = table[27];
		TEXT_225 = table[225];
		TEXT_205 = table[205];
		TEXT_126 = table[126];
		TEXT_4 = table[4];
		TEXT_249 = table[249];
		TEXT_122 = table[122];
		TEXT_261 = table[261];
		TEXT_9 = table[9];
		TEXT_206 = table[206];
		TEXT_304 = table[304];
		TEXT_235 = table[235];
		TEXT_318 = table[318];
		TEXT_80 = table[80];
		TEXT_124 = table[124];
		TEXT_91 = table[91];
		TEXT_41 = table[41];
		TEXT_297 = table[297];
		TEXT_211 = table[211];
		TEXT_305 = table[305];
		TEXT_264 = table[264];
		TEXT_247 = table[247];
		// These literals seed the mutable fields. load overrides a field only when its setting is
		// present, so the rest keep these numbers.
		scaleF = 0.03;
		scaleG = 0.01;
		scaleH = 0.05;
		scaleI = 1.0;
		scaleJ = 0.05;
		valueS = Math.cos(0.017453292519943295);
		Settings3.thresholdValues = new ArrayList<Double>();
		Settings3.thresholdKeys = new ArrayList<Double>();
		valueAf = 0.01;
		valueAg = 0.01;
		flagAh = true;
		// 0.8726646259971648 rad is 50° and 0.3490658503988659 rad is 20°; only the absolute
		// cosine is stored.
		Settings3.cosLimitL = Math.abs(Math.cos(0.8726646259971648));
		Settings3.cosLimitM = Math.abs(Math.cos(0.8726646259971648));
		Settings3.cosLimitN = Math.abs(Math.cos(0.3490658503988659));
		Settings3.valueO = 5.0;
		Settings3.valueP = 10.0;
		Settings3.sizeQ = 8192;
		Settings3.flagR = false;
		Settings3.flagAS = true;
		Settings3.flagAT = true;
		Settings3.flagAU = true;
		Settings3.flagAV = true;
		Settings3.valueAW = 1;
		Settings3.valueAX = 1;
		Settings3.valueAY = 1;
		Settings3.valueAZ = 1;
		Settings3.valueA0 = 0.65;
		Settings3.valueA1 = 0.65;
		Settings3.valueA2 = 0.65;
		Settings3.valueA3 = 0.65;
		Settings3.valueA4 = 5;
		Settings3.valueA5 = 5;
		Settings3.valueA6 = 5;
		Settings3.valueA7 = 5;
		// With no alias map, isApplicable returns true for every non-null item until an alias
		// setting is loaded.
		aliasMap = null;
		doubleMap = new HashMap<String, Double>();
		rangeMap = new HashMap<String, PointD2>();
		valueBa = 0.01;
		valueBB = 0.01;
		// For an unknown name, getRange yields (-0.02, 0.02) from defaultValue, and getRangeOr
		// yields (-0.05, 0.05) from defaultRange.
		Settings3.defaultValue = 0.02;
		Settings3.defaultRange = new PointD2(-0.05, 0.05);
		valueBE = 0.05;
		valueBf = 0.02;
		valueBg = 0.02;
		valueBh = 0.02;
		valueBi = 0.02;
		valueBj = 1.5;
		valueBk = 1.5;
		valueBl = 0.8;
		valueBm = 0.8;
		valueBn = 1.5;
		valueBo = 2.5;
		valueBp = 0.8;
		valueBq = 2.0;
		valueBr = 1.5;
		valueBs = 1.5;
		valueBt = 0.8;
		valueBu = 0.8;
		valueBv = 1.5;
		valueBw = 1.5;
		valueBx = 1.5;
		valueBy = 1.5;
		valueBz = 1.5;
		valueBA = 1.5;
		valueBB2 = 1.5;
		valueBC = 1.5;
		valueBD = 1.0;
		// angleBE and angleBI start at the same radian value, which the text methods print as
		// 0.573 degrees, and angleBF starts at one degree.
		angleBE = 0.010000736613927507;
		angleBF = 0.017453292519943295;
		rangeBG = 0.05;
		rangeBH = 0.005;
		angleBI = 0.010000736613927507;
		rangeBJ = 0.01;
		scaleBK = 0.001;
		valueBL = 100;
		text207 = table[207];
		text102 = table[102];
		text228 = table[228];
		text118 = table[118];
		text329 = table[329];
		text324 = table[324];
		valueBS = 3;
		flagBT = true;
		valueBU = 0.003;
		flagBV = false;
		valueBW = 5.0;
		valueBX = 20.0;
		valueBY = 0.1;
		valueBZ = 60;
		valueB0 = 0.1;
		valueB1 = 4.0;
		valueB2 = 0.5;
		valueB3 = 5;
		valueB4 = 2;
		valueB5 = 5;
		valueB6 = 2;
		valueB7 = 0.05;
		valueB8 = 0.1;
		valueB9 = 100;
		// java.awt.Color's float constructor takes components from 0 to 1 and throws
		// IllegalArgumentException outside that range.
		color = new java.awt.Color(0.0f, 0.5f, 0.0f);
		stringsCa = null;
		Settings3.dr1 = null;
		stringsCc = null;
		Settings3.dr2 = null;
		stringsCe = null;
		Settings3.dr3 = null;
		flagCg = true;
		flagCh = true;
		valueCi = 0.002;
		Settings3.source = new DynamicRecord();
		stringsCk = null;
		stringsCp = null;
		flagCq = true;
		flagCr = Feature2.DebugMode.isEnabled();
		flagCs = false;
		// rMList starts empty and cacheDirty starts true, so the first findPair call builds the
		// cache.
		Settings3.rMList = new ArrayList<FilteredItemModel>();
		Settings3.gmCache = new HashMap<String, Item[]>();
		Settings3.cacheDirty = true;
	}

	private static boolean matchesAlias(String key, String alias)
	{
		// Without an alias map every key matches. With one, a key that is absent or mapped to an
		// empty list matches nothing, and the alias is compared ignoring case.
		if (aliasMap == null)
		{
			return true;
		}
		List<String> aliasList = aliasMap.get(key);
		if (CollectionUtils.isEmpty(aliasList))
		{
			return false;
		}
		for (String a : aliasList)
		{
			if (a.equalsIgnoreCase(alias))
			{
				return true;
			}
		}
		return false;
	}

	public static boolean isApplicable(String key, Item item)
	{
		// A null item is never applicable. Otherwise the item's type name is checked against the
		// key's alias list.
		if (item == null)
		{
			return false;
		}
		return matchesAlias(key, item.getTypeName());
	}

	public static List<String> findAliases(String alias)
	{
		// Reverse lookup that collects every key whose alias list contains the alias exactly.
		// Unlike matchesAlias, this comparison is case-sensitive. It returns null when no map is
		// loaded and an empty list when nothing matches.
		if (aliasMap == null)
		{
			return null;
		}
		List<String> result = new ArrayList<String>();
		for (Map.Entry<String, List<String>> entry : aliasMap.entrySet())
		{
			String key = entry.getKey();
			List<String> aliasList = entry.getValue();
			if (!CollectionUtils.isEmpty(aliasList))
			{
				if (aliasList.contains(alias))
				{
					result.add(key);
				}
			}
		}
		return result;
	}

	//Item cache management methods
	public static void markCacheDirty()
	{
		// Only sets the flag; the rebuild itself waits until the next findPair or an explicit
		// rebuildCache call.
		Settings3.cacheDirty = true;
	}

	public static void rebuildCache()
	{
		// A clean cache is left alone, so repeated calls cost nothing until markCacheDirty is
		// called again.
		if (!Settings3.cacheDirty)
		{
			return;
		}
		// Clearing before refilling drops pairs whose items have since been removed from rMList.
		Settings3.gmCache.clear();
		for (FilteredItemModel e : Settings3.rMList)
		{
			// Null models and models with no matched objects add nothing to the cache.
			if (e == null)
			{
				continue;
			}
			final List<Item> items;
			if (CollectionUtils.isEmpty(items = e.getMatchedObjects()))
			{
				continue;
			}
			for (Item currentItem : items)
			{
				// The pairing name comes from one attribute, falling back to a second one. The
				// fallback is discarded when it equals the item's own name, so an item is never
				// paired under its own name.
				String gMName = (String)currentItem.getAttribute(Settings3.strings[282]);
				if (gMName == null)
				{
					gMName = (String)currentItem.getAttribute(Settings3.strings[266]);
					if (gMName != null && gMName.equals(currentItem.getName()))
					{
						gMName = null;
					}
				}
				// Items without a pairing name stay out of the cache, and findPair returns null
				// for them.
				if (gMName == null)
				{
					continue;
				}
				Item[] pair = Settings3.gmCache.get(gMName);
				if (pair == null)
				{
					// Each name gets two slots. The first item goes into slot 0 and every later
					// one into slot 1, so with items A, B and C sharing a name the pair ends as
					// [A, C].
					pair = new Item[] { null, null };
					Settings3.gmCache.put(gMName, pair);
				}
				if (pair[0] == null)
				{
					pair[0] = currentItem;
				}
				else
				{
					pair[1] = currentItem;
				}
			}
		}
		// The flag is cleared only after the whole walk has finished.
		Settings3.cacheDirty = false;
	}

	public static Item findPair(Item item)
	{
		// A null item yields null before the cache is consulted.
		if (item == null)
		{
			return null;
		}
		if (Settings3.cacheDirty)
		{
			rebuildCache();
		}
		// The name is derived the same way rebuildCache derives it: first the same attribute, then
		// the fallback read from table entry 147, dropped when it equals the item's own name.
		String name = (String)item.getAttribute(Settings3.strings[282]);
		if (name == null)
		{
			name = (String)item.getAttribute(Settings3.strings[147]);
			if (name != null && name.equals(item.getName()))
			{
				name = null;
			}
		}
		if (name == null)
		{
			return null;
		}
		Item[] list = Settings3.gmCache.get(name);
		if (list == null)
		{
			return null;
		}
		// Compares by identity and returns the slot that is not the item. An item stored alone
		// gets null from its empty slot 1, and an item in neither slot gets slot 0.
		return list[0] != item ? list[0] : list[1] != item ? list[1] : null;
	}

	public static List<Item> findByName(String name)
	{
		// Scans the models directly without the cache and returns null rather than an empty list
		// when nothing matches. The comparison is case-sensitive, and a null name never matches
		// because equals(null) is false.
		List<Item> result = null;
		for (FilteredItemModel e : Settings3.rMList)
		{
			if (e == null)
			{
				continue;
			}
			final List<Item> items;
			if (CollectionUtils.isEmpty(items = e.getMatchedObjects()))
			{
				continue;
			}
			for (Item currentItem : items)
			{
				final String itemName = (String)currentItem.getAttribute(Settings3.strings[123]);
				if (itemName != null && itemName.equals(name))
				{
					if (result == null)
					{
						result = new ArrayList<Item>();
					}
					result.add(currentItem);
				}
			}
		}
		return result;
	}

	//Main load method - parses all settings and fills static fields
	public static void load(final DynamicRecord settings)
	{
		// settings must not be null, because the first contains call would throw. It is stored
		// first so that getSourceFor reads from it later. Each block below tests one key and reads
		// a value, and a setting that is absent leaves its field unchanged.
		Settings3.source = settings;
		if (Settings3.source.contains(Settings3.strings[92]))
		{
			// The (double) cast unboxes a Double, so a value stored as any other type throws
			// ClassCastException. That aborts the rest of load and leaves the fields already
			// updated in place.
			valueB8 = (double)Settings3.source.get(Settings3.strings[269]);
		}
		if (Settings3.source.contains(Settings3.strings[31]))
		{
			// The setting is in degrees and is stored as an absolute cosine. For example, 50
			// becomes 0.8727 rad, stored as 0.643.
			cosLimitM = Math.abs(Math.cos((double)Settings3.source.get(Settings3.strings[156]) * 3.141592653589793 / 180.0));
		}
		if (Settings3.source.contains(Settings3.strings[212]))
		{
			cosLimitN = Math.abs(Math.cos((double)Settings3.source.get(Settings3.strings[253]) * 3.141592653589793 / 180.0));
		}
		if (Settings3.source.contains(Settings3.strings[152]))
		{
			cosLimitL = Math.abs(Math.cos((double)Settings3.source.get(Settings3.strings[71]) * 3.141592653589793 / 180.0));
		}
		if (Settings3.source.contains(Settings3.strings[153]))
		{
			valueP = (double)Settings3.source.get(Settings3.strings[140]);
		}
		if (Settings3.source.contains(Settings3.strings[229]))
		{
			valueO = (double)Settings3.source.get(Settings3.strings[161]);
		}
		if (Settings3.source.contains(Settings3.strings[250]))
		{
			flagR = (boolean)Settings3.source.get(Settings3.strings[342]);
		}
		if (Settings3.source.contains(Settings3.strings[234]))
		{
			// The (int) cast needs an Integer in the record, just as the double fields need a
			// Double.
			sizeQ = (int)Settings3.source.get(Settings3.strings[5]);
		}
		if (Settings3.source.contains(Settings3.strings[327]))
		{
			Settings3.defaultValue = (double)Settings3.source.get(Settings3.strings[344]);
		}
		// This edits the shared defaultRange in place. For example, 0.03 gives (-0.03, 0.03) for
		// every holder of that object.
		if (Settings3.source.contains(Settings3.strings[307]))
		{
			double v = (double)Settings3.source.get(Settings3.strings[238]);
			Settings3.defaultRange.x = -v;
			Settings3.defaultRange.y = v;
		}
		if (Settings3.source.contains(Settings3.strings[256]))
		{
			// The setting is stored in radians. For example, a setting of 1 becomes 0.01745.
			angleBE = (double)Settings3.source.get(Settings3.strings[150]) * 3.141592653589793 / 180.0;
		}
		if (Settings3.source.contains(Settings3.strings[262]))
		{
			angleBF = (double)Settings3.source.get(Settings3.strings[270]) * 3.141592653589793 / 180.0;
		}
		if (Settings3.source.contains(Settings3.strings[107]))
		{
			valueBE = (double)Settings3.source.get(Settings3.strings[219]);
		}
		if (Settings3.source.contains(Settings3.strings[325]))
		{
			rangeBG = (double)Settings3.source.get(Settings3.strings[11]);
		}
		if (Settings3.source.contains(Settings3.strings[223]))
		{
			rangeBH = (double)Settings3.source.get(Settings3.strings[311]);
		}
		if (Settings3.source.contains(Settings3.strings[274]))
		{
			angleBI = (double)Settings3.source.get(Settings3.strings[94]) * 3.141592653589793 / 180.0;
		}
		if (Settings3.source.contains(Settings3.strings[39]))
		{
			rangeBJ = (double)Settings3.source.get(Settings3.strings[172]);
		}
		if (Settings3.source.contains(Settings3.strings[180]))
		{
			valueBa = (double)Settings3.source.get(Settings3.strings[17]);
		}
		if (Settings3.source.contains(Settings3.strings[144]))
		{
			valueBB = (double)Settings3.source.get(Settings3.strings[121]);
		}
		if (Settings3.source.contains(Settings3.strings[226]))
		{
			scaleBK = (double)Settings3.source.get(Settings3.strings[255]);
		}
		if (Settings3.source.contains(Settings3.strings[73]))
		{
			valueBf = (double)Settings3.source.get(Settings3.strings[72]);
		}
		if (Settings3.source.contains(Settings3.strings[51]))
		{
			valueBg = (double)Settings3.source.get(Settings3.strings[25]);
		}
		if (Settings3.source.contains(Settings3.strings[296]))
		{
			valueBh = (double)Settings3.source.get(Settings3.strings[337]);
		}
		if (Settings3.source.contains(Settings3.strings[170]))
		{
			valueBi = (double)Settings3.source.get(Settings3.strings[33]);
		}
		if (Settings3.source.contains(Settings3.strings[99]))
		{
			Settings3.text207 = (String)Settings3.source.get(Settings3.strings[30]);
		}
		if (Settings3.source.contains(Settings3.strings[218]))
		{
			Settings3.valueBS = (int)Settings3.source.get(Settings3.strings[135]);
		}
		if (Settings3.source.contains(Settings3.strings[283]))
		{
			valueBU = (double)Settings3.source.get(Settings3.strings[177]);
		}
		if (Settings3.source.contains(Settings3.strings[74]))
		{
			valueBY = (double)Settings3.source.get(Settings3.strings[284]);
		}
		if (Settings3.source.contains(Settings3.strings[315]))
		{
			// getBoolean is called with false as its second argument, while the four later
			// getBoolean calls pass true.
			flagBV = Settings3.source.getBoolean(Settings3.strings[56], false);
		}
		if (Settings3.source.contains(Settings3.strings[158]))
		{
			// The current field value is passed as getDouble's second argument.
			valueBW = Settings3.source.getDouble(Settings3.strings[290], Settings3.valueBW);
		}
		if (Settings3.source.contains(Settings3.strings[332]))
		{
			valueBX = Settings3.source.getDouble(Settings3.strings[334], Settings3.valueBX);
		}
		if (Settings3.source.contains(Settings3.strings[115]))
		{
			valueBZ = (int)Settings3.source.get(Settings3.strings[199]);
		}
		if (Settings3.source.contains(Settings3.strings[54]))
		{
			valueB0 = (double)Settings3.source.get(Settings3.strings[316]);
		}
		if (Settings3.source.contains(Settings3.strings[48]))
		{
			valueB1 = (double)Settings3.source.get(Settings3.strings[58]);
		}
		if (Settings3.source.contains(Settings3.strings[306]))
		{
			valueB2 = (double)Settings3.source.get(Settings3.strings[61]);
		}
		if (Settings3.source.contains(Settings3.strings[148]))
		{
			valueB3 = (int)Settings3.source.get(Settings3.strings[313]);
		}
		if (Settings3.source.contains(Settings3.strings[204]))
		{
			valueB4 = (int)Settings3.source.get(Settings3.strings[267]);
		}
		if (Settings3.source.contains(Settings3.strings[301]))
		{
			valueB5 = (int)Settings3.source.get(Settings3.strings[182]);
		}
		if (Settings3.source.contains(Settings3.strings[18]))
		{
			valueB6 = (int)Settings3.source.get(Settings3.strings[201]);
		}
		if (Settings3.source.contains(Settings3.strings[29]))
		{
			valueB7 = (double)Settings3.source.get(Settings3.strings[13]);
		}
		if (Settings3.source.contains(Settings3.strings[53]))
		{
			// The third argument is the fallback colour, with components 0, 0.588 and 0. Its
			// components then build a java.awt.Color.
			Color3f2 value = Settings3.source.getValueOr(Settings3.strings[185], Color3f2.class, new Color3f2(0.0f, 0.5882353f, 0.0f));
			Settings3.color = new java.awt.Color(value.getX(), value.getY(), value.getZ());
		}
		if (Settings3.source.contains(Settings3.strings[21]))
		{
			Settings3.valueB9 = (int)Settings3.source.get(Settings3.strings[112]);
		}
		if (Settings3.source.contains(Settings3.strings[243]))
		{
			Settings3.flagBT = (boolean)Settings3.source.get(Settings3.strings[213]);
		}
		if (Settings3.source.contains(Settings3.strings[196]))
		{
			valueBj = (double)Settings3.source.get(Settings3.strings[189]);
		}
		if (Settings3.source.contains(Settings3.strings[145]))
		{
			valueBk = (double)Settings3.source.get(Settings3.strings[259]);
		}
		if (Settings3.source.contains(Settings3.strings[251]))
		{
			valueBl = (double)Settings3.source.get(Settings3.strings[146]);
		}
		if (Settings3.source.contains(Settings3.strings[193]))
		{
			valueBm = (double)Settings3.source.get(Settings3.strings[119]);
		}
		if (Settings3.source.contains(Settings3.strings[298]))
		{
			valueBn = (double)Settings3.source.get(Settings3.strings[19]);
		}
		if (Settings3.source.contains(Settings3.strings[335]))
		{
			valueBo = (double)Settings3.source.get(Settings3.strings[197]);
		}
		if (Settings3.source.contains(Settings3.strings[230]))
		{
			valueBp = (double)Settings3.source.get(Settings3.strings[194]);
		}
		if (Settings3.source.contains(Settings3.strings[272]))
		{
			valueBq = (double)Settings3.source.get(Settings3.strings[160]);
		}
		if (Settings3.source.contains(Settings3.strings[163]))
		{
			valueBr = (double)Settings3.source.get(Settings3.strings[241]);
		}
		if (Settings3.source.contains(Settings3.strings[309]))
		{
			valueBs = (double)Settings3.source.get(Settings3.strings[81]);
		}
		if (Settings3.source.contains(Settings3.strings[176]))
		{
			valueBt = (double)Settings3.source.get(Settings3.strings[231]);
		}
		if (Settings3.source.contains(Settings3.strings[220]))
		{
			valueBu = (double)Settings3.source.get(Settings3.strings[142]);
		}
		if (Settings3.source.contains(Settings3.strings[263]))
		{
			valueBv = (double)Settings3.source.get(Settings3.strings[314]);
		}
		if (Settings3.source.contains(Settings3.strings[317]))
		{
			valueBw = (double)Settings3.source.get(Settings3.strings[86]);
		}
		if (Settings3.source.contains(Settings3.strings[95]))
		{
			valueBx = (double)Settings3.source.get(Settings3.strings[227]);
		}
		if (Settings3.source.contains(Settings3.strings[42]))
		{
			valueBy = (double)Settings3.source.get(Settings3.strings[65]);
		}
		if (Settings3.source.contains(Settings3.strings[340]))
		{
			valueBz = (double)Settings3.source.get(Settings3.strings[165]);
		}
		if (Settings3.source.contains(Settings3.strings[36]))
		{
			valueBA = (double)Settings3.source.get(Settings3.strings[6]);
		}
		if (Settings3.source.contains(Settings3.strings[60]))
		{
			valueBB2 = (double)Settings3.source.get(Settings3.strings[62]);
		}
		if (Settings3.source.contains(Settings3.strings[178]))
		{
			valueBC = (double)Settings3.source.get(Settings3.strings[129]);
		}
		if (Settings3.source.contains(Settings3.strings[216]))
		{
			valueBD = (double)Settings3.source.get(Settings3.strings[155]);
		}
		if (Settings3.source.contains(Settings3.strings[209]))
		{
			flagCq = (boolean)Settings3.source.get(Settings3.strings[14]);
		}
		if (Settings3.source.contains(Settings3.strings[252]))
		{
			scaleF = (double)Settings3.source.get(Settings3.strings[232]);
		}
		if (Settings3.source.contains(Settings3.strings[40]))
		{
			scaleG = (double)Settings3.source.get(Settings3.strings[328]);
		}
		if (Settings3.source.contains(Settings3.strings[88]))
		{
			scaleH = (double)Settings3.source.get(Settings3.strings[134]);
		}
		if (Settings3.source.contains(Settings3.strings[343]))
		{
			Settings3.scaleI = (double)Settings3.source.get(Settings3.strings[2]);
		}
		if (Settings3.source.contains(Settings3.strings[26]))
		{
			valueAf = (double)Settings3.source.get(Settings3.strings[93]);
		}
		if (Settings3.source.contains(Settings3.strings[326]))
		{
			valueAg = (double)Settings3.source.get(Settings3.strings[132]);
		}
		if (Settings3.source.contains(Settings3.strings[157]))
		{
			Settings3.flagAS = Settings3.source.getBoolean(Settings3.strings[28], true);
		}
		if (Settings3.source.contains(Settings3.strings[239]))
		{
			Settings3.flagAT = Settings3.source.getBoolean(Settings3.strings[254], true);
		}
		if (Settings3.source.contains(Settings3.strings[183]))
		{
			Settings3.flagAU = Settings3.source.getBoolean(Settings3.strings[59], true);
		}
		if (Settings3.source.contains(Settings3.strings[90]))
		{
			Settings3.flagAV = Settings3.source.getBoolean(Settings3.strings[151], true);
		}
		if (Settings3.source.contains(Settings3.strings[82]))
		{
			Settings3.valueAW = (int)Settings3.source.get(Settings3.strings[67]);
		}
		if (Settings3.source.contains(Settings3.strings[3]))
		{
			Settings3.valueAX = (int)Settings3.source.get(Settings3.strings[108]);
		}
		if (Settings3.source.contains(Settings3.strings[279]))
		{
			Settings3.valueAY = (int)Settings3.source.get(Settings3.strings[240]);
		}
		if (Settings3.source.contains(Settings3.strings[210]))
		{
			Settings3.valueAZ = (int)Settings3.source.get(Settings3.strings[35]);
		}
		if (Settings3.source.contains(Settings3.strings[291]))
		{
			Settings3.valueA0 = (double)Settings3.source.get(Settings3.strings[308]);
		}
		if (Settings3.source.contains(Settings3.strings[300]))
		{
			Settings3.valueA1 = (double)Settings3.source.get(Settings3.strings[198]);
		}
		if (Settings3.source.contains(Settings3.strings[289]))
		{
			Settings3.valueA2 = (double)Settings3.source.get(Settings3.strings[260]);
		}
		if (Settings3.source.contains(Settings3.strings[120]))
		{
			Settings3.valueA3 = (double)Settings3.source.get(Settings3.strings[348]);
		}
		if (Settings3.source.contains(Settings3.strings[105]))
		{
			Settings3.valueA4 = (int)Settings3.source.get(Settings3.strings[159]);
		}
		if (Settings3.source.contains(Settings3.strings[164]))
		{
			Settings3.valueA5 = (int)Settings3.source.get(Settings3.strings[347]);
		}
		if (Settings3.source.contains(Settings3.strings[149]))
		{
			Settings3.valueA6 = (int)Settings3.source.get(Settings3.strings[202]);
		}
		if (Settings3.source.contains(Settings3.strings[130]))
		{
			Settings3.valueA7 = (int)Settings3.source.get(Settings3.strings[7]);
		}
		if (Settings3.source.contains(Settings3.strings[45]))
		{
			Settings3.flagCh = Settings3.source.getBoolean(Settings3.strings[8], false);
		}
		if (Settings3.source.contains(Settings3.strings[37]))
		{
			Settings3.valueCi = (double)Settings3.source.get(Settings3.strings[208]);
		}
		if (Settings3.source.contains(Settings3.strings[275]))
		{
			Settings3.flagCs = Settings3.source.getBoolean(Settings3.strings[186], false);
		}
		if (Settings3.source.contains(Settings3.strings[63]))
		{
			// A fresh map replaces the old one whenever this setting is present, even if its text
			// yields no entries. Because an empty map rejects everything, that outcome differs
			// from having no map at all.
			Settings3.aliasMap = new HashMap<String, List<String>>();
			final String aliasText = (String)Settings3.source.get(Settings3.strings[338]);
			String[] split;
			// The text is split into entries, and blank entries are skipped.
			final String[] array = split = aliasText.split("");
			for (int length = split.length, i = 0; i < length; ++i) {
				final String pairStr = array[i];
				if (!CollectionUtils.isEmptyText(pairStr)) {
					final String[] parts = pairStr.split("");
					// An entry must split into exactly two parts; any other shape is ignored.
					if (parts != null && parts.length == 2) {
						String key = null;
						String valuePart = null;
						for (int j = 0; j < 2; ++j) {
							// Each part is recognised by its lowercased prefix and then split in
							// two, with the first half compared to a label ignoring case. Because
							// of this, the key part and the value part may come in either order.
							final String part = parts[j].trim();
							if (part.contains("")) {
								if (part.toLowerCase().startsWith(Settings3.strings[181])) {
									final String[] sub = part.split("");
									if (sub.length == 2 && sub[0].trim().equalsIgnoreCase(Settings3.strings[195])) {
										key = sub[1].trim();
									}
								} else if (part.toLowerCase().startsWith(Settings3.strings[214])) {
									final String[] sub = part.split("");
									if (sub.length == 2 && sub[0].trim().equalsIgnoreCase(Settings3.strings[133])) {
										valuePart = sub[1].trim();
									}
								}
							}
						}
						// Both a key and a value list are required; an entry missing either is
						// dropped.
						if (!CollectionUtils.isEmptyText(key) && !CollectionUtils.isEmptyText(valuePart)) {
							if (!valuePart.contains("")) {
								valuePart = String.valueOf(valuePart) + "";
							}
							final String[] valueArray = valuePart.split("");
							if (valueArray == null || valueArray.length == 0) {
								continue;
							}
							// Each alias is trimmed before it is stored. A later entry with the
							// same key replaces the earlier list.
							final List<String> list = new ArrayList<String>();
							final String[] array3 = valueArray;
							for (int length3 = valueArray.length, k = 0; k < length3; ++k) {
								list.add(array3[k].trim());
							}
							if (!CollectionUtils.isEmpty(list)) {
								Settings3.aliasMap.put(key, list);
							}
						}
					}
				}
			}
		}
		if (Settings3.source.contains(Settings3.strings[276]))
		{
			final String[] array4 = ((String)Settings3.source.get(Settings3.strings[286])).split("");
			// Both arrays are sized to the number of entries, and every suffix first defaults to
			// table entry 46.
			Settings3.stringsCk = new String[array4.length];
			Settings3.stringsCp = new String[array4.length];
			int n3 = 0;
			// The outer loop runs its body once and ends at the break.
			while (true) {
				while (n3 < Settings3.stringsCp.length) {
					Settings3.stringsCp[n3] = Settings3.strings[46];
					++n3;
				}
				for (int i = 0; i < Settings3.stringsCk.length; ++i) {
					final String key2 = array4[i].trim();
					// An entry with the separator is split into a key and a suffix. The suffix is
					// kept only when it starts with entry 23, after removing as many characters as
					// entry 215 has.
					if (key2.contains(Settings3.strings[52])) {
						final String[] parts2 = key2.split(Settings3.strings[57]);
						Settings3.stringsCk[i] = parts2[0].trim();
						if (parts2[1].trim().startsWith(Settings3.strings[23])) {
							Settings3.stringsCp[i] = parts2[1].substring(Settings3.strings[215].length()).trim();
						}
					}
					else {
						Settings3.stringsCk[i] = key2;
					}
				}
				// Item receives these same arrays rather than copies made here, and the first key
				// becomes Item's default label key.
				Item.labelKeys = Settings3.stringsCk;
				Item.labelSuffixes = Settings3.stringsCp;
				Item.defaultLabelKey = Settings3.stringsCk[0];
				break;
			}
		}
		if (Settings3.source.contains(Settings3.strings[167]))
		{
			// The group record is created on first need, and the four dr1 settings below share it.
			if (Settings3.dr1 == null)
			{
				Settings3.dr1 = new DynamicRecord();
			}
			// The split values are stored under entry 179, which getDr1Values reads.
			Settings3.dr1.set(Settings3.strings[179], ((String)Settings3.source.get(Settings3.strings[299])).split(""));
		}
		if (Settings3.source.contains(Settings3.strings[339]))
		{
			if (Settings3.dr1 == null)
			{
				Settings3.dr1 = new DynamicRecord();
			}
			// The text is parsed into the existing record, alongside the entries already there.
			Settings3.dr1.parse((String)Settings3.source.get(Settings3.strings[184]));
		}
		if (Settings3.source.contains(Settings3.strings[280]))
		{
			if (Settings3.dr1 == null)
			{
				Settings3.dr1 = new DynamicRecord();
			}
			final String str = (String)Settings3.source.get(Settings3.strings[192]);
			if (str != null)
			{
				// The document list goes under entry 203. A null text stores nothing, but the
				// record has already been created.
				final ArrayList<DynamicRecord> documents = MarkupParser.parseDocumentList(str);
				Settings3.dr1.set(Settings3.strings[203], documents);
			}
		}
		if (Settings3.source.contains(Settings3.strings[89]))
		{
			// The document is parsed before the record is checked, then stored under entry 104.
			final DynamicRecord dr = MarkupParser.parseDocument((String)Settings3.source.get(Settings3.strings[221]));
			if (Settings3.dr1 == null)
			{
				Settings3.dr1 = new DynamicRecord();
			}
			Settings3.dr1.set(Settings3.strings[104], dr);
		}
		if (Settings3.source.contains(Settings3.strings[287]))
		{
			Settings3.stringsCa = ((String)Settings3.source.get(Settings3.strings[78])).split("");
		}
		// The dr2 settings repeat the dr1 steps, storing under the same keys in the dr2 record.
		if (Settings3.source.contains(Settings3.strings[22]))
		{
			if (Settings3.dr2 == null)
			{
				Settings3.dr2 = new DynamicRecord();
			}
			Settings3.dr2.set(Settings3.strings[179], ((String)Settings3.source.get(Settings3.strings[136])).split(""));
		}
		if (Settings3.source.contains(Settings3.strings[293]))
		{
			if (Settings3.dr2 == null)
			{
				Settings3.dr2 = new DynamicRecord();
			}
			Settings3.dr2.parse((String)Settings3.source.get(Settings3.strings[137]));
		}
		if (Settings3.source.contains(Settings3.strings[87]))
		{
			if (Settings3.dr2 == null)
			{
				Settings3.dr2 = new DynamicRecord();
			}
			final String str = (String)Settings3.source.get(Settings3.strings[244]);
			if (str != null)
			{
				final ArrayList<DynamicRecord> documents = MarkupParser.parseDocumentList(str);
				Settings3.dr2.set(Settings3.strings[203], documents);
			}
		}
		if (Settings3.source.contains(Settings3.strings[76]))
		{
			final DynamicRecord dr = MarkupParser.parseDocument((String)Settings3.source.get(Settings3.strings[0]));
			if (Settings3.dr2 == null)
			{
				Settings3.dr2 = new DynamicRecord();
			}
			Settings3.dr2.set(Settings3.strings[104], dr);
		}
		if (Settings3.source.contains(Settings3.strings[38]))
		{
			Settings3.stringsCc = ((String)Settings3.source.get(Settings3.strings[268])).split("");
		}
		// The dr3 settings repeat the same steps for the dr3 record.
		if (Settings3.source.contains(Settings3.strings[323]))
		{
			if (Settings3.dr3 == null)
			{
				Settings3.dr3 = new DynamicRecord();
			}
			Settings3.dr3.set(Settings3.strings[179], ((String)Settings3.source.get(Settings3.strings[248])).split(""));
		}
		if (Settings3.source.contains(Settings3.strings[236]))
		{
			if (Settings3.dr3 == null)
			{
				Settings3.dr3 = new DynamicRecord();
			}
			Settings3.dr3.parse((String)Settings3.source.get(Settings3.strings[331]));
		}
		if (Settings3.source.contains(Settings3.strings[128]))
		{
			if (Settings3.dr3 == null)
			{
				Settings3.dr3 = new DynamicRecord();
			}
			final String str = (String)Settings3.source.get(Settings3.strings[345]);
			if (str != null)
			{
				final ArrayList<DynamicRecord> documents = MarkupParser.parseDocumentList(str);
				Settings3.dr3.set(Settings3.strings[203], documents);
			}
		}
		if (Settings3.source.contains(Settings3.strings[188]))
		{
			final DynamicRecord dr = MarkupParser.parseDocument((String)Settings3.source.get(Settings3.strings[265]));
			if (Settings3.dr3 == null)
			{
				Settings3.dr3 = new DynamicRecord();
			}
			Settings3.dr3.set(Settings3.strings[104], dr);
		}
		if (Settings3.source.contains(Settings3.strings[15]))
		{
			Settings3.stringsCe = ((String)Settings3.source.get(Settings3.strings[143])).split("");
		}
		// Built after scaleBK is loaded, from seven stops at -30, -10, -1, 0, 1, 10 and 30 times
		// scaleBK. With the default 0.001 that is -0.03 to 0.03.
		Settings3.defaultBox = new ColorScale(-30.0f * (float)Settings3.scaleBK, -10.0f * (float)Settings3.scaleBK, -1.0f * (float)Settings3.scaleBK, 0.0f, 1.0f * (float)Settings3.scaleBK, 10.0f * (float)Settings3.scaleBK, 30.0f * (float)Settings3.scaleBK);
		if (Settings3.source.contains(Settings3.strings[336])) {
			// Both lists are emptied so that the table reflects only the new text. Without this
			// setting, the previous table is kept.
			Settings3.thresholdKeys.clear();
			Settings3.thresholdValues.clear();
			final String thresholdText = (String)Settings3.source.get(Settings3.strings[106]);
			String[] split2;
			final String[] array5 = split2 = thresholdText.split("");
			for (int length2 = split2.length, l = 0; l < length2; ++l) {
				final String pairStr2 = array5[l];
				if (!CollectionUtils.isEmptyText(pairStr2)) {
					final String[] parts3 = pairStr2.split("");
					if (parts3 != null && parts3.length == 2) {
						// Positive infinity marks a half that was not found, so a literal infinite
						// number in the text is treated as missing.
						double keyNum = Double.POSITIVE_INFINITY;
						double outValue = Double.POSITIVE_INFINITY;
						for (int n4 = 0; n4 < 2; ++n4) {
							final String part2 = parts3[n4].trim();
							if (part2.contains("")) {
								if (part2.toLowerCase().startsWith(Settings3.strings[277])) {
									final String[] sub2 = part2.split("");
									if (sub2.length == 2 && sub2[0].trim().equalsIgnoreCase(Settings3.strings[100])) {
										// parseDouble throws NumberFormatException on text that is
										// not a number, which ends load at this point.
										keyNum = Double.parseDouble(sub2[1].trim());
									}
								} else if (part2.toLowerCase().startsWith(Settings3.strings[131])) {
									final String[] sub2 = part2.split("");
									if (sub2.length == 2 && sub2[0].trim().equalsIgnoreCase(Settings3.strings[242])) {
										outValue = Double.parseDouble(sub2[1].trim());
									}
								}
							}
						}
						if (keyNum != Double.POSITIVE_INFINITY && outValue != Double.POSITIVE_INFINITY) {
							// Each pair is inserted before the first strictly larger key, keeping
							// the keys ascending. An equal key lands after the existing ones, and
							// keys arriving as 5, 1, 3 end as [1, 3, 5].
							int insertIndex = -1;
							for (int n = 0; n < Settings3.thresholdKeys.size(); ++n) {
								if (keyNum < Settings3.thresholdKeys.get(n)) {
									insertIndex = n;
									break;
								}
							}
							if (insertIndex != -1) {
								Settings3.thresholdKeys.add(insertIndex, keyNum);
								Settings3.thresholdValues.add(insertIndex, outValue);
							}
							else {
								Settings3.thresholdKeys.add(keyNum);
								Settings3.thresholdValues.add(outValue);
							}
						}
					}
				}
			}
		}
		if (Settings3.source.contains(Settings3.strings[322])) {
			// The map is cleared and refilled, so names absent from the new text fall back to
			// defaultValue.
			Settings3.doubleMap.clear();
			final String toleranceText = (String)Settings3.source.get(Settings3.strings[341]);
			String[] split3;
			final String[] array6 = split3 = toleranceText.split("");
			for (int length3 = split3.length, n5 = 0; n5 < length3; ++n5) {
				final String pairStr3 = array6[n5];
				if (!CollectionUtils.isEmptyText(pairStr3)) {
					final String[] parts4 = pairStr3.split("");
					if (parts4 != null && parts4.length == 2) {
						String aliasKey = null;
						double aliasValue = Double.POSITIVE_INFINITY;
						for (int n4 = 0; n4 < 2; ++n4) {
							final String part3 = parts4[n4].trim();
							if (part3.contains("")) {
								if (part3.toLowerCase().startsWith(Settings3.strings[116])) {
									final String[] sub3 = part3.split("");
									if (sub3.length == 2 && sub3[0].trim().equalsIgnoreCase(Settings3.strings[32])) {
										aliasKey = sub3[1].trim();
									}
								} else if (part3.toLowerCase().startsWith(Settings3.strings[242])) {
									final String[] sub3 = part3.split("");
									if (sub3.length == 2 && sub3[0].trim().equalsIgnoreCase(Settings3.strings[242])) {
										aliasValue = Double.parseDouble(sub3[1].trim());
									}
								}
							}
						}
						if (!CollectionUtils.isEmptyText(aliasKey) && aliasValue != Double.POSITIVE_INFINITY) {
							// Names are lowercased here to match the lowercasing in getDoubleOr.
							Settings3.doubleMap.put(aliasKey.toLowerCase(), aliasValue);
						}
					}
				}
			}
		}
		if (Settings3.source.contains(Settings3.strings[69])) {
			// The map is cleared, so names absent from the new text fall back to defaultRange.
			Settings3.rangeMap.clear();
			final String rangeSpec = (String)Settings3.source.get(Settings3.strings[127]);
			String[] split4;
			final String[] array7 = split4 = rangeSpec.split("");
			for (int length4 = split4.length, n6 = 0; n6 < length4; ++n6) {
				final String pairStr4 = array7[n6];
				if (!CollectionUtils.isEmptyText(pairStr4)) {
					final String[] parts5 = pairStr4.split("");
					if (parts5 != null && parts5.length == 2) {
						String aliasKey2 = null;
						PointD2 aliasRange = null;
						for (int n4 = 0; n4 < 2; ++n4) {
							final String part4 = parts5[n4].trim();
							if (part4.contains("")) {
								if (part4.toLowerCase().startsWith(Settings3.strings[32])) {
									final String[] sub4 = part4.split("");
									if (sub4.length == 2 && sub4[0].trim().equalsIgnoreCase(Settings3.strings[32])) {
										aliasKey2 = sub4[1].trim();
									}
								} else if (part4.toLowerCase().startsWith(Settings3.strings[242])) {
									final String[] sub4 = part4.split("");
									if (sub4.length == 2 && sub4[0].trim().equalsIgnoreCase(Settings3.strings[242])) {
										// The value holds two numbers separated by a space: the
										// first becomes x (minimum) and the second y (maximum).
										// Fewer than two numbers throws
										// ArrayIndexOutOfBoundsException.
										final String[] rangeButtonsArray = sub4[1].trim().split(" ");
										aliasRange = new PointD2(Double.parseDouble(rangeButtonsArray[0].trim()), Double.parseDouble(rangeButtonsArray[1].trim()));
									}
								}
							}
						}
						if (!CollectionUtils.isEmptyText(aliasKey2) && aliasRange != null) {
							// One special name replaces the defaultRange object itself instead of
							// adding a map entry.
							if (Settings3.strings[303].equalsIgnoreCase(aliasKey2)) {
								Settings3.defaultRange = aliasRange;
							}
							else {
								Settings3.rangeMap.put(aliasKey2.toLowerCase(), aliasRange);
							}
						}
					}
				}
			}
		}
	}

	//Getters
	public static double getDoubleOr(final String s) {
		// A null or unknown name returns defaultValue, and the lookup ignores case.
		if (s == null) {
			return Settings3.defaultValue;
		}
		final String lowerCase = s.toLowerCase();
		if (Settings3.doubleMap.containsKey(lowerCase)) {
			return Settings3.doubleMap.get(lowerCase);
		}
		return Settings3.defaultValue;
	}

	public static PointD2 getRange(String key)
	{
		// The result is symmetric about zero. For example, with the default 0.02 an unknown key
		// gives (-0.02, 0.02).
		double abs = getDoubleOr(key);
		return new PointD2(-abs, abs);
	}

	public static PointD2 getRangeOr(String key)
	{
		// Returns the stored object itself, so a caller that mutates the result changes the
		// setting.
		if (key == null)
		{
			return Settings3.defaultRange;
		}
		final String lowerCase = key.toLowerCase();
		if (!Settings3.rangeMap.containsKey(lowerCase))
		{
			return Settings3.defaultRange;
		}
		return Settings3.rangeMap.get(lowerCase);
	}

	public static String[] getDr1Values()
	{
		if (Settings3.dr1 == null)
		{
			return null;
		}
		// Null when dr1 is not configured or when the entry is absent.
		return (String[])Settings3.dr1.get(Settings3.strings[179]);
	}

	public static int getDr1Size()
	{
		if (Settings3.dr1 == null)
		{
			// Both an unconfigured group and a missing size entry return 18. A stored size is
			// parsed with Integer.parseInt, which throws on non-numeric text.
			return 18;
		}
		if (Settings3.dr1.contains(Settings3.strings[200]))
		{
			final String value = (String)Settings3.dr1.get(Settings3.strings[200]);
			return Integer.parseInt(value);
		}
		return 18;
	}

	public static boolean isDr1Active()
	{
		// The group counts as active unless its flag entry matches a fixed text ignoring case. A
		// missing group is active.
		if (Settings3.dr1 == null)
		{
			return true;
		}
		if (Settings3.dr1.contains(Settings3.strings[190]) && ((String)Settings3.dr1.get(Settings3.strings[310])).equalsIgnoreCase(Settings3.strings[330]))
		{
			return false;
		}
		return true;
	}

	public static String getDr1Name()
	{
		if (Settings3.dr1 == null)
		{
			return null;
		}
		// The name, list and map getters each return null for an unconfigured group and otherwise
		// cast the stored entry.
		return (String)Settings3.dr1.get(Settings3.strings[55]);
	}

	public static ArrayList<DynamicRecord> getDr1List()
	{
		if (Settings3.dr1 == null)
		{
			return null;
		}
		return (ArrayList<DynamicRecord>)Settings3.dr1.get(Settings3.strings[20]);
	}

	public static DynamicRecord getDr1Map()
	{
		if (Settings3.dr1 == null)
		{
			return null;
		}
		return (DynamicRecord)Settings3.dr1.get(Settings3.strings[64]);
	}

	public static String[] getDr3Values()
	{
		if (Settings3.dr3 == null)
		{
			return null;
		}
		return (String[])Settings3.dr3.get(Settings3.strings[169]);
	}

	public static int getDr3Size()
	{
		if (Settings3.dr3 == null)
		{
			return 18;
		}
		if (Settings3.dr3.contains(Settings3.strings[200]))
		{
			final String value = (String)Settings3.dr3.get(Settings3.strings[200]);
			return Integer.parseInt(value);
		}
		return 18;
	}

	public static boolean isDr3Active()
	{
		if (Settings3.dr3 == null)
		{
			return true;
		}
		if (Settings3.dr3.contains(Settings3.strings[310]) && ((String)Settings3.dr3.get(Settings3.strings[310])).equalsIgnoreCase(Settings3.strings[154]))
		{
			return false;
		}
		return true;
	}

	public static String getDr3Name()
	{
		if (Settings3.dr3 == null)
		{
			return null;
		}
		return (String)Settings3.dr3.get(Settings3.strings[292]);
	}

	public static ArrayList<DynamicRecord> getDr3List()
	{
		if (Settings3.dr3 == null)
		{
			return null;
		}
		return (ArrayList<DynamicRecord>)Settings3.dr3.get(Settings3.strings[203]);
	}

	public static DynamicRecord getDr3Map()
	{
		if (Settings3.dr3 == null)
		{
			return null;
		}
		return (DynamicRecord)Settings3.dr3.get(Settings3.strings[104]);
	}

	public static String[] getDr2Values()
	{
		if (Settings3.dr2 == null)
		{
			return null;
		}
		return (String[])Settings3.dr2.get(Settings3.strings[179]);
	}

	public static int getDr2Size()
	{
		if (Settings3.dr2 == null)
		{
			return 18;
		}
		if (Settings3.dr2.contains(Settings3.strings[319]))
		{
			final String value = (String)Settings3.dr2.get(Settings3.strings[200]);
			return Integer.parseInt(value);
		}
		return 18;
	}

	public static boolean isDr2Active()
	{
		if (Settings3.dr2 == null)
		{
			return true;
		}
		if (Settings3.dr2.contains(Settings3.strings[310]) && ((String)Settings3.dr2.get(Settings3.strings[310])).equalsIgnoreCase(Settings3.strings[154]))
		{
			return false;
		}
		return true;
	}

	public static String getDr2Name()
	{
		if (Settings3.dr2 == null)
		{
			return null;
		}
		return (String)Settings3.dr2.get(Settings3.strings[55]);
	}

	public static ArrayList<DynamicRecord> getDr2List()
	{
		if (Settings3.dr2 == null)
		{
			return null;
		}
		return (ArrayList<DynamicRecord>)Settings3.dr2.get(Settings3.strings[203]);
	}

	public static DynamicRecord getDr2Map()
	{
		if (Settings3.dr2 == null)
		{
			return null;
		}
		return (DynamicRecord)Settings3.dr2.get(Settings3.strings[104]);
	}

	public static String angleBEText()
	{
		// Converts radians to degrees rounded to three decimals. The default 0.0100007 rad is
		// 0.57300°, round(573.00) gives 573, and 573 / 1000 gives 0.573.
		final double angle = 1000L * Math.round(Settings3.angleBE * 180.0 / 3.141592653589793 * 1000.0) / 1000.0 / 1000.0;
		return String.valueOf(String.valueOf(angle)) + "";
	}

	public static String angleBFText()
	{
		final double angle = 1000L * Math.round(Settings3.angleBF * 180.0 / 3.141592653589793 * 1000.0) / 1000.0 / 1000.0;
		return String.valueOf(String.valueOf(angle)) + "";
	}

	public static String rangeText(String key)
	{
		String rangeTextValue = formatRange(getRange(key));
		return rangeTextValue;
	}

	public static String rangeTextOr(String key)
	{
		String rangeTextValue = formatRange(getRangeOr(key));
		return rangeTextValue;
	}

	public static String formatRange(final PointD2 range) {
		String result = String.valueOf("");
		if (range == null) {
			return result;
		}
		// The range is treated as symmetric only when x is exactly the negation of y.
		if (range.x == -range.y) {
			// The magnitude is printed as a whole number of thousandths between two table entries.
			// For example, ±0.05 gives round(50) = 50.
			final double rounded = 1000L * Math.round(Math.abs(range.x) * 1000.0) / 1000.0F;
			result = String.valueOf(Settings3.strings[139]) + String.valueOf((int)rounded) + Settings3.strings[50];
			return result;
		}
		// Asymmetric ranges print the maximum first, then the minimum. For example, (-0.02, 0.03)
		// gives 30 and then -20.
		final double roundedMax = 1000L * Math.round(range.y * 1000.0) / 1000.0F;
		final double roundedMin = 1000L * Math.round(range.x * 1000.0) / 1000.0F;
		result = String.valueOf(String.valueOf((int)roundedMax)) + Settings3.strings[103] + String.valueOf((int)roundedMin) + Settings3.strings[175];
		return result;
	}

	public static String formatBE() {
		return formatDouble(Settings3.valueBE);
	}

	public static String formatBG() {
		return formatDouble(Settings3.rangeBG);
	}

	public static String formatBH() {
		return formatDouble(Settings3.rangeBH);
	}

	public static String rangeTextFor(double value) {
		String rangeTextValue = formatRange(rangeFor(value));
		return rangeTextValue;
	}

	public static String formatBJ()
	{
		return formatDouble(Settings3.rangeBJ);
	}

	public static String formatItem(Item item)
	{
		return formatDouble(item.getRangeValue());
	}

	public static String formatBB() {
		return formatDouble(Settings3.valueBB);
	}

	public static String formatBK() {
		return formatDouble(Settings3.scaleBK);
	}

	public static String formatDouble(double d) {
		// Infinities print no digits. NaN prints 0, because Math.round(NaN) is 0.
		if (d == Double.POSITIVE_INFINITY || d == Double.NEGATIVE_INFINITY) {
			return "";
		}
		// The value is printed in whole thousandths followed by table entry 175. For example,
		// 0.005 gives 5 and 0.0123 gives 12.
		final int rounded = (int)(1000L * Math.round(d * 1000.0) / 1000.0);
		return String.valueOf(String.valueOf(rounded)) + Settings3.strings[175];
	}

	public static String formatBI()
	{
		final double angle = 1000L * Math.round(Settings3.angleBI * 180.0 / 3.141592653589793 * 1000.0) / 1000.0 / 1000.0;
		return String.valueOf(String.valueOf(angle)) + "";
	}

	public static String[] getValuesFor(String s)
	{
		// Dispatches on the hash and then confirms with equals. Any other string falls through to
		// the dr1 group, and a null s throws NullPointerException.
		switch (s.hashCode())
		{
			case 1117485280:
			{
				if (s.equals(Settings3.strings[320])) {
					return getDr3Values();
				}
				break;
			}
			case 2048542086:
			{
				if (s.equals(Settings3.strings[281])) {
					return getDr2Values();
				}
				break;
			}
		}
		return getDr1Values();
	}

	public static boolean isActiveFor(String s) {
		// Dispatch works as in getValuesFor, choosing between the three groups' active checks.
		switch (s.hashCode()) {
			case 1117485280: {
				if (s.equals(Settings3.strings[173])) {
					return isDr3Active();
				}
				break;
			}
			case 2048542086: {
				if (s.equals(Settings3.strings[174])) {
					return isDr2Active();
				}
				break;
			}
		}
		return isDr1Active();
	}

	public static int getSizeFor(String s) {
		// This switch tests a different hash in its first case than the neighbouring methods do;
		// unmatched strings use dr1.
		switch (s.hashCode()) {
			case 1708914125: {
				if (s.equals(Settings3.strings[171])) {
					return getDr3Size();
				}
				break;
			}
			case 2048542086: {
				if (s.equals(Settings3.strings[174])) {
					return getDr2Size();
				}
				break;
			}
		}
		return getDr1Size();
	}

	public static String getNameFor(String s) {
		// The name, list and map selectors share the same two cases and the same dr1 fallback.
		switch (s.hashCode()) {
			case 1117485280: {
				if (s.equals(Settings3.strings[173])) {
					return getDr3Name();
				}
				break;
			}
			case 2048542086: {
				if (s.equals(Settings3.strings[174])) {
					return getDr2Name();
				}
				break;
			}
		}
		return getDr1Name();
	}

	public static ArrayList<DynamicRecord> getListFor(String s) {
		switch (s.hashCode()) {
			case 1117485280: {
				if (s.equals(Settings3.strings[173])) {
					return getDr3List();
				}
				break;
			}
			case 2048542086: {
				if (s.equals(Settings3.strings[174])) {
					return getDr2List();
				}
				break;
			}
		}
		return getDr1List();
	}

	public static DynamicRecord getMapFor(String s) {
		switch (s.hashCode()) {
			case 1117485280: {
				if (s.equals(Settings3.strings[173])) {
					return getDr3Map();
				}
				break;
			}
			case 2048542086: {
				if (s.equals(Settings3.strings[174])) {
					return getDr2Map();
				}
				break;
			}
		}
		return getDr1Map();
	}

	public static String getSourceFor(String s) {
		// Reads straight from source, so before load the result comes from the empty initial
		// record.
		switch (s.hashCode()) {
			case 1117485280: {
				if (s.equals(Settings3.strings[173])) {
					return (String)Settings3.source.get(Settings3.strings[96]);
				}
				break;
			}
			case 2048542086: {
				if (s.equals(Settings3.strings[174])) {
					return (String)Settings3.source.get(Settings3.strings[75]);
				}
				break;
			}
		}
		return (String)Settings3.source.get(Settings3.strings[68]);
	}

	/**
	 * The models walked by the pair cache and by findByName. After changing this list, call
	 * markCacheDirty.
	 */
	public static List<FilteredItemModel> rMList;
	/**
	 * Maps each pairing name to a two-slot array; only rebuildCache writes it.
	 */
	private static Map<String, Item[]> gmCache;
	/**
	 * True means the cache must be rebuilt before findPair uses it.
	 */
	private static boolean cacheDirty;
	/**
	 * Final but assigned once in the static block, before any method can index it.
	 */
	private final static String[] strings;


}
