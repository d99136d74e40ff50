/*
 * Singleton facade that game code uses for real-name verification, play-time limits and the age
 * and health tip screens; most methods log and hand off to manager singletons, passing the
 * application context stored by init. init has to run first: it stores the context and app id,
 * initialises the managers and the embedded SDK, and registers an event callback that reports
 * real-name outcomes as the "w_real_name_auth" custom event. Every realName overload ends in
 * realNameImpl, which returns the stored user at once when real-name checks are disabled or
 * already passed. Otherwise it shows the SDK page or validates and submits the given name and ID.
 * Results are saved to UserManager, delivered to the caller on the main thread, and published as a
 * RealNameEvent with action 2, which the init callback then reports.
 */
package com.fenvitro.unified.antiaddiction.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.fenvitro.unified.antiaddiction.api.agetip.AgeTipsCallback;
import com.fenvitro.unified.antiaddiction.api.agetip.AgeTipsListener;
import com.fenvitro.unified.antiaddiction.api.event.EventCallback;
import com.fenvitro.unified.antiaddiction.api.event.EventManager;
import com.fenvitro.unified.antiaddiction.api.event.RealNameEvent;
import com.fenvitro.unified.antiaddiction.api.event.TimeLimitEvent;
import com.fenvitro.unified.antiaddiction.api.healthgametip.HealthGameTipsListener;
import com.fenvitro.unified.antiaddiction.api.realname.RealNameCallback;
import com.fenvitro.unified.antiaddiction.api.timelimit.TimeLimit;
import com.fenvitro.unified.antiaddiction.api.timelimit.TimeLimitCallback;
import com.fenvitro.unified.antiaddiction.api.user.RealNameResult;
import com.fenvitro.unified.antiaddiction.api.user.User;
import com.fenvitro.unified.antiaddiction.core.service.account.LoginManager;
import com.fenvitro.unified.antiaddiction.core.service.config.ConfigManager;
import com.fenvitro.unified.antiaddiction.core.service.network.ServerConfig;
import com.fenvitro.unified.antiaddiction.core.service.user.UserInfo;
import com.fenvitro.unified.antiaddiction.core.service.user.UserManager;
import com.fenvitro.unified.antiaddiction.core.util.SdkEnvironment;
import com.fenvitro.unified.antiaddiction.core.util.SdkLog;
import com.fenvitro.unified.antiaddiction.core.util.ToastUtil;
import com.fenvitro.unified.antiaddiction.internal.manger.gamecompliance.GameComplianceInfo;
import com.fenvitro.unified.antiaddiction.internal.manger.gamecompliance.GameComplianceManager;
import com.fenvitro.unified.antiaddiction.internal.manger.realname.OnRealNameFinishListener;
import com.fenvitro.unified.antiaddiction.internal.manger.realname.RealNameManager;
import com.fenvitro.unified.antiaddiction.internal.manger.realname.RealNameResponse;
import com.fenvitro.unified.antiaddiction.internal.manger.timelimit.TimeLimitManager;

import java.util.HashMap;
import java.util.Map;

import we.studio.embed.EmbedSDK;

/**
 * 防沉迷功能实现 <br/>
 * <br/>
 * [[ 实名 ]] 玩家第一次调用: {@link #realName(RealNameCallback)} or {@link #realName(String, String, RealNameCallback)} <br/>
 * SDK 需要检测玩家是否已经实名，如果已经实名, {@link RealNameCallback} 会被立即回调。
 * 玩家没有实名过的情况下，{@link #realName(RealNameCallback)} 会弹出用户实名认证界面，玩家完成实名认证后会回调 {@link RealNameCallback} <br/>
 * 实名结果可直接通过 {@link #getUser()} 获取到。
 * <br/>
 * [[ 限制 ]] 调用 {@link #checkTimeLimitStatus()} 来检查游戏限制状态 <br/>
 * 也可注册监听器通过回调的方式检查到
 * <br/>
 * [[ 事件 ]] <br/>
 * 1. {@link AgeTipsCallback} 年龄提示界面关闭事件<br/>
 * 2. {@link HealthGameTipsListener} 健康游戏忠告界面关闭事件<br/>
 * 3. {@link AgeTipsListener} 年龄提示图标点击事件<br/>
 * 4. {@link TimeLimitCallback} 游戏限制状态事件回调<br/>
 * 5. {@link RealNameCallback} 实名结果事件回调<br/>
 *
 */
public class AntiAddiction implements IFunction {

    private static final String TAG = "AntiAddiction";

    /**
     * Created lazily by getInstance under the class lock and kept for the life of the process.
     */
    private static AntiAddiction instance;

    // 全局上下文
    private Context context;
    // 游戏 AppId
    private String appId;
    // Debug
    private boolean debugMode;
    // Channel
    private String channel;
    // 自动显示游戏限制页面
    private boolean autoShowTimeLimitPage = true;

    private AntiAddiction() {
    }

    /**
     * Double-checked creation: the outer null test avoids taking the lock once the instance
     * exists, and the inner test stops two threads that both saw null from each building an
     * instance.
     */
    public static IFunction getInstance() {
        if (instance == null) {
            synchronized (AntiAddiction.class) {
                if (instance == null) {
                    instance = new AntiAddiction();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the test server host.
     *
     * @param apiHost deploy host
     */
    public static void setTestServer(String apiHost) {
        // Static and independent of the instance, so it can run before getInstance or init; it
        // only forwards the host to ServerConfig.
        ServerConfig.setTestServer(apiHost);
    }

    @Override
    public TimeLimit checkTimeLimitStatus() {
        SdkLog.d(TAG, "checkTimeLimitStatus");
        // Uses the context stored by init, so before init this passes null.
        return TimeLimitManager.INSTANCE.checkTimeLimitStatus(context);
    }

    @Override
    public byte[] getAgeTipsImageByteArray() {
        SdkLog.d(TAG, "getAgeTipsImageByteArray");
        return GameComplianceManager.INSTANCE.getAgeTipsImageByteArray(context);
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public boolean getAutoShowTimeLimitPage() {
        return autoShowTimeLimitPage;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public GameComplianceInfo getGameComplianceInfo() {
        SdkLog.d(TAG, "getGameComplianceInfo");
        return GameComplianceManager.INSTANCE.getGameComplianceInfo(context);
    }

    @Override
    public User getUser() {
        return UserManager.INSTANCE.getUser(context);
    }

    @Override
    public void init(Context context, String appId) {
        SdkLog.d(TAG, "init");
        // Keeping the application context rather than the caller's keeps the long-lived singleton
        // from holding an Activity; note LoginManager on the next line still receives the context
        // exactly as passed.
        this.context = context.getApplicationContext();
        this.appId = appId;
        LoginManager.INSTANCE.init(context);
        SdkEnvironment.INSTANCE.init(this.context);
        ConfigManager.INSTANCE.init(this.context);
        RealNameManager.INSTANCE.init(this.context, false);
        TimeLimitManager.INSTANCE.init(this.context);
        //各组件初始化
        GameComplianceManager.INSTANCE.init(this.context);
        // embed sdk init
        try {
            // Catching Error as well as Exception means a missing or failing embedded SDK class
            // only prints a stack trace, and the rest of init, including the event registration,
            // still runs.
            EmbedSDK.getInstance().init(this.context);
        } catch (Exception | Error error) {
            error.printStackTrace();
        }
        // 注册事件
        EventManager.INSTANCE.registerCallback(new EventCallback() {
            @Override
            public void onRealName(RealNameEvent event) {
                // Action 1 is reported as a failure with no age; action 2 carries a result, and a
                // null or unsuccessful one is also reported as a failure without age.
                if (event.getAction() == 1) {
                    notifyRealNameResult(false);
                } else if (event.getAction() == 2) {
                    RealNameResult result = event.getResult();
                    if (result == null) {
                        notifyRealNameResult(false);
                    } else if (result.isSuccess()) {
                        // realNameImpl saves the user before it publishes the action-2 event, so
                        // the age read here reflects the verification that just finished.
                        UserInfo user = UserManager.INSTANCE.getUser(AntiAddiction.this.context);
                        reportRealNameAuth(true, user.getAge());
                    } else {
                        notifyRealNameResult(false);
                    }
                }
            }

            // Time-limit events are received but produce no report here.
            @Override
            public void onTimeLimit(TimeLimitEvent event) {
            }
        });
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    @Override
    public void logout() {
        SdkLog.d(TAG, "logout");
        // Ends the login first, then drops the cached user and the loaded config held by the
        // managers.
        LoginManager.INSTANCE.logout(context);
        UserManager.INSTANCE.clearUser();
        ConfigManager.INSTANCE.clear();
    }

    @Override
    public void realName(RealNameCallback callback) {
        // Source 0 with the SDK page; the page collects name and ID itself.
        realName(0, callback);
    }

    @Override
    public void registerTimeLimitCallback(TimeLimitCallback callback) {
        SdkLog.d(TAG, "registerTimeLimitCallback");
        TimeLimitManager.INSTANCE.registerCallback(callback);
    }

    @Override
    public void setAutoShowTimeLimitPage(boolean autoShowTimeLimitPage) {
        SdkLog.d(TAG, "autoShowTimeLimitPage: " + autoShowTimeLimitPage);
        this.autoShowTimeLimitPage = autoShowTimeLimitPage;
    }

    @Override
    public void setChannel(String channel) {
        SdkLog.d(TAG, "setChannel: " + channel);
        this.channel = channel;
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        SdkLog.d(TAG, "setDebugMode: " + debugMode);
        this.debugMode = debugMode;
    }

    @Override
    public void showAgeTipsIcon(ViewGroup container, AgeTipsListener listener) {
        SdkLog.d(TAG, "showAgeTipsIcon");
        GameComplianceManager.INSTANCE.showAgeTipsIcon(context, container, listener);
    }

    @Override
    public void showAgeTipsPage(AgeTipsCallback callback) {
        SdkLog.d(TAG, "showAgeTipsPage");
        GameComplianceManager.INSTANCE.showAgeTipsPage(context, callback);
    }

    @Override
    public void showHealthGamePage(HealthGameTipsListener callback) {
        SdkLog.d(TAG, "showHealthGamePage");
        GameComplianceManager.INSTANCE.showHealthGamePage(context, callback);
    }

    @Override
    public void unregisterTimeLimitCallback(TimeLimitCallback callback) {
        SdkLog.d(TAG, "unregisterTimeLimitCallback");
        TimeLimitManager.INSTANCE.unregisterCallback(callback);
    }

    @Override
    public void realName(int source, RealNameCallback callback) {
        SdkLog.d(TAG, "realName, source: " + source);
        // Empty name and ID are passed because the page path in realNameImpl never reads them.
        realNameImpl(true, source, "", "", callback);
    }

    @Override
    public void realName(String name, String idNumber, RealNameCallback callback) {
        // Source 1 marks caller-supplied data; this path skips the page and validates the
        // arguments.
        realName(1, name, idNumber, callback);
    }

    @Override
    public void realName(int source, String name, String idNumber, RealNameCallback callback) {
        SdkLog.d(TAG, "realName, name: " + name + ", idNumber: " + idNumber);
        realNameImpl(false, source, name, idNumber, callback);
    }

    private void notifyRealNameResult(boolean success) {
        // Age 0 makes reportRealNameAuth leave out the "value" parameter.
        reportRealNameAuth(success, 0);
    }

    private void reportRealNameAuth(boolean success, int age) {
        try {
            SdkLog.d(TAG, "reportRealNameAuthToEmbed, success: " + success + ", age: " + age);
            Map<String, String> params = new HashMap<>();
            // "result" is "1" or "0" and "value" is added only for a positive age; for example
            // success at age 17 sends {result=1, value=17}, a failure sends {result=0}.
            params.put("result", String.valueOf(success ? 1 : 0));
            if (age > 0)
                params.put("value", String.valueOf(age));
            EmbedSDK.reportCustomEvent(this.context, "w_real_name_auth", params);
        } catch (Exception | Error error) {
            error.printStackTrace();
        }
    }

    /**
     * showRealNamePage chooses between the SDK page and direct submission of name and idNumber;
     * source is carried unchanged into every RealNameEvent this method publishes.
     */
    private void realNameImpl(boolean showRealNamePage, int source, String name, String idNumber, RealNameCallback callback) {
        SdkLog.d(TAG, "realNameImpl, useSdkPage: " + showRealNamePage + ", source: " + source);
        final UserInfo user = UserManager.INSTANCE.getUser(context);
        SdkLog.d(TAG, "user: " + user);
        // With real-name disabled the caller simply gets the current user back, and no
        // RealNameEvent is published.
        if (!ConfigManager.INSTANCE.getConfig().isRealNameEnabled()) {
            SdkLog.d(TAG, "RealName is...");
            notifyRealNameCallback(callback, user);
        } else {
            SdkLog.d(TAG, "RealName is enable");
            // An already successful user is returned immediately, again without publishing an
            // event, so only real attempts reach the init callback.
            boolean realNameAuthSuccess = user.getRealNameResult().isSuccess();
            if (realNameAuthSuccess) {
                SdkLog.d(TAG, "RealName is success");
                notifyRealNameCallback(callback, user);
                return;
            }
            SdkLog.d(TAG, "RealName is processing, fail or initial");
            // use sdk realname page
            if (showRealNamePage) {
                // A non-null response is stored and persisted before the caller is notified, so
                // getUser already shows it inside onFinish; a null response leaves the user
                // unchanged but still triggers the callback and a failure event.
                RealNameManager.INSTANCE.showRealNamePage(context, source, new OnRealNameFinishListener() {
                    @Override
                    public void onFinish(RealNameResponse result) {
                        if (result != null) {
                            SdkLog.d(TAG, "RealName onFinish: " + result);
                            user.setRealNameResult(result);
                            UserManager.INSTANCE.saveUser(context, user);
                        } else {
                            SdkLog.d(TAG, "RealName onFinish: RealNameResult is null");
                        }
                        notifyRealNameCallback(callback, user);
                        callbackRealNameResult(source, result);
                    }
                });
            } else {
                // checkParams returns an empty string when name and ID pass; otherwise it returns
                // the message that is shown to the player.
                String tips = RealNameManager.checkParams(context, name, idNumber);
                // real name parameters verification
                if (TextUtils.isEmpty(tips)) {
                    // Name and ID are persisted before the server call, so they stay stored even
                    // if verification then fails.
                    user.setName(name);
                    user.setIdNumber(idNumber);
                    UserManager.INSTANCE.saveUser(context, user);
                    RealNameManager.INSTANCE.realName(context, name, idNumber, new OnRealNameFinishListener() {
                        @Override
                        public void onFinish(RealNameResponse result) {
                            if (result != null) {
                                SdkLog.d(TAG, "RealName onFinish: " + result.getMessage());
                                user.setRealNameResult(result);
                                UserManager.INSTANCE.saveUser(context, user);
                            } else {
                                SdkLog.d(TAG, "RealName onFinish: RealNameResult is null");
                            }
                            notifyRealNameCallback(callback, user);
                            callbackRealNameResult(source, result);
                        }
                    });
                } else {
                    // Invalid input never reaches the server: the player sees the tip, the caller
                    // gets the unchanged user, and an action-2 event is published with a code-2
                    // response carrying the tip as its message.
                    ToastUtil.show(context, tips);
                    notifyRealNameCallback(callback, user);
                    EventManager.INSTANCE.callbackRealNameEvent(new RealNameEvent(source, 2, new RealNameResponse(2, tips)));
                }
            }
        }
    }

    /**
     * A null result is replaced with a code-2 response with a fixed message, so listeners
     * receiving events from this method never see a null result.
     */
    private void callbackRealNameResult(int source, RealNameResult result) {
        EventManager.INSTANCE.callbackRealNameEvent(
                new RealNameEvent(source, 2,
                        result == null ? new RealNameResponse(2, "Server return null result") : result));
    }

    private void notifyRealNameCallback(RealNameCallback callback, User user) {
        if (callback != null) {
            // Runs the callback inline on the main thread and otherwise posts it to the main
            // looper, so onFinish always runs on the main thread whichever thread the manager
            // finished on.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                callback.onFinish(user);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish(user);
                    }
                });
            }
        }
    }

    public static String getSdkVersion() {
        // Fixed string, returned without needing init.
        return "4.0";
    }
}
