package tunein.network;

import java.nio.charset.StandardCharsets;

/**
 * The bytes a Network read returned; toString gives them as UTF-8 text.
 */
public class NetworkBuffer {
    private final byte[] mData;

    public NetworkBuffer(byte[] data) {
        mData = data;
    }

    @Override
    public String toString() {
        return new String(mData, StandardCharsets.UTF_8);
    }
}
