/*
 * Keeps a list of per-layer filter entries and turns them into one point predicate. Entries come
 * from the add methods or are made on demand by setStateFor, and each carries a collision state
 * that isolate and exclude toggle. A state change through applyState on a held entry fires a
 * MODIFY change for all active items and then revalidates that entry. combinePredicates splits
 * enabled entries into two lists by isIsolated; buildCombinedPredicate joins the first list by the
 * current mode, ANDs the second, then ANDs any extra predicate, skipping entries whose target the
 * box classifies as EXCLUDED.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class MemberFilter extends ItemManager {
  /**
   * How buildPredicate joins the first list of entries: UNION ORs their predicates, INTERSECTION
   * ANDs them; starts as UNION.
   */
  private CombineMode mode;
  public static final float tolerance = 0.3F;
  /**
   * Set to null during class initialisation; while it stays null, the iteration loops below run as
   * plain loops that stop when the iterator is exhausted.
   */
  private static String[] lookupStrings;
  /**
   * Six display and log strings; index 0 is the category, 2 the label, 3 the hint, 5 the name, and
   * 1 and 4 are logged when classifying a target against the box throws.
   */
  private static final String[] labels;
  public static final Predicate<Point2> acceptAll;
  public static final Predicate<Point2> rejectAll;

  // Decodes the labels from two encoded blocks of length-prefixed segments
  static {
    setLookupStrings((String[]) null);
    String obfuscatedString = "";

    int obfuscatedLength = obfuscatedString.length();
    char obfuscatedChar = '\u0013';
    // XOR key of the current block
    int key = 30;
    boolean lastBlock = false;

    labels = new String[6];
    // Filled first so that any slot the loop does not reach still holds a String rather than null.
    java.util.Arrays.fill(labels, "");
    int decodedIndex = 0;

    // The char at each segment start gives the length of the segment after it; when the first
    // block runs out, the second block is loaded with its own key and first length, and lastBlock
    // ends the loop after that block.
    if (obfuscatedLength > 0)
    for (int i = -1; ; ) {
      i++;
      String decodedSegment = obfuscatedString.substring(i, i + obfuscatedChar);
      char[] decodedCharArray = decodedSegment.toCharArray();

      int decodingIndex = 0;
      if (decodedCharArray.length > 0)
      do {
        char encodedChar = decodedCharArray[decodingIndex];
        int mask;

        // The mask cycles with the character's position modulo 7 and is combined with the block
        // key, so equal characters at different positions decode differently.
        switch (decodingIndex % 7) {
          case 0:
            mask = 69;
            break;

          case 1:
            mask = 3;
            break;

          case 2:
            mask = 53;
            break;

          case 3:
            mask = 46;
            break;

          case 4:
            mask = 105;
            break;

          case 5:
            mask = 46;
            break;

          default:
            mask = 3;
            break;
        }

        decodedCharArray[decodingIndex++] = (char) (encodedChar ^ (key ^ mask));
      } while (decodingIndex < decodedCharArray.length);

      String decryptedString = (new String(decodedCharArray)).intern();

      labels[decodedIndex++] = decryptedString;
      i += obfuscatedChar;

      if (i < obfuscatedLength) {
        obfuscatedChar = obfuscatedString.charAt(i);
        continue;
      }
      if (lastBlock) {
        break;
      }
      obfuscatedString = "";
      obfuscatedLength = "".length();
      obfuscatedChar = '\u001a';
      key = 88;
      lastBlock = true;
      i = -1;
    }
    acceptAll = (p -> true);
    rejectAll = (p -> false);
  }

  /**
   * activate() runs after the mode is set, so anything it triggers sees UNION rather than a null
   * mode.
   */
  public MemberFilter() {
    this.mode = CombineMode.UNION;
    activate();
  }

  public CombineMode getMode() {
    return this.mode;
  }

  /**
   * Every active item is reported as modified, since a new mode changes how all of them combine.
   */
  public void setMode(CombineMode m) {
    this.mode = m;
    fireChange(getActiveItems(), UpdateType.MODIFY);
  }

  public static void setLookupStrings(String[] val) {
    lookupStrings = val;
  }

  public static String[] getLookupStrings() {
    return lookupStrings;
  }

  /**
   * A null state is stored as NONE. Returns false only for a null entry; an entry not held by this
   * manager still gets its state set and the method returns true, but no change is fired and
   * nothing is revalidated.
   */
  public boolean applyState(@Nullable Filter3 filter, @Nullable CollisionMode state) {
    if (filter == null) {
      return false;
    }
    CollisionMode newState = (state == null) ? CollisionMode.NONE : state;
    filter.setState(newState);
    if (containsItem(filter)) {
      fireChange(getActiveItems(), UpdateType.MODIFY);
      validateWith(filter, getActiveItems());
    }


    return true;
  }

  @Override
  protected void applyChange(AbstractTool item, ModelEvent3 change) {
    // Only shape recalculation matters here: the changed item alone is reported as modified, then
    // checked against the whole active list.
    if (change.getType() == ChangeKind.RECALCULATE_SHAPE) {
      fireChange(CollectionUtils.listOf(new AbstractTool[]{item}), UpdateType.MODIFY);
      validateWith(item, getActiveItems());
    }
  }

  @Override
  public boolean commitItems(List<AbstractTool> items) {
    return false;
  }

  @Override
  protected boolean validateOne(PovWindow state, boolean str) {
    return false;
  }

  @Override
  public String getCategory() {
    return labels[0];
  }

  public boolean addElement(@NotNull Marker layer, @NotNull Project2 project) {
    return putItem(
        new Filter3(layer, project));
  }


  public boolean addElementWithState(@NotNull Marker layer, @NotNull Project2 project, CollisionMode state) {
    return putItem(
        new Filter3(layer, project, state, 0.0F));
  }


  /**
   * adjust is passed to the entry as its weight; the other two add methods pass 0 or nothing.
   */
  public boolean addElementWeighted(@NotNull Marker layer, @NotNull Project2 project, CollisionMode state, float adjust) {
    return putItem(
        new Filter3(layer, project, state, adjust));
  }


  @Override
  public List<AbstractTool> getActiveItems() {
    return this.items;
  }

  /**
   * Keeps Filter3 entries whose state equals the given one, plus every FilterGroup unless ISOLATE
   * is asked for. Example: with entries A(EXCLUDE), B(ISOLATE) and a group G, EXCLUDE yields [A,
   * G] and ISOLATE yields [B].
   */
  public List<AbstractTool> getItemsByState(CollisionMode state) {
    List<AbstractTool> allItems = getActiveItems();
    String[] strings = getLookupStrings();
    List<AbstractTool> result = new ArrayList<>(allItems.size());
    Iterator<AbstractTool> iterator = allItems.iterator();

    for (boolean opaqueFlag = (strings == null); true; opaqueFlag = true) {
      if (opaqueFlag && !iterator.hasNext())
        return result;
      AbstractTool item = iterator.next();

      if ((item instanceof Filter3 && ((Filter3) item).state == state) || (item instanceof FilterGroup &&
          state != CollisionMode.ISOLATE)) {

        result.add(item);
      }
    }
  }


  public int countIsolated() {
    return getItemsByState(CollisionMode.ISOLATE).size();
  }


  public int countExcluded() {
    return getItemsByState(CollisionMode.EXCLUDE).size();
  }


  public List<AbstractTool> getExcluded() {
    return getItemsByState(CollisionMode.EXCLUDE);
  }


  public List<AbstractTool> getIsolated() {
    return getItemsByState(CollisionMode.ISOLATE);
  }


  @Override
  public String getName() {
    return labels[5];
  }


  @Override
  public String getLabel() {
    return labels[2];
  }


  @Override
  public String getHint() {
    return labels[3];
  }


  @Override
  public boolean accepts(Node4 node) {
    // True only when the node has geometry, is not already a key here, and a new entry for it is
    // selected; the casts assume such a node is also a Marker.
    return (hasGeometry(node) && !containsKey((Marker) node) && setItemSelected(
        new Filter3((Marker) node, node.getProject()),

        true));
  }


  public Predicate<Point2> buildPredicate(Predicate<Point2> logicalFlg, BoundingBox2 bbox) {
    return combinePredicates(getActiveItems(), getMode(),
        logicalFlg, bbox);
  }


  @Override
  public PanelSpec createRoot() {
    return null;
  }


  /**
   * A layer with no entry, or whose entry is not a Filter3, is neither unisolated nor isolated, so
   * both queries return false for it.
   */
  public boolean isUnisolated(Marker layer) {
    AbstractTool layerFilter = findItem(layer);

    return (layerFilter instanceof Filter3 && !((Filter3) layerFilter).isIsolated());
  }


  public boolean isIsolated(Marker layer) {
    AbstractTool layerFilter = findItem(layer);
    return (layerFilter instanceof Filter3 && ((Filter3) layerFilter).isIsolated());
  }


  /**
   * Returns null for a null or empty list. Enabled entries that report isIsolated go into the
   * first list and the others into the second, and both are passed to buildCombinedPredicate;
   * disabled entries are dropped.
   */
  public static Predicate<Point2> combinePredicates(List<AbstractTool> filterItems, CombineMode combineMode, Predicate<Point2> logicalFlg, BoundingBox2 bbox) {
    String[] strings = getLookupStrings();

    if (CollectionUtils.isEmpty((Collection<?>) filterItems)) {
      return null;
    }


    List<AbstractTool> excluded = new ArrayList<>();
    List<AbstractTool> isolated = new ArrayList<>();
    Iterator<AbstractTool> it = filterItems.iterator();

    for (boolean opaqueFlag = (strings == null); true; opaqueFlag = true) {
      if (opaqueFlag && !it.hasNext()) {
        return buildCombinedPredicate(excluded, isolated, combineMode, logicalFlg, bbox);
      }


      AbstractTool item = it.next();

      if (item.isEnabled() || strings != null) {

        if (item.isIsolated()) {

          excluded.add(item);

          if (strings == null) {
            continue;
          }
        }
        isolated.add(item);
      }
    }
  }

  public static Predicate<Point2> createThresholdFilter(Node4 param, double key) {
    if (param == null) {
      return null;
    }
    return new ValueBelowFilter(param, key);
  }


  public static Predicate<Point2> createBoundedFilter(Node4 param, double lowerLimit, double upperLimit) {
    if (param == null) {
      return null;
    }
    return new AbsoluteRangeFilter(param, lowerLimit, upperLimit);
  }


  public static Predicate<Point2> createIntervalFilter(Node4 param, double lowerLimit, double upperLimit) {
    if (param == null) {
      return null;
    }
    return new AbsoluteAboveFilter(param, lowerLimit, upperLimit);
  }


  public static Predicate<Point2> createKeyFilter(Drawable exclusion) {
    return (exclusion == null) ? null : new ContainedInSetFilter(exclusion);
  }


  /**
   * Example with UNION, first list A and B, second list C and D, and extra E: result is (C and D)
   * and (A or B) and E. A null result means no entry and no extra criteria applied.
   */
  public static Predicate<Point2> buildCombinedPredicate(List<AbstractTool> excluded, List<AbstractTool> included, CombineMode combinationMode, Predicate<Point2> additionalCriteria, BoundingBox2 bbox) {
    String[] strings = getLookupStrings();

    Predicate<Point2> resultPredicate = null;

    if (excluded != null) {
      for (AbstractTool exclude : excluded) {
        Predicate<Point2> predicate = exclude.asPredicate();
        FilterResult quadrant = FilterResult.UNKNOWN;

        // Without a valid box every entry keeps UNKNOWN and none is skipped; a classification that
        // throws is logged and also left UNKNOWN.
        if (BoundingBox2.isValid(bbox)) {
          try {
            quadrant = exclude.getTarget().classify(bbox);

          }
          catch (Exception e) {
            Log.LOGGER.error(labels[1]);
            Log.LOGGER.error(Log.stackTraceOf(e));
          }
        }

        if (quadrant != FilterResult.EXCLUDED) {
          if (resultPredicate == null) {
            resultPredicate = predicate;

            if (strings == null) {
              continue;
            }
          }
          if (combinationMode == CombineMode.INTERSECTION) {
            resultPredicate = resultPredicate.and(predicate);
            if (strings == null) {
              continue;
            }
          }
          resultPredicate = resultPredicate.or(predicate);
          if (strings == null) {
            continue;
          }
        }
        // A first-list entry outside the box makes the whole result rejectAll under INTERSECTION,
        // or under UNION when it is the only entry; under UNION with more entries it is just
        // skipped.
        if (combinationMode == CombineMode.INTERSECTION)
          return rejectAll;
        if (excluded.size() == 1) {
          return rejectAll;
        }
      }
    }


    Predicate<Point2> includedPredicate = null;
    if (included != null) {
      // Second-list entries are always ANDed whatever the mode, and those outside the box are
      // simply left out.
      for (AbstractTool include : included) {
        FilterResult quadrant = FilterResult.UNKNOWN;
        if (BoundingBox2.isValid(bbox)) {
          try {
            quadrant = include.getTarget().classify(bbox);

          }
          catch (Exception e) {
            Log.LOGGER.error(labels[4]);
            Log.LOGGER.error(Log.stackTraceOf(e));
          }
        }
        if (quadrant != FilterResult.EXCLUDED) {
          Predicate<Point2> predicate = include.asPredicate();
          if (includedPredicate == null) {
            includedPredicate = predicate;
            if (strings == null) {
              continue;
            }
          }
          includedPredicate = includedPredicate.and(predicate);
        }
      }
    }


    Predicate<Point2> filterPredicate = null;
    if (includedPredicate != null) {
      // When only one of the two parts exists it is used alone rather than ANDed with a null.
      filterPredicate = (resultPredicate == null) ? includedPredicate : includedPredicate.and(resultPredicate);
    } else {
      filterPredicate = resultPredicate;
    }


    if (additionalCriteria != null) {
      if (filterPredicate == null) {
        filterPredicate = additionalCriteria;
        if (strings == null)
          return filterPredicate;
      }
      filterPredicate = filterPredicate.and(additionalCriteria);
    }

    return filterPredicate;
  }


  /**
   * Wraps one entry as a first-list entry under UNION, so an entry outside the box gives
   * rejectAll.
   */
  public static Predicate<Point2> buildEntryPredicate(Filter3 entry, Predicate<Point2> logicalFlg, BoundingBox2 bbox) {
    if (entry == null) {
      return null;
    }
    List<AbstractTool> list = new ArrayList<>();
    list.add(entry);
    return buildCombinedPredicate(list, null, CombineMode.UNION, logicalFlg, bbox);
  }


  /**
   * Finds or creates the Filter3 for the layer, storing a new one with NONE first so the toggle
   * below always has an entry to act on. The call binds to the LayerItem overload of updateState.
   * Example: isolate on a layer with no entry sets ISOLATE; isolating again sets NONE.
   */
  public boolean setStateFor(CollisionMode state, @NotNull LayerItem layer) {
    AbstractTool item = findItem(layer);

    if (!(item instanceof Filter3)) {
      item = new Filter3((Marker) layer, CollisionMode.NONE);
      putItem(item);
    }

    Filter3 entry = (Filter3) item;
    return updateState(layer, state, entry.getState(), entry);
  }


  public boolean isolate(LayerItem layer) {
    return setStateFor(CollisionMode.ISOLATE, layer);
  }


  public boolean exclude(LayerItem layer) {
    return setStateFor(CollisionMode.EXCLUDE, layer);
  }


  /** a layer item keeps its entry: the state toggles back to none when it is asked again */
  public boolean updateState(LayerItem layer, CollisionMode newState, CollisionMode currentState, Filter3 entry) {
    // Asking for the state already held toggles it off to NONE.
    if (currentState == newState)
      newState = CollisionMode.NONE;
    return applyState(entry, newState);
  }


  /**
   * A node that is not a LayerItem is handled by adding and removing entries: with NONE a new
   * child layer item is created and added with the requested state, and asking again for the same
   * state removes the entry by key.
   */
  public boolean updateState(Node4 layer, CollisionMode newState, CollisionMode currentState, Filter3 entry) {
    boolean isLayerItem = (Object) layer instanceof LayerItem;

    if (!isLayerItem && currentState == CollisionMode.NONE) {
      return addElementWithState((Marker) LayerItem.createChild(layer, LayerItem.class), layer
          .getProject(), newState);
    }

    if (!isLayerItem && currentState == newState) {
      return removeItemByKey((Marker) layer);
    }

    // Only a LayerItem reaches this with equal states, so for it the state toggles to NONE instead
    // of the entry being removed.
    if (currentState == newState)
      newState = CollisionMode.NONE;
    return applyState(entry, newState);
  }
}
