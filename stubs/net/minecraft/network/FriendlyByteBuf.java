// Stand-in for the host game (Minecraft): a growable byte buffer; reads start where the last read
// ended, writes append.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int readIndex;

    public byte[] toByteArray() { return out.toByteArray(); }

    private ByteBuffer read(int length) {
        byte[] all = out.toByteArray();
        if (readIndex + length > all.length) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        ByteBuffer bytes = ByteBuffer.wrap(all, readIndex, length);
        readIndex += length;
        return bytes;
    }

    public FriendlyByteBuf writeInt(int value) {
        out.writeBytes(ByteBuffer.allocate(4).putInt(value).array());
        return this;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        out.write(value ? 1 : 0);
        return this;
    }

    public FriendlyByteBuf writeUtf(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The length goes out as a fixed four-byte int with no size cap, unlike Minecraft's VarInt
        // prefix and 32767-character limit.
        writeInt(bytes.length);
        out.writeBytes(bytes);
        return this;
    }

    public int readInt() { return read(4).getInt(); }
    public boolean readBoolean() { return read(1).get() != 0; }

    public String readUtf() {
        int length = readInt();
        ByteBuffer bytes = read(length);
        return new String(bytes.array(), bytes.position(), length, StandardCharsets.UTF_8);
    }
}
