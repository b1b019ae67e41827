/*
 * Lists the stored files for one mode in a RecyclerView and opens the matching config screen when
 * an image, animation or video entry is tapped. readIntent takes the title and mode from intent
 * extras. An activity-result launcher registered in onCreate carries the tapped model to its
 * config activity and reloads from storage when that activity returns RESULT_OK. onListUIUpdated
 * switches between the list and an empty message, depending on whether listUI holds only an
 * EmptyModel.
 */
package io.alvarix.signage.usb.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.alvarix.signage.usb.R;
import io.alvarix.signage.usb.model.DBAnimationModel;
import io.alvarix.signage.usb.model.DBFileModel;
import io.alvarix.signage.usb.model.DBImageModel;
import io.alvarix.signage.usb.model.DBVideoModel;
import io.alvarix.signage.usb.model.EmptyModel;
import io.alvarix.signage.usb.model.ModeType;
import io.alvarix.signage.usb.ui.adapter.SignageFileListAdapter;

public class SignageFileListActivity extends BaseSignageFileListActivity {

    private String title;
    private ModeType modeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // registerForActivityResult must be called before the activity is started, so the launcher
        // is created in onCreate. The adapter's click handler depends on it being set.
        initContract();
    }

    private ActivityResultLauncher<DBFileModel> launcher;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_signage_file_list;
    }

    @Override
    protected void readIntent() {
        title = getIntent().getStringExtra("title");
        String type = getIntent().getStringExtra("modeType");
        modeType = ModeType.getByType(type);
    }

    private void initContract() {
        launcher = registerForActivityResult(new ActivityResultContract<DBFileModel, Boolean>() {
            @Override
            public Intent createIntent(Context context, DBFileModel model) {
                // Each of the three file types maps to its own config activity and passes the
                // model itself under "file". Any other type matches no branch, so i stays null.
                Intent i = null;

                if (model instanceof DBImageModel) {
                    i = new Intent(mContext, SettingsImageConfigActivity.class);
                    i.putExtra("title", "Image Config");

                    i.putExtra("file", model);
                } else if (model instanceof DBAnimationModel) {
                    i = new Intent(mContext, SettingsAnimationConfigActivity.class);
                    i.putExtra("title", "Animation Config");

                    i.putExtra("file", model);
                } else if (model instanceof DBVideoModel) {
                    i = new Intent(mContext, SettingsVideoConfigActivity.class);
                    i.putExtra("title", "Video Config");

                    i.putExtra("file", model);
                }

                return i;
            }

            @Override
            public Boolean parseResult(int resultCode, Intent intent) {
                // Any result other than RESULT_OK, including RESULT_CANCELED from backing out,
                // maps to false.
                return resultCode == RESULT_OK;
            }
        }, new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean result) {
                // Only a true result reloads from storage; a false one keeps the current list.
                if (result) {
                    loadFromStorage();
                }
            }
        });
    }

    private RecyclerView rv;
    private TextView tvEmpty;

    @Override
    protected void findView() {
        rv = findViewById(R.id.recycler_view);
        tvEmpty = findViewById(R.id.empty_msg);
    }

    @Override
    protected void configView() {
        setActionBarTitle(title);

        // A tap shows the file name as a toast and hands the model to the launcher; null entries
        // are ignored.
        SignageFileListAdapter adapter = new SignageFileListAdapter(mContext, listUI, new SignageFileListAdapter.Callback() {
            @Override
            public void onClick(DBFileModel data) {
                if (data != null) {
                    toast(data.name);
                    launcher.launch(data);
                }
            }
        });
        RecyclerView.LayoutManager lm = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(lm);
        rv.setAdapter(adapter);
    }

    @Override
    protected void onListUIUpdated() {
        // A list whose only item is an EmptyModel marks that there are no files. Any other
        // content, even a single real file, shows the list and refreshes the adapter.
        if (listUI.size() == 1 && listUI.get(0) instanceof EmptyModel) {
            rv.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            rv.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            RecyclerView.Adapter adapter = rv.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public ModeType getModeType() {
        return modeType;
    }

    @Override
    protected boolean screenSupportAutoClose() {
        return true;
    }

}
