package unnamed;

public class BindingSpec {
}
