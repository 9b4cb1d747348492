package brasaria.android.info;

import org.json.JSONObject;

/**
 * An order the server made for a pay: its id (ssid), charge type ("0" gateway, "1" channel pay)
 * and the channel's data, plus what the game said of the item.
 */
public class ChargeInfo {

    private String ssid;
    private String propId;
    private String chargeType;
    private JSONObject channelData;
    private String propName;
    private String propCount;
    private String propDes;
    private String virtualCoinUnit;
    private String virtualCoin;

    /** null when the answer lacks the order id, charge type or channel data. */
    public static ChargeInfo praseToChargeInfo(String propId, String currencyType, JSONObject data) {
        if (data == null || !data.has("ssid") || !data.has("chargeType")
                || data.optJSONObject("channelData") == null) {
            return null;
        }
        ChargeInfo info = new ChargeInfo();
        info.ssid = data.optString("ssid");
        info.propId = data.optString("pbid", propId);
        info.chargeType = data.optString("chargeType");
        info.channelData = data.optJSONObject("channelData");
        return info;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPropId() {
        return propId;
    }

    public String getChargeType() {
        return chargeType;
    }

    public JSONObject getChannelData() {
        return channelData;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public void setPropCount(String propCount) {
        this.propCount = propCount;
    }

    public void setPropDes(String propDes) {
        this.propDes = propDes;
    }

    public void setVirtualCoinUnit(String virtualCoinUnit) {
        this.virtualCoinUnit = virtualCoinUnit;
    }

    public void setVirtualCoin(String virtualCoin) {
        this.virtualCoin = virtualCoin;
    }
}
