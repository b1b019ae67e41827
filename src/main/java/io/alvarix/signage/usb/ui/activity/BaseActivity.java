/*
 * Base screen that fixes the startup order for subclasses. onCreate sets the layout and the action
 * bar up button, then configActivity runs readIntent, loadFromStorage and isValidActivity. It then
 * either finishes with a cancelled result or runs init, updateUI and processor. Back presses and
 * the action bar home item both go through goBack, so one override changes both. It also tracks
 * whether the screen is in the foreground and offers a toast helper.
 */
package io.alvarix.signage.usb.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    private boolean activityVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The content view is set before configActivity runs, so findViewById works in every later
        // step, including loadFromStorage.
        setContentView(getLayoutResId());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(hasBackButton());

        // Subclasses returning false from initActivityOnCreate must call configActivity
        // themselves.
        if (initActivityOnCreate()) configActivity();


    }

    protected void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(title);
    }

    protected void configActivity() {
        readIntent();
        loadFromStorage(); // need to run first before isValidActivity()
        if (!isValidActivity()) {
            final Intent intent = new Intent();
            // The caller gets RESULT_CANCELED with isValidActivity=false, and init never runs for
            // this instance.
            intent.putExtra("isValidActivity", false);
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        } else {
            init();
            updateUI();
            processor();
        }
    }

    protected void init() {
        findView();
        configView();
        setListener();
    }


    protected abstract int getLayoutResId();
    protected abstract void readIntent(); // get data from the intent derived by opening activity
    protected abstract void loadFromStorage(); // load from storage or other possible resource, after readIntent()
    protected boolean isValidActivity() {return true;}
    protected abstract void findView();
    protected abstract void configView();
    protected void setListener(){}
    protected void updateUI() { }
    protected void processor(){}

    @Override
    protected void onResume() {
        super.onResume();
        // True only between onResume and onPause.
        activityVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
    }

    public boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * Depends on a particular use-case, subclass should override this method to provide it's own control
     */
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item both runs goBack and still reaches the superclass handler.
        if (item.getItemId() == android.R.id.home) this.goBack();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        this.goBack();
    }

    protected void goBack() {
        finish();
    }

    protected boolean initActivityOnCreate() {
        return true;
    }

    protected void toast(final String msg) {
        // Posting to the UI thread lets background threads call this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


}
