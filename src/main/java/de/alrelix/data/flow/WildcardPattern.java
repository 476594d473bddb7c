package de.alrelix.data.flow;

import java.util.regex.Pattern;

/**
 * Pattern matching against whole strings, where * stands for any sequence of characters.
 */
public final class WildcardPattern
{
	private final Pattern pattern;

	private WildcardPattern(String pattern)
	{
		// The pattern is anchored and each * becomes .*. Example: "shop*" compiles to ^shop.*$ and
		// matches "shop" and "shop/cart".
		this.pattern = Pattern.compile("^" + pattern.replace("*", ".*") + "$");
	}

	public static WildcardPattern create(String text)
	{
		// A null text becomes an empty pattern, which matches only the empty string.
		return new WildcardPattern(text != null ? text : "");
	}

	public boolean matches(String input)
	{
		return pattern.matcher(input).matches();
	}
}
