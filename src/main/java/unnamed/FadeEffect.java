package unnamed;

public class FadeEffect {
}
