package unnamed;

/**
 * Something a button group on a view holds: a button, a backdrop or a nested group. Its order is
 * its place in the group, given when it is added; its size is what it takes in the group's strip.
 */
public interface IButtonContainer {

    /**
     * The order is counted from 0, in the order IconButtonGroup.add is called.
     */
    int getOrder();

    void setOrder(int order);

    int getWidth();

    int getHeight();
}
