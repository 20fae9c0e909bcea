/*
 * Builds name suggestions from the context's string resources: fixed lists of room, lamp and
 * curtain names, a list chosen by device type and sub-type, and a bracketed status label decoded
 * from a status byte. Each call looks every string up again and returns a new resizable list, so
 * callers may add to it or change it. getDeviceTypeNames reuses the lamp and curtain lists whole
 * and otherwise returns zero, one or two names.
 */
package com.calmelin.parameters;

import android.content.Context;

import com.calmelin.remotecontrol.R;

import java.util.ArrayList;
import java.util.Arrays;

public class DeviceNames {

	/**
	 * Returns 39 room and floor names in a fixed order; the ArrayList copy of Arrays.asList lets
	 * callers add or remove entries.
	 */
	public static ArrayList<String> getRoomNames(Context con) {
		return new ArrayList<String>(Arrays.asList(
				con.getResources().getString(R.string.doorway),
				con.getResources().getString(R.string.drawing_room),
				con.getResources().getString(R.string.bedroom),
				con.getResources().getString(R.string.guest_room),
				con.getResources().getString(R.string.master_bedroom),
				con.getResources().getString(R.string.secondary_bedroom),
				con.getResources().getString(R.string.reading_room),
				con.getResources().getString(R.string.dining_room),
				con.getResources().getString(R.string.cookhouse),
				con.getResources().getString(R.string.toilet),
				con.getResources().getString(R.string.bathroom),
				con.getResources().getString(R.string.balcony),
				con.getResources().getString(R.string.pet_house),
				con.getResources().getString(R.string.elderly_room),
				con.getResources().getString(R.string.children_room),
				con.getResources().getString(R.string.baby_room),
				con.getResources().getString(R.string.nanny_room),
				con.getResources().getString(R.string.porch),
				con.getResources().getString(R.string.first_floor),
				con.getResources().getString(R.string.second_floor),
				con.getResources().getString(R.string.third_floor),
				con.getResources().getString(R.string.fourth_floor),
				con.getResources().getString(R.string.stairs),
				con.getResources().getString(R.string.passage),
				con.getResources().getString(R.string.corridor),
				con.getResources().getString(R.string.upstairs),
				con.getResources().getString(R.string.downstairs),
				con.getResources().getString(R.string.av_room),
				con.getResources().getString(R.string.recreation_room),
				con.getResources().getString(R.string.workshop),
				con.getResources().getString(R.string.utility_room),
				con.getResources().getString(R.string.cloakroom),
				con.getResources().getString(R.string.bar),
				con.getResources().getString(R.string.garden),
				con.getResources().getString(R.string.greenhouse),
				con.getResources().getString(R.string.garage),
				con.getResources().getString(R.string.lounge),
				con.getResources().getString(R.string.office),
				con.getResources().getString(R.string.living_room)));
	}

	/**
	 * Returns 23 lamp names in a fixed order, also used whole by getDeviceTypeNames for types 2
	 * and 22.
	 */
	public static ArrayList<String> getLampNames(Context con) {
		return new ArrayList<String>(Arrays.asList(
				con.getResources().getString(R.string.lamp),
				con.getResources().getString(R.string.room_lamp),
				con.getResources().getString(R.string.toplight),
				con.getResources().getString(R.string.bedside_lamp),
				con.getResources().getString(R.string.bed_lamp),
				con.getResources().getString(R.string.electric_lamp),
				con.getResources().getString(R.string.droplight),
				con.getResources().getString(R.string.table_lamp),
				con.getResources().getString(R.string.floor_lamp),
				con.getResources().getString(R.string.wall_lamp),
				con.getResources().getString(R.string.pendant_lamp),
				con.getResources().getString(R.string.spotlight),
				con.getResources().getString(R.string.downlight),
				con.getResources().getString(R.string.strip_light),
				con.getResources().getString(R.string.light_bar),
				con.getResources().getString(R.string.hidden_lamp),
				con.getResources().getString(R.string.background_light),
				con.getResources().getString(R.string.reading_light),
				con.getResources().getString(R.string.cabinet_light),
				con.getResources().getString(R.string.wardrobe_lamp),
				con.getResources().getString(R.string.ceiling_light),
				con.getResources().getString(R.string.street_lamp),
				con.getResources().getString(R.string.coloured_lamp)));
	}

	/**
	 * Returns the six curtain names that getDeviceTypeNames gives for type 4.
	 */
	public static ArrayList<String> getCurtainNames(Context con) {
		return new ArrayList<String>(
				Arrays.asList(
						con.getResources().getString(R.string.curtain),
						con.getResources().getString(R.string.window_screening),
						con.getResources().getString(R.string.drape),
						con.getResources().getString(R.string.gauze_curtain),
						con.getResources().getString(R.string.shutters),
						con.getResources().getString(R.string.roller_blind)));
	}

	/**
	 * Maps the device type, and for types 5 and 7 also the sub-type, to suggested names. Branches
	 * that break append type_name last, after any more specific name. Branches that return skip
	 * that step.
	 */
	public static ArrayList<String> getDeviceTypeNames(Context con,
			short device_type, short sub_type) {
		ArrayList<String> deviceTypeNames = new ArrayList<String>();
		// Starts empty so that a break without a match would add an empty string. For this reason
		// the unmatched sub-types return early instead.
		String type_name = "";
		switch (device_type) {
		case 1:// 门窗
			type_name = con.getResources().getString(R.string.open_close);
			break;
		case 2:// 灯
		// Types 2 and 22 both return the full lamp list and add no type name.
		case 22:
			deviceTypeNames.addAll(getLampNames(con));
			return deviceTypeNames;
		case 3:// 安防
			type_name = con.getResources().getString(R.string.security);
			break;
		case 4:// 窗帘
			deviceTypeNames.addAll(getCurtainNames(con));
			return deviceTypeNames;
		case 5:// 安防检测器
			// Sub-type 6 yields door_sensor then rf_doorwind, 7 yields body_sensor then
			// human_body_detector, and 8 yields only infrared_detector.
			switch (sub_type) {
			case 6:
				type_name = con.getResources().getString(R.string.rf_doorwind);
				deviceTypeNames.add(con.getResources().getString(
						R.string.door_sensor));
				break;
			case 7:
				type_name = con.getResources().getString(
						R.string.human_body_detector);
				deviceTypeNames.add(con.getResources().getString(
						R.string.body_sensor));
				break;
			case 8:
				type_name = con.getResources().getString(
						R.string.infrared_detector);
				break;
			default:
				// An unknown sub-type returns the empty list here; a break would append the empty
				// type_name.
				return deviceTypeNames;
			}
			break;
		case 7:// 灾害侦探器
			// Sub-type 10 yields natural_gas_detector then gas_detector, 11 yields smoke_detector
			// then smoke_alarm, and 12 yields only water_immersion_detector; any other sub-type
			// returns an empty list.
			switch (sub_type) {
			case 10:
				type_name = con.getResources().getString(
						R.string.gas_detector);
				deviceTypeNames.add(con.getResources().getString(
						R.string.natural_gas_detector));
				break;
			case 11:
				type_name = con.getResources().getString(
						R.string.smoke_alarm);
				deviceTypeNames.add(con.getResources().getString(
						R.string.smoke_detector));
				break;
			case 12:
				type_name = con.getResources().getString(
						R.string.water_immersion_detector);
				break;
			default:
				return deviceTypeNames;
			}
			break;
		case 8:// 遥控器
			type_name = con.getResources().getString(R.string.remote_control);
			break;
		case 9:// 报警器
			type_name = con.getResources().getString(R.string.audible_visual_alarm);
			// The specific name goes in first, so type 9 gives warner followed by
			// audible_visual_alarm.
			deviceTypeNames.add(con.getResources().getString(
					R.string.warner));
			break;
		// Type 10 gets the same remote_control name as type 8 and the default branch.
		case 10:
			type_name = con.getResources().getString(
					R.string.remote_control);
			break;
		case 28:
			type_name = con.getResources().getString(R.string.air_conditioner);
			break;
		case 30:
			type_name = con.getResources().getString(R.string.SOS);
			break;
		case 37:
			type_name = con.getResources().getString(R.string.sensing_trigger);
			break;
		// Any type not listed, for example 6 or 11, falls back to remote_control.
		default:
			type_name = con.getResources().getString(R.string.remote_control);
			break;
		}
		// Appended after any specific name, so the more specific label always comes first in the
		// list.
		deviceTypeNames.add(type_name);
		return deviceTypeNames;
	}

	/**
	 * When online, the status byte holds two fields: the low two bits (mask 0x03) choose the wifi
	 * text and bits 2 and 3 (mask 0x0C) choose the mobile text. When offline, status is ignored
	 * and only the offline text is used.
	 */
	public static String getStatusText(Context context, boolean online,
			byte status) {
		StringBuffer sb = new StringBuffer();
		if (online) {
			// Low bits 1 mean wifi normal and 2 mean wifi fault; 0 and 3 add nothing.
			switch (status & 0x03) {
			case 1:
				sb.append(context.getResources().getString(R.string.wifi_normal));
				// The comma goes in only when the mobile field is nonzero, so a lone wifi text has
				// no trailing comma. For example, status 0x05 gives low bits 1 and mobile bits 4,
				// which produce wifi_normal, a comma and gprs_normal.
				if ((status & 0x0C) > 0) {
					sb.append(",");
				}
				break;
			case 2:
				sb.append(context.getResources().getString(R.string.wifi_fault));
				if ((status & 0x0C) > 0) {
					sb.append(",");
				}
				break;
			}
			// Masking keeps this to 0, 4, 8 or 12 even for a negative byte; 4 means gprs normal, 8
			// gsm normal, 12 sim fault, and 0 adds nothing.
			switch (status & 0x0C) {
			case 4:
				sb.append(context.getResources().getString(R.string.gprs_normal));
				break;
			case 8:
				sb.append(context.getResources().getString(R.string.gsm_normal));
				break;
			case 12:
				sb.append(context.getResources().getString(R.string.sim_fault));
				break;
			}
		} else {
			sb.append(context.getResources().getString(
					R.string.offline));
		}
		// An online status with nothing to show, such as 0x00 or 0x03, returns an empty string
		// instead of empty brackets.
		if (sb.length() > 0) {
			return "[" + sb.toString() + "]";
		}
		return "";
	}
}
