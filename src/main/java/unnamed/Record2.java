package unnamed;

import app.math.PointF3;

/** A named point of an object (a pivot, a label anchor...), in the object's coordinates. */
public class Record2 {

    /** The name of the record every object has, at its origin. */
    public static final String DEFAULT_NAME = "default";

    private final String name;
    private final PointF3 point;
    private ItemCategory category = ItemCategory.DEFAULT;

    public Record2(String name, PointF3 point) {
        this.name = name;
        // The record keeps its own PointF3, built from the given point.
        this.point = new PointF3(point);
    }

    /** The record at the object's origin. */
    public static Record2 createDefault() {
        return new Record2(DEFAULT_NAME, new PointF3());
    }

    /** A copy that can be changed without changing this one. */
    public Record2 copy() {
        Record2 copy = new Record2(name, point);
        copy.category = category;
        return copy;
    }

    public String getName() {
        return name;
    }

    public PointF3 getPoint() {
        // getPoint and getPosition return the same stored object. Changing that object moves the
        // record, and copies share it.
        return point;
    }

    public PointF3 getPosition() {
        return point;
    }

    /** Where the record comes from: the object's default, its structure or the user. */
    public ItemCategory getCategory() {
        return category;
    }

    public void setCategory(ItemCategory category) {
        // Never null: null falls back to DEFAULT.
        this.category = category == null ? ItemCategory.DEFAULT : category;
    }

    @Override
    public String toString() {
        return name;
    }
}
