package downloader;

/**
 * Extra options for fetching one URL. The engine sets none: each file is fetched with the
 * request's own settings.
 */
public final class FetchOptions {

    private FetchOptions() {
    }
}
