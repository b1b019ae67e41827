/*
 * Hosts a non-swipeable ViewPager of screensaver pages for one ScreenModel and advances it
 * automatically. The pages come from the activity's IActivityCallback for the screen's directory
 * and are kept in listUI, which backs the adapter. Child pages ask this fragment to advance
 * through ScreenSaverPageChangeCallback. changePage(millis) schedules a single runnable on the
 * main-thread handler, and that runnable calls changePage(), which moves to the next page and
 * wraps to the first. Each selection is passed on to the selected child's onPageSelected, which
 * starts that page's own timing.
 */
package io.alvarix.signage.usb.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.alvarix.signage.usb.R;
import io.alvarix.signage.usb.model.ScreenModel;
import io.alvarix.signage.usb.ui.adapter.ScreenSaverAdapter;
import io.alvarix.signage.usb.ui.callback.IActivityCallback;
import io.alvarix.signage.usb.ui.callback.ScreenSaverPageChangeCallback;
import io.alvarix.signage.usb.ui.view.NonTouchViewPager;
import io.alvarix.signage.usb.ui.view.VideoRenderMode;

import java.util.ArrayList;

public class ScreenFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        ScreenSaverPageChangeCallback {

    private static final String KEY_SCREEN = "screen";

    private ScreenModel screen;

    /**
     * Created in init and used by changePage(millis); pending runs are removed in onDestroy.
     */
    private Handler handler;
    private Runnable runnable;

    private NonTouchViewPager vp;
    private TextView tvName;
    /**
     * Index of the selected page; set by onPageSelected and advanced by changePage.
     */
    private int currentPos;
    /**
     * The adapter is given this same list object, so configView clears and refills it in place
     * instead of replacing it.
     */
    protected ArrayList<Object> listUI = new ArrayList<>();
    private IActivityCallback activityCallback;

    public static ScreenFragment newInstance(ScreenModel screenModel) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_SCREEN, screenModel);
        ScreenFragment fragment = new ScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the host does not implement IActivityCallback, getData returns null and changePage
        // always returns early.
        if (context instanceof IActivityCallback) {
            activityCallback = (IActivityCallback) context;
        }
    }

    @Override
    protected void init() {
        super.init();

        handler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                changePage();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void readArguments(Bundle args) {
        screen = args.getParcelable(KEY_SCREEN);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_screen;
    }

    @Override
    protected void findView(View v) {
        vp = v.findViewById(R.id.view_pager);
        tvName = v.findViewById(R.id.name);
    }

    @Override
    protected void configView() {
        // The name is shown only when show_name is set and the name is non-empty.
        if (screen.show_name) {
            if (TextUtils.isEmpty(screen.name)) {
                tvName.setVisibility(View.GONE);
            } else {
                tvName.setVisibility(View.VISIBLE);
                tvName.setText(screen.name);
            }
        } else {
            tvName.setVisibility(View.GONE);
        }
        listUI.clear();
        ArrayList<Object> list = getData();
        if (list != null) {
            listUI.addAll(list);
        }

        // The adapter and listener are registered only on the first configView; later calls only
        // notify the adapter that listUI changed.
        if (vp.getAdapter() == null) {
            ScreenSaverAdapter adapter =
                    new ScreenSaverAdapter(getChildFragmentManager(),
                            listUI, VideoRenderMode.MEDIA3_EXO_PLAYER);
            vp.setAdapter(adapter);
            vp.addOnPageChangeListener(this);
        } else {
            vp.getAdapter().notifyDataSetChanged();
        }

        // Posted so it runs after the pager has processed the adapter. It reports the current item
        // as selected, which starts timing on the page shown first.
        vp.post(new Runnable() {
            @Override
            public void run() {
                onPageSelected(vp.getCurrentItem());
            }
        });
    }

    private ArrayList<Object> getData() {
        return activityCallback != null ? activityCallback.getListUI(screen.getDir()) : null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        this.currentPos = position;
        selectPage(position);
    }

    private void selectPage(int position) {
        PagerAdapter adapterPager = vp.getAdapter();
        if (adapterPager instanceof ScreenSaverAdapter) {
            ScreenSaverAdapter pagerAdapter = ((ScreenSaverAdapter) adapterPager);
            // The range check keeps a stale position from reaching the adapter after the list has
            // shrunk.
            if (position >= 0 && position < pagerAdapter.getCount()) {
                Fragment fragment = pagerAdapter.getCurrentFragment(position);
                if (fragment != null && fragment instanceof BaseScreenSaverFragment) {
                    ((BaseScreenSaverFragment) fragment).onPageSelected();
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void changePage() {
        // Nothing advances while the activity is hidden or when there are fewer than two pages to
        // rotate through.
        if (!isActivityVisible()) {
            return;
        }
        if (vp == null || vp.getAdapter() == null || vp.getAdapter().getCount() < 2) {
            return;
        }
        // Wraps around: with 3 pages and currentPos 2, ++currentPos gives 3 >= 3, so it resets to
        // 0.
        if (++currentPos >= vp.getAdapter().getCount()) {
            currentPos = 0;
        }
        setCurrentPage(currentPos);
    }

    private boolean isActivityVisible() {
        return (activityCallback != null) && activityCallback.isActivityVisible();
    }

    @Override
    public void changePage(long millis) {
        // Removing first keeps at most one advance pending, so the latest request wins: asking for
        // 5000 ms and then 10 ms advances after 10 ms.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, millis);
    }

    @Override
    public void closeScreenSaver() {

    }

    private void setCurrentPage(int item) {
        if (item >= 0 && item < vp.getAdapter().getCount()) {
            // Scrolls smoothly except to item 0, so wrapping from the last page back to the first
            // jumps without animation.
            vp.setCurrentItem(item, item > 0);
        }
    }
}
