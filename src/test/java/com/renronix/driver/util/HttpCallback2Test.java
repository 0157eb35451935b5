/*
 * Checks HttpCallback2 and HttpCallback against canned JSON answers, with Robolectric supplying a
 * real TuRecordQueryAct as the screen each callback is bound to. The helpers build a callback with
 * chosen success and exception codes and wrap JSON in an OkHttp 200 response. They also turn what
 * convertResponse throws into a "Class:message" string, so one assertEquals checks both the
 * outcome and its text. The tests cover which code maps to which exception, where the message text
 * comes from, which errors onError toasts, and that the xUtils callback passes answers on without
 * a screen.
 */
package com.renronix.driver.util;

import android.content.Intent;

import com.renronix.driver.entity.CarGoEntity;
import com.renronix.driver.entity.http.OkGoRespEntity;
import com.renronix.driver.exception.PdaCode200Exception;
import com.renronix.driver.exception.PdaCode201Exception;
import com.renronix.driver.exception.PdaSystemException;
import com.renronix.driver.ui.tu_record.TuRecordQueryAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** The OkGo and xUtils answer rules every screen's call rests on: codes, messages and what onError shows. */
@RunWith(RobolectricTestRunner.class)
public class HttpCallback2Test {

    private static TuRecordQueryAct screen() {
        // Each call launches a fresh screen, and setup() takes it through create, start and resume
        // before the callback is bound to it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuRecordQueryAct.class).putExtra("SiteNo", "1001");
        return Robolectric.buildActivity(TuRecordQueryAct.class, intent).setup().get();
    }

    private static HttpCallback2<OkGoRespEntity<ArrayList<CarGoEntity>>> callback(boolean showErrorToast,
                                                                                  String successCode, String exceptionCode) {
        // handleBody stays empty because these tests look only at what convertResponse returns or
        // throws and at what onError shows.
        return new HttpCallback2<OkGoRespEntity<ArrayList<CarGoEntity>>>(screen(), showErrorToast, false, successCode, exceptionCode) {
            @Override
            public void handleBody(OkGoRespEntity<ArrayList<CarGoEntity>> body) {
            }
        };
    }

    private static Response answer(String json) {
        // OkHttp's Response.Builder will not build without a request, protocol and message, so
        // those are filled in here; the status is always 200, so only the JSON code changes
        // between cases.
        return new Response.Builder().request(new Request.Builder().url("http://api.example/x").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
    }

    /** What convertResponse throws for that answer: its class name and message. */
    private static String failure(HttpCallback2<?> cb, String json) {
        try {
            cb.convertResponse(answer(json));
        } catch (Throwable t) {
            return t.getClass().getSimpleName() + ":" + t.getMessage();
        }
        fail("no exception for " + json);
        // This line is never reached because fail() throws, but the method still needs a return
        // statement.
        return null;
    }

    @Test
    public void codesChooseTheOutcomeAndTheMessageFallsBack() throws Throwable {
        HttpCallback2<OkGoRespEntity<ArrayList<CarGoEntity>>> cb = callback(true, "0000", "-1");
        OkGoRespEntity<ArrayList<CarGoEntity>> ok = cb.convertResponse(answer("{\"code\":\"0000\",\"data\":[{\"tuNo\":\"TU1\"}]}"));
        assertEquals("TU1", ok.data.get(0).getTuNo());

        // With msg, message and result all present, msg wins. The next two lines drop msg and then
        // message, which shows the order in which the text falls back. With none of them present,
        // the fixed text is used.
        assertEquals("PdaCode200Exception:a", failure(cb, "{\"code\":\"-1\",\"msg\":\"a\",\"message\":\"b\",\"result\":\"c\"}"));
        assertEquals("PdaCode201Exception:b", failure(cb, "{\"code\":\"201\",\"message\":\"b\",\"result\":\"c\"}"));
        assertEquals("PdaSystemException:c", failure(cb, "{\"code\":\"500\",\"result\":\"c\"}"));
        assertEquals("PdaSystemException:获取数据失败", failure(cb, "{\"code\":\"0001\"}"));

        // no codes given: "100" succeeds and "200" is the refusal
        HttpCallback2<OkGoRespEntity<ArrayList<CarGoEntity>>> plain = callback(true, null, "");
        assertEquals("TU2", plain.convertResponse(answer("{\"code\":\"100\",\"data\":[{\"tuNo\":\"TU2\"}]}")).data.get(0).getTuNo());
        assertEquals("PdaCode200Exception:满", failure(plain, "{\"code\":\"200\",\"msg\":\"满\"}"));
    }

    @Test
    public void onErrorShowsTheRefusalOnlyWhenAskedAndTimeoutsAlways() {
        callback(false, "0000", "-1").onError(com.lzy.okgo.model.Response.error(new PdaCode200Exception("满"), null));
        assertNull(ShadowToast.getTextOfLatestToast());
        HttpCallback2<OkGoRespEntity<ArrayList<CarGoEntity>>> cb = callback(true, "0000", "-1");
        cb.onError(com.lzy.okgo.model.Response.error(new PdaCode201Exception("二零一"), null));
        cb.onError(com.lzy.okgo.model.Response.error(new PdaSystemException("系统"), null));
        // PdaCode201Exception and PdaSystemException show no toast even with showErrorToast true;
        // this null also confirms that the first callback showed none.
        assertNull(ShadowToast.getTextOfLatestToast());
        cb.onError(com.lzy.okgo.model.Response.error(new PdaCode200Exception("满"), null));
        assertEquals("满", ShadowToast.getTextOfLatestToast());
        // A SocketTimeoutException is toasted as 连接超时 even though this callback has showErrorToast
        // false.
        callback(false, "0000", "-1").onError(com.lzy.okgo.model.Response.error(new SocketTimeoutException(), null));
        assertEquals("连接超时", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void xUtilsCallbackWithoutAScreenStillHandsOnTheAnswer() {
        List<String> got = new ArrayList<>();
        // A null context means there is no screen; the other arguments match callback(): error
        // toast on, success code 0000, exception code -1.
        HttpCallback<String> cb = new HttpCallback<String>(null, true, false, "0000", "-1") {
            @Override
            public void onSuccessResult(String result) {
                got.add(result);
            }

            @Override
            public void onErrorResult(String code, String result) {
                got.add(code);
            }
        };
        cb.onSuccess("{\"code\":\"0000\"}");
        cb.onSuccess("{\"code\":\"-1\",\"msg\":\"满\"}");
        // The success hook receives the raw JSON string, while the refusal reaches onErrorResult
        // as its code -1; the list order shows that each ran once, in call order.
        assertEquals(Arrays.asList("{\"code\":\"0000\"}", "-1"), got);
    }
}
