/*
 * Translates the image mode, interaction type and display fields of a GMNativeAd into TorneRel's
 * FeedType and AdContentInfo values. fillAdContentInfo drives the content-info conversion, calling
 * getIsApp (which relies on isDownloadType) and getContentType. getFeedType is a separate mapping
 * of the same mode codes, returning feed types instead.
 */
package com.tornerel.ads.mediation.helper;

import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.tracker.contentinfo.AdContentInfo;

/**
 * Converts GMNativeAd fields and codes into TorneRel feed and content-info types.
 */
public class MobrainFeedListHelper {

    // Maps the network's ad image mode to a feed type; unknown modes fall back to a large image
    public static FeedType getFeedType(int adImageMode) {
        FeedType feedType;
        switch (adImageMode) {
            case 4:
                feedType = FeedType.GROUP_IMAGE;
                break;
            case 5:
            case 15:
                feedType = FeedType.VIDEO;
                break;
            case 16:
                feedType = FeedType.SMALL_IMAGE_VERTICAL;
                break;
            case 2:
                feedType = FeedType.SMALL_IMAGE;
                break;
            default:
                feedType = FeedType.LARGE_IMAGE;
                break;
        }
        return feedType;
    }

    /**
     * Only modes 2, 3, 4, 5 and 16 map to specific content types. Any other mode, for example 15,
     * gives UNKNOWN rather than a fallback image type.
     */
    public static AdContentInfo.ContentType getContentType(int adImageMode) {
        AdContentInfo.ContentType contentType;
        switch (adImageMode) {
            case 4:
                contentType = AdContentInfo.ContentType.GROUP_IMAGE;
                break;
            case 5:
                contentType = AdContentInfo.ContentType.VIDEO;
                break;
            case 2:
                contentType = AdContentInfo.ContentType.SMALL_IMAGE;
                break;
            case 16:
                contentType = AdContentInfo.ContentType.SMALL_IMAGE_VERTICAL;
                break;
            case 3:
                contentType = AdContentInfo.ContentType.LARGE_IMAGE;
                break;
            default:
                contentType = AdContentInfo.ContentType.UNKNOWN;
                break;
        }
        return contentType;
    }

    public static AdContentInfo.IsApp getIsApp(int interactionType) {
        return isDownloadType(interactionType) ? AdContentInfo.IsApp.YES : AdContentInfo.IsApp.NO;
    }

    /**
     * adMode is stored exactly as passed in and is not checked against the native ad's own image
     * mode. Content type always comes from getAdImageMode, and the render type is always CUSTOM.
     */
    public static void fillAdContentInfo(AdContentInfo adContentInfo, GMNativeAd nativeAd, int adMode) {
        adContentInfo.setTitle(nativeAd.getTitle());
        adContentInfo.setBody(nativeAd.getDescription());
        adContentInfo.setAdvertiser(nativeAd.getSource());
        adContentInfo.setCallToAction(nativeAd.getActionText());
        adContentInfo.setIsApp(getIsApp(nativeAd.getInteractionType()));
        adContentInfo.setContentType(getContentType(nativeAd.getAdImageMode()));
        adContentInfo.setRenderType(AdContentInfo.RenderType.CUSTOM);
        adContentInfo.setAdMode(adMode);
        adContentInfo.setIconUrl(nativeAd.getIconUrl());
        // When the image list has entries, only the first one is used. If that entry is null, no
        // image URL is set at all, and getImageUrl is read only when the list is null or empty.
        if (nativeAd.getImageList() != null && !nativeAd.getImageList().isEmpty()) {
            String url = (String) nativeAd.getImageList().get(0);
            if (url != null) {
                adContentInfo.setImageUrl(url);
            }
        } else {
            adContentInfo.setImageUrl(nativeAd.getImageUrl());
        }
        // The star rating is stored as its string form, in the same way as the Mintegral helper
        // stores its rating.
        adContentInfo.setRating(String.valueOf(nativeAd.getStarRating()));
        adContentInfo.setPkgName(nativeAd.getPackageName());
    }

    // Interaction type 4 is a download ad
    public static boolean isDownloadType(int interactionType) {
        return interactionType == 4;
    }
}
