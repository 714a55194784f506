package unnamed;

public class BaseField {
}
