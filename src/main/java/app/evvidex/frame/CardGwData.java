package app.evvidex.frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * A card registered on a door lock. 24 bytes: userId 2, userType 1, validType 1, cardId 10,
 * name 10.
 */
public class CardGwData {
    public byte[] userId = new byte[2];
    public byte userType;
    public byte validType;
    public byte[] cardId = new byte[10];
    public byte[] name = new byte[10];

    public int parse(byte[] bytes, int offset) {
        ByteBuffer in = ByteBuffer.wrap(bytes, offset, 24).order(ByteOrder.LITTLE_ENDIAN);
        in.get(userId);
        userType = in.get();
        validType = in.get();
        in.get(cardId);
        in.get(name);
        return offset + 24;
    }

    public byte[] toBytes() {
        return ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).put(Arrays.copyOf(userId, 2))
                .put(userType).put(validType).put(Arrays.copyOf(cardId, 10)).put(Arrays.copyOf(name, 10)).array();
    }
}
