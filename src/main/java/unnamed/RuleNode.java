package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Consumer;

public abstract class RuleNode extends ListTreeNode<Copyable, RuleNode>
{
	private static boolean strict;

	static
	{
		if (!isLenient())
		{
			setStrict(true);
		}
	}

	RuleNode()
	{
		this(null);
	}

	RuleNode(final RuleNode parent)
	{
		super(parent);
	}

	public boolean visitMatching(final @NotNull Consumer<RuleNode> handleConfig,
			final @Nullable BindingFactory context)
	{
		final boolean isLenient = isLenient();

		boolean matchedGenerally = false;

		if (null == handleConfig)
			return false;

		for (final RuleNode node : this.getChildren())
		{
			if (node instanceof ProfileRule)
			{
				final ProfileRule configNode = (ProfileRule) node;
				handleConfig.accept(configNode);
				matchedGenerally = false;

				continue;
			}

			if (node instanceof ConditionRule)
			{
				final ConditionRule ruleNode = (ConditionRule) node;

				/* an explicit "IF" starts a new chain of conditions */
				if (ruleNode.kind == ConditionKind.IF)
					matchedGenerally = false;

				if (!matchedGenerally && (ruleNode.matches(context) || !isLenient))
				{
					matchedGenerally = true;
					final boolean visitMatching = ruleNode.visitMatching(handleConfig, context);

					if (!visitMatching)
						return false;

					continue;
				}
			}
		}

		return true;
	}

	/**
	 * Check if rule applies to given context.
	 *
	 * @param context
	 * @return true if conditions are met, or false.
	 */
	protected abstract boolean matches(@Nullable BindingFactory context);

	/**
	 * Sets strict mode.
	 */
	public static void setStrict(final boolean strict)
	{
		RuleNode.strict = strict;
	}

	public static boolean isStrict()
	{
		return RuleNode.strict;
	}

	/**
	 * Returns true unless strict mode is set.
	 */
	public static boolean isLenient()
	{
		return !isStrict();
	}

}
