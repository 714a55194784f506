package unnamed;

public class Activity {
}
