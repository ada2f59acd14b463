/*
 * Reads hand-written back-end JSON into the data objects with Gson and checks the values their
 * getters derive from it. These cover seconds turned into milliseconds, equality by id, colour and
 * image fallbacks, exact-name ad-unit lookup and the joining of validation messages. Every test
 * builds its own objects from the shared Gson instance, so no test depends on another.
 */
package de.bririlix.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import de.bririlix.core.model.color.ChannelColor;
import de.bririlix.enums.AdUnitType;
import de.bririlix.lib.data.DOBroadcastEntity;
import de.bririlix.lib.data.DOChannel;
import de.bririlix.lib.data.clientservice.ClientServiceDO;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The back end's JSON as the data objects read it, and the rules they apply to it. */
public class DataObjectsTest {

    private final Gson gson = new Gson();

    @Test
    public void broadcastReadsSecondsAndEqualsById() {
        DOBroadcastEntity b = gson.fromJson("{\"id\":42,\"assetId\":\"a42\",\"broadcasterName\":\"ZDF\","
                + "\"title\":\"Tatort\",\"timestart\":1500,\"timeend\":4500,"
                + "\"videos\":[{\"blockAds\":1,\"video\":[]},{\"blockAds\":0}]}", DOBroadcastEntity.class);
        // The back end sends times in seconds: 1500 s times 1000 gives the 1,500,000 ms checked
        // here.
        assertEquals(1_500_000L, b.getTimeStartInMillis());
        assertEquals(4_500_000L, b.getTimeEndInMillis());
        // True because the first entry of videos has blockAds 1, even though the second entry has
        // 0.
        assertTrue(b.blockAds());
        assertEquals(3, b.getType());

        DOBroadcastEntity noAsset = gson.fromJson("{\"id\":-1}", DOBroadcastEntity.class);

        DOBroadcastEntity sameId = gson.fromJson("{\"id\":42,\"title\":\"other\"}", DOBroadcastEntity.class);
        // Equality and hash code follow the id alone, so the different title and the missing asset
        // and times do not matter.
        assertEquals(b, sameId);
        assertEquals(b.hashCode(), sameId.hashCode());
        assertNotEquals(b, noAsset);
    }

    @Test
    public void channelColourAndImageFallBack() {
        DOChannel coloured = gson.fromJson("{\"channelId\":\"zdf\",\"name\":\"ZDF\",\"color\":{\"r\":255,\"g\":128,\"b\":0},"
                + "\"imageLarge\":\"\",\"imageSmall\":\"small.png\"}", DOChannel.class);
        // The three channels pack into one ARGB int with full alpha: FF, then 255, 128 and 0 as
        // FF, 80 and 00.
        assertEquals(Integer.valueOf(0xFFFF8000), coloured.getColorAsInt());
        // An empty large image counts as absent, so the small one is chosen; in plain below a
        // large image is present and wins.
        assertEquals("small.png", coloured.getBestImage());
        assertEquals("ZDF", coloured.getHeadLine());

        DOChannel plain = gson.fromJson("{\"channelId\":\"ard\",\"imageLarge\":\"large.png\"}", DOChannel.class);
        // Without a color object the int is null, and getColorOrDefault supplies
        // ChannelColor.DEFAULT instead.
        assertNull(plain.getColorAsInt());
        assertEquals(ChannelColor.DEFAULT, plain.getColorOrDefault());
        assertEquals("large.png", plain.getBestImage());
    }

    @Test
    public void adUnitsMatchNamesExactlyAndTakeTheFirstOfAType() {
        // Names are compared case-sensitively, so the lower-case spelling fails, and a null name
        // yields null rather than throwing.
        assertSame(AdUnitType.LIVE_TV, AdUnitType.getAdUnitByName("LiveTV"));
        assertNull(AdUnitType.getAdUnitByName("livetv"));
        assertNull(AdUnitType.getAdUnitByName(null));

        AdUnit[] units = gson.fromJson("[{\"type\":\"Search\",\"adUnit\":\"/1/search\",\"allowedPositions\":[\"top\"],"
                + "\"allowedKeywords\":[\"sm=sticky\"]},{\"type\":\"Search\",\"adUnit\":\"/2/search\","
                + "\"allowedPositions\":[],\"allowedKeywords\":[\"sm=sticky2\"]}]", AdUnit[].class);
        // Both units have type Search; lookup by type returns the first in list order.
        AdUnits adUnits = new AdUnits(Arrays.asList(units));
        AdUnit search = adUnits.getAdUnitByType(AdUnitType.SEARCH);
        assertEquals("/1/search", search.getAdUnitId());
        assertTrue(search.isAllowedPosition("top"));
        assertFalse(search.isAllowedPosition("Top"));
        // Sticky needs the exact keyword sm=sticky; sm=sticky2 on the second unit does not count.
        assertTrue(search.isStickyAllowed());
        assertFalse(units[1].isStickyAllowed());
        assertNull(adUnits.getAdUnitByType(AdUnitType.GALLERY));
        // A null list behaves like an empty one, with no unit for any type.
        assertNull(new AdUnits(null).getAdUnitByType(AdUnitType.SEARCH));
    }

    @Test
    public void validationMessagesAreJoined() {
        ClientServiceDO error = gson.fromJson("{\"code\":400,\"error\":\"invalid\","
                + "\"validations\":{\"email\":[\"too short\",\"required\"]}}", ClientServiceDO.class);
        // Each message is followed by one space, so the joined text ends with a space, as the
        // dialogs' error texts do.
        assertEquals("too short required ", ClientServiceDO.combineValidationValues(
                error.getValidations().get(ClientServiceDO.VALIDATION_KEY_EMAIL)));
        assertEquals("", ClientServiceDO.combineValidationValues(Collections.emptyList()));
        assertEquals("", ClientServiceDO.combineValidationValues(null));
    }
}
