package app.evvidex.frame;

/*
 * 报文缓存
 */
public class FrameBuffer2 {

    public byte[]  buffer;                                  //缓存

    public FrameBuffer2() {
        // This is a fixed 1000-byte area. The frame constructor copies toBytes into its start, so
        // a longer frame throws.
        buffer = new byte[1000];
    }

    public FrameBuffer2(RequestFrame frame) {
        buffer = new byte[1000];
        byte[] frameBuffer = frame.toBytes();
        for (int i=0; i<frameBuffer.length; i++)
            buffer[i] = frameBuffer[i];
    }

    /**
     * Reads length headers, with length taken as unsigned 0 to 255, packed from offset 0. Each
     * header is a 2-byte little-endian nvId, 1 state byte, then contentOffset data bytes.
     * Example: contentOffset 4 gives 7-byte headers, capped at 1000/7 = 142 records, and returns
     * null above the cap.
     */
    public MessageHeader[] parseRecords(byte length, byte contentOffset) {
        /* 声明变量 */
        MessageHeader[] headers;        //报文头
        short recordCount;              //报文记录数量
        int index;                      //指针

        /* 初始化 */
        index = 0;

        /* 记录数量（无符号） */
        recordCount = (short)(length & 0XFF);

        /* 数量溢出 */
        if (recordCount > (short)(buffer.length/(contentOffset+3))) return null;
        headers = new MessageHeader[recordCount];       //创建头列表

        /* 头列表 */
        for (int i=0; i<recordCount; i++) {
            headers[i] = new MessageHeader();
            for (byte m=0; m<2; m++)
                headers[i].nvId |= (short)((buffer[index++] & 0xFF) << m*8);
            headers[i].state = buffer[index++];
            for (byte m=0; m<(contentOffset & 0XFF); m++)
                headers[i].data |= ((0xFFL & buffer[index++]) << m*8);
        }

        return headers;
    }
}
