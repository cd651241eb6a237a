/*
 * Stand-in for the phone's media muxer (android.media.MediaMuxer) for runs under Robolectric,
 * whose own muxer only strings the sample bytes together. It writes an MP4 (ISO base media) file
 * that Mp4Extractor reads back: an ftyp box; from start() on, the samples' bytes, as they are
 * given, one after the other in an mdat box; at stop(), a moov box with one track for each
 * addTrack (video/avc only, as an avc1 sample entry with the format's width and height and an
 * avcC made from its csd-0 (SPS) and csd-1 (PPS)) that lists each sample's size, place and sync
 * flag (BUFFER_FLAG_KEY_FRAME) and its time in microseconds (decoding times in stts; in ctts how
 * far each presentation time stands from it), and that turns the picture by the orientation hint.
 *
 * It is registered for every run (the start runner and the tests) through
 * src/test/resources/robolectric.properties (shadows=...).
 */
package host.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(MediaMuxer.class)
public class Mp4Muxer {
    private static final int TIMESCALE = 1_000_000;

    private final List<MediaFormat> formats = new ArrayList<>();
    /** For each track, its samples: file offset, size, time (µs), 1 for a key frame. */
    private final List<List<long[]>> samples = new ArrayList<>();
    private RandomAccessFile file;
    private long mdat;
    private int degrees;
    private boolean started;

    private interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        // Any output format but MPEG-4 throws IllegalArgumentException in this stub. MediaMuxer
        // also writes other formats, such as WebM and 3GPP.
        if (format != MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4) {
            throw new IllegalArgumentException("only MPEG-4 is written here: " + format);
        }
        file = new RandomAccessFile(path, "rw");
        file.setLength(0);
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        if (started) {
            throw new IllegalStateException("tracks are added before start()");
        }
        // This stub accepts only video/avc tracks. MediaMuxer also takes audio tracks, such as
        // AAC, and other video codecs, which here throw IllegalArgumentException.
        if (!MediaFormat.MIMETYPE_VIDEO_AVC.equals(format.getString(MediaFormat.KEY_MIME))) {
            throw new IllegalArgumentException("unsupported track: " + format.getString(MediaFormat.KEY_MIME));
        }
        formats.add(format);
        samples.add(new ArrayList<>());
        return formats.size() - 1;
    }

    @Implementation
    protected void setOrientationHint(int degrees) {
        // Unlike MediaMuxer, this stub does not throw IllegalStateException when the hint comes
        // after start(). The angle is read only at stop(), so a late hint still turns every track.
        if (degrees % 90 != 0 || degrees < 0 || degrees >= 360) {
            throw new IllegalArgumentException("unsupported angle: " + degrees);
        }
        this.degrees = degrees;
    }

    @Implementation
    protected void start() throws IOException {
        if (started || formats.isEmpty()) {
            throw new IllegalStateException(started ? "started already" : "no track added");
        }
        file.write(box("ftyp", out -> {
            out.writeBytes("isom");
            out.writeInt(512);
            out.writeBytes("isomiso2avc1mp41");
        }));
        // an mdat with a 64-bit size, filled in at stop()
        mdat = file.getFilePointer();
        file.writeInt(1);
        file.writeBytes("mdat");
        file.writeLong(0);
        started = true;
    }

    @Implementation
    protected void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) throws IOException {
        if (!started) {
            throw new IllegalStateException("writeSampleData before start()");
        }
        byte[] data = new byte[bufferInfo.size];
        ByteBuffer source = byteBuf.duplicate();
        source.clear();
        source.position(bufferInfo.offset);
        source.get(data);
        // A trackIndex outside the added tracks throws IndexOutOfBoundsException here, unlike
        // MediaMuxer's IllegalArgumentException. This stub also does not reject a negative
        // presentation time as MediaMuxer does.
        samples.get(trackIndex).add(new long[]{file.getFilePointer(), data.length, bufferInfo.presentationTimeUs,
                (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? 1 : 0});
        file.write(data);
    }

    @Implementation
    protected void stop() throws IOException {
        if (!started) {
            throw new IllegalStateException("stop before start()");
        }
        started = false;
        long end = file.getFilePointer();
        file.seek(mdat + 8);
        file.writeLong(end - mdat);
        file.seek(end);
        long durationUs = 0;
        for (List<long[]> track : samples) {
            durationUs = Math.max(durationUs, duration(track));
        }
        long movieDuration = durationUs / 1000;
        file.write(box("moov", out -> {
            out.write(box("mvhd", mvhd -> {
                mvhd.writeInt(0);
                mvhd.writeLong(0);
                mvhd.writeInt(1000);
                mvhd.writeInt((int) movieDuration);
                mvhd.writeInt(0x00010000);
                mvhd.writeShort(0x0100);
                mvhd.write(new byte[10]);
                matrix(mvhd, 0);
                mvhd.write(new byte[24]);
                mvhd.writeInt(formats.size() + 1);
            }));
            for (int i = 0; i < formats.size(); i++) {
                out.write(track(i + 1, formats.get(i), samples.get(i)));
            }
        }));
        file.close();
        file = null;
    }

    @Implementation
    protected void release() throws IOException {
        // MediaMuxer's release() first stops a muxer that is still started, but this stub only
        // closes the file. The moov box is then never written, and the mdat's 64-bit size stays 0.
        if (file != null) {
            file.close();
            file = null;
        }
    }

    /** The track's length: its last decoding time and that sample's step (the one before it). */
    private static long duration(List<long[]> track) {
        long[] times = decodingTimes(track);
        int n = times.length;
        return n == 0 ? 0 : times[n - 1] - times[0] + (n > 1 ? times[n - 1] - times[n - 2] : 0);
    }

    /** The samples' presentation times in rising order: their decoding times. */
    private static long[] decodingTimes(List<long[]> track) {
        long[] times = new long[track.size()];
        for (int i = 0; i < times.length; i++) {
            times[i] = track.get(i)[2];
        }
        Arrays.sort(times);
        return times;
    }

    private byte[] track(int id, MediaFormat format, List<long[]> track) throws IOException {
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        long durationUs = duration(track);
        long[] decoding = decodingTimes(track);
        byte[] stbl = box("stbl", out -> {
            out.write(box("stsd", stsd -> {
                stsd.writeInt(0);
                stsd.writeInt(1);
                stsd.write(sampleEntry(format, width, height));
            }));
            out.write(runs("stts", 0, decoding.length, i -> i + 1 < decoding.length ? decoding[i + 1] - decoding[i]
                    : decoding.length > 1 ? decoding[i] - decoding[i - 1] : 0));
            boolean reordered = false;
            for (int i = 0; i < decoding.length; i++) {
                reordered |= track.get(i)[2] != decoding[i] - decoding[0];
            }
            if (reordered) {
                out.write(runs("ctts", 0x01000000, decoding.length, i -> track.get(i)[2] - (decoding[i] - decoding[0])));
            }
            boolean allSync = track.stream().allMatch(sample -> sample[3] == 1);
            if (!allSync) {
                out.write(box("stss", stss -> {
                    stss.writeInt(0);
                    stss.writeInt((int) track.stream().filter(sample -> sample[3] == 1).count());
                    for (int i = 0; i < track.size(); i++) {
                        if (track.get(i)[3] == 1) {
                            stss.writeInt(i + 1);
                        }
                    }
                }));
            }
            out.write(box("stsz", stsz -> {
                stsz.writeInt(0);
                stsz.writeInt(0);
                stsz.writeInt(track.size());
                for (long[] sample : track) {
                    stsz.writeInt((int) sample[1]);
                }
            }));
            // one sample a chunk
            out.write(box("stsc", stsc -> {
                stsc.writeInt(0);
                stsc.writeInt(1);
                stsc.writeInt(1);
                stsc.writeInt(1);
                stsc.writeInt(1);
            }));
            out.write(box("co64", co64 -> {
                co64.writeInt(0);
                co64.writeInt(track.size());
                for (long[] sample : track) {
                    co64.writeLong(sample[0]);
                }
            }));
        });
        return box("trak", trak -> {
            trak.write(box("tkhd", tkhd -> {
                tkhd.writeInt(3);
                tkhd.writeLong(0);
                tkhd.writeInt(id);
                tkhd.writeInt(0);
                tkhd.writeInt((int) (durationUs / 1000));
                tkhd.write(new byte[16]);
                matrix(tkhd, degrees);
                tkhd.writeInt(width << 16);
                tkhd.writeInt(height << 16);
            }));
            trak.write(box("mdia", mdia -> {
                mdia.write(box("mdhd", mdhd -> {
                    mdhd.writeInt(0x01000000);
                    mdhd.writeLong(0);
                    mdhd.writeLong(0);
                    mdhd.writeInt(TIMESCALE);
                    mdhd.writeLong(durationUs);
                    mdhd.writeShort(0x55C4);
                    mdhd.writeShort(0);
                }));
                mdia.write(box("hdlr", hdlr -> {
                    hdlr.writeInt(0);
                    hdlr.writeInt(0);
                    hdlr.writeBytes("vide");
                    hdlr.write(new byte[12]);
                    hdlr.writeBytes("VideoHandler\0");
                }));
                mdia.write(box("minf", minf -> {
                    minf.write(box("vmhd", vmhd -> {
                        vmhd.writeInt(1);
                        vmhd.write(new byte[8]);
                    }));
                    minf.write(box("dinf", dinf -> dinf.write(box("dref", dref -> {
                        dref.writeInt(0);
                        dref.writeInt(1);
                        dref.write(box("url ", url -> url.writeInt(1)));
                    }))));
                    minf.write(stbl);
                }));
            }));
        });
    }

    private interface Value {
        long of(int sample);
    }

    /** A table of (count, value) runs: stts or ctts. */
    private static byte[] runs(String type, int versionAndFlags, int count, Value value) throws IOException {
        List<long[]> runs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            long v = value.of(i);
            if (!runs.isEmpty() && runs.get(runs.size() - 1)[1] == v) {
                runs.get(runs.size() - 1)[0]++;
            } else {
                runs.add(new long[]{1, v});
            }
        }
        return box(type, out -> {
            out.writeInt(versionAndFlags);
            out.writeInt(runs.size());
            for (long[] run : runs) {
                out.writeInt((int) run[0]);
                out.writeInt((int) run[1]);
            }
        });
    }

    private static byte[] sampleEntry(MediaFormat format, int width, int height) throws IOException {
        List<byte[]> sps = nalUnits(format.getByteBuffer("csd-0"));
        List<byte[]> pps = nalUnits(format.getByteBuffer("csd-1"));
        return box("avc1", out -> {
            out.write(new byte[6]);
            out.writeShort(1);
            out.write(new byte[16]);
            out.writeShort(width);
            out.writeShort(height);
            out.writeInt(0x00480000);
            out.writeInt(0x00480000);
            out.writeInt(0);
            out.writeShort(1);
            out.write(new byte[32]);
            out.writeShort(0x0018);
            out.writeShort(-1);
            if (!sps.isEmpty() && sps.get(0).length >= 4) {
                out.write(box("avcC", avcC -> {
                    avcC.writeByte(1);
                    avcC.write(sps.get(0), 1, 3);
                    avcC.writeByte(0xFF);
                    avcC.writeByte(0xE0 | sps.size());
                    for (byte[] unit : sps) {
                        avcC.writeShort(unit.length);
                        avcC.write(unit);
                    }
                    avcC.writeByte(pps.size());
                    for (byte[] unit : pps) {
                        avcC.writeShort(unit.length);
                        avcC.write(unit);
                    }
                }));
            }
        });
    }

    /** The NAL units of a codec-specific data buffer, split at their start codes (00 00 01). */
    private static List<byte[]> nalUnits(ByteBuffer csd) {
        List<byte[]> units = new ArrayList<>();
        if (csd == null) {
            return units;
        }
        byte[] bytes = new byte[csd.remaining()];
        csd.duplicate().get(bytes);
        int start = 0;
        for (int i = 0; i <= bytes.length; i++) {
            boolean code = i + 2 < bytes.length && bytes[i] == 0 && bytes[i + 1] == 0 && bytes[i + 2] == 1;
            if (code || i == bytes.length) {
                int end = i;
                while (end > start && bytes[end - 1] == 0) {
                    end--;
                }
                if (end > start) {
                    units.add(Arrays.copyOfRange(bytes, start, end));
                }
                if (code) {
                    start = i + 3;
                    i += 2;
                }
            }
        }
        return units;
    }

    /** The transformation matrix that turns the picture by the given degrees (0, 90, 180, 270). */
    private static void matrix(DataOutputStream out, int degrees) throws IOException {
        int cos = degrees == 0 ? 0x00010000 : degrees == 180 ? -0x00010000 : 0;
        int sin = degrees == 90 ? 0x00010000 : degrees == 270 ? -0x00010000 : 0;
        for (int value : new int[]{cos, sin, 0, -sin, cos, 0, 0, 0, 0x40000000}) {
            out.writeInt(value);
        }
    }

    private static byte[] box(String type, Body body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeBytes(type);
        body.write(out);
        byte[] box = bytes.toByteArray();
        ByteBuffer.wrap(box).putInt(0, box.length);
        return box;
    }
}
