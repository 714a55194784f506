package unnamed;

/**
 * A {@link Runnable} that does nothing.
 *
 */
class StubTask implements Runnable {

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {}

}
