/*
 * A request slot; HttpTaskBase sets inUse while its request runs.
 */
package jp.daldabex.network;

/**
 * 同時に実行できるリクエスト1本分の枠
 */
public class ConnectionSlot
{
	HTTPConnectFragment parent;
	boolean inUse = false;

	public ConnectionSlot(HTTPConnectFragment parent)
	{
		this.parent = parent;
	}
}
