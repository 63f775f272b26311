/*
 * Checks that StrategyJsonConverter turns a position's strategy into JSON and back, and how it
 * handles empty input in each direction. The first test compares whole StrategyInfo objects with
 * assertEquals. So every field set in the builder has to survive toJson followed by fromJson.
 */
package com.ixtavio.mobad.service.strategy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixtavio.mobad.strategy.proto.Channel;
import com.ixtavio.mobad.strategy.proto.ChannelStrategy;
import com.ixtavio.mobad.strategy.proto.Orientation;
import com.ixtavio.mobad.strategy.proto.StrategyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StrategyJsonConverterTest {

    @Test
    public void aCachedStrategyReadsBackAsItWasWritten() {
        // Only the TT entry sets an image size, so the GDT entry's unset width and height must
        // also read back unchanged for the objects to be equal.
        StrategyInfo info = new StrategyInfo.Builder().posId("p1")
                .channelStrategy(Arrays.asList(
                        new ChannelStrategy.Builder().channel(Channel.TT).channelPosId("tt-1").percent(60).timeout(3000L)
                                .imgWidth(640).imgHeight(320).build(),
                        new ChannelStrategy.Builder().channel(Channel.GDT).channelPosId("gdt-1").percent(40).timeout(2000L).build()))
                .isConcurrentEnable(true).orientation(Orientation.HORIZONTAL).baseChannel(Channel.GDT).unionTimeout(4000L)
                .build();

        // The position id is passed separately to fromJson, and here it matches the posId given to
        // the builder.
        assertEquals(info, StrategyJsonConverter.fromJson("p1", StrategyJsonConverter.toJson(info)));
    }

    @Test
    public void anEntryWithoutItsRequiredFieldsDropsTheWholeStrategy() {
        // An empty JSON object lacks the fields a strategy needs, so fromJson returns null and
        // yields no strategy at all.
        assertNull(StrategyJsonConverter.fromJson("p1", "{}"));
        // A null strategy serialises to an empty JSON object, not to null.
        assertEquals("{}", StrategyJsonConverter.toJson(null));
    }
}
