package unnamed;

public class ChartItem {
}
