package com.valuepotion.sdk.offerwall.innoclick;

import android.content.Context;

/**
 * Stand-in for the InnoClick offerwall SDK (no registry serves it; ad services are not rebuilt):
 * starting the offerwall shows no ad and returns; its settings go nowhere.
 */
public class InnovalueSDK {
    private static final InnovalueSDK instance = new InnovalueSDK();

    private final Conf conf = new Conf();

    public static InnovalueSDK getInstance() {
        return instance;
    }

    public Conf getConf() {
        return conf;
    }

    public void setUserName(String mediaKey, String userName) {
    }

    public void startInnovalueActivity(Context context) {
    }

    /** The offerwall screen's settings. */
    public static class Conf {
        public void setVisibleTitle(boolean visible) {
        }

        public void setScreenOrientation(String orientation) {
        }

        public void setVisibleLeftButton(boolean visible) {
        }

        public void setVisibleRightButton(boolean visible) {
        }

        public void setVisibleTileImage(boolean visible) {
        }

        public void setVisiblePointList(boolean visible) {
        }

        public void setTitle(String title) {
        }

        public void setTitleTextSize(int size) {
        }

        public void setTitleTextColor(String color) {
        }

        public void setTitleBackgroundColor(String color) {
        }
    }
}
