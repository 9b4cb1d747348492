/*
 * A lazily created singleton that opens the backend's privacy page in the SDK web view, using the
 * user url from the init data.
 */
package brasaria.android.account.prompt;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.view.Brasaria_WebView_Entry;

public class Brasaria_Prompt_Entry {

	private static Brasaria_Prompt_Entry mInstance;

	public static synchronized Brasaria_Prompt_Entry getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_Prompt_Entry();
		}
		return mInstance;
	}

	/** The backend's privacy page. */
	public void openPrivacyProtocol() {
		Brasaria_WebView_Entry.getInstance().OpenSpecificWebView(
				Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + "/sdk/privacy.html");
	}
}
