package unnamed;

public class Provider {
}
