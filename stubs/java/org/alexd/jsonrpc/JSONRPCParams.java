/*
 * A stand-in for the android-json-rpc client's parameters (no served package has it), used by
 * ru.valvonex.framework.model.BaseIviJsonRpc: the protocol version a JSONRPCClient speaks.
 */
package org.alexd.jsonrpc;

public class JSONRPCParams {

	/**
	 * Lacks android-json-rpc's VERSION_1.
	 */
	public enum Versions {
		VERSION_2
	}
}
