package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The save button of a survey's property panel: asks the survey, through its {@link ColumnKey#SAVE} binding,
 * to keep the values edited in the panel.
 */
public class SaveAction extends AbstractAction {

	/** The panel builder the button belongs to. */
	private final SurveyPropertyProvider provider;
	private final BindingFactory survey;

	public SaveAction(SurveyPropertyProvider provider, String name, BindingFactory survey) {
		super(name);
		this.provider = provider;
		this.survey = survey;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (survey == null)
			return;
		// Read-only settings are skipped silently, without a warning.
		if (survey instanceof Settings && ((Settings) survey).getAccessMode() == AccessMode.READ_ONLY)
			return;
		// A refused store is only logged; the panel stays as it is.
		if (!survey.store(ColumnKey.SAVE, Boolean.TRUE, false))
			Log.LOGGER.warn("Survey not saved: " + survey.getDisplayName());
	}
}
