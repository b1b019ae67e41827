/*
 * Supplies the screen-saver pager with one page per entry of a shared list, choosing the fragment
 * class from each entry's model type and, for videos, from the render mode. Every page is told to
 * loop when the list holds exactly one entry, and that flag is recomputed on each
 * notifyDataSetChanged. Fragments the pager creates are kept in a position map between
 * instantiateItem and destroyItem, so callers can reach the live page.
 */
package io.alvarix.signage.usb.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import io.alvarix.signage.usb.model.DBAnimationModel;
import io.alvarix.signage.usb.model.DBImageModel;
import io.alvarix.signage.usb.model.DBVideoModel;
import io.alvarix.signage.usb.model.EmptyModel;
import io.alvarix.signage.usb.ui.fragment.AnimationScreenSaverFragment;
import io.alvarix.signage.usb.ui.fragment.EmptyFragment;
import io.alvarix.signage.usb.ui.fragment.ExoPlayerVideoScreenSaverFragment;
import io.alvarix.signage.usb.ui.fragment.ImageScreenSaverFragment;
import io.alvarix.signage.usb.ui.fragment.VideoScreenSaverFragment;
import io.alvarix.signage.usb.ui.view.VideoRenderMode;

import java.util.ArrayList;
import java.util.HashMap;

public class ScreenSaverAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference, so a caller that changes the list must call notifyDataSetChanged for the
     * count and loop flag to follow.
     */
    private final ArrayList<Object> list;
    private final VideoRenderMode videoRenderMode;
    private boolean loop;
    private final HashMap<Integer, Fragment> map = new HashMap<>();

    public ScreenSaverAdapter(FragmentManager fm, ArrayList<Object> list, VideoRenderMode videoRenderMode) {
        // With this behavior only the current page is resumed, and the pages on either side stop
        // at the started state.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.list = list;
        this.videoRenderMode = videoRenderMode;
        // A single entry has no other page to move to, so it loops: size 1 gives true, while size
        // 0 or 2 gives false.
        this.loop = this.list.size() == 1;
    }

    @NonNull
    @Override
    public Fragment getItem(int i) {
        Object obj = this.list.get(i);
        if (obj instanceof DBImageModel) {
            return ImageScreenSaverFragment.newInstance((DBImageModel) obj, loop);
        }
        if (obj instanceof DBAnimationModel) {
            return AnimationScreenSaverFragment.newInstance((DBAnimationModel) obj, loop);
        }
        if (obj instanceof DBVideoModel) {
            DBVideoModel video = (DBVideoModel) obj;
            // NATIVE selects the platform-view fragment, and any other mode selects the ExoPlayer
            // fragment.
            if (this.videoRenderMode == VideoRenderMode.NATIVE)
                return VideoScreenSaverFragment.newInstance(video, loop);
            return ExoPlayerVideoScreenSaverFragment.newInstance(video, loop);
        }
        if (obj instanceof EmptyModel) {
            return EmptyFragment.newInstance();
        }
        return null;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int i) {
        Fragment fragment = (Fragment) super.instantiateItem(container, i);
        // super may hand back a fragment restored from saved state instead of one made by getItem,
        // and recording it here covers both cases.
        map.put(i, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removing the entry before super tears the page down keeps getCurrentFragment from
        // returning a fragment that is being destroyed.
        map.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for any position the pager has not instantiated.
     */
    public Fragment getCurrentFragment(int position) {
        return map.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        this.loop = this.list.size() == 1;
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
        // so new fragments get the new loop value.
        return FragmentStatePagerAdapter.POSITION_NONE;
    }
}
