/*
 * Stack operations a flow rule can request, parsed by Gson from lowercase JSON names.
 */
package de.alrelix.data.flow;

import com.google.gson.annotations.SerializedName;

public enum FlowAction
{
	@SerializedName("push")
	PUSH,
	@SerializedName("replace")
	REPLACE,
	@SerializedName("reset")
	RESET;
}
