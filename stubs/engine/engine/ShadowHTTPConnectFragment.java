/*
 * Engine stand-in: the native methods of jp.daldabex.network.HTTPConnectFragment. Each call is printed and kept in Engine.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.daldabex.network.HTTPConnectFragment;

/**
 * Each callback is only recorded; the tests then read the results back from Engine.
 */
@Implements(HTTPConnectFragment.class)
public class ShadowHTTPConnectFragment {
	@Implementation
	protected void FileReciveComplete(int SendID, int HeaderSize) {
		Engine.call("FileReciveComplete", SendID, HeaderSize);
	}

	@Implementation
	protected void FileReciveError(int SendID, int HTTPStcode) {
		Engine.call("FileReciveError", SendID, HTTPStcode);
	}

	@Implementation
	protected void FileReciveProgress(int Percent, int Bytepos, int Size, int SendID, int HTTPStcode) {
		Engine.call("FileReciveProgress", Percent, Bytepos, Size, SendID, HTTPStcode);
	}

	@Implementation
	protected void SetNetworkJavaObject() {
		Engine.call("SetNetworkJavaObject");
	}

	@Implementation
	protected void GetRequestEnd(int Result, String Massage, int Streamkey, int State, byte[] Buff, int BuffSize) {
		Engine.call("GetRequestEnd", Result, Massage, Streamkey, State, Buff, BuffSize);
	}
}
