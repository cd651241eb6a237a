/*
 * Resolves every URL to the single path given at construction and ignores the URL itself.
 */
package app.config;

import app.download.PathResolver;

public class ConstantPathResolver implements PathResolver {
    private final String path;

    public ConstantPathResolver(String path) {
        this.path = path;
    }

    @Override
    public String resolve(String url) {
        return path;
    }
}
