package unnamed;

/** Something that evaluates expressions (against its context) for scripts and labels. */
public interface ExpressionSource {

	/** Whether expressions can be evaluated now. */
	boolean isEnabled();

	/** The value of the expression. */
	Object evaluate(String expression);

	/** The value of the expression, as text. */
	Object evaluateToString(String expression);
}
