// Stand-in for the IPTV middleware that can't be had: the streams and pictures it serves (HLS playlists, tiny segments, PNGs).
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Small HLS: a live playlist slides with the clock; a catch-up window (utcstart/utcend), a recording or a
 * movie is a finished playlist of 10 s segments. Segments are a few MPEG-TS packets; the device that
 * renders video is not part of this stand-in.
 */
final class Media {
    static final int SEG = 10;

    /** Live: the last three segments before now (or before now - offset seconds). */
    static String live(String base, Map<String, String> q) {
        long now = System.currentTimeMillis() / 1000 - (long) Double.parseDouble(q.getOrDefault("offset", "0"));
        long seq = now / SEG - 3;
        StringBuilder b = head(seq);
        for (long n = seq; n < seq + 3; n++) b.append("#EXTINF:").append(SEG).append(".0,\n").append(base).append("/stream/seg/").append(n).append(".ts\n");
        return b.toString();
    }

    /** Finished playlist from the UTC second {@code from} lasting {@code seconds}. */
    static String vod(String base, long from, long seconds) {
        StringBuilder b = head(from / SEG);
        b.insert(b.indexOf("#EXT-X-MEDIA"), "#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long n = from / SEG; n < (from + Math.max(seconds, SEG)) / SEG; n++) {
            b.append("#EXTINF:").append(SEG).append(".0,\n").append(base).append("/stream/seg/").append(n).append(".ts\n");
        }
        return b.append("#EXT-X-ENDLIST\n").toString();
    }

    private static StringBuilder head(long seq) {
        return new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEG + "\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
    }

    /** A segment: three MPEG-TS null packets (188 bytes each); no picture, the player is not rebuilt. */
    static byte[] segment() {
        byte[] b = new byte[188 * 3];
        java.util.Arrays.fill(b, (byte) 0xFF);
        for (int k = 0; k < b.length; k += 188) {
            b[k] = 0x47;
            b[k + 1] = 0x1F;
            b[k + 3] = 0x10;
        }
        return b;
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
