package unnamed;

/**
 * An entry of a {@link ReporterFactory} that takes itself away once its job is finished.
 */
public class ReportJob extends ReporterFactory.Report {

	private final ReporterFactory owner;

	public ReportJob(ReporterFactory owner) {
		super(null);
		this.owner = owner;
	}

	@Override
	public void finish() {
		// Progress is set to full before the owner takes the entry away.
		setProgress(100f);
		this.owner.release(this);
	}
}
