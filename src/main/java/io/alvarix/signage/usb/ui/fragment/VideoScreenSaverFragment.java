/*
 * Plays one video as a pager page and asks the pager to advance when playback is over. startVideo
 * attaches a fresh TextureView to the layout. Once its surface is available, a MediaPlayer is set
 * up and prepared asynchronously. When it is prepared, the view is resized to fit the screen and
 * playback starts. Each completion either replays the video, while looping or under the model's
 * repeat count, or calls videoStop. videoStop releases the player, clears the layout and requests
 * an immediate page change. Errors and setup failures go through videoStop as well. The player is
 * paused in onPause and released in onDestroy.
 */
package io.alvarix.signage.usb.ui.fragment;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import io.alvarix.signage.usb.R;
import io.alvarix.signage.usb.model.DBVideoModel;
import io.alvarix.signage.usb.utils.DeviceUtils;

import java.io.IOException;

public class VideoScreenSaverFragment extends BaseScreenSaverFragment implements TextureView.SurfaceTextureListener {

    private static final String VIDEO = "video";

    private DBVideoModel video;
    private MediaPlayer mediaPlayer;
    private TextureView textureView;
    private RelativeLayout rl;
    /**
     * True from the time a TextureView is attached until videoStop. It blocks a second start and
     * makes late completion events do nothing.
     */
    private boolean startVideo;
    /**
     * Counts finished plays since the last page selection; compared with the model's repeat count
     * in onCompletion.
     */
    private int repeatCount;

    public static VideoScreenSaverFragment newInstance(DBVideoModel video, boolean loop) {
        Bundle args = new Bundle();
        args.putParcelable(VIDEO, video);
        args.putBoolean(LOOP, loop);
        VideoScreenSaverFragment fragment = new VideoScreenSaverFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        video = args.getParcelable(VIDEO);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_video_screen_saver;
    }

    @Override
    protected void findView(View view) {
        rl = view.findViewById(R.id.main_layout);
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
        // Both configView and onPageSelected call this. The isStart flag lets only the first call
        // after it is set go on.
        // Before the view exists isStart stays set, and configView starts the video.
        if (!isStart || rl == null) return;
        isStart = false;
        // When there is nothing to play, or a playback is already running or set up, the pager is
        // asked to advance after 10 ms instead.
        if (video == null || video.fileUri == null || isVideoPlaying() || startVideo) {
            callback.changePage(10L);
            return;
        }
        // The player is created here but configured only in onSurfaceTextureAvailable, because it
        // needs the view's surface.
        mediaPlayer = new MediaPlayer();
        textureView = new TextureView(mContext);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.addView(textureView, params);
        // The surface callback arrives only after the view is attached and drawn, which is where
        // playback setup continues.
        textureView.setSurfaceTextureListener(this);
        startVideo = true;
    }

    private boolean isVideoPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public Parcelable getModel() {
        return video;
    }

    @Override
    protected boolean isValidFragment() {
        // A page counts as valid only with both a model and a file URI.
        return video != null && video.fileUri != null;
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        try {
            // Order matters: data source, output surface and listeners are set before
            // prepareAsync, and playback begins only in the prepared callback.
            mediaPlayer.setDataSource(mContext, video.fileUri);
            mediaPlayer.setSurface(new Surface(surface));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(@NonNull MediaPlayer mediaPlayer) {
                    int maxWidth = DeviceUtils.getWidth(mContext);
                    int maxHeight = DeviceUtils.getHeight(mContext);
                    int videoWidth = mediaPlayer.getVideoWidth();
                    int videoHeight = mediaPlayer.getVideoHeight();
                    int width;
                    int height;
                    // keep the video's aspect ratio within the screen
                    if (videoWidth * maxHeight > videoHeight * maxWidth) {
                        width = maxWidth;
                        height = Math.round((width * 1.f * videoHeight) / (videoWidth * 1.f));
                    } else {
                        height = maxHeight;
                        width = Math.round((height * 1.f * videoWidth) / (videoHeight * 1.f));
                    }
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    textureView.setLayoutParams(params);
                    mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    videoStart(mediaPlayer);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(@NonNull MediaPlayer mediaPlayer) {
                    if (startVideo) {
                        repeatCount++;
                        // With loop false and a repeat count of 3, the counts after each end are
                        // 1, 2 and 3, so the video plays three times. A count of 0 or 1 plays it
                        // once.
                        if (loop || repeatCount < video.getVideoRepeatCount()) {
                            videoStart();
                        } else {
                            videoStop();
                        }
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mP, int what, int extra) {
                    // Returning false makes MediaPlayer also report completion. videoStop has
                    // already cleared startVideo, so that completion is ignored.
                    videoStop();
                    return false;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            printStackTrace(e);
            videoStop();
        } catch (SecurityException e) {
            printStackTrace(e);
            videoStop();
        } catch (IllegalStateException e) {
            printStackTrace(e);
            videoStop();
        } catch (IOException e) {
            printStackTrace(e);
            videoStop();
        }
    }

    private void videoStart() {
        // Calling start on a player whose playback has completed restarts it from the beginning,
        // which is how a repeat is played.
        videoStart(mediaPlayer);
    }

    private void videoStart(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    private void videoStop() {
        // Besides releasing the player, this removes the TextureView and clears startVideo, so a
        // later startVideo can build a new one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        if (callback != null) {
            callback.changePage();
        }
        rl.removeAllViews();
        startVideo = false;
    }

    private static void printStackTrace(Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself; clearing the
        // listener stops further surface callbacks.
        textureView.setSurfaceTextureListener(null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {

    }
}
