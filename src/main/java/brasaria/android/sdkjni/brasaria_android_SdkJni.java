package brasaria.android.sdkjni;

import android.content.Context;

/**
 * The SDK's native part (library brasaria_sdk_a, loaded by Brasaria_Entry): RunSign reads the app's
 * package and signing certificate, and getPublicKey answers the key the SDK signs its requests with.
 */
public class brasaria_android_SdkJni {

    public native void RunSign(Context context);

    public native String getPublicKey();
}
