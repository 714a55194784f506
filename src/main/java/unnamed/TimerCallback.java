package unnamed;

/**
 * What plays the bookings shown on the time line: a booking is registered while it is shown, so
 * that its entries follow the clock, and unregistered when it is hidden.
 */
public interface TimerCallback {

	void register(Booking booking);

	/**
	 * Pairs with register for the same booking.
	 */
	void unregister(Booking booking);

	/** Whether bookings can be registered now (the clock is there and running). */
	boolean isAvailable();
}
