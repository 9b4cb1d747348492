package brasaria.android.uitls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language the user chose in the game (kept in prefs "brasaria_locale"), applied to the
 * resources of the app and of the activity, over the system's.
 */
public class Brasaria_LocaleUtils {

	public static final Locale LOCALE_CHINESE = Locale.SIMPLIFIED_CHINESE;
	public static final Locale LOCALE_CHINESE_HK = new Locale("zh", "HK");
	public static final Locale LOCALE_GB = Locale.UK;
	public static final Locale LOCALE_IND = new Locale("in", "ID");
	public static final Locale LOCALE_TH = new Locale("th", "TH");

	private static final String PREFS = "brasaria_locale";

	/** The stored user locale, or null when the user never chose one. */
	public static Locale getUserLocale(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String lang = sp.getString("language", null);
		return lang == null ? null : new Locale(lang, sp.getString("country", ""));
	}

	public static boolean needUpdateLocale(Context ctx, Locale locale) {
		return locale != null && !locale.equals(ctx.getResources().getConfiguration().locale);
	}

	/** Applies the stored user locale, if any, to ctx's resources. */
	public static void updateEnterLocale(Context ctx) {
		Locale locale = getUserLocale(ctx);
		if (needUpdateLocale(ctx, locale)) {
			apply(ctx, locale);
		}
	}

	/** Stores locale as the user's and applies it to the activity and the app. */
	public static void updateLocale(Activity act, Locale locale) {
		act.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("language", locale.getLanguage())
				.putString("country", locale.getCountry()).apply();
		apply(act, locale);
		apply(act.getApplicationContext(), locale);
	}

	/** A system configuration change resets the locale: the user's one is applied again. */
	public static void OurplamonConfigurationChangedLocale(Configuration newConfig, Context ctx) {
		updateEnterLocale(ctx);
	}

	private static void apply(Context ctx, Locale locale) {
		Locale.setDefault(locale);
		Resources res = ctx.getResources();
		Configuration config = res.getConfiguration();
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
