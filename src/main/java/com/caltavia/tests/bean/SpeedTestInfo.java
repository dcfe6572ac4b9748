/*
 * Plain holder of finished and total byte counts plus a speed.
 */
package com.caltavia.tests.bean;

public class SpeedTestInfo {
	public int hadfinishByte;
	public int totalByte;
	public double speed;
}
