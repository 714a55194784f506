package unnamed;

/**
 * A {@link Runnable} that does nothing.
 *
 */
class NoOpTask implements Runnable {

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {}

}
