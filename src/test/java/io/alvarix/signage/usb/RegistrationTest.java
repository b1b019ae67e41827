/*
 * Covers device registration. One test does a full first start against the local registration
 * server that Host starts, and another checks that the worker thread for API calls runs a task
 * posted at once. Further tests feed CallOnRegister success, error and malformed answers, then
 * check that a stored licence hides the watermark. The answer tests call onApiSuccess directly, so
 * they send no request and read their results from SettingHelper.
 */
package io.alvarix.signage.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.alvarix.signage.usb.api.call.CallOnRegister;
import io.alvarix.signage.usb.api.client.APIBaseCallBack;
import io.alvarix.signage.usb.api.client.APIClientCallBack;
import io.alvarix.signage.usb.api.client.APIConstant;
import io.alvarix.signage.usb.api.client.APIThread;
import io.alvarix.signage.usb.misc.thread.NewWorkerThread;
import io.alvarix.signage.usb.storage.setting.SettingHelper;
import io.alvarix.signage.usb.ui.activity.SignageActivity;
import io.alvarix.signage.usb.utils.DeviceUtils;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartRegistersWithTheServerAndShowsTheSignageOnTheWatermark() throws Exception {
        // Sets the API base property first, since the server takes its port from that property.
        Host.prepare();
        Process server = Host.startRegisterServer();
        try {
            // Only create() has run here, and the watermark text at this point ends with the
            // internet prompt.
            ActivityController<SignageActivity> controller = Robolectric.buildActivity(SignageActivity.class).create();
            SignageActivity activity = controller.get();
            TextView watermark = activity.findViewById(R.id.tv_watermark);
            ImageView qr = activity.findViewById(R.id.iv_qr);
            assertTrue(watermark.getText().toString().endsWith("Please connect to the internet"));

            controller.start().postCreate(null).resume().visible();
            // After the remaining lifecycle steps the test waits until registration has filled in
            // the Signage ID.
            Host.waitFor(() -> watermark.getText().toString().contains("Signage ID"));

            // The local server's answer gives id 1. The device line shows the id from DeviceUtils.
            assertTrue(watermark.getText().toString().endsWith("Signage ID : 1\nDevice ID : " + DeviceUtils.getSignageUDID(context)));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.watermark_layout).getVisibility());
            assertEquals(View.VISIBLE, qr.getVisibility());
            assertNotNull(qr.getDrawable());
            // No licence is stored, which fits the watermark and QR code staying visible.
            assertFalse(SettingHelper.hasLicense(context));
        } finally {
            // Destroyed in finally, so a failed assertion does not leave the Python process
            // running.
            server.destroy();
        }
    }

    @Test
    public void workerRunsATaskPostedRightAfterItIsCreated() throws InterruptedException {
        CountDownLatch ran = new CountDownLatch(1);

        // The task is posted right after the worker is created, and counting the latch down proves
        // it ran.
        NewWorkerThread.newInstance(APIThread.THREAD_TYPE.BACKGROUND_THREAD).run(ran::countDown, APIConstant.THREAD_WHAT_API);

        // Fails after five seconds instead of blocking the test run.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    /** Sends a server answer through the register call and returns what the call ends in. */
    private String answer(String body) {
        // A one-element array lets the callback lambda hand its message back.
        String[] result = new String[1];
        APIClientCallBack callBack = (message, tag) -> result[0] = message;
        // onApiSuccess gets the body's UTF-8 bytes directly. The message the callback receives is
        // the call's outcome.
        new CallOnRegister(context, callBack, APIClientCallBack.TAG.REGISTER, new Bundle(), APIThread.THREAD_TYPE.NONE)
                .onApiSuccess(body.getBytes(StandardCharsets.UTF_8), APIBaseCallBack.TAG.REGISTER);
        return result[0];
    }

    @Test
    public void successAnswerStoresTheSignage() {
        // Each signage field lands in its own SettingHelper value. The nested config is stored as
        // the raw string {}.
        String result = answer("{\"status\":\"success\",\"signage\":{\"id\":3,\"user_id\":7,\"title\":\"Lobby\","
                + "\"activated_at\":\"2026-01-02\",\"config\":\"{}\",\"is_licensed\":false}}");

        assertEquals("api_client_success", result);
        assertEquals(3, SettingHelper.getSignageId(context));
        assertEquals(7, SettingHelper.getSignageUserId(context));
        assertEquals("Lobby", SettingHelper.getSignageTitle(context));
        assertEquals("2026-01-02", SettingHelper.getSignageActivatedAt(context));
        assertEquals("{}", SettingHelper.getSignageConfig(context));
    }

    @Test
    public void errorStatusOrInvalidJsonStoresNothing() {
        // An error status stores nothing even with a signage object present, and text that is not
        // JSON fails too.
        assertEquals("api_client_failed", answer("{\"status\":\"error\",\"signage\":{\"id\":3}}"));
        assertEquals("api_client_failed", answer("not json"));
        // The id stays at 0, the value for a device with no stored signage.
        assertEquals(0, SettingHelper.getSignageId(context));
    }

    @Test
    public void storedLicenceHidesTheWatermark() throws Exception {
        Host.prepare();
        SettingHelper.setSignageId(context, 5);
        // Id and licence are stored before the activity is built, so it starts already registered
        // and licensed.
        SettingHelper.setLicense(context, true);

        SignageActivity activity = Robolectric.buildActivity(SignageActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.watermark_layout).getVisibility());
    }
}
