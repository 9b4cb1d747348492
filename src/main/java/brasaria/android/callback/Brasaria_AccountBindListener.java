/*
 * The game's listener for an account bind's success, cancel or failure code.
 */
package brasaria.android.callback;

public interface Brasaria_AccountBindListener {
    void Brasaria_AccountBindSuccess(String userToken, String userInfo);

    void Brasaria_AccountBindCancel();

    void Brasaria_AccountBindFail(int code);
}
