package unnamed;

public class BaseCalibration {
}
