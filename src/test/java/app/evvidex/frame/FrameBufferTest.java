package app.evvidex.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;

/** The payload fields CommProtocol names reach the bytes of their offsets (B/S/I/L = 1/2/4/8 bytes). */
public class FrameBufferTest {

    private static final String TABLE = ""
            + "setTmWipGwId I0, setTmWipSnSum S4, setWrSvrLicCode B0, setWrSvrGwId I1, setWrSvrCpId L5, "
            + "setWrSvrWrAckKey I13, setWrSvrAckKey S17, setRpWrSvrResult S0, setBindLicCode B0, setBindCpId L1, "
            + "setBindGwMac I9, setBindSnSum S13, setBindReadType I0, setBindReadCpId L4, setBindReadInfo L12, "
            + "setBindStateType B0, setBindStateId I1, setShareReqGwMac I0, setShareReqCpId L4, setShareCode L0, "
            + "setShareGwMac I8, setRegisterKey B0, setRegisterSourceId I1, setRegisterUserCp I55, "
            + "setResetKey B0, setResetSourceId I1, setResetUserCp I55, setLoginKey B0, setCancelKey B0, "
            + "setPassCpId L0, setCheckCodeKey B0, setCheckCodeDst B1, setCheckCodeSourceId I2, setRdNvType B0, "
            + "setRdNvId0 I1, setRdNvId1 S5, setRdNvParaType B0, setRdNvParaId0 I1, setRdNvParaId1 S5, "
            + "setRdNvParaCpId L7, setGeneraParaType B0, setGeneraParaId I1, setGeneraParaIndex S5, "
            + "setGeneraParaCount S7, setGeneraParaCpId L9, setGeneraParaValue S17, setNvUpId S0, "
            + "setBasicType B0, setMiscOpcode B0, setMiscType B1, setMiscNvId I2, setMiscPort S6, setFlagType B0, "
            + "setFlag B1, setAliLevel B0, setAliLevelNvId S1, setAliLevelReserved S3, setLinkFirstId I0, "
            + "setLinkFirstNum S4, setLinkSecondId I6, setLinkSecondNum S10, setAvId B0, setAvKey L1, "
            + "setAvAction B9, setAvCpId B0, setMcmdId B0, setMcmdKey L1, setMcmdAction B9, setMcmdAvId I10, "
            + "setMcmdRecId B0, setMcmdRecAvId I361, setSensorIndex S0, setGwTableFlag B0, setNvIndex B0, "
            + "setNvRecNum S166, setNvParaIndex B0, setAliAliasSubCmd B0, setAliAliasNum S1, setAliCodeSubCmd B0, "
            + "setAliCodeId S1, setAliCode S3, setAliGroupSubCmd B0, setAliGroup S1, setAliGroupId S3, "
            + "setAliSlotSubCmd B0, setAliSlot S1, setAliSlotId S3, setMaskSubCmd B0, setMaskStatus S1, "
            + "setMask S3, setAliCmdInfo B0, setAliCmd S1, setAliNumSubCmd B0, setAliNumFirst S1, "
            + "setAliNumSecond S3, setAliNumFlag B5, setAliRangeSubCmd B0, setAliRangeStart S1, "
            + "setAliRangeEnd S3, setAliDataSubCmd B0, setAliDataId S1, setAliBytesSubCmd B0, setAliBytesId S1, "
            + "setAliBytesFlag B3, setAliPairSubCmd B0, setAliPairId S1, setUserRecordSubCmd B0, "
            + "setUserRecordId S1, setKeyRecordSubCmd B0, setKeyRecordId S1, setCodeRecordSubCmd B0, "
            + "setCodeRecordId S1, setRuleRecordSubCmd B0, setRuleRecordId S1, setKeyType B0, setWarnNvId S0, "
            + "setGwCodeType B0, setGwCode I1, setChannelCount S0, setLearnId S0, setLearnIndex S2, "
            + "setLearnCpId L4, setLearnCodeType S12, setLearnResult S0, setAirkissType B0, setGwCpFetchType S0, "
            + "setGwCpFetchCpId L2, setMcmdFetchType S0, setMcmdFetchCpId L2, setNvCpFetchType S0, "
            + "setNvCpFetchId I2, setNvParaFetchType S0, setNvParaFetchId I2, setNvParaFetchIndex S6, "
            + "setXxFetchType S0, setAvCpFetchType S0, setAvCpFetchCpId L2, setFetchReach I0, setNewNvIdTable I0, "
            + "setNvDnId S0, setNvDnData L2, setNvDnStatus B10, setNvRdSum B0, setLicCpId L0, setLicFromCp B8, "
            + "setGwWipCount S0, setFetchGwId I0, setFetchOrderType I4, setFetchStart I8, setFetchSnSum S12, "
            + "setDataVersionFlag B0, getLicResult S0, getLicCode S2, getLicFromCp B4, getLicStatus B5, "
            + "getWifiResult S0, getWifiStatus B2, getWifiLevel B3, getAvResult S0, getAvResultId B2, "
            + "getCommand73Data S0, getWrSvrResult S0, getWrSvrGwId I2, getLinkResult S0, getGwResult S0, "
            + "getGwResultFlag B2, getNvResult S0, getNvResultIndex B2, getCancelResult S0, "
            + "getAirkissReportResult S0, getAirkissReportType B2, getChannelResult S0, getLearnReadyResult S0, "
            + "getLearnReadyCodeType S2, getNvDnResult S0, getNvDnFlag B2, getNvDnStatus B3, getNvRdResult S0, "
            + "getNvRdSum B2, getNvRdIds B3, getWarnResult S0, getWarnNvId B2, getWarnCount I3, getWarnIndex S7, "
            + "getSensorResult S0, getSensorStates L130, getFirmwareResult S0, getKeyType B2, "
            + "getKeyListResult S0, getKeyListType B2, getKeyListCount S3, getKeyResult S0, getLockSubCmd B2, "
            + "getEventResult S0, getEventSubCmd B2, getEventId S3, getEventTime B25, getEventValue I26, "
            + "getEventData I30, getAliDataResult S0, getAliDataSubCmd B2, getLockResult S0, "
            + "getLockStatusResult S0, getLockStatus B2, getLockRecordResult S0, getLockRecordSubCmd B2, "
            + "getLockRecordCount S3, getAliCodeResult S0, getAliCodeSubCmd B2, getAliCodeListId S3, "
            + "getAliCodeStart B5, getAliCodeCount S6, getAliCodeTotal B8, getAliSlotResult S0, "
            + "getAliSlotSubCmd B2, getAliSlotListId S3, getAliSlotStart B5, getAliSlotCount S6, "
            + "getAliSlotTotal B8, getAliGroupResult S0, getAliGroupSubCmd B2, getAliGroupListId S3, "
            + "getAliGroupStart B5, getAliGroupCount S6, getAliGroupTotal B8, getAliMaskResult S0, "
            + "getAliMaskSubCmd B2, getAliMaskListId S3, getAliMaskStart B5, getAliMaskCount S6, "
            + "getAliMaskTotal B8, getAliNumResult S0, getAliNumSubCmd B2, getAliAliasResult S0, "
            + "getAliAliasSubCmd B2, getAliRangeResult S0, getAliRangeSubCmd B2, "
            + "getAliRangeListId S3, getAliRangeStart B5, getAliRangeCount S6, getAliRangeTotal B8, "
            + "getAliPairResult S0, getAliPairSubCmd B2, getAliBytesResult S0, getAliBytesSubCmd B2, "
            + "getLockNoticeResult S0, getLockNoticeSubCmd B2, getLockNoticeId S3, getAliLevelResult S0, "
            + "getAliLevelValue B2, getNvParaSubCmd B2, getGeneraResult S0, getGeneraId B2, getNvParaResult S0, "
            + "getNewNvIdResult S0, getNewNvId B2, getFetchReadyResult S0, getFetchReadyType S2, "
            + "getFetchReadyCpId I4, getFetchReadyCount I8, getFetchReadyId I12, getFetchReadyIndex S16, "
            + "getFetchDataResult S0, getFetchDataGwId I2, getFetchDataOrder I6, getFetchDataStart I10, "
            + "getFetchDataCount S14, getFetchCompleteResult S0, getFetchCompleteReach I2, getCommand18Result S0, "
            + "getCommand18Id S2, getCommand18Count S4, getCommand19Result S0, getCommand19Id S2, "
            + "getCommand19Count S4, getDataVersionResult S0, getDataVersionFlag B2, "
            + "getShareReqResult S0, getShareReqCode I2, getShareBindResult S0, getShareBindGwId B2, "
            + "getMcmdResult S0, getMcmdResultId B2, getChangePassResult S0, "
            + "getBindReadResult S0, getBasicType B2, getBasicResult S0, getBasicSubCmd B2, getBasicId B3, "
            + "getBasicListResult S0, getMiscType B2, getFlagResult S0, getFlagSubCmd B2, getFlagValue B3, "
            + "getFlagId B4, getMiscResult S0, getTmWipResult S0, getTmWipGwId I2, getTmWipSnSum S6, "
            + "getTmWipData B8, getGwWipResult S0, getGwWipCount S2, getRegisterResult S0, getLoginResult S0, "
            + "getLoginCpId L2, getLoginCp S10, getLoginSid I12, getLoginData S16, getLogoutResult S0, "
            + "getBindType B2, getBindStateResult S0, getBindStateId B3, getBindStateCount S4, getBindResult S0, "
            + "getCheckCodeResult S0, getCheckCodeDst B2, getCheckCode I3, getResetResult S0, "
            + "getAirkissResult S0, getAirkissType B2, getLockReportSubCmd B0, getLockReportId S1, "
            + "getLockReportData B3, getRecordReportId B0, getRecordReportType S1, getRecordReportTime B3, "
            + "getStatusReportId B0, getStatusReportType S1, getStatusReportTime B3, getDeviceReportId S0, "
            + "getScanGwId I0, getScanMac I4, getScanIp I8, getScanPort S12, getChLearnResult B0, getNvUpId B0, "
            + "getNvUpStatus B1, getRpWrSvrCpId S0, getRpWrSvrGwId I2, getRpWrSvrResult I6, getRpWrSvrData S10, ";

    private static Method method(String name) {
        for (Method m : FrameBuffer.class.getMethods()) {
            if (m.getName().equals(name)) {
                return m;
            }
        }
        throw new AssertionError("no accessor " + name);
    }

    @Test
    public void namedAccessorsUseTheirOffsets() throws Exception {
        for (String row : TABLE.split(", ")) {
            String name = row.split(" ")[0];
            int width = "BSIL".indexOf(row.split(" ")[1].charAt(0));
            width = 1 << width;
            int offset = Integer.parseInt(row.split(" ")[1].substring(1));
            byte[] expected = new byte[1420];
            long value = 0;
            for (int i = 0; i < width; i++) {
                expected[offset + i] = (byte) (0x81 + i);
                value |= (long) (0x81 + i) << (8 * i);
            }
            value = value << (64 - 8 * width) >> (64 - 8 * width);
            FrameBuffer buffer = new FrameBuffer();
            Method m = method(name);
            if (name.startsWith("set")) {
                Class<?> type = m.getParameterTypes()[0];
                Object arg = type == byte.class ? (Object) (byte) value : type == short.class ? (Object) (short) value
                        : type == int.class ? (Object) (int) value : (Object) value;
                m.invoke(buffer, arg);
                assertArrayEquals(row, expected, buffer.data);
            } else {
                buffer.data = Arrays.copyOf(expected, 1420);
                assertEquals(row, value, ((Number) m.invoke(buffer)).longValue());
            }
        }
    }
}
