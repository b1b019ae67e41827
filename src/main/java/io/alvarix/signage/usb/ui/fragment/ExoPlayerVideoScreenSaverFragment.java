/*
 * Plays one video page with ExoPlayer and advances the pager once the video has played the model's
 * repeat count or has failed. Selection raises isStart, and startVideo consumes it to build a
 * fresh player, so playback begins only when the page is selected and its view exists. Each end of
 * playback adds to repeatCount: below the model's count the player is rebuilt and started again,
 * otherwise it is released and the host changes page. With loop set, the player repeats the item
 * itself and does not reach the ended state.
 */
package io.alvarix.signage.usb.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import io.alvarix.signage.usb.R;
import io.alvarix.signage.usb.model.DBVideoModel;
import io.alvarix.signage.usb.ui.view.CustomExoPlayerView;

public class ExoPlayerVideoScreenSaverFragment extends BaseScreenSaverFragment {

    private static final String VIDEO = "video";


    private DBVideoModel video;
    /**
     * Rebuilt on every start and null after release.
     */
    private ExoPlayer exoPlayer;

    private FrameLayout flVideo;
    private CustomExoPlayerView playerView;

    /**
     * Number of completed plays since the page was selected, compared against the model's repeat
     * count at each end.
     */
    private int repeatCount;

    public static ExoPlayerVideoScreenSaverFragment newInstance(DBVideoModel video, boolean loop) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(VIDEO, video);
        bundle.putBoolean(LOOP, loop);
        ExoPlayerVideoScreenSaverFragment fragment = new ExoPlayerVideoScreenSaverFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        this.video = bundle.getParcelable(VIDEO);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_video_screen_saver_exo_player;
    }

    @Override
    protected void findView(View view) {
        this.flVideo = view.findViewById(R.id.layout_video);
        this.playerView = view.findViewById(R.id.player);
    }

    @Override
    protected void configView() {
        startVideo();
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        // Each selection plays the repeat count anew, also when the pager kept this page.
        repeatCount = 0;
        startVideo();
    }

    private void startVideo() {
        // Consume isStart so that one selection starts playback only once. Before the view exists
        // isStart stays set, and configView starts the video.
        if (!isStart || flVideo == null) {
            return;
        }
        isStart = false;
        // The black background behind the fit-scaled video shows as bars wherever the aspect
        // ratios differ.
        flVideo.setBackgroundColor(getVideoBackgroundColor());
        // initializePlayer releases any earlier player first, so each start uses a new instance.
        initializePlayer();
        playerView.setPlayer(exoPlayer);
        if (video == null || video.fileUri == null) {
            releasePlayer();
            // With an invalid model, the player is released and the host is asked to change page
            // with a delay argument of 10.
            callback.changePage(10);
            return;
        }
        // A missing player, or one that is already playing, takes the same change-page path.
        if (exoPlayer == null || exoPlayer.isPlaying()) {
            releasePlayer();
            callback.changePage(10);
            return;
        }
        playerView.setTouchDisabled();
        playerView.setResizeMode(getResizeMode());
        // The controller is hidden again whenever it becomes visible, so it never stays on screen.
        playerView.setControllerVisibilityListener(new PlayerView.ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                playerView.hideController();
            }
        });
        playerView.hideController();
        playerView.setAspectRatioListener(new AspectRatioFrameLayout.AspectRatioListener() {
            @Override
            public void onAspectRatioUpdated(float targetAspectRatio, float naturalAspectRatio, boolean aspectRatioMismatch) {
            }
        });
        // isMute always returns false, so the volume is 1.
        exoPlayer.setVolume(isMute() ? 0 : 1);
        // Playback starts on its own once the player is prepared; the STATE_READY branch also
        // calls play.
        exoPlayer.setPlayWhenReady(true);
        // The listener is added to each new player, and releasePlayer removes it.
        exoPlayer.addListener(videoCallback);
        exoPlayer.setMediaItem(MediaItem.fromUri(video.fileUri));
        exoPlayer.setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        // prepare is called last, after the media item and repeat mode are set.
        exoPlayer.prepare();
    }

    /**
     * Raises isStart again so startVideo runs for a repeat, with a new player.
     */
    private void videoStart() {
        this.isStart = true;
        startVideo();
    }

    private void videoStop() {
        // Releases the player before the host moves to the next page.
        releasePlayer();
        if (this.callback != null)
            this.callback.changePage();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            if (playerView != null) {
                Player player = playerView.getPlayer();
                // Only a player that is playing is paused; onResume calls play again.
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback paused in onPause goes on.
        if (exoPlayer != null) {
            exoPlayer.play();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    private void videoPlay(Player player) {
        if (player != null) {
            player.play();
            if (playerView != null)
                playerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Parcelable getModel() {
        return video;
    }

    private void initializePlayer() {
        releasePlayer();
        // The builder needs mContext, which BaseFragment sets from the activity in onCreate.
        exoPlayer = new ExoPlayer.Builder(mContext).build();
    }

    private void releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer.removeListener(videoCallback);
            exoPlayer.release();
        }
        // Set to null even when there was no player, so later null checks hold.
        this.exoPlayer = null;
    }

    private int getResizeMode() {
        // FIT keeps the whole frame visible inside the view.
        return AspectRatioFrameLayout.RESIZE_MODE_FIT;
    }

    private int getVideoBackgroundColor() {
        return Color.BLACK;
    }

    private boolean isMute() {
        return false;
    }

    @Override
    protected boolean isValidFragment() {
        return this.video != null && this.video.fileUri != null;
    }

    private Player.Listener videoCallback = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                case Player.STATE_ENDED:
                    repeatCount++;
                    // Example: with a repeat count of 3, the first and second ends restart
                    // playback, and the third end (repeatCount 3) stops it; a count of 0 or 1
                    // stops after the first play.
                    if (repeatCount < video.getVideoRepeatCount()) {
                        videoStart();
                    } else {
                        videoStop();
                    }
                    break;
                case Player.STATE_READY:
                    // Plays the video and makes the player view visible whenever the player
                    // reports it is ready.
                    videoPlay(exoPlayer);
                    break;
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // An error advances the pager at once, with no repeat attempt.
            if (callback != null)
                callback.changePage();

        }
    };
}
