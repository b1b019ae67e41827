/*
 * Settings menu with one entry per playback mode, a Config entry and a version footer. Each mode
 * entry opens SignageFileListActivity with the mode string and title in its bundle. Going back
 * returns to the signage activity instead of the previous screen.
 */
package io.alvarix.signage.usb.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import io.alvarix.signage.usb.R;
import io.alvarix.signage.usb.misc.util.LocalizeStringUtils;
import io.alvarix.signage.usb.model.ModeType;
import io.alvarix.signage.usb.utils.DeviceUtils;
import io.alvarix.signage.usb.utils.IntentUtils;

import java.util.ArrayList;

public class SettingsActivity extends BaseInfoListActivity {
    @Override
    protected boolean isTitleAllCaps() {
        return true;
    }

    @Override
    protected void addItems(ArrayList<Data> datas) {

        ModeType[] modes = ModeType.values();

        if (modes != null && modes.length > 0) {
            for (ModeType type : modes) {
                // ALL is skipped, so only the individual modes get an entry; each title is the
                // mode string in upper case.
                if (type == ModeType.ALL)
                    continue;

                String title = type.type.toUpperCase();
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("modeType", type.type);

                datas.add(new Data(title, new SimpleLaunchClassOnClick(SignageFileListActivity.class, bundle)));
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("title", "Config");

        datas.add(new Data("Config", new SimpleLaunchClassOnClick(SettingsConfigActivity.class, bundle)));
    }

    private TextView tvVersion;

    @Override
    protected View getTvVersion() {
        // The view is created once and its text is refreshed on each call.
        if(tvVersion == null)
            tvVersion = new TextView(mContext);
        setInfo();
        return tvVersion;
    }

    private void setInfo() {
        if (tvVersion == null)
            return;

        // Joins the label, version name and version code: for name 1.2 and code 12 the text reads
        // '<label>: 1.2 (12)'.
        String version = LocalizeStringUtils.getString(mContext, R.string.txt_version) + ": " + DeviceUtils.getVersionName(mContext) + " (" + DeviceUtils.getVersionCode(mContext) + ")";

        tvVersion.setText(version);
        tvVersion.setGravity(Gravity.CENTER);
        // setPadding takes pixels, so this is 40 px on each side.
        tvVersion.setPadding(40, 40, 40, 40);
    }

    @Override
    protected void configView() {
        super.configView();
        setActionBarTitle("Settings");
    }

    @Override
    protected void goBack() {
        // Back opens the signage activity rather than finishing to whatever screen came before.
        IntentUtils.launchSignageActivity(mContext, false);
    }
}
