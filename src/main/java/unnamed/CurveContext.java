package unnamed;

public class CurveContext {
}
