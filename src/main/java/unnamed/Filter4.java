package unnamed;

public class Filter4 {
}
