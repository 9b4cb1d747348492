/*
 * Receives a push request's result value or its failure message.
 */
package brasaria.android.callback;

public interface Brasaria_PushCallBack {
    void Success(String value);

    void Fail(String msg);
}
