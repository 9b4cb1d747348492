package brasaria.android.view;

/**
 * Whether the SDK shows its tip dialogs (Brasaria_Tip, Brasaria_Exit); the game sets it through
 * Brasaria_Entry.SetTipDialog. When false those dialogs are not shown and their confirm action
 * runs at once.
 */
public class Brasaria_TipDialog {
    public static boolean show = true;
}
