// Stand-in for the maker's crop library (com.lfj.crop, not served): what the crop screen keeps of
// a crop to open it again as it was, the chosen ratio's index and the crop view's CropInfo.
package com.lfj.crop;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class CropConfig implements Parcelable {

    private final int ratioIndex;
    private final CropView.CropInfo cropInfo;

    public CropConfig(int ratioIndex, CropView.CropInfo cropInfo) {
        this.ratioIndex = ratioIndex;
        this.cropInfo = cropInfo;
    }

    protected CropConfig(Parcel in) {
        ratioIndex = in.readInt();
        cropInfo = new CropView.CropInfo();
        cropInfo.ratio = in.readFloat();
        cropInfo.rotation = in.readInt();
        cropInfo.flipHorizontal = in.readInt() != 0;
        cropInfo.flipVertical = in.readInt() != 0;
        cropInfo.rect = in.readParcelable(RectF.class.getClassLoader());
    }

    public static final Creator<CropConfig> CREATOR = new Creator<CropConfig>() {
        @Override
        public CropConfig createFromParcel(Parcel in) {
            return new CropConfig(in);
        }

        @Override
        public CropConfig[] newArray(int size) {
            return new CropConfig[size];
        }
    };

    public int getRatioIndex() {
        return ratioIndex;
    }

    public CropView.CropInfo getCropInfo() {
        return cropInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ratioIndex);
        dest.writeFloat(cropInfo.ratio);
        dest.writeInt(cropInfo.rotation);
        dest.writeInt(cropInfo.flipHorizontal ? 1 : 0);
        dest.writeInt(cropInfo.flipVertical ? 1 : 0);
        dest.writeParcelable(cropInfo.rect, flags);
    }
}
