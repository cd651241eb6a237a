package app.download;

/**
 * Where the file downloaded from a URL is saved.
 */
public interface PathResolver {

    String resolve(String url);
}
