/*
 * Recovers the raw JSON that the Baidu ads SDK keeps inside its ad objects and turns it into a
 * TrackInfo, reaching fields and methods by reflection on type and method names.
 * getBDInfoFromAdSlot reads one field of a slot and hands its value to getBDResponse.
 * getBDInfoFromAdProd reads a superclass-typed field to get a task object, which
 * getProdAdRequestInfo follows through a listener, an Observer and an ad instance object. Each
 * path ends by calling getOriginJsonObject and passing the result to generateTrackInfo, and
 * isNewVersion reads the SDK's major version from whichever settings class is present. Caught
 * exceptions are printed and turned into a null or false result.
 */
package com.tornerel.ads.mediation.gromore_fetcher.baidu;

import android.content.Context;

import com.tornerel.ads.mediation.gromore_fetcher.BaseAdInfo;
import com.tornerel.ads.mediation.gromore_fetcher.ReflectUtil;
import com.tornerel.ads.mediation.gromore_fetcher.TrackInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BDUtil {

    /**
     * Reads the field that ReflectUtil.getField matches for o's class and the instance-info
     * interface name, then invokes getOriginJsonObject on its value. A missing field, method or
     * JSON yields null, and so does a null o, because o.getClass() throws inside the try.
     */
    public static TrackInfo getBDResponse(Context context, Object o) {
        TrackInfo trackInfo = null;

        try {
            Field field = ReflectUtil.getField(o.getClass().getName(),
                    "com.baidu.mobads.interfaces.IXAdInstanceInfo");
            if (field != null) {
                field.setAccessible(true);
                Object objectInfo = field.get(o);

                if (objectInfo != null) {
                    Method getInfo = ReflectUtil.getMethod(objectInfo, "getOriginJsonObject");
                    JSONObject jsonObject;
                    if (getInfo != null) {
                        jsonObject = (JSONObject) getInfo.invoke(objectInfo);
                        if (jsonObject != null) {
                            trackInfo = generateTrackInfo(context, jsonObject);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return trackInfo;
    }

    /**
     * Reads the field of adSlot matched against the non-linear slot interface and passes its value
     * to getBDResponse. Unlike getBDResponse, this also catches Error, so a NoClassDefFoundError
     * ends in null too.
     */
    public static TrackInfo getBDInfoFromAdSlot(Context context, Object adSlot) {
        TrackInfo trackInfo = null;

        try {
            Field field = ReflectUtil.getSpecialInterfaceFieldWithObject(adSlot,
                    "com.baidu.mobads.interfaces.IXNonLinearAdSlot");
            if (field != null) {
                field.setAccessible(true);
                Object o = field.get(adSlot);

                trackInfo = getBDResponse(context, o);
            }

        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        return trackInfo;
    }

    /**
     * optString returns an empty string for a missing key and optInt returns 0. For
     * {"tit":"A","w_picurl":"u"} the title is A, the image list is [u], every other text is empty,
     * the duration is 0 and the id array is [{"qk":""},{"buyer":""}].
     */
    public static TrackInfo generateTrackInfo(Context context, JSONObject baiduJson) {
        try {
            String ad_title = "";
            String tit = "";
            String desc = "";
            String icon = "";

            String curl = "";
            String w_picurl = "";
            String vurl = "";

            String source = "";
            String button_text = "";
            String publisher = "";

            String pk = "";
            String appname = "";
            String id = null;
            // The -1 and null defaults only survive if the inner block throws before their
            // assignments; otherwise the opt getters replace them.
            int duration = -1;

            JSONArray idArray = new JSONArray();
            try {
                ad_title = baiduJson.optString("ad_title");
                tit = baiduJson.optString("tit");
                desc = baiduJson.optString("desc");
                icon = baiduJson.optString("icon");

                curl = baiduJson.optString("curl");
                w_picurl = baiduJson.optString("w_picurl");
                vurl = baiduJson.optString("vurl");

                duration = baiduJson.optInt("duration");

                source = baiduJson.optString("source");
                button_text = baiduJson.optString("button_text");
                publisher = baiduJson.optString("publisher");

                pk = baiduJson.optString("pk");
                appname = baiduJson.optString("appname");
                id = baiduJson.optString("id");

                String qk = baiduJson.optString("qk");
                String buyer = baiduJson.optString("buyer");

                // qk and buyer each get their own one-key object, so a completed block leaves the
                // id array with two entries in that order; putOpt skips only null values, and
                // optString never returns null.
                JSONObject qkJos = new JSONObject();
                qkJos.putOpt("qk", qk);
                idArray.put(qkJos);

                JSONObject buyJos = new JSONObject();
                buyJos.putOpt("buyer", buyer);
                idArray.put(buyJos);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            TrackInfo trackInfo = new TrackInfo();

            //设置基本信息
            BaseAdInfo baseAdInfo = new BaseAdInfo();
            // The title comes from tit, while ad_title is stored separately as the product name.
            baseAdInfo.setTitle(tit);
            baseAdInfo.setBody(desc);
            baseAdInfo.setCTA(button_text);

            baseAdInfo.setIconUrl(icon);
            // The image list always has exactly one element, even when w_picurl is empty.
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(w_picurl);
            baseAdInfo.setImageUrls(imageUrls);
            baseAdInfo.setVideoUrl(vurl);
            baseAdInfo.setClickUrl(curl);
            baseAdInfo.setVideoDuration(duration);

            baseAdInfo.setAppName(appname);
            baseAdInfo.setCompany(publisher);
            // Ecpm and store are not read from the JSON; they are always 0 and an empty string.
            baseAdInfo.setEcpm(0);
            baseAdInfo.setPackageName(pk);
            baseAdInfo.setStore("");
            baseAdInfo.setAdvertiser(source);
            baseAdInfo.setCreativeId(id);

            baseAdInfo.setProductName(ad_title);

            //设置 qk 与 buyer 标识
            baseAdInfo.setIdsArray(idArray);

            //设置全局基本信息
            trackInfo.setBaseAdInfo(baseAdInfo);

            return trackInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Looks up the settings class under the newer package first and falls back to the older one,
     * then compares the number before the first dot of getSDKVersion. "9.3.1" gives 9 and returns
     * true, while "5.8" gives 5 and returns false. Any failure, including neither class being
     * found, returns false.
     */
    public static boolean isNewVersion() {
        Class<?> baiduApi = null;
        try {
            baiduApi = Class.forName("com.baidu.mobads.sdk.api.AdSettings");
        } catch (Exception | Error e) {
            try {
                baiduApi = Class.forName("com.baidu.mobads.AdSettings");
            } catch (Exception | Error e2) {
                e2.printStackTrace();
            }
        }

        try {
            if (baiduApi != null) {
                Method getSDKVersion = baiduApi.getMethod("getSDKVersion");
                if (getSDKVersion != null) {
                    String sdkVersion = (String) getSDKVersion.invoke(baiduApi);
                    String[] split = sdkVersion.split("\\.");

                    int versionCode = Integer.valueOf(split[0]);

                    return versionCode >= 9;
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Takes the first field that ReflectUtil lists for the superclass-type name on bdAds and
     * passes that field's value on. An empty list makes get(0) throw, which is caught and gives
     * null.
     */
    public static TrackInfo getBDInfoFromAdProd(Context context, Object bdAds) {
        try {
            Field fieldParam = (Field) ReflectUtil.getSuperClassFieldListWithObject(bdAds,
                    "com.baidu.mobads.sdk.internal.ar").get(0);

            if (fieldParam != null) {
                fieldParam.setAccessible(true);
                return getProdAdRequestInfo(context, fieldParam.get(bdAds));
            }

        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Each link in the chain is null-checked, and any missing link returns null. Only Exception is
     * caught here, so an Error propagates to a caller such as getBDInfoFromAdProd, which catches
     * it.
     */
    public static TrackInfo getProdAdRequestInfo(Context context, Object xAdTaskInfo) {

        try {
            // 依次取出 IAdInterListener、Observer、XAdInstanceInfoExt，再读取其原始 JSON
            Field interListener = ReflectUtil.getFieldWithObject(xAdTaskInfo,
                    "com.baidu.mobads.sdk.api.IAdInterListener");

            if (interListener != null) {
                interListener.setAccessible(true);

                Object iAdInterListener = interListener.get(xAdTaskInfo);

                if (iAdInterListener != null) {

                    Field obListener = ReflectUtil.getSpecialInterfaceFieldWithObject(iAdInterListener,
                            "java.util.Observer");
                    if (obListener != null) {
                        obListener.setAccessible(true);

                        Object observer = obListener.get(iAdInterListener);

                        if (observer != null) {
                            Field adObject = ReflectUtil.getFieldWithChildNameLevelOne(observer,
                                    "com.baidu.mobads.container.XAdInstanceInfoExt");

                            if (adObject != null) {
                                adObject.setAccessible(true);
                                Object object = adObject.get(observer);

                                Method getResponse = ReflectUtil.getMethod(object, "getOriginJsonObject");
                                if (getResponse != null) {
                                    JSONObject jsonObject = (JSONObject) getResponse.invoke(object);

                                    if (jsonObject != null) {
                                        return generateTrackInfo(context, jsonObject);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
