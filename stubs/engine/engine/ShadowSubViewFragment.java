/*
 * Engine stand-in: the native methods of jp.daldabex.SubViewFragment. Each call is printed and kept in Engine.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.daldabex.SubViewFragment;

@Implements(SubViewFragment.class)
public class ShadowSubViewFragment {
	@Implementation
	protected void SetViewActivityJavaObject() {
		Engine.call("SetViewActivityJavaObject");
	}

	@Implementation
	protected void OnWebViewCancel() {
		Engine.call("OnWebViewCancel");
	}

	@Implementation
	protected boolean WebViewSelectLink(String url, boolean flag) {
		Engine.call("WebViewSelectLink", url, flag);
		// Always false here, whatever the url and flag, since no native engine answers.
		return false;
	}

	@Implementation
	protected void TextViewEdit(int nNum1, String nText, boolean bAutoClear) {
		Engine.call("TextViewEdit", nNum1, nText, bAutoClear);
	}
}
