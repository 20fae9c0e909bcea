/*
 * Maps the byte codes and key indexes used by the infrared remote to display text, and maps key
 * indexes to infrared key codes. The mode and wind-speed lookups read localized strings from the
 * given Resources. The key-name lists and getKeyCode share one index order from 0 to 40, so a
 * position chosen from either name list can be passed straight to getKeyCode to get that key's
 * code.
 */
package com.calmelin.remotecontrol.infrared;

import android.content.res.Resources;

import com.calmelin.remotecontrol.R;

import java.util.Arrays;
import java.util.List;

public abstract class InfraredText {
    /**
     * Accepts mode codes 0 to 4, so flag 3 yields the mode_refrigeration string; any other byte
     * value, negatives included, matches no case and returns the empty string.
     */
    public static String getModeName(Resources res,byte flag){
        // Starting from an empty string rather than null means unknown codes still give callers a
        // usable String.
        String back="";
        switch (flag){
            case 0:
                back=res.getString(R.string.mode_auto);
                break;
            case 1:
                back=res.getString(R.string.mode_dehumidify);
                break;
            case 2:
                back=res.getString(R.string.mode_heating);
                break;
            case 3:
                back=res.getString(R.string.mode_refrigeration);
                break;
            case 4:
                back=res.getString(R.string.mode_airsuply);
                break;
        }
        return back;
    }

    /**
     * Only codes 0 to 3 are mapped, e.g. flag 2 yields wspeed_two; 4 or any negative value returns
     * the empty string.
     */
    public static String getWindSpeedName(Resources res,byte flag){
        String back="";
        switch(flag){
            case 0:
               back=res.getString(R.string.wspeed_auto);
                break;
            case 1:
              back=res.getString(R.string.wspeed_one);
                break;
            case 2:
              back=res.getString(R.string.wspeed_two);
                break;
            case 3:
                back=res.getString(R.string.wspeed_three);
                break;
        }
        return back;
    }

    // 返回按键的名称
    public static List<String> getKeyNames(boolean language){
        // true picks the Chinese labels and false the English ones. Both lists hold 41 entries in
        // the same order, matching getKeyCode's indexes. Arrays.asList returns a fixed-size list,
        // so callers cannot add or remove entries.
        if (language)
            return Arrays.asList("电源","菜单","上","下","左","右","ok","返回","确认","退出",
                    "频道-","频道+","静音","音量-","音量+","输入源",
                    "睡眠","主页","hdmi1","hdmi2","清晰度","颜色模式","视频","AUX","USB","广播","风速","摇头","定时","负离子","灯",
                    "0","1","2","3","4","5","6","7","8","9"
            );
        else return Arrays.asList("power","menu","up","down","left","right","ok","back","confirm","exit",
                "ch-","ch+","mute","volume-","volume+","signal",
                "sleep","boot","hdmi1","hdmi2","sharpness","color-mode","video","AUX","USB","radio","fan-speed","oscillation","timer","anion","lamp",
                "0","1","2","3","4","5","6","7","8","9"
                );
    }


    // Infrared key code for the key at the same index in getKeyNames
    public static long getKeyCode(int index){
        // Each code here equals a multiple of 256 plus 1, e.g. index 2 ("up") gives 2*256+1 = 513.
        // Codes do not always rise with the index: index 10 ("ch-") gives 2817 while index 11
        // ("ch+") gives 2561.
        switch (index){
            case 0: return  1L;
            case 1: return  257L;
            case 2: return   513L;
            case 3: return   769L;
            case 4: return   1025L;
            case 5: return   1281L;
            case 6: return   1537L;
            case 7: return   1793L;
            case 8: return   2049L;
            case 9: return   2305L;

            case 10: return  2817L;
            case 11: return  2561L;
            case 12: return 3073L;
            case 13: return   3585L;
            case 14: return  3329L;
            case 15: return 3841L;

            case 16: return   4097L;
            case 17: return   4353L;
            case 18: return   4609L;
            case 19: return   4865L;
            case 20: return   5121L;
            case 21: return   5377L;

            case 22: return  5633L;
            case 23: return   5889L;
            case 24: return   6145L;
            case 25: return   6401L;


            case 26: return  6657L;
            case 27: return  6913L;
            case 28: return  7169L;
            case 29: return  7425L;
            case 30: return  7681L;

            case 31: return  8193L;
            case 32: return  8449L;
            case 33: return  8705L;
            case 34: return  8961L;
            case 35: return  9217L;
            case 36: return  9473L;
            case 37: return  9729L;
            case 38: return  9985L;
            case 39: return  10241L;
            case 40: return  10497L;
        }
        // Any index outside 0 to 40 falls through to 0.
        return 0l;
    }
}
