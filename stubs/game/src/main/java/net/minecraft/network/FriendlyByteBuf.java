// Stand-in for Minecraft's FriendlyByteBuf: writes and reads the bytes of a packet.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

/**
 * Written and read bytes are kept apart. A buffer made with no arguments can only be written, and
 * bytes() returns what was written to it. A buffer made from a byte array can only be read.
 * Minecraft's buffer reads and writes one shared byte buffer.
 */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ByteBuffer in;

    public FriendlyByteBuf() {
    }

    public FriendlyByteBuf(byte[] bytes) {
        this.in = ByteBuffer.wrap(bytes);
    }

    public byte[] bytes() {
        return out.toByteArray();
    }

    public void writeByte(int b) {
        out.write(b);
    }

    public byte readByte() {
        return in.get();
    }

    public void writeBoolean(boolean b) {
        writeByte(b ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public void writeInt(int v) {
        out.writeBytes(ByteBuffer.allocate(4).putInt(v).array());
    }

    public int readInt() {
        return in.getInt();
    }

    public void writeLong(long v) {
        out.writeBytes(ByteBuffer.allocate(8).putLong(v).array());
    }

    public long readLong() {
        return in.getLong();
    }

    public void writeFloat(float v) {
        writeInt(Float.floatToIntBits(v));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
            if (shift >= 28) {
                throw new IllegalStateException("VarInt too big");
            }
        }
    }

    /** Packs x (26 bits), z (26 bits) and y (12 bits) into one long, as the game does. */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        writeLong(((long) pos.x() & 0x3FFFFFFL) << 38 | ((long) pos.z() & 0x3FFFFFFL) << 12 | ((long) pos.y() & 0xFFFL));
        return this;
    }

    public BlockPos m_130135_() {
        long v = readLong();
        return new BlockPos((int) (v >> 38), (int) (v << 52 >> 52), (int) (v << 26 >> 38));
    }

    public FriendlyByteBuf m_130070_(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        out.writeBytes(bytes);
        return this;
    }

    public String m_130277_() {
        return m_130136_(32767);
    }

    public String m_130136_(int maxLength) {
        int length = m_130242_();
        if (length > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        }
        byte[] bytes = new byte[length];
        in.get(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    /** A null tag is written as a single end byte; a compound as its type byte and its SNBT text. */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        // Minecraft writes the compound as binary NBT rather than as SNBT text, so these bytes do
        // not match the game's.
        writeByte(tag == null ? 0 : 10);
        if (tag != null) {
            m_130070_(tag.toString());
        }
        return this;
    }

    public CompoundTag m_130260_() {
        return readByte() == 0 ? null : TagParser.m_129359_(m_130277_());
    }
}
