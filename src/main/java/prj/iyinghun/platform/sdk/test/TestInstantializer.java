/*
 * Creates the test channel's ChannelAPI: a single-SDK instantializer wrapped around a new
 * TestActivity, built afresh on each instantialize call.
 */
package prj.iyinghun.platform.sdk.test;

import prj.iyinghun.platform.sdk.manager.ChannelAPI;
import prj.iyinghun.platform.sdk.manager.Instantializer;

/**
 * Builds the test channel, the way Instantializer builds the 4399 one.
 */
public class TestInstantializer {

    public static ChannelAPI instantialize() {
        return new TestChannelAPIImp(new TestActivity());
    }

    public static class TestChannelAPIImp extends Instantializer.SingleSDKInstantializer<TestActivity> {
        public TestChannelAPIImp(TestActivity testActivity) {
            super(testActivity);
        }
    }
}
