/*
 * Gives Robolectric a working Movie. decodeStream builds a Movie through its long constructor and
 * fills that instance's shadow with the decoded frames, their end times and the size. width,
 * height, duration and draw then read those fields. setTime only stores the time that draw later
 * uses to pick a frame.
 */
package io.alvarix.signage.usb.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for Android's native GIF decoder behind android.graphics.Movie, which Robolectric
 * lacks (its Movie decodes nothing). Decodes the GIF with the JDK's ImageIO: size, each frame
 * composed onto the ones before it, and its delay; draws the frame at the time set, with or
 * without a paint.
 */
@Implements(Movie.class)
public class ShadowMovie {

    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> frameEnds = new ArrayList<>();
    private int width;
    private int height;
    private int time;

    @Implementation
    protected static Movie decodeStream(InputStream is) {
        try {
            Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
            ShadowMovie shadow = Shadow.extract(movie);
            return shadow.decode(is.readAllBytes()) ? movie : null;
        } catch (IOException e) {
            return null;
        }
    }

    private boolean decode(byte[] data) throws IOException {
        ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(input);
        int count;
        try {
            count = reader.getNumImages(true);
        } catch (IOException e) {
            return false;
        }
        IIOMetadataNode screen = (IIOMetadataNode) ((IIOMetadataNode) reader.getStreamMetadata()
                .getAsTree("javax_imageio_gif_stream_1.0")).getElementsByTagName("LogicalScreenDescriptor").item(0);
        width = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
        height = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
        BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int end = 0;
        for (int i = 0; i < count; i++) {
            BufferedImage frame = reader.read(i);
            IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode descriptor = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
            IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
            Graphics2D g = canvas.createGraphics();
            g.drawImage(frame, Integer.parseInt(descriptor.getAttribute("imageLeftPosition")),
                    Integer.parseInt(descriptor.getAttribute("imageTopPosition")), null);
            g.dispose();
            int[] pixels = canvas.getRGB(0, 0, width, height, null, 0, width);
            frames.add(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
            end += control == null ? 0 : 10 * Integer.parseInt(control.getAttribute("delayTime"));
            frameEnds.add(end);
        }
        return count > 0;
    }

    @Implementation
    protected int width() {
        return width;
    }

    @Implementation
    protected int height() {
        return height;
    }

    @Implementation
    protected int duration() {
        return frameEnds.get(frameEnds.size() - 1);
    }

    @Implementation
    protected boolean setTime(int relativeMilliseconds) {
        time = relativeMilliseconds;
        return true;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        draw(canvas, x, y, null);
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y, Paint paint) {
        int frame = 0;
        while (frame < frames.size() - 1 && frameEnds.get(frame) <= time) {
            frame++;
        }
        canvas.drawBitmap(frames.get(frame), x, y, paint);
    }
}
