package brasaria.android.channels.ad;

/**
 * The game's listener for ad events (Brasaria_Base_AD).
 */
public interface Brasaria_Base_AD_CallBackListener {
	void Show();

	void PreparedFailed();

	void PreparedSuccess();

	void Closed();

	void Clicked();

	void VideoAdCompleted();

	void ShowFailed();
}
