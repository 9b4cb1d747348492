package brasaria.android.account.TW;

import android.app.Activity;

import brasaria.android.channels.sea.ui.Brasaria_Account_Sea_BindAccountDialog;

/**
 * The built-in bind screen: the sea bind screen, reporting through this class's own callback type.
 */
public class Brasaria_Account_TW_BingDialog extends Brasaria_Account_Sea_BindAccountDialog {

	public Brasaria_Account_TW_BingDialog(Activity activity, final Binding_callback callback) {
		super(activity, new Brasaria_Account_Sea_BindAccountDialog.Binding_callback() {
			@Override
			public void callback(int flag) {
				callback.callback(flag);
			}
		});
	}

	public interface Binding_callback {
		void callback(int flag);
	}
}
