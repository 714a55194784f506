/*
 * Keeps a table of AxisOption slots indexed by Direction ordinal, seeded from
 * ExportProfile.defaultSlots(), and reorders it by swapping entries rather than overwriting them.
 */
package unnamed;

import java.util.Arrays;

public class SlotTable {
  protected AxisOption[] slots;
  
  public SlotTable() {
    this.slots = ExportProfile.defaultSlots();
  }
  
  public AxisOption[] getSlots() {
    return slots;
  }
  
  public AxisOption getSlot(int index) {
    return slots[index];
  }
  
  public AxisOption getSlot(Direction direction) {
    return this.slots[direction.ordinal()];
  }
  
  public int swapSlot(Direction direction, AxisOption slot) {
    return this.swapWith(direction.ordinal(), slot);
  }
  
  public int swapWith(int index, AxisOption slot) {
    // slot must already be in the table: its current index, found by equals, receives the
    // displaced option, and that index is returned.
    final int oldIndex = Arrays.asList(slots).indexOf(slot);
    AxisOption oldSlot = slots[index];
    this.slots[index] = slot;
    this.slots[oldIndex] = oldSlot;
    return oldIndex;
  }
}
