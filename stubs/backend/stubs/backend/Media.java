// Stand-in for the IPTV middleware that can't be had: the streams and pictures it serves (HLS playlists, tiny segments, PNGs).
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Small HLS: a live playlist slides with the clock; a catch-up window (utcstart/utcend), a recording or a
 * movie is a finished playlist of 10 s segments (a window reaching past now is still live). A segment is named
 * after its start second and is a few MPEG-TS packets; the device that renders video is not part of this stand-in.
 */
final class Media {
    static final int SEG = 10;

    /** Live: the last three segments before now (or before now - offset seconds). */
    static String live(String base, Map<String, String> q) {
        long now = System.currentTimeMillis() / 1000 - (long) Double.parseDouble(q.getOrDefault("offset", "0"));
        long seq = now / SEG - 3;
        StringBuilder b = head(seq);
        for (long n = seq; n < seq + 3; n++) b.append("#EXTINF:").append(SEG).append(".0,\n").append(base).append("/stream/seg/").append(n * SEG).append(".ts\n");
        return b.toString();
    }

    /** Playlist from the UTC second {@code from} lasting {@code seconds}; finished when {@code ended}. */
    static String vod(String base, long from, long seconds, boolean ended) {
        StringBuilder b = head(from / SEG);
        if (ended) b.insert(b.indexOf("#EXT-X-MEDIA"), "#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long n = from / SEG; n < (from + Math.max(seconds, SEG)) / SEG; n++) {
            b.append("#EXTINF:").append(SEG).append(".0,\n").append(base).append("/stream/seg/").append(n * SEG).append(".ts\n");
        }
        return (ended ? b.append("#EXT-X-ENDLIST\n") : b).toString();
    }

    private static StringBuilder head(long seq) {
        return new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEG + "\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
    }

    /**
     * The segment starting at UTC second {@code second}: a PAT (program 1 at PID 0x100), a PMT with one timed
     * metadata stream (PID 0x101) and an empty ID3 tag stamped with that second; continuity counters follow
     * the segment number. No picture.
     */
    static byte[] segment(long second) {
        int cc = (int) (second / SEG) & 0xF;
        long pts = second * 90_000L & 0x1FFFFFFFFL;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(section(0, cc, new byte[]{0, (byte) 0xB0, 13, 0, 1, (byte) 0xC1, 0, 0, 0, 1, (byte) 0xE1, 0}));
        out.writeBytes(section(0x100, cc, new byte[]{2, (byte) 0xB0, 18, 0, 1, (byte) 0xC1, 0, 0,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xF0, 0, 0x15, (byte) 0xE1, 0x01, (byte) 0xF0, 0}));
        byte[] pes = {0, 0, 1, (byte) 0xBD, 0, 18, (byte) 0x84, (byte) 0x80, 5,
                (byte) (0x21 | ((pts >> 29) & 0x0E)), (byte) (pts >> 22), (byte) (((pts >> 14) & 0xFE) | 1),
                (byte) (pts >> 7), (byte) (((pts << 1) & 0xFE) | 1),
                'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0};
        byte[] p = packet(0x101, 0x30 | cc);
        p[4] = (byte) (183 - pes.length); // adaptation field of stuffing before the PES
        p[5] = 0;
        System.arraycopy(pes, 0, p, 188 - pes.length, pes.length);
        out.writeBytes(p);
        return out.toByteArray();
    }

    /** A TS packet on {@code pid} starting a payload, filled with 0xFF. */
    private static byte[] packet(int pid, int flags) {
        byte[] p = new byte[188];
        java.util.Arrays.fill(p, (byte) 0xFF);
        p[0] = 0x47;
        p[1] = (byte) (0x40 | (pid >> 8));
        p[2] = (byte) pid;
        p[3] = (byte) flags;
        return p;
    }

    /** A PSI section in one packet, after a zero pointer field, with its MPEG-2 CRC32. */
    private static byte[] section(int pid, int cc, byte[] section) {
        byte[] p = packet(pid, 0x10 | cc);
        p[4] = 0;
        System.arraycopy(section, 0, p, 5, section.length);
        int crc = -1;
        for (byte x : section) {
            crc ^= x << 24;
            for (int k = 0; k < 8; k++) crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
        }
        for (int i = 0; i < 4; i++) p[5 + section.length + i] = (byte) (crc >> (24 - 8 * i));
        return p;
    }

    /** A 64x64 PNG in one colour taken from the name, so pictures tell apart. */
    static byte[] png(String name) {
        int rgb = name.hashCode() | 0x404040;
        int w = 64;
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int y = 0; y < w; y++) {
            for (int x = 0; x < w; x++) {
                int o = y * (1 + w * 3) + 1 + x * 3;
                raw[o] = (byte) (rgb >> 16);
                raw[o + 1] = (byte) (rgb >> 8);
                raw[o + 2] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] z = new byte[raw.length];
        int zl = d.deflate(z);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", java.util.Arrays.copyOf(z, zl));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes());
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
