package app.expression;

import com.calmelin.remotecontrol.R;

/**
 * The string resources that the communication classes show: room names, device states, Wi-Fi
 * setup results and the gateway's error codes.
 */
public final class ResourceIds {
    public static final int presetRoomFirst = R.string.all_devices;
    public static final int presetRoomSecond = R.string.mcmd;
    public static final int presetRoomThird = R.string.av;
    public static final int fallbackRoom = R.string.default_room;
    public static final int DEFAULT_ROOM_NAME = R.string.default_room;
    public static final int stateInvalid = R.string.invalid;
    public static final int stateOffline = R.string.offline;
    public static final int evviDexSuccess = R.string.network_config_successful;
    public static final int evviDexFailed = R.string.network_config_failed;
    public static final int evviDexError = R.string.evvidex_error;
    public static final int evviDexMoreResults = R.string.evvidex_more_results;
    public static final int error_code_0 = R.string.error_code_0;
    public static final int error_code_1 = R.string.error_code_1;
    public static final int error_code_2 = R.string.error_code_2;
    public static final int error_code_3 = R.string.error_code_3;
    public static final int error_code_4 = R.string.error_code_4;
    public static final int error_code_6 = R.string.error_code_6;
    public static final int error_code_7 = R.string.error_code_7;
    public static final int error_code_9 = R.string.error_code_9;
    public static final int error_code_10 = R.string.error_code_10;
    public static final int error_code_14 = R.string.error_code_14;
    public static final int error_code_15 = R.string.error_code_15;
    public static final int error_code_16 = R.string.error_code_16;
    public static final int error_code_19 = R.string.error_code_19;
    public static final int error_code_21 = R.string.error_code_21;
    public static final int error_code_22 = R.string.error_code_22;
    public static final int error_code_25 = R.string.error_code_25;
    public static final int error_code_26 = R.string.error_code_26;
    public static final int error_code_29 = R.string.error_code_29;
    public static final int error_code_33 = R.string.error_code_33;
    public static final int error_code_34 = R.string.error_code_34;
    public static final int error_code_35 = R.string.error_code_35;
    public static final int error_code_40 = R.string.error_code_40;
    public static final int error_code_51 = R.string.error_code_51;
    public static final int error_code_52 = R.string.error_code_52;
    public static final int error_code_56 = R.string.error_code_56;
    public static final int error_code_57 = R.string.error_code_57;
    public static final int error_code_58 = R.string.error_code_58;
    public static final int error_code_59 = R.string.error_code_59;
    public static final int error_code_60 = R.string.error_code_60;
    public static final int error_code_61 = R.string.error_code_61;
    public static final int error_code_62 = R.string.error_code_62;
    public static final int error_code_63 = R.string.error_code_63;
    public static final int error_code_64 = R.string.error_code_64;
    public static final int error_code_65 = R.string.error_code_65;
    public static final int error_code_66 = R.string.error_code_66;
    public static final int error_code_67 = R.string.error_code_67;
    public static final int error_code_68 = R.string.error_code_68;
    public static final int error_code_69 = R.string.error_code_69;
    public static final int error_code_70 = R.string.error_code_70;
    public static final int error_code_71 = R.string.error_code_71;
    public static final int error_code_72 = R.string.error_code_72;
    public static final int error_code_73 = R.string.error_code_73;
    public static final int error_code_default = R.string.error_unknown;
}
