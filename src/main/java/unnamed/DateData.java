package unnamed;

public class DateData {
}
