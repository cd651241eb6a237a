/*
 * Callers fill a group by adding to the live list getMosaicList returns, since no setter exists.
 * Each pattern carries only its thumbnail path.
 */
package com.prisario.photoeditor.entity;

import java.util.ArrayList;
import java.util.List;

/** A group of mosaic patterns. */
public class MosaicGroup {
    private final List<MosaicEntity> mosaicList = new ArrayList<>();

    public List<MosaicEntity> getMosaicList() {
        return mosaicList;
    }

    /** One mosaic pattern and its thumbnail. */
    public static class MosaicEntity {
        private final String thumbPath;

        public MosaicEntity(String thumbPath) {
            this.thumbPath = thumbPath;
        }

        public String getThumbPath() {
            return thumbPath;
        }
    }
}
