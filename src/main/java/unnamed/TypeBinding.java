package unnamed;

/**
 * Plain data holder binding an {@link Element2} type, an instance and an order.
 */
public class TypeBinding
{
    public Class<? extends Element2> type;
    public Element2 instance;
    public int order;


}
