package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Writes the HTML report of the survey whose properties the provider shows. */
public class GenerateHtmlAction extends AbstractAction {

	/** The panel builder the button belongs to. */
	private final SurveyPropertyProvider provider;
	private final BindingFactory survey;

	public GenerateHtmlAction(SurveyPropertyProvider provider, String name, BindingFactory survey) {
		super(name);
		this.provider = provider;
		this.survey = survey;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only a Settings survey can be reported; any other binding makes the button do nothing.
		if (!(survey instanceof Settings))
			return;
		try {
			if (!new SurveyReport((Settings) survey).export())
				Log.LOGGER.warn("HTML report not written: " + ((Settings) survey).getSurveyName());
		} catch (RuntimeException ex) {
			// Runtime failures are logged here so they do not escape the button's event handler.
			Log.LOGGER.error(Log.describe(ex));
		}
	}
}
