package unnamed;

public class CameraParams {
}
