package unnamed;

public class CellRef {
}
