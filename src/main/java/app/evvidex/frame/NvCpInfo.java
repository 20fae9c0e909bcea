package app.evvidex.frame;

import app.lib.comm.model.PhoneEntry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * An alarm host's settings as its gateway stores them (SaveData.store): the phones it calls, its
 * daily plan, the three devices its alarm drives, the disarm delay and code, the power and voice
 * options, and the gateway that relays it. 212 bytes, little-endian: phoneMode 1, 4 phones of
 * number 20, phoneAlarm 1, messageAlarm 1, 6 plan steps of action 1 and time 4, 3 alarm outputs
 * of code 4 and vendor 2, alarmOutChecked 3, alarmOutOption, delay, disarmEnabled 1 each,
 * disarmPassword 4, powerDcMode, powerDcSelected, voiceUnsupported, voiceIndex 1 each, relayGwId 4,
 * option 4, the infrared module's device id 32 (text, as the IR code library knows it), then zeros.
 */
public class NvCpInfo {
    public byte phoneMode;
    public PhoneEntry[] phones = new PhoneEntry[4];
    public ScheduleEntry[] schedules = new ScheduleEntry[6];
    public AlarmOutPair[] alarmOuts = new AlarmOutPair[3];
    public byte[] alarmOutChecked = new byte[3];
    public byte alarmOutOption;
    public byte delay;
    public byte disarmEnabled;
    public int disarmPassword;
    public byte powerDcMode;
    public byte powerDcSelected;
    public byte voiceUnsupported;
    public byte voiceIndex;
    public int relayGwId;
    public int option;
    public byte[] devId = new byte[32];

    public NvCpInfo() {
        for (int i = 0; i < phones.length; i++) {
            phones[i] = new PhoneEntry();
        }
        for (int i = 0; i < schedules.length; i++) {
            schedules[i] = new ScheduleEntry();
        }
        for (int i = 0; i < alarmOuts.length; i++) {
            alarmOuts[i] = new AlarmOutPair();
        }
    }

    public void load(byte[] bytes, int offset) {
        ByteBuffer in = ByteBuffer.wrap(bytes, offset, 212).order(ByteOrder.LITTLE_ENDIAN);
        phoneMode = in.get();
        for (PhoneEntry phone : phones) {
            in.get(phone.number);
            phone.phoneAlarm = in.get();
            phone.messageAlarm = in.get();
        }
        for (ScheduleEntry step : schedules) {
            step.action = in.get();
            step.time = in.getInt();
        }
        for (AlarmOutPair out : alarmOuts) {
            out.code = in.getInt();
            out.vendor = in.getShort();
        }
        in.get(alarmOutChecked);
        alarmOutOption = in.get();
        delay = in.get();
        disarmEnabled = in.get();
        disarmPassword = in.getInt();
        powerDcMode = in.get();
        powerDcSelected = in.get();
        voiceUnsupported = in.get();
        voiceIndex = in.get();
        relayGwId = in.getInt();
        option = in.getInt();
        in.get(devId);
    }

    public byte[] toBytes() {
        ByteBuffer out = ByteBuffer.allocate(212).order(ByteOrder.LITTLE_ENDIAN).put(phoneMode);
        for (PhoneEntry phone : phones) {
            out.put(Arrays.copyOf(phone.number, 20)).put(phone.phoneAlarm).put(phone.messageAlarm);
        }
        for (ScheduleEntry step : schedules) {
            out.put(step.action).putInt(step.time);
        }
        for (AlarmOutPair pair : alarmOuts) {
            out.putInt(pair.code).putShort(pair.vendor);
        }
        out.put(Arrays.copyOf(alarmOutChecked, 3)).put(alarmOutOption).put(delay).put(disarmEnabled)
                .putInt(disarmPassword).put(powerDcMode).put(powerDcSelected).put(voiceUnsupported).put(voiceIndex)
                .putInt(relayGwId).putInt(option).put(Arrays.copyOf(devId, 32));
        return out.array();
    }
}
