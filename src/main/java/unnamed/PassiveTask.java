package unnamed;

/**
 * A {@link Runnable} that does nothing.
 *
 */
class PassiveTask implements Runnable {

  @Override
  public void run() {}
}
