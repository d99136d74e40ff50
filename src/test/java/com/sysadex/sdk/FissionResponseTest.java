/*
 * Feeds reply texts straight into each sect response handler, with no network, and records what
 * each passes to its FissionCallback as one string. Each handler takes its callback in its
 * constructor, so a constructor reference serves as the factory in reply. The tests cover success
 * beans, server error codes, missing data, text that is not JSON, a network error, and the beans'
 * own fromJson.
 */
package com.sysadex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysadex.sdk.bean.sect.ApprenticeInfo;
import com.sysadex.sdk.bean.sect.ApprenticeList;
import com.sysadex.sdk.bean.sect.Contribution;
import com.sysadex.sdk.bean.sect.SectInfo;
import com.sysadex.sdk.callback.ApprenticeInfoCallback;
import com.sysadex.sdk.callback.ApprenticeListCallback;
import com.sysadex.sdk.callback.ContributionCallback;
import com.sysadex.sdk.callback.SectInfoCallback;
import com.sysadex.sdk.http.HttpResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Function;

/** The fission server's replies turned into beans or errors by each response handler. */
@RunWith(RobolectricTestRunner.class)
public class FissionResponseTest {

    /**
     * Keeps only the last result: success is recorded by the bean's class name, failure by its
     * code and message.
     */
    private static final class Result implements FissionCallback {
        String text;

        @Override
        public void onSuccess(Object data) {
            text = "success " + data.getClass().getSimpleName();
        }

        @Override
        public void onFailed(int code, String msg) {
            text = "failed " + code + " " + msg;
        }
    }

    /**
     * Builds a handler around a fresh Result, passes it the text and returns what was recorded.
     * The result is null if the handler called neither method.
     */
    private static String reply(Function<FissionCallback, HttpResponseHandler> handler, String response) {
        Result result = new Result();
        handler.apply(result).onResponse(response);
        return result.text;
    }

    @Test
    public void eachHandlerGivesItsBeanOrTheServersError() {
        assertEquals("success SectInfo", reply(SectInfoCallback::new, "{\"code\":0,\"data\":{\"id\":1}}"));
        assertEquals("success ApprenticeInfo", reply(ApprenticeInfoCallback::new, "{\"code\":0,\"data\":{\"id\":1}}"));
        assertEquals("success ApprenticeList", reply(ApprenticeListCallback::new, "{\"code\":0,\"data\":{\"list\":[]}}"));
        // Contribution succeeds even with no code field, as long as a data object is present.
        assertEquals("success Contribution", reply(ContributionCallback::new, "{\"data\":{\"total\":5}}"));

        // A non-zero code fails with the server's own code and msg, even when a data object is
        // present.
        assertEquals("failed 1002 sect full", reply(SectInfoCallback::new, "{\"code\":1002,\"msg\":\"sect full\"}"));
        assertEquals("failed 7 no", reply(ApprenticeInfoCallback::new, "{\"code\":7,\"msg\":\"no\",\"data\":{}}"));
        assertEquals("failed 7 no", reply(ApprenticeListCallback::new, "{\"code\":7,\"msg\":\"no\"}"));
        assertEquals("failed 7 no", reply(ContributionCallback::new, "{\"code\":7,\"msg\":\"no\"}"));
    }

    @Test
    public void missingDataAndTextThatIsNotJsonFailAsEachHandlerSays() {
        // Code 0 with no data fails with -1, but each handler words the message its own way.
        assertEquals("failed -1 Parse info error", reply(SectInfoCallback::new, "{\"code\":0}"));
        assertEquals("failed -1 Empty content", reply(ApprenticeInfoCallback::new, "{\"code\":0}"));
        assertEquals("failed -1 Parse error", reply(ApprenticeListCallback::new, "{\"code\":0}"));
        assertEquals("failed -1 Empty content", reply(ContributionCallback::new, "{\"code\":0}"));

        // Text that is not JSON, including an empty body, fails with -1 "Parse info error", even
        // in ContributionCallback, whose missing-data message differs.
        assertEquals("failed -1 Parse info error", reply(SectInfoCallback::new, "<html>502</html>"));
        assertEquals("failed -1 Parse info error", reply(ContributionCallback::new, ""));
    }

    @Test
    public void networkErrorsKeepTheirCode() {
        Result result = new Result();
        new ApprenticeListCallback(result).onNetworkError(404);
        // The network error code, 404 here, is passed through unchanged, with the message "Network
        // err".
        assertEquals("failed 404 Network err", result.text);
    }

    @Test
    public void beansParseJsonObjectsOnly() {
        // fromJson accepts any JSON object, even an empty one, and gives null for an array or for
        // text that is not JSON.
        assertNotNull(SectInfo.fromJson("{\"id\":1}"));
        assertNotNull(ApprenticeInfo.fromJson("{}"));
        assertNull(ApprenticeList.fromJson("[1,2]"));
        assertNull(Contribution.fromJson("not json"));
        assertTrue(ApprenticeList.fromJson("{\"list\":[]}") instanceof ApprenticeList);
    }
}
