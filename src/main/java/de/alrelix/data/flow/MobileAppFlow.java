package de.alrelix.data.flow;

import android.net.Uri;

import de.alrelix.network.validation.Required;

/**
 * Ein Flow besteht aus Startpunkten und einer Reihe von "rules".
 */
public class MobileAppFlow
{
	@Required
	private FlowRule[] rules;
	@Required
	private FlowRule[] startingPoints;
	@Required
	private String title;
	/**
	 * Defaults are DIALOG and ZOOM when the JSON omits screen or transition.
	 */
	private FlowScreen screen = FlowScreen.DIALOG;
	private FlowTransition transition = FlowTransition.ZOOM;

	/**
	 * Liefert die erste Rule, die auf die Uri passt, sonst null.
	 */
	public FlowRule getRule(Uri uri)
	{
		// The first matching rule wins, so specific rules must come before broad ones such as "*".
		for (FlowRule rule : rules)
		{
			if (rule.matches(uri))
			{
				return rule;
			}
		}
		return null;
	}

	public FlowScreen getScreen()
	{
		return screen;
	}

	public String getTitle()
	{
		return title;
	}

	public FlowTransition getTransition()
	{
		return transition;
	}

	/**
	 * True if any starting point matches. The starting points' actions are not consulted here.
	 */
	public boolean startsWith(Uri uri)
	{
		for (FlowRule rule : startingPoints)
		{
			if (rule.matches(uri))
			{
				return true;
			}
		}
		return false;
	}
}
