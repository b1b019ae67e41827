/*
 * Checks that the signage screen, built with no extras after Host.prepare, has no action bar and
 * fills its content with one region: a ScreenFragment tagged tag_1 whose pager holds one page.
 */
package io.alvarix.signage.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import io.alvarix.signage.usb.ui.activity.SignageActivity;
import io.alvarix.signage.usb.ui.fragment.ScreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignageActivityTest {

    @Test
    public void startShowsOneFullScreenRegionWithItsPager() throws Exception {
        Host.prepare();
        // This builder call takes no intent, so the activity gets its default one.
        SignageActivity activity = Robolectric.buildActivity(SignageActivity.class).setup().get();
        RelativeLayout content = activity.findViewById(R.id.content);

        // Regions are added after setup returns, so the test waits until the content has a child.
        Host.waitFor(() -> content.getChildCount() > 0);

        assertNull(activity.getSupportActionBar());
        assertEquals(1, content.getChildCount());
        Fragment screen = activity.getSupportFragmentManager().findFragmentByTag("tag_1");
        assertTrue(screen instanceof ScreenFragment);
        ViewPager pager = screen.requireView().findViewById(R.id.view_pager);
        assertEquals(1, pager.getAdapter().getCount());
    }
}
