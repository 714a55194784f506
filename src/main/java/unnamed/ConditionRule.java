/*
 * Represents a rule-tree branch whose predicate over a BindingFactory decides whether its children
 * are visited; kind marks it as IF or another ConditionKind parsed from text. matches treats a
 * null predicate as true, evaluate turns the predicate's result into a GlobFilter of "true" or
 * "false", and collectPredicates gathers the predicates from this node up through its parents.
 * toString fills a format string produced by decode with the kind, depth and predicate.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * A rule node whose children apply only when its condition holds.
 */
public class ConditionRule extends RuleNode
{
	/**
	 * Maintains conditions for this branch of tree. Can be null = always branches.
	 */
	protected @Nullable Predicate<BindingFactory> predicate = context -> true;
	/**
	 * Every constructor overwrites this default; the no-argument one uses IF.
	 */
	protected @NotNull ConditionKind kind = ConditionKind.UNKNOWN;
	public static final Predicate<?> ALWAYS = condition -> true;

	/**
	 * @return the predicate
	 */
	protected @Nullable Predicate<BindingFactory> getPredicate()
	{
		return predicate;
	}

	/**
	 * @param predicate
	 *            the predicate to set
	 */
	protected void setPredicate(final @Nullable Predicate<BindingFactory> predicate)
	{
		this.predicate = predicate;
	}

	Filter evaluate(final @NotNull BindingFactory context)
	{
		final boolean isExpressionTrue = this.getPredicate().test(context);
		// Example: a predicate returning true yields new GlobFilter("true").
		return new GlobFilter(Boolean.toString(isExpressionTrue));
	}

	public ConditionRule()
	{
		// No parent and a null predicate, so matches returns true for any context.
		this(null, null, ConditionKind.IF);
	}

	public ConditionRule(
			final @Nullable RuleNode parent,
			final @Nullable Predicate<BindingFactory> predicate,
			final @Nullable String kind)
	{
		this(parent, predicate, ConditionKind.parse(kind));
	}

	public ConditionRule(
			final @Nullable RuleNode parent,
			final @Nullable Predicate<BindingFactory> predicate,
			final @NotNull ConditionKind kind)
	{
		super(parent);

		// Replaces the field's default always-true lambda, so passing null here leaves matches to
		// its null check.
		this.predicate = predicate;
		this.kind = kind;
	}

	/**
	 * Check if subtree matches a given set of criteria
	 *
	 * @see unnamed.RuleNode#matches(unnamed.BindingFactory)
	 */
	@Override
	public boolean matches(final BindingFactory context)
	{
		return null == this.predicate ? true : this.predicate.test(context);
	}

	List<Predicate<BindingFactory>> collectPredicates()
	{
		final List<Predicate<BindingFactory>> set = new ArrayList<>();

		// Walks from this node up to the root, adding one entry per level (null predicates
		// included), with this node's own predicate first.
		for (TreeNode2<Copyable, RuleNode> current = this; current != null; current = current.getParent())
		{
			set.add(((ConditionRule) current).predicate);
		}

		return set;
	}

	private static final String format = decode("");

	private static String decode(final String chunk)
	{
		final char[] chars = chunk.toCharArray();
		int index = 0;

		if (chars.length > 0)
		do
		{
			final int mask;

			switch (index % 7)
			{
				case 0:
					mask = 96;
					break;
				case 1:
					mask = 2;
					break;
				case 2:
					mask = 33;
					break;
				case 3:
					mask = 1;
					break;
				case 4:
					mask = 18;
					break;
				case 5:
					mask = 125;
					break;
				default:
					mask = 6;
					break;
			}

			// XORs each character with 121 ^ a mask picked by index % 7 from a cycle of seven
			// values.
			chars[index] = (char) (chars[index] ^ (121 ^ mask));
			index++;
		}
		while (index < chars.length);

		return new String(chars).intern();
	}

	@Override
	public String toString()
	{
		return String.format(format, kind.name(), getDepth(), predicate);
	}

	@Override
	public boolean matchesElement(final Copyable element)
	{
		// Accepts any non-null element.
		return element != null;
	}

	@Override
	public ConditionRule createNode()
	{
		return newDefault();
	}

	public static ConditionRule newDefault()
	{
		return new ConditionRule();
	}
}
