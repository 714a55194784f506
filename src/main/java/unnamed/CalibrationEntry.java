package unnamed;

public class CalibrationEntry {
}
