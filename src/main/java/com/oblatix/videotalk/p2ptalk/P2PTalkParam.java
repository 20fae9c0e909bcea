package com.oblatix.videotalk.p2ptalk;

/**
 * What a peer-to-peer talk starts with. secretKey must have at least 40 bytes; the texts must not
 * be null.
 */
public class P2PTalkParam {
    public int roomId;
    public int clientId;
    public String password = "";
    public String secretKey = "";
    public String customerId = "";
    public String extensions = "";
    public String debugFilePath = "";
}
