/*
 * Stand-in for the phone's media extractor (android.media.MediaExtractor) for runs under
 * Robolectric, whose own extractor parses no container. It reads an MP4 (ISO base media) file:
 * the video tracks of its moov box, each with its format (avc1/avc3 as video/avc with the avcC's
 * SPS and PPS, start-code prefixed, as csd-0 and csd-1; other video sample entries as video/ and
 * their four-letter code; the width and height of the sample entry; the length of the mdhd in
 * microseconds; the turn of the tkhd's matrix in degrees), and each sample's place and
 * size in the file (stsz, stsc, stco/co64), presentation time in microseconds (stts and ctts over
 * the mdhd timescale) and sync flag (stss; every sample is a sync sample when there is none).
 * Audio and other tracks are not listed. The samples of the selected tracks are served in decoding
 * order, their bytes as they stand in the file. Mp4Muxer writes files that it reads.
 *
 * It is registered for every run (the start runner and the tests) through
 * src/test/resources/robolectric.properties (shadows=...).
 */
package host.video;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@Implements(MediaExtractor.class)
public class Mp4Extractor {
    private final List<MediaFormat> formats = new ArrayList<>();
    private final List<List<Sample>> trackSamples = new ArrayList<>();
    private final List<Sample> selected = new ArrayList<>();
    private RandomAccessFile file;
    private int position;

    private static final class Sample {
        int track;
        long offset;
        int size;
        long decodeTime;
        int timeOffset;
        long decodeUs;
        long timeUs;
        boolean sync;
    }

    @Implementation
    protected void setDataSource(String path) throws IOException {
        // Only a local file path is opened here, through RandomAccessFile; the platform extractor
        // also takes an http URL in this argument.
        file = new RandomAccessFile(path, "r");
        ByteBuffer moov = null;
        for (long at = 0; at + 8 <= file.length() && moov == null; ) {
            file.seek(at);
            long size = file.readInt() & 0xFFFFFFFFL;
            byte[] type = new byte[4];
            file.readFully(type);
            int header = 8;
            if (size == 1) {
                size = file.readLong();
                header = 16;
            } else if (size == 0) {
                size = file.length() - at;
            }
            if (size < header) {
                break;
            }
            if ("moov".equals(new String(type, StandardCharsets.US_ASCII))) {
                byte[] payload = new byte[(int) (size - header)];
                file.readFully(payload);
                moov = ByteBuffer.wrap(payload);
            }
            at += size;
        }
        if (moov == null) {
            throw new IOException("no moov box in " + path);
        }
        for (int[] trak : boxes(moov, new int[]{0, moov.capacity()}, "trak")) {
            int[] mdia = box(moov, trak, "mdia");
            int[] hdlr = box(moov, mdia, "hdlr");
            if (hdlr == null || !"vide".equals(type(moov, hdlr[0] + 8))) {
                continue;
            }
            readTrack(moov, mdia);
            // the turn of the picture, from the track header's matrix (a, b: cos and sin)
            int[] tkhd = box(moov, trak, "tkhd");
            int matrix = tkhd[0] + (moov.get(tkhd[0]) == 1 ? 52 : 40);
            int degrees = (int) Math.round(Math.toDegrees(Math.atan2(moov.getInt(matrix + 4), moov.getInt(matrix))));
            formats.get(formats.size() - 1).setInteger(MediaFormat.KEY_ROTATION, (degrees + 360) % 360);
        }
    }

    private void readTrack(ByteBuffer moov, int[] mdia) throws IOException {
        int[] mdhd = box(moov, mdia, "mdhd");
        long timescale = moov.getInt(mdhd[0] + (moov.get(mdhd[0]) == 1 ? 20 : 12)) & 0xFFFFFFFFL;
        long duration = moov.get(mdhd[0]) == 1 ? moov.getLong(mdhd[0] + 24) : moov.getInt(mdhd[0] + 16) & 0xFFFFFFFFL;
        int[] stbl = box(moov, box(moov, mdia, "minf"), "stbl");
        int[] stsd = box(moov, stbl, "stsd");
        // the first sample entry: a VisualSampleEntry, whose child boxes start 78 bytes in
        int entry = stsd[0] + 8;
        String fourcc = type(moov, entry + 4);
        int[] entryPayload = {entry + 8, entry + moov.getInt(entry)};
        int width = moov.getShort(entryPayload[0] + 24) & 0xFFFF;
        int height = moov.getShort(entryPayload[0] + 26) & 0xFFFF;
        boolean avc = fourcc.equals("avc1") || fourcc.equals("avc3");
        MediaFormat format = MediaFormat.createVideoFormat(avc ? MediaFormat.MIMETYPE_VIDEO_AVC : "video/" + fourcc, width, height);
        format.setLong(MediaFormat.KEY_DURATION, duration * 1_000_000L / timescale);
        int[] avcC = avc ? box(moov, new int[]{entryPayload[0] + 78, entryPayload[1]}, "avcC") : null;
        if (avcC != null) {
            int at = avcC[0] + 5;
            for (String key : new String[]{"csd-0", "csd-1"}) {
                ByteArrayOutputStream units = new ByteArrayOutputStream();
                int count = moov.get(at++) & (key.equals("csd-0") ? 0x1F : 0xFF);
                for (int i = 0; i < count; i++) {
                    int length = moov.getShort(at) & 0xFFFF;
                    units.write(new byte[]{0, 0, 0, 1}, 0, 4);
                    units.write(moov.array(), at + 2, length);
                    at += 2 + length;
                }
                format.setByteBuffer(key, ByteBuffer.wrap(units.toByteArray()));
            }
        }

        int[] stsz = box(moov, stbl, "stsz");
        int sampleSize = moov.getInt(stsz[0] + 4);
        List<Sample> samples = new ArrayList<>();
        for (int i = 0; i < moov.getInt(stsz[0] + 8); i++) {
            Sample sample = new Sample();
            sample.track = formats.size();
            sample.size = sampleSize != 0 ? sampleSize : moov.getInt(stsz[0] + 12 + 4 * i);
            sample.sync = box(moov, stbl, "stss") == null;
            samples.add(sample);
        }
        // places: chunk offsets, and the runs of chunks with the same number of samples
        int[] stco = box(moov, stbl, "stco");
        int[] co64 = box(moov, stbl, "co64");
        int[] chunks = stco != null ? stco : co64;
        int chunkCount = moov.getInt(chunks[0] + 4);
        int[] stsc = box(moov, stbl, "stsc");
        int runs = moov.getInt(stsc[0] + 4);
        int next = 0;
        for (int run = 0; run < runs; run++) {
            int firstChunk = moov.getInt(stsc[0] + 8 + 12 * run);
            int perChunk = moov.getInt(stsc[0] + 12 + 12 * run);
            int lastChunk = run + 1 < runs ? moov.getInt(stsc[0] + 8 + 12 * (run + 1)) - 1 : chunkCount;
            for (int chunk = firstChunk; chunk <= lastChunk; chunk++) {
                long offset = stco != null ? moov.getInt(chunks[0] + 4 + 4 * chunk) & 0xFFFFFFFFL : moov.getLong(chunks[0] + 8 * chunk);
                for (int i = 0; i < perChunk && next < samples.size(); i++, next++) {
                    samples.get(next).offset = offset;
                    offset += samples.get(next).size;
                }
            }
        }
        // times: decoding deltas (stts), then presentation offsets (ctts)
        int[] stts = box(moov, stbl, "stts");
        long time = 0;
        next = 0;
        for (int run = 0; run < moov.getInt(stts[0] + 4); run++) {
            int count = moov.getInt(stts[0] + 8 + 8 * run);
            long delta = moov.getInt(stts[0] + 12 + 8 * run) & 0xFFFFFFFFL;
            for (int i = 0; i < count && next < samples.size(); i++, next++) {
                samples.get(next).decodeTime = time;
                time += delta;
            }
        }
        int[] ctts = box(moov, stbl, "ctts");
        next = 0;
        for (int run = 0; ctts != null && run < moov.getInt(ctts[0] + 4); run++) {
            int count = moov.getInt(ctts[0] + 8 + 8 * run);
            int offset = moov.getInt(ctts[0] + 12 + 8 * run);
            for (int i = 0; i < count && next < samples.size(); i++, next++) {
                samples.get(next).timeOffset = offset;
            }
        }
        for (Sample sample : samples) {
            sample.decodeUs = sample.decodeTime * 1_000_000L / timescale;
            sample.timeUs = (sample.decodeTime + sample.timeOffset) * 1_000_000L / timescale;
        }
        int[] stss = box(moov, stbl, "stss");
        for (int i = 0; stss != null && i < moov.getInt(stss[0] + 4); i++) {
            samples.get(moov.getInt(stss[0] + 8 + 4 * i) - 1).sync = true;
        }
        formats.add(format);
        trackSamples.add(samples);
    }

    /** The payloads (from, to) of the child boxes of the given type in the parent's payload. */
    private static List<int[]> boxes(ByteBuffer data, int[] parent, String type) {
        List<int[]> found = new ArrayList<>();
        for (int at = parent[0]; at + 8 <= parent[1]; ) {
            long size = data.getInt(at) & 0xFFFFFFFFL;
            int header = 8;
            if (size == 1) {
                size = data.getLong(at + 8);
                header = 16;
            } else if (size == 0) {
                size = parent[1] - at;
            }
            if (size < header || at + size > parent[1]) {
                break;
            }
            if (type.equals(type(data, at + 4))) {
                found.add(new int[]{at + header, (int) (at + size)});
            }
            at += size;
        }
        return found;
    }

    private static int[] box(ByteBuffer data, int[] parent, String type) {
        List<int[]> found = parent == null ? List.of() : boxes(data, parent, type);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String type(ByteBuffer data, int at) {
        return new String(data.array(), at, 4, StandardCharsets.US_ASCII);
    }

    @Implementation
    protected int getTrackCount() {
        return formats.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return new MediaFormat(formats.get(index));
    }

    @Implementation
    protected void selectTrack(int index) {
        selected.removeAll(trackSamples.get(index));
        selected.addAll(trackSamples.get(index));
        selected.sort(Comparator.comparingLong((Sample sample) -> sample.decodeUs).thenComparingLong(sample -> sample.offset));
        // Every call, even for a track that is already selected, goes back to the first sample of
        // the whole selection; on the platform extractor, selecting a track that is already
        // selected has no effect.
        position = 0;
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        int before = -1;
        int after = selected.size();
        for (int i = selected.size() - 1; i >= 0; i--) {
            Sample sample = selected.get(i);
            if (sample.sync && sample.timeUs >= timeUs) {
                after = i;
            }
        }
        for (int i = 0; i < selected.size(); i++) {
            Sample sample = selected.get(i);
            if (sample.sync && sample.timeUs <= timeUs) {
                before = i;
            }
        }
        if (mode == MediaExtractor.SEEK_TO_NEXT_SYNC || before < 0) {
            position = after;
        } else if (mode == MediaExtractor.SEEK_TO_CLOSEST_SYNC && after < selected.size()
                && selected.get(after).timeUs - timeUs < timeUs - selected.get(before).timeUs) {
            position = after;
        } else {
            position = before;
        }
    }

    @Implementation
    protected int getSampleTrackIndex() {
        return position < selected.size() ? selected.get(position).track : -1;
    }

    @Implementation
    protected long getSampleTime() {
        return position < selected.size() ? selected.get(position).timeUs : -1;
    }

    @Implementation
    protected int getSampleFlags() {
        return position < selected.size() && selected.get(position).sync ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) throws IOException {
        if (position >= selected.size()) {
            return -1;
        }
        Sample sample = selected.get(position);
        byte[] data = new byte[sample.size];
        file.seek(sample.offset);
        file.readFully(data);
        buffer.clear();
        buffer.position(offset);
        buffer.put(data);
        buffer.limit(offset + data.length);
        buffer.position(offset);
        return data.length;
    }

    @Implementation
    protected boolean advance() {
        if (position < selected.size()) {
            position++;
        }
        return position < selected.size();
    }

    @Implementation
    protected void release() throws IOException {
        if (file != null) {
            file.close();
            file = null;
        }
    }
}
