/*
 * Gathers constants that the app shares. These are the broadcast action strings sent when the SPP
 * and HID links change, such as the ones BluetoothConnectionService sends. They also cover, for
 * each link state, the drawable and string resource IDs that the connection screen puts on its
 * button, top image and text, background and progress point. The nested class names the state, so
 * code picks, for example, Common.HID.Timeout.layout_top_text for a HID timeout.
 */
package com.melnetia.android.bt.mainbt;

import com.melnetia.android.bt.R;

/**
 * The app's broadcast actions, and the resources that the connection screen shows in each state.
 */
public class Common {

    public static class Action {
        /**
         * Each action is this prefix plus its own name, so MELNETIA_TEXT is
         * "com.melnetia.android.bt.MELNETIA_TEXT", qualified by the app's package name.
         */
        static final String PREFIX = "com.melnetia.android.bt.";
        public static final String MELNETIA_HID_CONNECTED = PREFIX + "MELNETIA_HID_CONNECTED";
        public static final String MELNETIA_HID_DISCONNECTED = PREFIX + "MELNETIA_HID_DISCONNECTED";
        public static final String MELNETIA_SPP_CONNECTED = PREFIX + "MELNETIA_SPP_CONNECTED";
        public static final String MELNETIA_SPP_DISCONNECTED = PREFIX + "MELNETIA_SPP_DISCONNECTED";
        /**
         * The combined actions carry both link states in one broadcast; BluetoothConnectionService
         * sends SPP_DISCONNECTED_HID_DISCONNECTED when its link check finds the SPP state no
         * longer connected.
         */
        public static final String MELNETIA_SPP_CONNECTED_HID_CONNECTED = PREFIX + "MELNETIA_SPP_CONNECTED_HID_CONNECTED";
        public static final String MELNETIA_SPP_CONNECTED_HID_DISCONNECTED = PREFIX + "MELNETIA_SPP_CONNECTED_HID_DISCONNECTED";
        public static final String MELNETIA_SPP_DISCONNECTED_HID_DISCONNECTED = PREFIX + "MELNETIA_SPP_DISCONNECTED_HID_DISCONNECTED";
        public static final String MELNETIA_HID_CONNECTED_TIMEOUT = PREFIX + "MELNETIA_HID_CONNECTED_TIMEOUT";
        public static final String MELNETIA_VIDEO_STOP_PROMPT = PREFIX + "MELNETIA_VIDEO_STOP_PROMPT";
        public static final String MELNETIA_BLUETOOTH_CLOSE_MSG = PREFIX + "MELNETIA_BLUETOOTH_CLOSE_MSG";
        public static final String MELNETIA_TEXT = PREFIX + "MELNETIA_TEXT";
    }

    /**
     * The drawable selector and label for the screen's button, one pair for each link state.
     */
    public static class Button {
        public static class Disconnected {
            public static final int selector = R.drawable.btn_enter_setting_selector;
            public static final int selector_text = R.string.bt_enter_setting;
        }

        public static class Connected {
            public static final int selector = R.drawable.btn_back2home_selector;
            public static final int selector_text = R.string.startdasmart;
        }
    }

    /**
     * The two cable states differ in top image, top text and the line drawable.
     */
    public static class HDMI {
        public static class Disconnected {
            public static final int layout_top_image = R.drawable.nolink;
            public static final int layout_top_text = R.string.nolink_1;
            public static final int line = R.drawable.usb_onlink;
        }

        public static class Connected {
            public static final int layout_top_image = R.drawable.bt_car;
            public static final int layout_top_text = R.string.nolink_2;
            public static final int line = R.drawable.usb_link;
        }
    }

    /**
     * Uses the same image and text as HID.Timeout (bt_ts with nolink_3), so these two states look
     * alike on the top of the screen.
     */
    public static class BluetoothDevice {
        public static class Unpaired {
            public static final int layout_top_image = R.drawable.bt_ts;
            public static final int layout_top_text = R.string.nolink_3;
        }
    }

    public static class HID {
        public static class Disconnected {
            public static final int layout_top_image = R.drawable.bt_car;
            public static final int layout_top_text = R.string.nolink_4;
            public static final int loading_text = R.string.connectting;
        }

        public static class Connected {
            public static final int layout_top_linksuc = R.string.linksuc;
            public static final int loading_text = R.string.connectsuc;
            public static final int point = R.drawable.noling_tx_ok;
            public static final int layout_background = R.drawable.bg;
        }

        public static class Timeout {
            public static final int layout_top_image = R.drawable.bt_ts;
            public static final int layout_top_text = R.string.nolink_3;
            public static final int layout_background = R.drawable.bg_input_device;
        }
    }

    /**
     * Disconnected reuses the connectting string that HID.Disconnected also shows.
     */
    public static class SPP {
        public static class Disconnected {
            public static final int loading_text = R.string.connectting;
            public static final int point = R.drawable.noling_tx;
        }

        public static class Connected {
            public static final int loading_text = R.string.sppconnectsuc;
            public static final int layout_background = R.drawable.bg;
            /**
             * Eight drawables, noling_1 to noling_8, at indexes 0 to 7; an index of 8 or more
             * throws ArrayIndexOutOfBoundsException.
             */
            public static final int[] point = {R.drawable.noling_1, R.drawable.noling_2,
                    R.drawable.noling_3, R.drawable.noling_4, R.drawable.noling_5,
                    R.drawable.noling_6, R.drawable.noling_7, R.drawable.noling_8};
        }

        public static class Timeout {
            public static final int layout_top_image = R.drawable.bt_ts;
            public static final int layout_top_text = R.string.nolink_5;
            public static final int layout_background = R.drawable.bg_timeout;
        }

        /**
         * Shares the top image with Timeout but has its own text (nolink_6 instead of nolink_5)
         * and its own background.
         */
        public static class TimeoutSecondTime {
            public static final int layout_top_image = R.drawable.bt_ts;
            public static final int layout_top_text = R.string.nolink_6;
            public static final int layout_background = R.drawable.bg_timeout_secondtime;
        }
    }
}
