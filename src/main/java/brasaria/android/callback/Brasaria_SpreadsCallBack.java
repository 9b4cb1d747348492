package brasaria.android.callback;

/**
 * Results of the channel's extra functions, by function id.
 */
public interface Brasaria_SpreadsCallBack {
    void Brasaria_Spreads(String id, String... arg);
}
