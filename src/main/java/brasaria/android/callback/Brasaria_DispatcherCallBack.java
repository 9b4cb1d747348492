package brasaria.android.callback;

/**
 * Handed to the channel's dispatcher; this build's channel calls nothing on it.
 */
public interface Brasaria_DispatcherCallBack {
}
