/* Stand-in (stubs/) for ExoPlayer 2: the served ExoPlayer 2.19 has another API; no decoding. */
package com.google.android.exoplayer2.extractor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the MP4 (ISO base media) boxes up to the movie header: the duration from mvhd and the
 * first track size from tkhd. Other containers give an unknown duration and no size.
 */
public class DefaultExtractorsFactory implements ExtractorsFactory {

    @Override
    public long[] readHeader(InputStream input) throws IOException {
        long[] header = {-1, 0, 0};
        DataInputStream in = new DataInputStream(input);
        try {
            readBoxes(in, Long.MAX_VALUE, header);
        } catch (EOFException e) {
            // End of the data: whatever was found stands.
        }
        return header;
    }

    private static void readBoxes(DataInputStream in, long length, long[] header) throws IOException {
        long read = 0;
        while (read < length) {
            long size = in.readInt() & 0xFFFFFFFFL;
            byte[] typeBytes = new byte[4];
            in.readFully(typeBytes);
            String type = new String(typeBytes, "ISO-8859-1");
            long headerSize = 8;
            if (size == 1) {
                size = in.readLong();
                headerSize = 16;
            } else if (size == 0) {
                size = length - read;
            }
            long body = size - headerSize;
            if (type.equals("moov") || type.equals("trak")) {
                readBoxes(in, body, header);
            } else if ((type.equals("mvhd") || (type.equals("tkhd") && header[1] == 0)) && body > 0 && body < 4096) {
                byte[] data = new byte[(int) body];
                in.readFully(data);
                readFullBox(type, new DataInputStream(new ByteArrayInputStream(data)), header);
            } else {
                skip(in, body);
            }
            read += size;
            if (type.equals("moov")) {
                return;
            }
        }
    }

    private static void readFullBox(String type, DataInputStream box, long[] header) throws IOException {
        int version = box.readUnsignedByte();
        box.skipBytes(3);
        if (type.equals("mvhd")) {
            box.skipBytes(version == 1 ? 16 : 8);
            long timescale = box.readInt() & 0xFFFFFFFFL;
            long duration = version == 1 ? box.readLong() : box.readInt() & 0xFFFFFFFFL;
            if (timescale > 0) {
                header[0] = duration * 1000 / timescale;
            }
        } else {
            // Times, track id, reserved, duration; then reserved, layer, group, volume, matrix.
            box.skipBytes((version == 1 ? 32 : 20) + 52);
            header[1] = box.readInt() >>> 16;
            header[2] = box.readInt() >>> 16;
        }
    }

    private static void skip(DataInputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }
}
