/*
 * Checks the media rules that need no screen: parsing and rewriting config text, reading per-file
 * settings from dynamic file names, carrying an image model through a Parcel, and turning region
 * coordinates into pixels. Each test builds the models directly and asserts on their getters;
 * Robolectric supplies the Parcel.
 */
package io.alvarix.signage.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import io.alvarix.signage.usb.model.ConfigKey;
import io.alvarix.signage.usb.model.ConfigParser;
import io.alvarix.signage.usb.model.DBAnimationModel;
import io.alvarix.signage.usb.model.DBImageModel;
import io.alvarix.signage.usb.model.DBVideoModel;
import io.alvarix.signage.usb.model.FileNameType;
import io.alvarix.signage.usb.model.ImageFileScaleType;
import io.alvarix.signage.usb.model.ModeType;
import io.alvarix.signage.usb.model.PointType;
import io.alvarix.signage.usb.model.ScreenModel;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

    @Test
    public void configFromTheDriveWinsOverTheAppsAndBadValuesFallBack() {
        // The first text takes precedence key by key, with key, value case and a space after the
        // colon all tolerated. Its zero interval and unparsable repeat count are dropped, so the
        // interval falls back to the second text's 20 and the repeat count to the default 1; the
        // bogus and colonless lines are ignored.
        ConfigParser.Config config = ConfigParser.parse(
                "MODE: Image\nimageSlideInterval:0\nbogus:1\nimageScaleType:FIT\nvideoRepeatCount:abc\nno colon",
                "mode:video\nimageSlideInterval:20\ngifRepeatCount:4");

        assertEquals(ModeType.IMAGE, config.getMode());
        assertEquals(20, config.getImageSlideInterval());
        assertEquals(4, config.getGifRepeatCount());
        assertEquals(ImageFileScaleType.FIT, config.getImageScaleType());
        assertEquals(1, config.getVideoRepeatCount());
        assertEquals(FileNameType.FIX, config.getFileNameType());

        // A null first text with an empty second leaves every setting at its default.
        ConfigParser.Config defaults = ConfigParser.parse(null, "");
        assertEquals(ModeType.ALL, defaults.getMode());
        assertEquals(ImageFileScaleType.CENTER_CROP, defaults.getImageScaleType());
        assertEquals(10, defaults.getImageSlideInterval());
    }

    @Test
    public void generatedConfigRewritesKnownKeysAndKeepsOtherLines() {
        Map<ConfigKey, String> values = new EnumMap<>(ConfigKey.class);
        values.put(ConfigKey.MODE, "video");

        // Known keys are rewritten in their lower-camel form. A known key missing from the map is
        // written with the text null. The comment line and the unknown key pass through unchanged.
        assertEquals("# signage\nmode:video\nunknown:x\nimageSlideInterval:null",
                ConfigParser.generateConfigText("# signage\nMode:all\nunknown:x\nimageSlideInterval:10", values));
        // Empty source text gives null rather than an empty string.
        assertNull(ConfigParser.generateConfigText("", values));
    }

    @Test
    public void dynamicFileNamesCarryEachKindsSettings() {
        // Tags sit in the middle part of the name, separated by dashes, each written as key_value:
        // si_15 and st_fit here.
        HashMap<String, String> tags = new DBImageModel("promo.si_15-st_fit.jpg").getValuesFromFileName();
        assertEquals("15", tags.get("si"));
        assertEquals("fit", tags.get("st"));
        // A name with no tag part gives null, not an empty map.
        assertNull(new DBImageModel("promo.jpg").getValuesFromFileName());

        DBImageModel image = new DBImageModel("a.st_centerInside-si_7.png");
        image.setSlideInterval(10);
        // FIX keeps the interval set on the model and ignores the name; DYNAMIC then takes si_7
        // and st_centerInside from it.
        image.applyFileNameType(FileNameType.FIX);
        assertEquals(10, image.getSlideInterval());
        image.applyFileNameType(FileNameType.DYNAMIC);
        assertEquals(7, image.getSlideInterval());
        assertEquals(ImageFileScaleType.CENTER_INSIDE, image.getScaleType());
        assertTrue(image.isNameHasInfo());

        DBAnimationModel gif = new DBAnimationModel("clip.rc_3.gif");
        gif.applyFileNameType(FileNameType.DYNAMIC);
        // For a GIF the rc tag sets the repeat count.
        assertEquals(3, gif.getGifRepeatCount());

        DBVideoModel video = new DBVideoModel("ad.rc_many.mp4");
        video.setVideoRepeatCount(2);
        video.applyFileNameType(FileNameType.DYNAMIC);
        // rc_many is no number, so the repeat count keeps its earlier 2. The name still counts as
        // carrying info because it has a tag part.
        assertEquals(2, video.getVideoRepeatCount());
        assertTrue(video.isNameHasInfo());
        DBVideoModel plain = new DBVideoModel("ad.mp4");
        plain.applyFileNameType(FileNameType.DYNAMIC);
        assertFalse(plain.isNameHasInfo());
    }

    @Test
    public void imageWithNoScaleTypeTravelsInAParcelAsCenterCrop() {
        Parcel parcel = Parcel.obtain();
        new DBImageModel("promo.jpg").writeToParcel(parcel, 0);
        // The parcel is rewound before reading, and a model written with no scale type reads back
        // as CENTER_CROP.
        parcel.setDataPosition(0);
        assertEquals(ImageFileScaleType.CENTER_CROP, DBImageModel.CREATOR.createFromParcel(parcel).getScaleType());
    }

    @Test
    public void regionPointsAreAbsoluteOrPercentOfTheirAxis() {
        // A width percentage gives 25% of 1920, 480, and a height percentage gives 25% of 1080,
        // 270. ABSOLUTE returns 25 as is. A null type is treated as a width percentage.
        assertEquals(480, ScreenModel.getPoint(25, PointType.WIDTH_PERCENTAGE, 1920, 1080));
        assertEquals(270, ScreenModel.getPoint(25, PointType.HEIGHT_PERCENTAGE, 1920, 1080));
        assertEquals(25, ScreenModel.getPoint(25, PointType.ABSOLUTE, 1920, 1080));
        assertEquals(480, ScreenModel.getPoint(25, null, 1920, 1080));
    }
}
