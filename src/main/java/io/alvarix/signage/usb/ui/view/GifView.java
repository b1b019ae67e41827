/*
 * Plays an animated GIF decoded with android.graphics.Movie, scaled to fit its measured bounds and
 * centred. Loading a source resets playback to a paused first frame. play() starts a
 * self-sustaining loop in which onDraw advances the frame time from SystemClock uptime and
 * schedules the next frame while the view is visible. onMeasure sets the scale, onLayout sets the
 * centring offsets, and drawMovieFrame uses both. With a positive repeat count and a
 * CompleteCallback set, the loop stops after that many passes and reports completion.
 */
package io.alvarix.signage.usb.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

    public interface CompleteCallback {
        void onError(final String error);
        void onComplete();
    }

    /**
     * Loop length used when the movie reports a duration of 0, so the modulo in
     * updateAnimationTime never divides by zero.
     */
    private final static long DEFAULT_MOVIE_VIEW_DURATION = 1_000;

    private int movieMeasuredWidth;
    private int movieMeasuredHeight;
    private float movieLeft;
    private float movieTop;
    private float movieScale;

    private Movie movie;
    /**
     * Uptime at which frame time 0 would have been shown. A value of 0 means not yet started, and
     * the first update then pins it to the current uptime.
     */
    private long movieStart;
    private int currentAnimationTime;
    private int prevAnimationTime;
    private int animCount;
    private volatile boolean isPaused = false;
    private boolean isVisible = true;
    /**
     * Number of passes before completion; 0 or below, including the default -1, loops forever.
     */
    private int repeatCount = -1;

    public GifView(Context context) {
        super(context);
        init(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifResource(final int resId) {
        try (InputStream in = getResources().openRawResource(resId)) {
            this.movie = Movie.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        reset();
        requestLayout();
    }

    public void setGifFile(final File file) {
        setGifFilePath(file.getAbsolutePath());
    }

    /**
     * An empty or null path reports an error through the callback and returns, leaving the current
     * movie and playback state untouched.
     */
    public void setGifFilePath(final String path) {
        if (TextUtils.isEmpty(path)) {
            if (completeCallback != null) {
                completeCallback.onError("Empty File Path");
            }
            return;
        }
        this.movie = Movie.decodeFile(path);
        reset();
        requestLayout();
    }

    public void setGifData(final byte[] gifData, final int offset, final int length) {
        this.movie = Movie.decodeByteArray(gifData, offset, length);
        reset();
        requestLayout();
    }

    /**
     * Returns to a paused state at frame time 0, so a newly loaded movie shows its first frame
     * until play() is called.
     */
    private void reset() {
        this.animCount = 0;
        this.movieStart = 0;
        this.prevAnimationTime = -1;
        this.currentAnimationTime = 0;
        this.isPaused = true;
        this.isVisible = true;
    }

    public void setRepeatCount(final int repeatCount) {
        this.repeatCount = repeatCount;
    }

    private CompleteCallback completeCallback;

    public void setCompleteCallback(final CompleteCallback completeCallback) {
        this.completeCallback = completeCallback;
    }

    public boolean isPlaying() {
        return !isPaused;
    }

    /**
     * Backdates movieStart by the frame time already shown so playback resumes where it paused.
     * Paused at 400 ms with uptime 10000 gives movieStart 9600, and the next update computes
     * (10000 - 9600) modulo the loop length, which is 400 again.
     */
    public void play() {
        if (isPaused) {
            this.isPaused = false;
            this.movieStart = SystemClock.uptimeMillis() - this.currentAnimationTime;
            invalidate();
        }
    }

    public void pause() {
        if (!isPaused) {
            this.isPaused = true;
            invalidate();
        }
    }

    /**
     * Scales the movie uniformly to the largest size that fits both given sizes, scaling up as
     * well as down. A 200x100 GIF in 800x600 gives scaleW 4, scaleH 6, scale 4 and a measured
     * 800x400. An UNSPECIFIED dimension counts as 0, which makes the scale and the measured size
     * 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.movie != null) {
            final int movieWidth = this.movie.width();
            final int movieHeight = this.movie.height();

            final int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthMeasureSpec);
            final int maxHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(heightMeasureSpec);

            final float scaleW = maxWidth * 1.0f / (movieWidth * 1.0f);
            final float scaleH = maxHeight * 1.0f / (movieHeight * 1.0f);

            movieScale = Math.min(scaleW, scaleH);

            movieMeasuredWidth = Math.round(movieWidth * movieScale);
            movieMeasuredHeight = Math.round(movieHeight * movieScale);

            setMeasuredDimension(movieMeasuredWidth, movieMeasuredHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    /**
     * Centres the scaled movie when the laid-out size exceeds the measured size; a height of 600
     * with a measured 400 gives movieTop 100. Also refreshes isVisible from the current
     * visibility.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        movieLeft = (getWidth() - movieMeasuredWidth) / 2.0f;
        movieTop = (getHeight() - movieMeasuredHeight) / 2.0f;
        isVisible = getVisibility() == VISIBLE;
    }

    /**
     * While playing, a frame is drawn and the next one scheduled only if updateAnimationTime
     * allows it; a false return ends the loop without drawing. While paused, the frozen frame is
     * drawn once with no follow-up.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (this.movie != null) {
            if (!isPaused) {
                if (updateAnimationTime()) {
                    drawMovieFrame(canvas);
                    invalidateView();
                }
            } else {
                drawMovieFrame(canvas);
            }
        }
    }

    /**
     * Schedules the next frame for the next animation tick. Skipping it while hidden halts the
     * loop, and the visibility callbacks call it again to restart.
     */
    private void invalidateView() {
        if (isVisible) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Sets the frame time to the elapsed uptime modulo the loop length and returns whether to keep
     * animating. With a positive repeatCount, a wrap is counted when the previous frame time was
     * positive and not below the current one, e.g. 980 then 20 with a 1000 ms movie. When the
     * count reaches repeatCount and a callback is set, onComplete runs and false is returned.
     * Without a callback the loop continues.
     */
    private boolean updateAnimationTime() {
        final long now = SystemClock.uptimeMillis();

        if (movieStart == 0) { // first time
            movieStart = now;
        }

        final long dur = this.movie.duration();
        if (this.repeatCount > 0) {
            if (prevAnimationTime > 0 && prevAnimationTime >= currentAnimationTime) {
                prevAnimationTime = -1;
                animCount++;

                if (animCount == this.repeatCount) {
                    if (completeCallback != null) {
                        completeCallback.onComplete();
                        return false;
                    }
                }
            }
        }

        final long durationOrAnimation = (dur == 0 ? DEFAULT_MOVIE_VIEW_DURATION : dur);

        prevAnimationTime = currentAnimationTime;
        currentAnimationTime = (int) ((now - movieStart) % durationOrAnimation);

        return true;
    }

    /**
     * The canvas is scaled, so the layout offsets are divided by the scale to land at the right
     * pixel: scale 4 and movieTop 100 draw at 25, which maps back to 100. save/restore keeps the
     * scale from affecting later drawing.
     */
    private void drawMovieFrame(Canvas canvas) {
        this.movie.setTime(currentAnimationTime);

        canvas.save();
        canvas.scale(movieScale, movieScale);
        this.movie.draw(canvas, this.movieLeft / movieScale, this.movieTop / movieScale);
        canvas.restore();
    }

    /**
     * Each of the three visibility hooks overwrites isVisible with the latest state and restarts
     * the frame loop when the view becomes visible.
     */
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        isVisible = screenState == SCREEN_STATE_ON;
        invalidateView();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        isVisible = visibility == VISIBLE;
        invalidateView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        isVisible = visibility == VISIBLE;
        invalidateView();
    }
}
