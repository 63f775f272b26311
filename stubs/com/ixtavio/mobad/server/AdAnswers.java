// Stand-in for the ad server: the answers to ad, content, monitor and download requests.
package com.ixtavio.mobad.server;

import com.ixtavio.mobad.biz.proto.AdInfo;
import com.ixtavio.mobad.biz.proto.AdRequest;
import com.ixtavio.mobad.biz.proto.AdResponse;
import com.ixtavio.mobad.biz.proto.MaterialFile;
import com.ixtavio.mobad.biz.proto.MaterialInfo;
import com.ixtavio.mobad.biz.proto.PosInfo;
import com.ixtavio.mobad.contentad.proto.Ad;
import com.ixtavio.mobad.contentad.proto.AdContentResponseData;
import com.ixtavio.mobad.contentad.proto.AdContentResponseDataAd;
import com.ixtavio.mobad.contentad.proto.AdContentResponseDataContent;
import com.ixtavio.mobad.contentad.proto.AdPosData;
import com.ixtavio.mobad.contentad.proto.Mat;
import com.ixtavio.mobad.contentad.proto.Track;

import java.util.Arrays;
import java.util.Collections;

/**
 * Ad answers of the stand-in server, built from the request's position and app. Monitor urls and
 * downloads are answered with a 200; a download's body is the asked path's bytes.
 */
final class AdAnswers {

    static byte[] answer(AdServer server, String path, byte[] body) throws Exception {
        if (path.startsWith("/monitor")) {
            return new byte[0];
        }
        if (path.startsWith("/download/")) {
            return path.getBytes("UTF-8");
        }
        if (path.endsWith("/ad")) {
            AdRequest request = AdRequest.ADAPTER.decode(body);
            server.adRequests.add(request);
            return ad(server, request);
        }
        if (path.endsWith("/content")) {
            return content(server, com.ixtavio.mobad.contentad.proto.Request.ADAPTER.decode(body));
        }
        return null;
    }

    /** Two articles of the asked channel and one ad for the asked position, placed second. */
    private static byte[] content(AdServer server, com.ixtavio.mobad.contentad.proto.Request request) {
        String posId = request.data != null && request.data.adData != null ? request.data.adData.posId : "";
        String channel = request.data != null && request.data.conData != null ? request.data.conData.channelID : "";
        String platform = request.data != null && request.data.conData != null ? request.data.conData.contentPlatform : "";
        String base = server.url();
        java.util.List<AdContentResponseDataContent> articles = new java.util.ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            articles.add(new AdContentResponseDataContent.Builder().contentId(channel + "-" + i).contentype("1")
                    .title("Article " + i + " of " + channel).digest("Digest " + i).source("stand-in")
                    .targetUrl(base + "/article/" + channel + "/" + i).publishTime(System.currentTimeMillis())
                    .imageUrls(Collections.singletonList(base + "/material/" + channel + "-" + i + ".png")).build());
        }
        Ad ad = new Ad.Builder().id("ad-" + posId).traceId("t-" + posId).title("Ad for " + posId).typeCode("1").styleCode("2")
                .targetUrl(base + "/landing/" + posId).autoPlay(false)
                .mats(Collections.singletonList(new Mat.Builder().url(base + "/material/" + posId + ".png").md5("").build()))
                .tracks(Collections.singletonList(new Track.Builder().event(1)
                        .urls(Collections.singletonList(base + "/monitor/expose?posId=" + posId)).build()))
                .build();
        AdContentResponseData data = new AdContentResponseData.Builder().contentData(articles)
                .adData(new AdContentResponseDataAd.Builder().adPosData(new AdPosData.Builder()
                        .ads(Collections.singletonList(ad)).build()).expireSeconds(600).build())
                .renderingStrategy(Collections.singletonList(1)).contentPlatform(platform).build();
        return com.ixtavio.mobad.contentad.proto.Response.ADAPTER.encode(
                new com.ixtavio.mobad.contentad.proto.Response.Builder().code(0).desc("ok").data(data).build());
    }

    private static byte[] ad(AdServer server, AdRequest request) throws InterruptedException {
        Thread.sleep(server.answerDelayMillis);
        String posId = request.posInfo != null ? request.posInfo.posId : "";
        String appId = request.appInfo != null ? request.appInfo.appId : "";
        String pkg = request.appInfo != null ? request.appInfo.pkgName : "";
        if (server.adErrorCode != 0 || !server.positions.contains(posId)) {
            return AdResponse.ADAPTER.encode(new AdResponse.Builder().code(server.adErrorCode != 0 ? server.adErrorCode : 10003)
                    .msg("no ad for " + posId).build());
        }
        String base = server.url();
        String monitor = base + "/monitor/";
        boolean video = request.posInfo != null && request.posInfo.posType == PosInfo.PosType.REWARD_VIDEO;
        MaterialFile file = new MaterialFile.Builder().url(base + "/material/" + posId + (video ? ".mp4" : ".png"))
                .md5("").width(640).height(360).build();
        String appPkg = "ad.app." + posId.replaceAll("[^A-Za-z0-9]", "");
        MaterialInfo material = new MaterialInfo.Builder()
                .materialId("m-" + posId).bizTraceId("t-" + request.clReqId)
                .type(video ? 4 : 1).creativeType(video ? 10 : 3).title("Ad for " + appId).desc("Position " + posId)
                .targetUrl(base + "/landing/" + posId).landingPageUrl(base + "/landing/" + posId)
                .deepLinkUrl("adapp://" + appPkg + "/open").pkgName(appPkg)
                .installUrl(base + "/download/" + appPkg + ".apk")
                .videoDuration(video ? 15000L : 0L)
                .files(Collections.singletonList(file))
                .exposeUrls(Collections.singletonList(monitor + "expose?posId=" + posId))
                .clickUrls(Collections.singletonList(monitor + "click?posId=" + posId))
                .clickMonitorUrls(Collections.singletonList(monitor + "click?posId=" + posId))
                .mainAction(1).buttonAction(video ? 3 : 1).urlOpenMode(1)
                .closeUrls(Collections.singletonList(monitor + "close?posId=" + posId))
                .quarterPlayUrls(Collections.singletonList(monitor + "quarter?posId=" + posId))
                .downloadStartUrls(Collections.singletonList(monitor + "download-start?posId=" + posId))
                .downloadEndUrls(Collections.singletonList(monitor + "download-end?posId=" + posId))
                .installUrls(Collections.singletonList(monitor + "install?posId=" + posId))
                .build();
        AdInfo ad = new AdInfo.Builder().adId("ad-" + posId).posId(posId)
                // adType of a reward video: how its reward is earned (1 on click, 2 on install of its app)
                .adType(video ? 1 : request.posInfo != null ? request.posInfo.posType.getValue() : 0)
                .requestId(request.clReqId).traceId("t-" + request.clReqId).appPackageName(pkg)
                .playMode(video ? 2 : 0).expireTime(System.currentTimeMillis() + 3600_000L)
                .materials(Arrays.asList(material)).build();
        return AdResponse.ADAPTER.encode(new AdResponse.Builder().code(10000).msg("ok").modeCode(1).delaySeconds(server.adDelaySeconds)
                .ads(Collections.singletonList(ad)).build());
    }
}
