package unnamed;

public class Booking {
}
