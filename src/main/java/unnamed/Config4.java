package unnamed;

public class Config4 {
}
