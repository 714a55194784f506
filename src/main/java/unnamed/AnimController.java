package unnamed;

/**
 * A recorded walk of the view from station to station; the station tree takes it in as it takes
 * stations, by drag and drop or import.
 */
public interface AnimController extends Exportable {
}
