/*
 * Tests HookUtils.hookMacAddress and unHookMacAddress under Robolectric. A recording proxy is put
 * into WifiManager's private mService field, the hook is applied, and IWifiManager methods are
 * then called by reflection on whatever object sits in that field. The hook must wrap the service
 * that is currently installed. It answers getConnectionInfo itself with an empty MAC and the same
 * WifiInfo on every call, passes other calls through to the wrapped service, and on unhooking puts
 * back the exact object it wrapped.
 */
package com.belbetia.pdk.runfast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The MAC hook swaps WifiManager's service for a proxy that hides the MAC, and puts it back. */
@RunWith(RobolectricTestRunner.class)
public class HookUtilsTest {

    /**
     * Invokes the first IWifiManager method with this name, passing one null per parameter. A
     * primitive parameter would make invoke throw, so this suits only methods that take objects or
     * nothing.
     */
    private static Object call(Object service, String name) throws Exception {
        for (Method method : Class.forName("android.net.wifi.IWifiManager").getMethods()) {
            if (method.getName().equals(name)) {
                return method.invoke(service, new Object[method.getParameterCount()]);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void hookHidesTheMacPassesOtherCallsOnAndUnhookRestores() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // mService is private in WifiManager, so it is read and written by reflection. The hook is
        // expected to replace this same field.
        Field mService = WifiManager.class.getDeclaredField("mService");
        mService.setAccessible(true);
        Object original = mService.get(wifiManager);
        List<String> reached = new ArrayList<>();
        Class<?> iWifiManager = Class.forName("android.net.wifi.IWifiManager");
        // The inner proxy records each method name that reaches it and answers 3 for int-returning
        // methods and null for all others. A getConnectionInfo reaching it would therefore give
        // null, not a WifiInfo.
        Object service = Proxy.newProxyInstance(iWifiManager.getClassLoader(), new Class[] {iWifiManager},
                (proxy, method, args) -> {
                    reached.add(method.getName());
                    return method.getReturnType() == int.class ? 3 : null;
                });
        // Installed before hooking, so that the hook wraps this proxy and the test can see which
        // calls pass through.
        mService.set(wifiManager, service);
        try {
            HookUtils.hookMacAddress("hook", context);
            Object hooked = mService.get(wifiManager);
            WifiInfo info = (WifiInfo) call(hooked, "getConnectionInfo");
            assertEquals("", info.getMacAddress());
            // The same object comes back on both calls, so the hook makes its WifiInfo once and
            // keeps it.
            assertSame(info, call(hooked, "getConnectionInfo"));
            assertEquals(3, call(hooked, "getWifiEnabledState"));
            // Only getWifiEnabledState reached the inner proxy, so both getConnectionInfo calls
            // were answered by the hook alone.
            assertEquals("[getWifiEnabledState]", reached.toString());

            HookUtils.unHookMacAddress("hook", context);
            // Unhooking must restore the very object that was wrapped, not a copy of it.
            assertSame(service, mService.get(wifiManager));
            HookUtils.hookMacAddress("hook", context);
            // A second hook answers with a fresh WifiInfo, so the kept object belongs to one hook
            // only.
            assertNotSame(info, call(mService.get(wifiManager), "getConnectionInfo"));
            HookUtils.unHookMacAddress("hook", context);
        } finally {
            // Runs even when an assertion fails, so the field ends up holding what it held before
            // the test.
            mService.set(wifiManager, original);
        }
    }
}
