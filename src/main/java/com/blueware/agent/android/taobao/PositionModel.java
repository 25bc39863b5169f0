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

    public static PositionModel parse(String demoJson) {
        if (demoJson == null) {
            return new PositionModel();
        }
        PositionModel pm;
        try {
            pm = new PositionModel();
            JSONObject obj = new JSONObject(demoJson);
            int code = obj.optInt("code");
            if (code == 0) {
                JSONObject data = obj.getJSONObject("data");
                String ip = data.optString("ip");
                String country = data.optString("country");
                String city = data.optString("city");
                String area = data.optString("area");
                String region = data.optString("region");
                String county = data.optString("county");
                String isp = data.optString("isp");

                String country_id = data.optString("country_id");
                String area_id = data.optString("area_id");
                String region_id = data.optString("region_id");
                String city_id = data.optString("city_id");
                String county_id = data.optString("county_id");
                String isp_id = data.optString("isp_id");


                pm.ip = ip;
                pm.country = country;
                pm.area = area;
                pm.city = city;
                pm.region = region;
                pm.county = county;
                pm.isp = isp;
                pm.area_id = area_id;
                pm.country_id = country_id;
                pm.region_id = region_id;
                pm.city_id = city_id;
                pm.county_id = county_id;
                pm.isp_id = isp_id;
                return pm;
            }
        } catch (JSONException e) {
            Log.e("Tools", "PositionModel from ret:" + e.getMessage());
            e.printStackTrace();
            return new PositionModel();
        }
        return new PositionModel();
    }

    public boolean isNull() {
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(region) || TextUtils.isEmpty(country_id)) {
            return true;
        }
        return false;
    }
}
