/*
 * Engine stand-in: the native methods of jp.daldabex.network.DownloadService. Each call is printed and kept in Engine.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIntentService;

import jp.daldabex.network.DownloadService;

@Implements(DownloadService.class)
public class ShadowDownloadService extends ShadowIntentService {
	@Implementation
	protected void FileReciveError(int sendID, int err) {
		Engine.call("FileReciveError", sendID, err);
	}
}
