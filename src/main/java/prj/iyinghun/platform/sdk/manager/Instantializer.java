/*
 * Builds the runtime ChannelAPI by wrapping a new M_4399_YingHunSDK in ChannelAPIImp. That
 * wrapper's base constructor then stores the object in ChannelAPI's three static delegate fields.
 */
package prj.iyinghun.platform.sdk.manager;

import prj.iyinghun.platform.sdk.m4399.M_4399_YingHunSDK;

public class Instantializer {

    /**
     * 初始化一个ChannelAPI的子类
     */
    public static ChannelAPI instantialize() {
        return new ChannelAPIImp(new M_4399_YingHunSDK());
    }

    public abstract static class SingleSDKInstantializer<T extends ChannelAPI> extends ChannelAPI {
        protected T mChannelImp;

        public SingleSDKInstantializer(T channelImp) {
            mChannelImp = channelImp;
            // These are static fields, so each new instance replaces the delegates seen by every
            // ChannelAPI user.
            iAppStatus = mChannelImp;
            iUpdate = mChannelImp;
            iYH_Update = mChannelImp;
        }
    }

    public static class ChannelAPIImp extends SingleSDKInstantializer<M_4399_YingHunSDK> {
        public ChannelAPIImp(M_4399_YingHunSDK channelImp) {
            super(channelImp);
        }
    }


}
