/*
 * Turns an ad SDK's internal ad data into a TrackInfo that wraps a BaseAdInfo, reaching that data
 * through reflection. getTrackInfoFromObject reads one field whose class is picked by SDK version,
 * while getTrackInfoFromObjectDFS searches field values up to two levels deep. Both call
 * no-argument methods that return JSONObject and pass the first result with a non-empty ad_id to
 * genTrackInfo, which maps JSON keys to BaseAdInfo setters and also gathers id objects.
 * generateTrackInfo instead invokes one given method and does the same mapping without the ids.
 * All members are static with no shared state, and failures are printed and give null or a result
 * filled with defaults.
 */
package com.tornerel.ads.mediation.gromore_fetcher.csj;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.ads.core.api.tracker.contentinfo.AdContentInfo;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.mediation.gromore_fetcher.BaseAdInfo;
import com.tornerel.ads.mediation.gromore_fetcher.ReflectUtil;
import com.tornerel.ads.mediation.gromore_fetcher.TrackInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CUtil {
    /**
     * Every value starts at a default (empty strings, null creativeId, ecpm 0, duration and
     * interaction -1), so a failure inside the inner try still returns a TrackInfo holding what
     * was read before it; a null adInfoJson gives one of pure defaults. Only an exception while
     * building the result returns null.
     */
    public static TrackInfo genTrackInfo(Context context, JSONObject adInfoJson) {
        try {
            String title = "";
            String appName = "";
            String desc = "";
            String advertiser = "";
            String cta = "";
            String packageName = "";
            String developerName = "";
            String iconUrl = "";
            String imageUrl = "";
            String clickUrl = "";
            String videoUrl = "";
            String store = "";
            String creativeId = null;
            float ecpm = 0;
            int videoDuration = -1;
            int interactionType = -1;
            // Holds one-key objects in insertion order: creative_id, tag_id and request_id only
            // when media_ext exists, then gecko_id and ad_id, then ug_creative_id and convert_id
            // when ext parses. A missing key is still added with an empty string, since optString
            // returns "" and putOpt skips only null.
            JSONArray idsArray = new JSONArray();
            try {
                title = adInfoJson.optString("title");
                desc = adInfoJson.optString("description");
                advertiser = adInfoJson.optString("source");
                cta = adInfoJson.optString("button_text");
                // The icon may be a plain URL string or an object carrying url; any other type
                // leaves iconUrl empty.
                Object iconObj = adInfoJson.opt("icon");
                if (iconObj instanceof String) {
                    iconUrl = adInfoJson.optString("icon");
                } else if (iconObj instanceof JSONObject) {
                    iconUrl = ((JSONObject)iconObj).optString("url");
                }
                // clickUrl is overwritten in turn by app.download_url and then by
                // dynamic_creative's target_url, and a later source wins even when empty: an app
                // object without download_url sets clickUrl to "".
                clickUrl = adInfoJson.optString("target_url");
                JSONArray imageArray = adInfoJson.optJSONArray("image");
                if (imageArray != null) {
                    if (imageArray.length() > 0) {
                        // Only the first image entry is used, and a non-object first entry leaves
                        // imageUrl empty.
                        JSONObject imageObject = imageArray.optJSONObject(0);
                        if (imageObject != null) {
                            imageUrl = imageObject.optString("url");
                        }
                    }
                }
                JSONObject videoObject = adInfoJson.optJSONObject("video");
                if (videoObject != null) {
                    videoUrl = videoObject.optString("video_url");
                    // optDouble yields NaN for a missing key and casting NaN to int gives 0, so a
                    // video object without a duration gives 0 rather than -1, and 12.7 becomes 12.
                    videoDuration = (int) videoObject.optDouble("video_duration");
                }

                interactionType = adInfoJson.optInt("interaction_type", -1);
                JSONObject appObject = adInfoJson.optJSONObject("app");
                if (appObject != null) {
                    appName = appObject.optString("app_name");
                    clickUrl = appObject.optString("download_url");
                    packageName = appObject.optString("package_name");
                    store = appObject.optString("score");
                }

                String dynamicCreative = adInfoJson.optString("dynamic_creative");
                // dynamic_creative holds JSON as a string; if it doesn't parse, the JSONException
                // leaves the inner try, so media_ext, app_manage and every id below are skipped.
                if (!TextUtils.isEmpty(dynamicCreative)) {
                    JSONObject dynamicObject = new JSONObject(dynamicCreative);
                    appName = dynamicObject.optString("app_name");
                    clickUrl = dynamicObject.optString("target_url");
                }

                JSONObject mediaExtJson = adInfoJson.optJSONObject("media_ext");
                if (mediaExtJson != null) {
                    creativeId = mediaExtJson.optString("creative_id");
                    JSONObject idJson = new JSONObject();
                    idJson.putOpt("creative_id", creativeId);
                    idsArray.put(idJson);

                    String tagId = mediaExtJson.optString("tag_id");
                    idJson = new JSONObject();
                    idJson.putOpt("tag_id", tagId);
                    idsArray.put(idJson);

                    String requestId = mediaExtJson.optString("request_id");
                    idJson = new JSONObject();
                    idJson.putOpt("request_id", requestId);
                    idsArray.put(idJson);

                    // optInt drops any fraction of price before it widens to float, and a missing
                    // price gives 0.
                    ecpm = mediaExtJson.optInt("price");
                }
                // creativeId is still null when media_ext is absent and "" when it lacks
                // creative_id; both cases fall back to ad_id.
                if (TextUtils.isEmpty(creativeId)) {
                    creativeId = adInfoJson.optString("ad_id");

                }
                JSONObject appManageJson = adInfoJson.optJSONObject("app_manage");
                // developer_name always comes from here, but package and app name are taken only
                // when earlier sources left them empty.
                if (appManageJson != null) {
                    developerName = appManageJson.optString("developer_name");
                    if (TextUtils.isEmpty(packageName)) {
                        packageName = appManageJson.optString("package_name");
                    }
                    if (TextUtils.isEmpty(appName)) {
                        appName = appManageJson.optString("app_name");
                    }

                }
                String geckoId = adInfoJson.optString("gecko_id");
                JSONObject geckoIdJson = new JSONObject();
                geckoIdJson.putOpt("gecko_id", geckoId);
                idsArray.put(geckoIdJson);

                String adId = adInfoJson.optString("ad_id");
                JSONObject adIdJson = new JSONObject();
                adIdJson.putOpt("ad_id", adId);
                idsArray.put(adIdJson);

                String ext = adInfoJson.optString("ext");
                if (!TextUtils.isEmpty(ext)) {
                    // This nested try means a malformed ext string loses only its two ids;
                    // everything gathered earlier survives.
                    try {
                        JSONObject extJson = new JSONObject(ext);
                        String ugCreativeId = extJson.optString("ug_creative_id");
                        JSONObject ugCreativeJson = new JSONObject();
                        ugCreativeJson.putOpt("ug_creative_id", ugCreativeId);
                        idsArray.put(ugCreativeJson);

                        String convertId = extJson.optString("convert_id");
                        JSONObject convertJson = new JSONObject();
                        convertJson.putOpt("convert_id", convertId);
                        idsArray.put(convertJson);
                    } catch (Exception ce) {
                        ce.printStackTrace();
                    }
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            // Built from whatever values were set before any failure above.
            TrackInfo trackInfo = new TrackInfo();
            BaseAdInfo ad = new BaseAdInfo();
            ad.setTitle(title);
            ad.setBody(desc);
            ad.setCTA(cta);
            ad.setIconUrl(iconUrl);
            ad.setClickUrl(clickUrl);

            ArrayList<String> imgs = new ArrayList<>();
            // The list always holds exactly one entry, "" when no image was found.
            imgs.add(imageUrl);
            ad.setImageUrls(imgs);

            ad.setVideoUrl(videoUrl);
            ad.setVideoDuration(videoDuration);
            ad.setAppName(appName);
            ad.setCompany(developerName);
            ad.setEcpm(ecpm);
            ad.setPackageName(packageName);
            ad.setInteractionType(toInteractionType(interactionType));
            ad.setStore(store);
            ad.setAdvertiser(advertiser);
            ad.setCreativeId(creativeId);
            ad.setProductName("");
            ad.setIdsArray(idsArray);

            trackInfo.setBaseAdInfo(ad);
            return trackInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Codes 2 to 5 map to specific types; any other, including the -1 default and 0, gives
     * UNKNOWN.
     */
    private static AdContentInfo.InteractionType toInteractionType(int interactionType) {
        switch (interactionType) {
            case 2:
                //打开浏览器
                return AdContentInfo.InteractionType.BROWSER;
            case 3:
                return AdContentInfo.InteractionType.LANDING_PAGE;
            case 4:
                //应用下载
                return AdContentInfo.InteractionType.DOWNLOAD;
            case 5:
                //拨打电话
                return AdContentInfo.InteractionType.DIAL;
        }
        return AdContentInfo.InteractionType.UNKNOWN;
    }

    // 从 csj ad Object 中获取到adInfo 并封装成AdInfo
    public static TrackInfo getTrackInfoFromObject(Context context, Object adObject) {
        // The class name is resolved before the null check, so the SDK version lookup runs even
        // for a null adObject.
        String className = getAdCoreClassName();
        if (adObject != null) {
            try {
                // A null field ends the method with null without trying any other field.
                Field field = ReflectUtil.getField(adObject.getClass().getName(), className);
                if (field != null) {
                    field.setAccessible(true);
                    Object adObj = field.get(adObject);
                    // Methods come from the version-specific class but are invoked on adObj, the
                    // field's value. getMethods lists only public methods, in no fixed order, so
                    // with several qualifying methods which one wins isn't set.
                    Class clazz = Class.forName(className);
                    Method[] methods = clazz.getMethods();
                    for (Method method : methods) {
                        // The candidate is invoked with no arguments. A candidate that takes
                        // arguments or throws, and a result that is null or lacks a non-empty
                        // ad_id, are skipped.
                        if (method.getReturnType().getName().equalsIgnoreCase("org.json.JSONObject")) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = (JSONObject) method.invoke(adObj);
                            } catch (Exception e) {
                                continue;
                            }
                            if (jsonObject == null
                                    || TextUtils.isEmpty(jsonObject.optString("ad_id"))
                            ) {
                                continue;
                            } else {
                                // The first qualifying result goes straight to genTrackInfo, and
                                // the remaining methods are not tried.
                                return genTrackInfo(context, jsonObject);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static TrackInfo getTrackInfoFromObjectDFS(Context context, Object adObject) {
        // Starts at depth 1; unlike getTrackInfoFromObject it needs no version-specific class
        // name.
        JSONObject jsonObject = findAdJsonObject(adObject, 1);
        if (jsonObject != null) {
            return genTrackInfo(context, jsonObject);
        } else {
            return null;
        }
    }

    /**
     * Depth 1 covers values of adObject's fields and depth 2 the values of their fields, so for
     * adObject to field a to field b the methods of b's value are tried, and the call for b's
     * fields at depth 3 returns null. A null adObject throws inside the try and returns null.
     */
    private static JSONObject findAdJsonObject(Object adObject, int depth) {
        if (depth > 2) {
            return null;
        }
        try {
            // An exception here stops only this level and returns null; the calling level then
            // goes on with its next field.
            for (Field field : ReflectUtil.getField(adObject.getClass().getName())) {
                field.setAccessible(true);
                Object obj = field.get(adObject);
                if (obj != null) {
                    // Methods are called on each field value, not on adObject itself. A field's
                    // methods are tried before descending into that field, so fields are visited
                    // depth first. A method that takes arguments or throws is skipped.
                    for (Method method : obj.getClass().getMethods()) {
                        if (method.getReturnType().getName().equalsIgnoreCase("org.json.JSONObject")) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = (JSONObject) method.invoke(obj);
                            } catch (Exception e) {
                                continue;
                            }
                            if (jsonObject == null
                                    || TextUtils.isEmpty(jsonObject.optString("ad_id"))
                            ) {
                                continue;
                            } else {
                                return jsonObject;
                            }
                        }
                    }
                    // Recursion happens only after none of this value's methods gave a usable
                    // object.
                    JSONObject subJsonObject = findAdJsonObject(obj, depth + 1);
                    if (subJsonObject != null) {
                        return subJsonObject;
                    }
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return null;
    }

    // Picks the SDK's ad data class name according to the running SDK version
    private static String getAdCoreClassName() {
        try {
            // Reached only through reflection, so a missing SDK class or a failed call is caught
            // and the fallback name below is used.
            Class clazz = Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
            Method method = clazz.getMethod("getAdManager");
            // getAdManager is static, so the Class passed as the target is ignored by reflection.
            Object adManager = method.invoke(clazz);
            method = adManager.getClass().getMethod("getSDKVersion");
            String version = (String) method.invoke(adManager);
            LogUtil.d("CAdInfo", "the version is " + version);

            if (version.startsWith("3.4")) {
                return "com.bytedance.sdk.openadsdk.core.d.l";
            } else if (version.startsWith("3.5")) {
                return "com.bytedance.sdk.openadsdk.core.e.l";
            } else if (version.startsWith("3.6")) {
                return "com.bytedance.sdk.openadsdk.core.e.m";
            } else if (version.startsWith("3.8.0.6")) {
                return "com.bytedance.sdk.openadsdk.core.f.m";
            }
            // The default for unmatched versions differs from the fallback used when the lookup
            // fails.
            return "com.bytedance.sdk.openadsdk.core.e.m";

        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return "com.bytedance.sdk.openadsdk.core.e.l";
    }

    /**
     * Builds a TrackInfo from the JSONObject returned by invoking the given method on the ad object.
     */
    public static TrackInfo generateTrackInfo(Context context, Object adObject, Method method) {
        String title = "";
        String appName = "";
        String body = "";
        String adverName = "";
        String cta = "";
        String packageName = "";
        String developerName = "";
        String iconUrl = "";
        String imageUrl = "";
        String clickUrl = "";
        String videoUrl = "";
        String store = "";
        String creativeId = null;
        float ecpm = 0;
        int videoDuration = -1;
        int interactionType = -1;
        try {
            if (null != method) {
                // setAccessible lets non-public methods be invoked on adObject.
                method.setAccessible(true);
                // Invoked with no arguments; a method that needs some throws, and the outer catch
                // keeps the defaults.
                Object result = method.invoke(adObject);
                if (result instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) result;
                    try {
                        title = jsonObject.optString("title");
                        body = jsonObject.optString("description");
                        adverName = jsonObject.optString("source");
                        cta = jsonObject.optString("button_text");
                        Object iconObj = jsonObject.opt("icon");
                        if (iconObj instanceof String) {
                            iconUrl = jsonObject.optString("icon");
                        } else if (iconObj instanceof JSONObject) {
                            iconUrl = ((JSONObject)iconObj).optString("url");
                        }
                        clickUrl = jsonObject.optString("target_url");
                        JSONArray imageArray = jsonObject.optJSONArray("image");
                        // Only the first image is taken, as in genTrackInfo.
                        if (imageArray != null && imageArray.length() > 0) {
                            JSONObject imageObject = imageArray.optJSONObject(0);
                            if (imageObject != null) {
                                imageUrl = imageObject.optString("url");
                            }
                        }
                        JSONObject videoObject = jsonObject.optJSONObject("video");
                        if (videoObject != null) {
                            videoUrl = videoObject.optString("video_url");
                            // A missing duration gives 0 here too, since the NaN from optDouble
                            // casts to 0.
                            videoDuration = (int) videoObject.optDouble("video_duration");
                        }

                        interactionType = jsonObject.optInt("interaction_type", -1);
                        JSONObject appObject = jsonObject.optJSONObject("app");
                        if (appObject != null) {
                            appName = appObject.optString("app_name");
                            // As in genTrackInfo, app.download_url and then dynamic_creative's
                            // target_url replace the earlier clickUrl even when empty.
                            clickUrl = appObject.optString("download_url");
                            packageName = appObject.optString("package_name");
                            store = appObject.optString("score");
                        }

                        String dynamicCreative = jsonObject.optString("dynamic_creative");
                        if (!TextUtils.isEmpty(dynamicCreative)) {
                            // A malformed dynamic_creative string throws here, skipping media_ext
                            // and app_manage.
                            JSONObject dynamicObject = new JSONObject(dynamicCreative);
                            appName = dynamicObject.optString("app_name");
                            clickUrl = dynamicObject.optString("target_url");
                        }

                        JSONObject mediaExtJson = jsonObject.optJSONObject("media_ext");
                        if (mediaExtJson != null) {
                            creativeId = mediaExtJson.optString("creative_id");
                            // Price keeps only its integer part and is 0 when absent.
                            ecpm = mediaExtJson.optInt("price");
                        }

                        // Falls back to ad_id when media_ext is absent or its creative_id is
                        // empty.
                        if (TextUtils.isEmpty(creativeId)) {
                            creativeId = jsonObject.optString("ad_id");
                        }

                        JSONObject appManageJson = jsonObject.optJSONObject("app_manage");
                        if (appManageJson != null) {
                            developerName = appManageJson.optString("developer_name");
                            // Package and app name from app_manage fill gaps only; the developer
                            // name is always taken.
                            if (TextUtils.isEmpty(packageName)) {
                                packageName = appManageJson.optString("package_name");
                            }
                            if (TextUtils.isEmpty(appName)) {
                                appName = appManageJson.optString("app_name");
                            }
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        // A separate try, so any failure in the extraction above still produces a result from the
        // values read so far.
        try {
            TrackInfo trackInfo = new TrackInfo();
            BaseAdInfo ad = new BaseAdInfo();
            ad.setTitle(title);
            ad.setBody(body);
            ad.setCTA(cta);
            ad.setIconUrl(iconUrl);
            ad.setClickUrl(clickUrl);
            ArrayList<String> imgs = new ArrayList<>();
            // The image list always has one entry, "" when none was found.
            imgs.add(imageUrl);
            ad.setImageUrls(imgs);
            ad.setVideoUrl(videoUrl);
            ad.setVideoDuration(videoDuration);
            ad.setAppName(appName);
            ad.setCompany(developerName);
            ad.setEcpm(ecpm);
            ad.setPackageName(packageName);
            ad.setInteractionType(toInteractionType(interactionType));
            ad.setStore(store);
            ad.setAdvertiser(adverName);
            ad.setCreativeId(creativeId);
            ad.setProductName("");
            trackInfo.setBaseAdInfo(ad);
            return trackInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
