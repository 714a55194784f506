/*
 * Playback clock: each run() call measures wall-clock time since the last accepted tick, scales it
 * by speed and time unit, and moves currentTime forward or backward while neither paused nor
 * stopped. Passing upperBound going forward, or lowerBound going backward, pauses the clock.
 * Registered PlaybackListeners get update(position, currentTime) after each advancing tick and on
 * seek, and get onDirectionChange and onStop when the paused or stopped flags change. The clock
 * starts both paused and stopped, so both flags must be cleared before run() moves time.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlaybackClock implements Runnable {

	/**
	 * Wall-clock time of the last accepted tick, set at construction; run() measures each interval
	 * from here.
	 */
	double lastTickMillis = System.currentTimeMillis();
	/**
	 * Running sum of every scaled interval run() accepts, whether paused or not.
	 */
	double elapsedMillis = 0;

	long length = 0L;

	ArrayList<PlaybackListener> listeners = new ArrayList<PlaybackListener>();

	/**
	 * The Calendar setters copy the millisecond value into the existing instance, while the
	 * getters return that instance, so changing a returned Calendar changes the clock.
	 */
	private Calendar startTime = Calendar.getInstance();

	public Calendar getStartTime() {
		return startTime;
	}
	public void setStartTime(Calendar startTime) {
		this.startTime.setTimeInMillis(startTime.getTimeInMillis());
	}

	private Calendar position = Calendar.getInstance();

	public Calendar getPosition() {
		return position;
	}
	public void setPosition(Calendar position) {
		this.position.setTimeInMillis(position.getTimeInMillis());
	}

	/**
	 * Moves position, notifies listeners with the new position and the unchanged currentTime, then
	 * sets the stopped field directly, so no onStop or STOP callback fires.
	 */
	public void seek(Date location) {
		position.setTime(location);
		for (PlaybackListener listener : listeners) {
			// A listener's exception is logged and skipped, so one failing listener does not block
			// the rest; the other notification loops do the same.
			try {
				listener.update(position.getTimeInMillis(), currentTime.getTimeInMillis());
			} catch (Exception ex) {
				Log.LOGGER.error(ex.getMessage());
			}
		}
		stopped = true;
	}

	private Calendar currentTime = Calendar.getInstance(); //  current time

	public Calendar getCurrentTime() {
		return currentTime;
	}
	public void setCurrentTime(Calendar currentTime) {
		this.currentTime.setTimeInMillis(currentTime.getTimeInMillis());
	}
	public void setCurrentTime(Date currentTime) {
		this.currentTime.setTime(currentTime);
	}

	private Calendar lowerBound = Calendar.getInstance();

	public Calendar getLowerBound() {
		return lowerBound;
	}
	public void setLowerBound(Calendar lowerBound) {
		this.lowerBound.setTimeInMillis(lowerBound.getTimeInMillis());
	}

	private Calendar upperBound = Calendar.getInstance();

	public Calendar getUpperBound() {
		return upperBound;
	}
	public void setUpperBound(Calendar upperBound) {
		this.upperBound.setTimeInMillis(upperBound.getTimeInMillis());
	}

	private ActionEvent direction = ActionEvent.FORWARD;

	public ActionEvent getDirection() {
		return direction;
	}
	public void setDirection(ActionEvent direction) {
		this.direction = direction;
	}

	private int speed = 1;

	public int getSpeed() {
		return speed;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}

	private TimeUnit2 timeUnit = TimeUnit2.MILLISECONDS;

	public TimeUnit2 getTimeUnit() {
		return timeUnit;
	}
	public void setTimeUnit(TimeUnit2 timeUnit) {
		this.timeUnit = timeUnit;
	}

	private boolean paused = true;

	public boolean isPaused() {
		return paused;
	}
	/**
	 * Sends PAUSE or PLAY on every call, even when the value is unchanged.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
		ActionEvent nextDirection = this.paused ? ActionEvent.PAUSE : ActionEvent.PLAY;
		for (PlaybackListener listener : listeners) {
			try {
				listener.onDirectionChange(nextDirection);
			} catch (Exception ex) {
				Log.LOGGER.error(ex.getMessage());
			}
		}
	}

	private boolean stopped = true;

	public boolean isStopped() {
		return stopped;
	}
	/**
	 * Only a true value notifies; onStop and STOP share one try, so a listener whose onStop throws
	 * misses STOP.
	 */
	public void setStopped(boolean stopped) {
		this.stopped = stopped;
		if (this.stopped) {
			for (PlaybackListener listener : listeners) {
				try {
					listener.onStop();
					listener.onDirectionChange(ActionEvent.STOP);
				} catch (Exception ex) {
					Log.LOGGER.error(ex.getMessage());
				}
			}
		}
	}

	// constructor
	public PlaybackClock(long length) {
		this.length = length;
	}

	/**
	 * A listener already present, judged by equals, is refused and the call returns false.
	 */
	public boolean addListener(PlaybackListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Skips listeners already present and always returns true.
	 */
	public boolean addListeners(List<PlaybackListener> newListeners) {
		for (PlaybackListener listener : newListeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
		return true;
	}

	public boolean removeListener(PlaybackListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		} else {
			return false;
		}
		return true;
	}

	public boolean removeListeners(List<PlaybackListener> newListeners) {
		for (PlaybackListener listener : newListeners) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
		return true;
	}

	// workhorse
	@Override
	public void run() {
		double currentMillis = System.currentTimeMillis();
		// Scale factor that FileCell produces from speed and timeUnit converted to SECONDS; it
		// multiplies the real interval below.
		Number numSeconds = new FileCell<>(timeUnit, speed).convert(TimeUnit2.SECONDS);

		// Example: 40 ms of real time with a factor of 2.5 gives millisDiff 100, so currentTime
		// moves 100 ms.
		double millisDiff = (currentMillis - lastTickMillis) * numSeconds.doubleValue();

		// Scaled intervals under 1 ms are left pending: lastTickMillis stays put, so they add up
		// until a later call reaches 1.
		if (millisDiff >= 1) {
			// The tick is used up before the pause check, so time spent paused or stopped is
			// dropped and not caught up on resume.
			lastTickMillis = currentMillis;
			elapsedMillis += millisDiff;
			if (!paused && !stopped) {
				if (direction == ActionEvent.FORWARD) {
					currentTime.setTimeInMillis((long)(currentTime.getTimeInMillis() + millisDiff));
					// currentTime can pass the bound by up to one tick before pausing, is not
					// clamped, and listeners still receive this tick's update.
					if (currentTime.getTimeInMillis() > upperBound.getTimeInMillis()) {
						setPaused(true);
					}
				}
				if (direction == ActionEvent.BACKWARD) {
					currentTime.setTimeInMillis((long)(currentTime.getTimeInMillis() - millisDiff));
					if (currentTime.getTimeInMillis() < lowerBound.getTimeInMillis()) {
						setPaused(true);
					}
				}
			} else {
				return;
			}
		} else {
			return;
		}
		// A direction other than FORWARD or BACKWARD leaves currentTime unchanged, but listeners
		// are still notified.
		for (PlaybackListener listener : listeners) {
			try {
				listener.update(position.getTimeInMillis(), currentTime.getTimeInMillis());
			} catch (Exception ex) {
				Log.LOGGER.error(ex.getMessage());
			}
		}
	}
}
