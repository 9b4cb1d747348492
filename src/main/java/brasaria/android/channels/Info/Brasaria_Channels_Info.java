/*
 * Holds fixed channel identifiers: a package name, a class name and two version strings, with
 * instance getters for all of these except Other_VER.
 */
package brasaria.android.channels.Info;

public class Brasaria_Channels_Info {
	private static final String PackageName = "brasaria.android.channels.FB_Sea";
	private static final String ClassName = "Brasaria_SeaFb_Charging";
	public static final String CHANNELS_VER = "10530.002";
	public static final String Other_VER = "13.2.0";

	public String getPackageName() {
		return PackageName;
	}

	public String getClassName() {
		return ClassName;
	}

	public String getChannelsVer() {
		return CHANNELS_VER;
	}

}
