/*
 * Swaps the application WifiManager's internal mService for a dynamic proxy, so getConnectionInfo
 * calls return a synthetic WifiInfo with a blank mMacAddress field while all other calls go
 * through to the saved real service. hookMacAddress stores the real object in a static field and
 * then installs the proxy. unHookMacAddress clears the cached WifiInfo and writes that saved
 * object back. Both methods catch and log every reflection failure instead of throwing.
 */
package com.belbetia.pdk.runfast;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class HookUtils {
    /**
     * Shared by every handler instance. It is built on the first intercepted call and reused until
     * unHookMacAddress resets it.
     */
    private static WifiInfo cacheWifiInfo;
    /**
     * Holds the original service from hook until unhook, which writes it back and then nulls it.
     */
    private static Object mRealIWifiManagerObj;

    public static class InvocationHandler implements java.lang.reflect.InvocationHandler {
        private Object real;
        private final String methodName;
        private final String tag;

        public InvocationHandler(String tag, String methodName, Object real) {
            this.real = real;
            this.methodName = methodName;
            this.tag = tag;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Calls match by name alone, so every overload named getConnectionInfo is intercepted,
            // whatever its arguments.
            if (methodName.equals(method.getName())) {
                if (cacheWifiInfo != null) {
                    return cacheWifiInfo;
                }
                WifiInfo wifiInfo = null;
                try {
                    wifiInfo = WifiInfo.class.newInstance();
                    Field mMacAddress = WifiInfo.class.getDeclaredField("mMacAddress");
                    mMacAddress.setAccessible(true);
                    mMacAddress.set(wifiInfo, "");
                    // The object is cached only after the field write succeeds. On failure the
                    // catch logs, the call returns whatever was built (possibly null) without
                    // caching it, and the next call tries again.
                    cacheWifiInfo = wifiInfo;
                } catch (Exception e) {
                    Log.e(tag, "WifiInfo error:" + e.getMessage());
                }
                return wifiInfo;
            } else {
                // Exceptions from the real service arrive wrapped in InvocationTargetException, as
                // Method.invoke reports them.
                return method.invoke(real, args);
            }
        }

    }

    public static void hookMacAddress(String tag, Context context) {
        try {
            Context ctx = context.getApplicationContext();
            // 系统的IWifiManager类
            Class<?> iWifiManagerCls = Class.forName("android.net.wifi.IWifiManager");
            // 修改 WifiManager 对象的 mService 属性为动态代理对象
            Field mService = WifiManager.class.getDeclaredField("mService");
            mService.setAccessible(true);
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            // 先把原始对象保存起来
            mRealIWifiManagerObj = mService.get(wifiManager);
            // The proxy implements only IWifiManager, through that interface's own class loader.
            mService.set(wifiManager, Proxy.newProxyInstance(iWifiManagerCls.getClassLoader(),
                    new Class[] {
                            iWifiManagerCls
                    },
                    new InvocationHandler(tag, "getConnectionInfo", mRealIWifiManagerObj)
            ));
            Log.i(tag, "wifiManager hook success.....");
        } catch (Exception e) {
            Log.e(tag, "printStackTrace:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void unHookMacAddress(String tag, Context context) {
        try {
            Log.i(tag, "unHookMacAddress....");
            Context ctx = context.getApplicationContext();
            cacheWifiInfo = null;
            // 修改 WifiManager 对象的 mService 属性恢复正常
            Field mService = WifiManager.class.getDeclaredField("mService");
            mService.setAccessible(true);
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            mService.set(wifiManager, mRealIWifiManagerObj);
            mRealIWifiManagerObj = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
