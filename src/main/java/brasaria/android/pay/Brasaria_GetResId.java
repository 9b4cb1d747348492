package brasaria.android.pay;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK's classes need no R of their own.
 */
public class Brasaria_GetResId {

    public static int GetId(Context ctx, String name, String defType) {
        return ctx.getResources().getIdentifier(name, defType, ctx.getPackageName());
    }

    /** The string resource of that name, or "" where there is none. */
    public static String GetString(Context ctx, String name) {
        int id = GetId(ctx, name, "string");
        return id == 0 ? "" : ctx.getString(id);
    }
}
