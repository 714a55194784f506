/*
 * Timed task that reports itself as repeating and has no early-start allowance.
 */
package unnamed;

class RepeatingTask extends TimedTask {

	@Override
	public boolean isRepeating() {
		return true;
	}
		
	public RepeatingTask(Runnable run, long interval) {
		super(run,interval, 0);
	}

}
