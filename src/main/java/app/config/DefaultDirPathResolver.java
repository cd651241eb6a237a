/*
 * Maps a URL to ServerConfig.rootDir + "/" + its hashUrl value, reading rootDir on every call so
 * setRootDir takes effect immediately.
 */
package app.config;

import app.download.PathResolver;

public class DefaultDirPathResolver implements PathResolver {

    @Override
    public String resolve(String url) {
        int urlHash = app.config.AppUpdater.hashUrl(url);
        String outPath = app.config.ServerConfig.rootDir.concat("/" + urlHash);
        return outPath;
    }

}
