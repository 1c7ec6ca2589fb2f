/*
 * Names five alarm kinds as integer codes 1 through 5; none uses 0.
 */
package com.velrotro.pke.content;

public class RAlarmConstant {
	public static final int ALARM_ACC = 1;
	public static final int ALARM_DOOR = 2;
	public static final int ALARM_HOOD = 3;
	public static final int ALARM_TRUNK = 4;
	public static final int ALARM_BRAKE = 5;

}
