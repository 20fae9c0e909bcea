/*
 * Renders a number through a small text expression: spaces are stripped, the text is split on '+',
 * and each piece is an ENUM table, a BIT field rule, a '$' placeholder or literal text.
 * parseExpression joins the rendered pieces with a separator and returns null when an ENUM or BIT
 * piece fails; parseExpressionToList turns pieces into ExpressionItem records and skips pieces it
 * cannot parse. Both gate on hasTypeMarker and choose among '|'-separated alternatives by
 * colorSelect. No mutable state is shared; only the constant tables are.
 */
package app.expression;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.util.FileLogger;

/**
 * 表达式解析器。
 * 表达式可能包含枚举值映射、位域提取、单位拼接和动态数值替换。
 */
public class ExpressionParser {
    /**
     * Gates only the Log.d calls; FileLogger calls run regardless.
     */
    private static final boolean debug = DebugFlags.DEBUG;
    /**
     * Unit suffixes that end a '$' placeholder in a BIT rule, tried in this order; the first one
     * contained wins.
     */
    private static final String[] UNITS = {"%", "°C", "°F", "℃"};
    /**
     * Piece kinds by index, matched by substring in this order, so a piece containing both ENUM
     * and $ counts as ENUM.
     */
    private static final String[] TYPE_MARKERS = {"ENUM", "BIT", "$"};

    /**
     * Rescans from the start after each cut until no occurrence is left.
     */
    private static String removeAll(String source, String target) {
        if (source == null) return null;
        String res = source;

        int index = res.indexOf(target);
        while(index != -1) {
            res = res.substring(0, index) + res.substring(index + target.length());
            index = res.indexOf(target);
        }

        return res;
    }

    /**
     * Reads a bit field of value as a piece like BIT2-4:0=Off,1=On describes, returning its text,
     * an empty string when nothing matches, or null for a malformed rule.
     */
    private static String parseBitExpression(String expression, long value) {
        String[] words = removeAll(expression, "BIT").split(":");
        byte width;
        byte offset;

        // Needs exactly a field spec and a text part; BIT0 or BIT0: fails.
        if (words.length != 2) {
            FileLogger.logDebug("StrExpreHelper", "ParseBitExpre,expression lack param");
            return null;
        }

        try {
            // A range lo-hi covers bits lo through hi: BIT2-4 gives width 3 and offset 2, while a
            // single number is a one-bit field.
            if (words[0].contains("-")) {
                String[] bytes = words[0].split("-");
                var len1 = Integer.parseInt(bytes[1]);
                var len2 = Integer.parseInt(bytes[0]);
                width = (byte) (len1 - len2 + 1);
                offset = (byte) Integer.parseInt(bytes[0]);
            }else {
                width = 1;
                offset = (byte) Integer.parseInt(words[0]);   //偏移量
            }

            long mask = 0L;
            for (int i = 0; i < width; i++) {
                mask |= (1L << i);
            }
            // mask has width low bits set; shifted to offset, ANDed with value and shifted back it
            // isolates the field: value 22 (10110) with width 3 and offset 2 gives option 5 (101).
            long option = ((mask << offset) & value) >> offset;

            // Table form k=text,...: the first key equal to the field wins, entries without
            // exactly one '=' are skipped, and a non-numeric key throws and yields null.
            if (words[1].contains("=")) {
                //枚举
                String[] values = words[1].split(",");
                for (int i = 0; i < values.length; i++) {
                    String[] vals = values[i].split("=");
                    if(vals.length != 2) continue;
                    int key = Integer.valueOf(vals[0]);
                    if(option == key) return vals[1];
                }
            } else if (words[1].contains("$")) {
                //动态参数,通过表达式参数取值
                int i = 0;
                for (; i < UNITS.length; i++) {
                    if (words[1].contains(UNITS[i])) break;
                }
                // -1 marks a placeholder with no unit, which then runs to the end of the text.
                if (i == UNITS.length) i = -1;

                String holder;
                int begin = words[1].indexOf("$");
                if(i != -1) {
                    int end = words[1].indexOf(UNITS[i]);
                    holder = words[1].substring(begin, end);
                } else {
                    holder = words[1].substring(begin);
                }

                // Every occurrence of holder becomes the field in decimal: BIT0-7:$% with value 5
                // gives 5%.
                return words[1].replace(holder, String.valueOf(option));
            } else {
                //非零时输出文本
                if(option != 0) return words[1];
            }
        } catch(Exception e) {
            e.printStackTrace();
            FileLogger.logDebug("StrExpreHelper", "on ParseBitExpre exception,expression error");
            return null;
        }

        // Reached when no table key matches or a plain-text rule sees a zero field; callers treat
        // it as an empty, successful result.
        return "";
    }

    /**
     * Entries whose parsing or lookup throws are caught and skipped; null is returned when no key
     * equals value.
     */
    private static String parseEnumExpression(String expression, long value) {
        // exp[1] is the table; a ':' inside the table text gives more than two parts and the piece
        // fails.
        String[] exp = expression.split(":");
        if (exp.length != 2) {
            if(debug) Log.d("StrExpreHelper", "ParseEnumExpre,expression error");
            return null;
        }
        String[] retAry = exp[1].split(",");
        for (int i = 0; i < retAry.length; i++) {
            String[] ret = retAry[i].split("=");
            if (ret.length != 2) {
                if(debug) Log.d("StrExpreHelper", "ParseEnumExpre,expression error");
            }
            try {
                int res = Integer.parseInt(ret[0]);
                if (res == value) {
                    return ret[1];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(debug) Log.d("StrExpreHelper", "ParseEnumExpre,invalid param");
        return null;
    }

    /**
     * Returns null when the expression has no marker or an ENUM or BIT piece fails.
     */
    public static String parseExpression(String expression, long data, String split, byte colorSelect) {
        String res = expression;
        if(res == null || !hasTypeMarker(res)) {
            if(debug) Log.d("StrExpreHelper", "ParseExpre, expression error");
            return null;
        }

        if(res.contains(" ")) {
            res = removeAll(res, " ");
        }

        StringBuffer builder = new StringBuffer();
        // split takes a regex, so '+' is put in a class; piece text itself cannot contain '+'.
        String[] elem = res.split("[+]");
        for (int i = 0; i < elem.length; i++) {
            int idx = 0;
            for (; idx < TYPE_MARKERS.length; idx++) {
                if(elem[i].contains(TYPE_MARKERS[idx])) {
                    break;
                }
            }

            if (idx < TYPE_MARKERS.length) {
                switch (idx) {
                    case 0: //ENUM
                        String info = parseEnumExpression(elem[i], data);
                        if(info == null) return null;//解析失败
                        // Alternatives separated by '|' are indexed by colorSelect, falling back
                        // to the first when out of range: 1=On|Run with colorSelect 1 gives Run.
                        if(info.contains("|")) {
                            String[] colorArray = info.split("\\|");
                            if(colorSelect < colorArray.length) {
                                info = colorArray[colorSelect];
                            } else {
                                info = colorArray[0];
                            }
                        }
                        builder.append(info);
                        break;
                    case 1: //BIT
                        info = parseBitExpression(elem[i], data);
                        if(info == null) return null;   //解析失败
                        if(info.contains("|")) {
                            String[] colorArray = info.split("\\|");
                            if(colorSelect < colorArray.length) {
                                info = colorArray[colorSelect];
                            } else {
                                info = colorArray[0];
                            }
                        }

                        builder.append(info);
                        break;
                    case 2: //动态参数,通过表达式参数取值
                        // The whole piece becomes data in decimal; any text around the '$' is
                        // dropped.
                        builder.append(data);
                        break;
                    default:
                        break;
                }

                // No separator is added while the output is still empty; after that every piece,
                // even an empty one, adds one.
                if(builder.length() == 0) continue;
            } else {
                builder.append(elem[i]);
                if(builder.length() == 0) continue;
            }

            // ENUM:0=Off,1=On+BIT0:Alarm with data 1 and a space as split gives "On Alarm " with a
            // trailing separator.
            builder.append(split);
        }

        return builder.toString();
    }

    /**
     * Malformed pieces are logged and skipped instead of failing the call; null is returned only
     * when no marker is present.
     */
    public static List<ExpressionItem> parseExpressionToList (String expression, long data, byte colorSelect) {
        String res = expression;
        if(res == null || !hasTypeMarker(res)) {
            if(debug) Log.d("StrExpreHelper", "ParseExpreToList, expression error");
            return null;
        }

        if(res.contains(" ")) {
            res = removeAll(res, " ");
        }

        List<ExpressionItem> list = new ArrayList<>();
        String[] elem = res.split("[+]");
        for (int i = 0; i < elem.length; i++) {
            int idx = 0;
            for (; idx < TYPE_MARKERS.length; idx++) {
                if(elem[i].contains(TYPE_MARKERS[idx])) {
                    break;
                }
            }

            if (idx < TYPE_MARKERS.length) {
                switch (idx) {
                    case 0: //ENUM
                        // Unlike parseEnumExpression this does not stop at the first match: each
                        // entry whose key equals data adds an item with startBit 0 and the key as
                        // value.
                        String[] exp = elem[i].split(":");
                        if (exp.length != 2) {
                            if(debug) Log.d("StrExpreHelper", "ParseEnumExpre,expression error");
                            break;
                        }

                        String[] retAry = exp[1].split(",");
                        for (int index = 0; index < retAry.length; index++) {
                            String[] pair = retAry[index].split("=");
                            if (pair.length != 2) {
                                if(debug) Log.d("StrExpreHelper", "ParseEnumExpre,expression error");
                                continue;
                            }

                            try {
                                int key = Integer.parseInt(pair[0]);
                                if (key == data) {
                                    String info = pair[1];
                                    if(info.contains("|")) {
                                        String[] colorArray = info.split("\\|");
                                        if(colorSelect < colorArray.length) {
                                            info = colorArray[colorSelect];
                                        } else {
                                            info = colorArray[0];
                                        }
                                    }

                                    list.add(new ExpressionItem(info, (byte) 0, (byte) key));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 1: //BIT
                        // Unlike parseBitExpression there is no '$' branch: a rule without '=' is
                        // shown verbatim when the field is non-zero.
                        String[] words = removeAll(elem[i], "BIT").split(":");
                        byte width;
                        byte offset;

                        if (words.length != 2) {
                            FileLogger.logDebug("StrExpreHelper", "ParseBitExpre,expression lack param");
                            break;
                        }

                        try {
                            if (words[0].contains("-")) {
                                String[] bytes = words[0].split("-");
                                var len1 = Integer.parseInt(bytes[1]);
                                var len2 = Integer.parseInt(bytes[0]);
                                width = (byte) (len1 - len2 + 1);
                                offset = (byte) Integer.parseInt(bytes[0]);
                            }else {
                                width = 1;
                                offset = (byte) Integer.parseInt(words[0]);   //偏移量
                            }

                            long mask = 0L;
                            for (int index = 0; index < width; index++) {
                                mask |= (1L << index);
                            }
                            long option = ((mask << offset) & data) >> offset;

                            // Starts empty so that a well-formed BIT piece always yields one item,
                            // with empty text when nothing matches.
                            String info = "";
                            if (words[1].contains("=")) {
                                //枚举
                                String[] values = words[1].split(",");
                                for (int index = 0; index < values.length; index++) {
                                    String[] vals = values[index].split("=");
                                    if(vals.length != 2) continue;
                                    int key = Integer.valueOf(vals[0]);
                                    if(option == key) {
                                        info = vals[1];
                                        break;
                                    }
                                }
                            } else {
                                //非零时输出文本
                                if(option != 0) {
                                    info = words[1];
                                }
                            }

                            if(info.contains("|")) {
                                String[] colorArray = info.split("\\|");
                                if(colorSelect < colorArray.length) {
                                    info = colorArray[colorSelect];
                                } else {
                                    info = colorArray[0];
                                }
                            }

                            // The byte casts keep only the low 8 bits: option 300 is stored as 44.
                            list.add(new ExpressionItem(info, offset, (byte) option));
                        } catch(Exception e) {
                            e.printStackTrace();
                            FileLogger.logDebug("StrExpreHelper", "on ParseBitExpre exception,expression error");
                        }

                        break;
                    case 2: //动态参数,通过表达式参数取值
                        // A '$' piece carries no text, only data truncated to a byte.
                        list.add(new ExpressionItem("", (byte) 0, (byte) data));
                        break;
                    default:
                        break;
                }
            } else {
                list.add(new ExpressionItem(elem[i], (byte) 0, (byte) data));
            }
        }

        return list;
    }

    /**
     * True when ENUM, BIT or $ appears anywhere; expression must not be null, which both parsers
     * check first.
     */
    public static boolean hasTypeMarker (String expression) {
        boolean bRes = false;
        for (int i = 0; i < TYPE_MARKERS.length; i++) {
            if (expression.contains(TYPE_MARKERS[i])) bRes = true;
        }
        return bRes;
    }
}
