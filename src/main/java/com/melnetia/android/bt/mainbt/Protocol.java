/*
 * Byte codes used by the messages exchanged over the connection. Several values repeat across
 * groups, such as 0x01 for FLAG_ORIENTATION_LANDSCAPE and FLAG_KEY_HOME, and 0x05 for
 * FLAG_KEY_NEXT and FLAG_MUSIC. So a code's meaning depends on the field it appears in.
 */
package com.melnetia.android.bt.mainbt;

public class Protocol {
	/**
	 * Two header values: 10 here and 11 in FLAG_HEADER_TO_ARM.
	 */
	public static final byte FLAG_HEADER = 10;

	public static final byte FLAG_ORIENTATION = 0x02;// orientation protocol
	public static final byte FLAG_ORIENTATION_LANDSCAPE = 0x01;
	public static final byte FLAG_ORIENTATION_PORTRAIT = 0x02;

	// =====
	public static final byte FLAG_CALL = 0x03;
	/**
	 * Java bytes are signed, so -1 is sent as 0xFF.
	 */
	public static final byte FLAG_EXIT = -1;
	public static final byte FLAG_END_CALL = 0x04;
	// =====
	public static final byte FLAG_KEY_HOME = 0x01;
	public static final byte FLAG_KEY_MENU = 0x02;
	public static final byte FLAG_KEY_BACK = 0x03;
	public static final byte FLAG_KEY_PREVIOUS = 0x04;
	public static final byte FLAG_KEY_NEXT = 0x05;
	// ==========
	public static final byte FLAG_HOME = 0x08;
	public static final byte FLAG_MENU = 0x09;
	public static final byte FLAG_BACK = 0x0A;
	public static final byte FLAG_KEYBOARD = 0x13;
	public static final byte FLAG_MOUSE = 0x12;
	// -------------------
	public static final byte FLAG_PHONE_TYPE = 0x17;// phone_type
	public static final byte FLAG_NAVIGATION = 0x16;// navigation
	public static final byte FLAG_SYSTEM_TIME = 0x26;// system time
	/**
	 * Decimal values; 24, 40 and 41 are 0x18, 0x28 and 0x29, clear of the hex codes in this group.
	 */
	public static final byte FLAG_CONTROL_MODE = 24;
	public static final byte FLAG_DRIVING_STATUS = 40;
	public static final byte FLAG_CAR_INFO = 41;

	// -------------------
	public static final byte FLAG_DRAG_LEFT = 0x0C;// finger drag
	public static final byte FLAG_DRAG_RIGHT = 0x0D;// finger drag
	public static final byte FLAG_DRAG_UP = 0x0E;// finger drag
	public static final byte FLAG_DRAG_DOWN = 0x0F;// finger drag
	public static final byte FLAG_POWER = 0x0B;
	public static final byte FLAG_PARAM_FILE = 0x21;
	/**
	 * Equal to FLAG_PC_DONT_CONTROL_PHONE_MODE (0), so the two can only be told apart by position.
	 */
	public static final byte FLAG_HEARTBEAT_REQUEST = 0x00;
	public static final byte FLAG_HEARTBEAT = 0x20;
	public static final byte FLAG_HEADER_TO_ARM = 11;
	public static final byte FLAG_MUSIC = 0x05;
	public static final byte FLAG_VOLUME_UP = 0x06;
	public static final byte FLAG_VOLUME_DOWN = 0x07;

	public static final byte ROOT_STATE = 0x24;

	public static final byte FLAG_RESOLUTION = 0x22;// resolution protocol

	public static final byte HID_STATE = 0x23;

	/**
	 * 25 and 42 are 0x19 and 0x2A.
	 */
	public static final byte FLAG_CARPC_STRETCH = 25;

	public static final byte FLAG_SCREEN_HORIZONTAL = 42;

	// ==================
	public static final byte FLAG_PC_DONT_CONTROL_PHONE_MODE = 0;
	public static final byte FLAG_PC_CONTROL_PHONE_MODE = 1;

}
