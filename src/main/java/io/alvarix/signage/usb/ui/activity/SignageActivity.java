/*
 * Full-screen signage activity that shows an optional watermark overlay, lays out one
 * ScreenFragment per configured screen region, and reports USB copy progress. onCreate sets
 * immersive window flags before super.onCreate and starts background registration, and a
 * successful registration refreshes the watermark. The base class's findView and configView hooks
 * bind the views, set the first watermark and attach the multi-tap route to settings. Each
 * onListUIUpdated lays the regions out again from the screens list. The copy callbacks forward to
 * the base class and then post their progress-panel changes to the UI thread.
 */
package io.alvarix.signage.usb.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import io.alvarix.signage.usb.R;
import io.alvarix.signage.usb.api.client.APIClient;
import io.alvarix.signage.usb.api.client.APIClientCallBack;
import io.alvarix.signage.usb.api.client.APIThread;
import io.alvarix.signage.usb.constants.AppConstants;
import io.alvarix.signage.usb.misc.util.LocalizeStringUtils;
import io.alvarix.signage.usb.model.ScreenModel;
import io.alvarix.signage.usb.storage.CountDataModel;
import io.alvarix.signage.usb.storage.setting.SettingHelper;
import io.alvarix.signage.usb.ui.callback.IActivityCallback;
import io.alvarix.signage.usb.ui.fragment.ScreenFragment;
import io.alvarix.signage.usb.ui.listener.MultiTapDetector;
import io.alvarix.signage.usb.ui.listener.MultiTapListener;
import io.alvarix.signage.usb.utils.DeviceUtils;
import io.alvarix.signage.usb.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;

public class SignageActivity extends BaseStorageReceiverActivity implements IActivityCallback {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_signage;
    }

    private LinearLayoutCompat llProgress;
    private TextView tvHeadTitleProgress;
    private TextView tvTitleProgress;
    private ProgressBar pbProgress;
    private TextView tvDescProgress;

    private View viewMultiTap;
    private RelativeLayout rlContent, rlWaterMark;

    private TextView tvWaterMark;
    private ImageView ivQR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        configureSSLForPreLollipopDevices();

        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            // These flags hide the status and navigation bars and lay content out behind them;
            // IMMERSIVE keeps the bars hidden until the user swipes in from an edge.
            int uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOption);
        }
        super.onCreate(savedInstanceState);

        LocalizeStringUtils.setCode("", "");
        // Registration runs on a background thread. Only a message equal to API_CLIENT_SUCCESS
        // (case ignored) refreshes the watermark, and that is posted to the UI thread because
        // views may only be touched there.
        APIClient.register(mContext, new APIClientCallBack() {
            @Override
            public void onApiClientSuccess(String message, APIClientCallBack.TAG tag) {
                if (AppConstants.API_CLIENT_SUCCESS.equalsIgnoreCase(message)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            setWaterMarkText();
                        }
                    });
                }
            }
        }, APIThread.THREAD_TYPE.BACKGROUND_THREAD);
    }

    @Override
    protected void findView() {
        rlContent = findViewById(R.id.content);

        // The progress texts and bar are looked up inside the progress container, so their ids
        // must exist under that layout.
        llProgress = findViewById(R.id.progress_layout);
        tvHeadTitleProgress = llProgress.findViewById(R.id.header_title);
        tvTitleProgress = llProgress.findViewById(R.id.title);
        pbProgress = llProgress.findViewById(R.id.progress_horizontal);
        tvDescProgress = llProgress.findViewById(R.id.description);

        // The watermark text and QR image are looked up only inside the watermark container.
        rlWaterMark = findViewById(R.id.watermark_layout);
        tvWaterMark = rlWaterMark.findViewById(R.id.tv_watermark);
        ivQR = rlWaterMark.findViewById(R.id.iv_qr);

        viewMultiTap = findViewById(R.id.multi_tap_open_settings);
    }

    @Override
    protected void configView() {
        // Sets the watermark from the stored license state now, before any registration result
        // arrives.
        setWaterMarkText();

        // A multi-tap on this view, with MultiTapDetector given TAP_COUNT, is the way into
        // SettingsActivity.
        viewMultiTap.setOnTouchListener(new MultiTapDetector(AppConstants.TAP_COUNT, new MultiTapListener() {
            @Override
            public void onMultiTap() {
                Intent intent = new Intent(mContext, SettingsActivity.class);
                startActivity(intent);
            }
        }));
    }

    /**
     * Turns each ScreenModel's two corner points into pixel bounds with ScreenModel.getPoint
     * against the device size. It then adds a FrameLayout and a ScreenFragment for each region
     * whose size is positive.
     */
    private void configViewScreens() {
        // A null or empty list is replaced by a single default screen, so at least one region is
        // tried.
        if (screens == null || screens.isEmpty()) {
            screens = new ArrayList<>();
            screens.add(ScreenModel.getDefaultScreen());
        }

        int screenWidth = DeviceUtils.getWidth(mContext);
        int screenHeight = DeviceUtils.getHeight(mContext);

        // View ids start at 1 and count only the regions actually added, so they stay consecutive
        // even when some regions are skipped.
        int screenViewId = 0;
        for (ScreenModel item : screens) {

            int left = ScreenModel.getPoint(item.x1, item.x1_type, screenWidth, screenHeight);
            int top = ScreenModel.getPoint(item.y1, item.y1_type, screenWidth, screenHeight);

            int right = ScreenModel.getPoint(item.x2, item.x2_type, screenWidth, screenHeight);
            int bottom = ScreenModel.getPoint(item.y2, item.y2_type, screenWidth, screenHeight);

            // For example, left 100 and right 100 give width 0, so the region is skipped. Reversed
            // corners, with right below left, give a negative size and are skipped the same way.
            int width = right - left;
            int height = bottom - top;

            if (width < 1 || height < 1) {
                continue;
            }
            screenViewId++;

            addScreen(item, screenViewId, width, height, left, top);
        }

        if (screenViewId == 0) {
            // If every region was dropped, the default screen still gets id 1, matching the parent
            // at origin 0,0.
            addScreen(ScreenModel.getDefaultScreen(), screenViewId + 1, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, 0, 0);
        }
    }

    /**
     * The FrameLayout's id also serves as the fragment container id. The left and top margins
     * place the region's top-left corner inside rlContent, and the fragment tag is "tag_" plus the
     * id, for example "tag_2" for the second region added.
     */
    private void addScreen(ScreenModel screenModel, int screenViewId, int width, int height, int left, int top) {
        FrameLayout flScreen = new FrameLayout(mContext);
        flScreen.setId(screenViewId);
        addView(rlContent, flScreen, width, height, new BaseFragmentActivity.Margin(left, top, 0, 0));
        addFragment(screenViewId, ScreenFragment.newInstance(screenModel), "tag_" + screenViewId);
    }

    private void setProgressLayout(boolean isVisible) {
        llProgress.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onListUIUpdated() {
        configViewScreens();
    }

    /**
     * Devices without a license get the watermark overlay. With no signage id yet (below 1), it
     * shows only an internet prompt and hides the QR. Otherwise it adds the signage and device ids
     * and shows a 400x400 QR encoding APIClient.getRedirectUrl for the device id. Licensed devices
     * hide the whole overlay.
     */
    private void setWaterMarkText() {
        // Does nothing until the watermark views have been bound.
        if (tvWaterMark != null) {
            if (!SettingHelper.hasLicense(mContext)) {
                rlWaterMark.setVisibility(View.VISIBLE);
                final int signageId = SettingHelper.getSignageId(mContext);
                String watermarkText = getString(R.string.watermark);

                if (signageId < 1) {
                    watermarkText += "\n\nPlease connect to the internet";
                    ivQR.setVisibility(View.GONE);
                } else {
                    String uuid = DeviceUtils.getSignageUDID(mContext);
                    String info = "\n\nSignage ID : " + signageId + "\nDevice ID : " + uuid;
                    watermarkText += info;

                    ivQR.setVisibility(View.VISIBLE);
                    Bitmap qrCode = ImageUtils.getTextToQrCode(APIClient.getRedirectUrl(uuid), 400, 400);
                    ivQR.setImageBitmap(qrCode);
                }
                if (tvWaterMark != null) {
                    tvWaterMark.setText(watermarkText);
                }
            } else {
                rlWaterMark.setVisibility(View.GONE);
            }
        }
    }

    /**
     * runOnUiThread lets the copy callbacks change views whichever thread reports the copy; each
     * one calls the base class first.
     */
    @Override
    public void copyProcessStart(String usbLabel, String usbPath) {
        super.copyProcessStart(usbLabel, usbPath);
        runOnUiThread(new Runnable() {
            public void run() {
                setProgressLayout(true);
                if (tvHeadTitleProgress != null) {
                    // A null or empty label hides the header instead of showing a bare "Copying
                    // from - ".
                    if (TextUtils.isEmpty(usbLabel)) {
                        tvHeadTitleProgress.setVisibility(View.GONE);
                    } else {
                        tvHeadTitleProgress.setVisibility(View.VISIBLE);
                        tvHeadTitleProgress.setText(String.format("Copying from - %s", usbLabel));
                    }
                }
            }
        });
    }

    @Override
    public void copyingFile(CountDataModel data) {
        super.copyingFile(data);
        runOnUiThread(new Runnable() {
            public void run() {
                if (tvDescProgress != null) {
                    // Shows the file count as (current/total), for example (3/10).
                    tvDescProgress.setText("(" + data.getCurrent() + "/" + data.getTotalCount() + ")");
                }
            }
        });
    }

    @Override
    public void copyingFile(final File sourceFile, File destFile, final float percentage, long copiedSize, final String message) {
        super.copyingFile(sourceFile, destFile, percentage, copiedSize, message);
        runOnUiThread(new Runnable() {
            public void run() {
                if (tvTitleProgress != null) {
                    tvTitleProgress.setText(message);
                }
                if (pbProgress != null) {
                    // The float percentage is rounded to the nearest int, so 49.6 becomes 50.
                    pbProgress.setProgress(Math.round(percentage));
                }
            }
        });
    }

    @Override
    public void copyProcessEnd() {
        super.copyProcessEnd();
        runOnUiThread(new Runnable() {
            public void run() {
                // Only the panel's visibility changes; the last texts and progress stay in the
                // views until the next copy updates them.
                setProgressLayout(false);
            }
        });
    }

    private void configureSSLForPreLollipopDevices() {
    }
}
