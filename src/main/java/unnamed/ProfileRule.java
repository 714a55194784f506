/*
 * Represents a leaf in the rule tree that carries a CommandCall. RuleNode.visitMatching passes
 * such leaves to its consumer without testing them. Its own matches returns false and apply throws
 * UnsupportedOperationException, so its role is to expose the command, the command's AliasCommand
 * and its filter list.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A leaf node describing a single rule with a command.
 */
public class ProfileRule extends RuleNode
{

	private @Nullable CommandCall command;
	/**
	 * Two entries: index 0 is the message for apply's exception, and index 1 is the format used by
	 * toString.
	 */
	private static final String[] messages;

	/*
	 * The messages are stored as length-prefixed chunks.
	 */
	static
	{
		final String[] decoded = new String[2];
		int count = 0;
		final String data = "";
		final int length = data.length();
		int size = 34;
		int position = -1;

		java.util.Arrays.fill(decoded, "");
		// Walks one block of chunks: the first is 34 characters long, and each following length is
		// read from the character after the previous chunk.
		if (data.length() > 0)
		while (true)
		{
			position++;
			decoded[count++] = decode(data.substring(position, position + size));
			position += size;

			if (position < length)
			{
				size = data.charAt(position);
				continue;
			}

			break;
		}

		messages = decoded;
	}

	private static String decode(final String chunk)
	{
		final char[] chars = chunk.toCharArray();
		int index = 0;

		do
		{
			final int mask;

			switch (index % 7)
			{
				case 0:
					mask = 124;
					break;
				case 1:
					mask = 73;
					break;
				case 2:
					mask = 9;
					break;
				case 3:
					mask = 57;
					break;
				case 4:
					mask = 67;
					break;
				case 5:
					mask = 123;
					break;
				default:
					mask = 119;
					break;
			}

			// XORs each character with 90 ^ a mask picked by index % 7 from a cycle of seven
			// values.
			chars[index] = (char) (chars[index] ^ (90 ^ mask));
			index++;
		}
		while (index < chars.length);

		return new String(chars).intern();
	}

	@Override
	public NodeResult apply(
			final @NotNull RuleNode ruleNode,
			final int index)
	{
		throw new UnsupportedOperationException(messages[0]);
	}

	public @NotNull AliasCommand getConfig()
	{
		// Casts the result of the command to AliasCommand, so it needs a command to be set.
		return (AliasCommand) this.command.getCommand();
	}

	public @Nullable CommandCall getTarget()
	{
		return command;
	}

	public @Nullable List<Filter> getTargets()
	{
		// Null when there is no command; otherwise the command's filter list.
		return this.command == null ? null : this.command.getFilters();
	}

	protected ProfileRule(final RuleNode parent, final @Nullable CommandCall command)
	{
		super(parent);
		this.command = command;
	}

	@Override
	protected boolean matches(final BindingFactory context)
	{
		/* a profile rule carries no condition of its own */
		return false;
	}

	public static RuleNode create(final @NotNull RuleNode parent,
			final @Nullable CommandCall command)
	{
		// Gives null instead of a node when either the parent or the command is null.
		return parent == null || command == null ? null : new ProfileRule(parent, command);
	}

	@Override
	public String toString()
	{
		// Reads the config id through getConfig, so it needs a command as well.
		return String.format(messages[1], this.command,
				this.getConfig().getId());
	}

	@Override
	public boolean matchesElement(final Copyable element)
	{
		return element != null;
	}

	@Override
	public ProfileRule createNode()
	{
		return newEmpty();
	}

	public static ProfileRule newEmpty()
	{
		return new ProfileRule(null, null);
	}

}
