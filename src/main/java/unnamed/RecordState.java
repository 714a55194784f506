package unnamed;

/** The steps of a recording: ready, recording, paused, being finished, or the device being set up again. */
public enum RecordState {
	READY,
	RECORDING,
	PAUSED,
	FINALIZING,
	REINITIALIZING
}
