/*
 * How leaving a flow is handled, parsed from lowercase JSON names; FlowRule defaults to NONE.
 */
package de.alrelix.data.flow;

import com.google.gson.annotations.SerializedName;

public enum FlowExit
{
	@SerializedName("silent")
	SILENT,
	@SerializedName("confirm")
	CONFIRM,
	@SerializedName("none")
	NONE;
}
