/*
 * Parses a JSON location lookup reply into flat location and network-provider strings, and checks
 * whether the key fields came back. parse never returns null. A null input, a nonzero "code", a
 * missing or non-object "data", or malformed JSON all yield a model whose fields are all null.
 * isNull reports such a model as empty.
 */
package com.blueware.agent.android.taobao;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PositionModel {

    public String ip;
    public String country;
    public String area;
    public String city;
    public String region;
    public String county;
    public String isp;

    public String country_id;
    public String area_id;
    public String region_id;
    public String city_id;
    public String county_id;
    public String isp_id;

    /**
     * Success requires "code" to be 0, and optInt gives 0 when the key is absent, so a reply
     * without "code" is also treated as success. Each optString yields an empty string for a
     * missing key, so a parsed model holds empty strings where a failed one holds nulls.
     */
    public static PositionModel parse(String json) {
        if (json == null) {
            return new PositionModel();
        }
        PositionModel pm;
        try {
            pm = new PositionModel();
            JSONObject obj = new JSONObject(json);
            int code = obj.optInt("code");
            if (code == 0) {
                JSONObject data = obj.getJSONObject("data");
                pm.ip = data.optString("ip");
                pm.country = data.optString("country");
                pm.city = data.optString("city");
                pm.area = data.optString("area");
                pm.region = data.optString("region");
                pm.county = data.optString("county");
                pm.isp = data.optString("isp");

                pm.country_id = data.optString("country_id");
                pm.area_id = data.optString("area_id");
                pm.region_id = data.optString("region_id");
                pm.city_id = data.optString("city_id");
                pm.county_id = data.optString("county_id");
                pm.isp_id = data.optString("isp_id");
                return pm;
            }
        } catch (JSONException e) {
            // Fields already assigned to pm are dropped here because a fresh empty model is
            // returned instead.
            Log.e("Tools", "PositionModel from ret:" + e.getMessage());
            e.printStackTrace();
            return new PositionModel();
        }
        return new PositionModel();
    }

    /**
     * True when any of city, region or country_id is null or empty. A failed parse (all null)
     * gives true, and so does a successful reply that lacks "city".
     */
    public boolean isNull() {
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(region) || TextUtils.isEmpty(country_id)) {
            return true;
        }
        return false;
    }
}
