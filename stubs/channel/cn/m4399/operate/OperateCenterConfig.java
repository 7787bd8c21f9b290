/*
 * Stand-in for the 4399 channel SDK's configuration (cn.m4399.operate), which is not served
 * anywhere here: it only holds the settings the SDK's 4399 channel gives it.
 */
package cn.m4399.operate;

import android.content.Context;

/**
 * The Builder ignores its Context, setters only store values, and build returns the same filled
 * instance each time; nothing in this stub reads the settings.
 */
public class OperateCenterConfig {
    public enum PopLogoStyle { POPLOGOSTYLE_ONE }

    public enum PopWinPosition { POS_LEFT }

    private String gameKey;
    private boolean debugEnabled;
    private int orientation;
    private boolean supportExcess;
    private PopLogoStyle popLogoStyle;
    private PopWinPosition popWinPosition;

    public static class Builder {
        private final OperateCenterConfig config = new OperateCenterConfig();

        public Builder(Context context) {
        }

        public Builder setGameKey(String gameKey) {
            config.gameKey = gameKey;
            return this;
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            config.debugEnabled = debugEnabled;
            return this;
        }

        public Builder setOrientation(int orientation) {
            config.orientation = orientation;
            return this;
        }

        public Builder setSupportExcess(boolean supportExcess) {
            config.supportExcess = supportExcess;
            return this;
        }

        public Builder setPopLogoStyle(PopLogoStyle popLogoStyle) {
            config.popLogoStyle = popLogoStyle;
            return this;
        }

        public Builder setPopWinPosition(PopWinPosition popWinPosition) {
            config.popWinPosition = popWinPosition;
            return this;
        }

        public OperateCenterConfig build() {
            return config;
        }
    }
}
