/*
 * Places every URL in one fixed directory, named by AppUpdater.hashUrl; for example, basePath "/d"
 * gives "/d/" followed by the hash.
 */
package app.config;

import app.download.PathResolver;

public class BaseDirPathResolver  implements PathResolver{
    private final String basePath;

    public BaseDirPathResolver(String basePath) {
        this.basePath = basePath;
    }

    @Override
    public  String resolve(String url) {
        int urlHash = app.config.AppUpdater.hashUrl(url);
        String outPath = basePath.concat("/" + urlHash);
        return outPath;
    }
    
}
