package unnamed;

public class Binding2 {
}
