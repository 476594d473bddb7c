/*
 * One URL rule of a flow. Host and path wildcard patterns decide whether a Uri matches, and the
 * action, exit mode and exit message say how to handle it. Every field except path starts with a
 * default set when the object is created.
 */
package de.alrelix.data.flow;

import android.net.Uri;

import de.alrelix.R;
import de.alrelix.network.validation.Required;
import de.alrelix.ui.main.MyApplication;
import de.alrelix.ui.preferences.Settings;

public class FlowRule
{
	private FlowAction action = FlowAction.PUSH;
	private FlowExit exit = FlowExit.NONE;
	/**
	 * The default message is read from resources through the application context, so that context
	 * must be available before any FlowRule is created.
	 */
	private String exitConfirmationMessage = MyApplication.getAppContext().getString(
			R.string.default_flow_exit_configurmation_message);
	/**
	 * By default the host pattern is the configured base URL's host, so a rule without a host of
	 * its own only matches that host.
	 */
	private WildcardPattern host = WildcardPattern.create(Settings.getInstance().getBaseUrl().getHost());

	@Required(value = "*")
	private WildcardPattern path;

	public FlowAction getAction()
	{
		return action;
	}

	public FlowExit getExit()
	{
		return exit;
	}

	/**
	 * Bestätigungsnachricht beim Verlassen des Flows.
	 */
	public String getExitConfirmationMessage()
	{
		return exitConfirmationMessage;
	}

	/**
	 * Prüft Host und Pfad der URI gegen die Muster dieser Regel.
	 */
	public boolean matches(Uri uri)
	{
		// A Uri matches only if both host and path match; each pattern must cover the whole
		// string.
		return host.matches(uri.getHost()) && path.matches(uri.getPath());
	}
}
