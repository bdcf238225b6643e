package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's backlight control, a device that no registry serves. It sets no
 * light; it prints each call on one line, so a run shows the backlight being set.
 */
public class DeviceControl {
	public static void setLights(int num, int level) {
		System.out.println("lights " + num + " " + level);
	}
}
