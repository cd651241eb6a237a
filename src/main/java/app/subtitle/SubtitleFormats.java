package app.subtitle;

import java.util.ArrayList;
import java.util.List;

/**
 * The subtitle file types the video player reads.
 */
public abstract class SubtitleFormats {

    private static final String[] SUFFIXES = {"srt", "ass", "ssa", "vtt", "smi", "sub"};

    /**
     * The suffixes in lower case, with a leading dot (".srt") when withDot is true.
     */
    public static List<String> getSuffixes(boolean withDot) {
        List<String> list = new ArrayList<>();
        for (String suffix : SUFFIXES) {
            list.add(withDot ? "." + suffix : suffix);
        }
        return list;
    }
}
