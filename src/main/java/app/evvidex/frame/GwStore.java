package app.evvidex.frame;

/**
 * The settings block of a gateway record (SaveData.store): 212 bytes that hold an alarm host's
 * NvCpInfo.
 */
public class GwStore {
    public byte[] code = new byte[212];

    public NvCpInfo copy() {
        NvCpInfo info = new NvCpInfo();
        info.load(code, 0);
        return info;
    }

    public void saveTo(NvCpInfo info) {
        code = info.toBytes();
    }
}
