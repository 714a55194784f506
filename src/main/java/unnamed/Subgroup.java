package unnamed;

public class Subgroup {
}
