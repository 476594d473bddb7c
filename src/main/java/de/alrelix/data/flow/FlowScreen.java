/*
 * Whether a flow is shown as a dialog or fullscreen, parsed from lowercase JSON names.
 */
package de.alrelix.data.flow;

import com.google.gson.annotations.SerializedName;

public enum FlowScreen
{
	@SerializedName("dialog")
	DIALOG,
	@SerializedName("fullscreen")
	FULLSCREEN;
}
