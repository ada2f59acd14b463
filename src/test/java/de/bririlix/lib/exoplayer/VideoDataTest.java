package de.bririlix.lib.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Parcel;

import de.bririlix.core.model.VideoType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Writes a trailer VideoData with only a URI and an ad name to a Parcel and reads it back through
 * CREATOR. Set fields must survive, and unset ones come back as zero or null.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDataTest {

    @Test
    public void parcelRoundTripKeepsEveryField() {
        VideoData data = new VideoData.Builder(VideoType.TRAILER)
                .setUri(Uri.parse("http://localhost/trailer.mp4"))
                .setAdName("de.bririlix.VideoData.DEFAULT_VIDEO_DATA_AD_NAME").build();
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Rewinds the parcel; without this, reading would start after the written data.
        parcel.setDataPosition(0);
        VideoData back = VideoData.CREATOR.createFromParcel(parcel);

        assertEquals(data.getUri(), back.getUri());
        assertEquals(VideoType.TRAILER, back.getWatchType());
        assertEquals(0, back.getFlags());
        assertNull(back.getUuid());
        assertNull(back.getAssetId());
        // The ad name set above makes isDefaultAd true after the round trip.
        assertTrue(back.isDefaultAd());
    }
}
