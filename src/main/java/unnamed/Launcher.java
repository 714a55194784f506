package unnamed;

import java.awt.EventQueue;

public class Launcher {
	public Launcher() {
		// Schedule a job for the event dispatch thread.
		EventQueue.invokeLater(new WindowLauncher(this));
	}
	
	/**
	 * Application Entry Point
	 */
	public static void main(String[] args) {
		new Launcher();
	}
}
