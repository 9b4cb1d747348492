/*
 * Receives a payment's order success or failure with its code, ssid and pbid.
 */
package brasaria.android.callback;

public interface Brasaria_PaymentCallBack {
    void Brasaria_OrderSuccess(int code, String ssid, String pbid);

    void Brasaria_PaymentFail(int code, String ssid, String pbid);
}
