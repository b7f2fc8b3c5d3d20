/*
 * Face-quality states that cross Parcels as their ordinal: writeToParcel writes it, and CREATOR
 * reads an int and indexes values(). Reordering or inserting constants therefore changes the
 * meaning of existing parcels, and an out-of-range int throws. Compare matches a raw int against
 * the ordinal, so FACE_NOT_FOUND matches 2.
 */
package calronor.ocr.common;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public enum SNFaceQualityStatus implements Parcelable {

    UNKNOWN,
    QUALITY_OK,
    FACE_NOT_FOUND,
    GLARE_ON_FACE;

    public boolean Compare(int status) {
        return ordinal() == status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<SNFaceQualityStatus> CREATOR
            = new Parcelable.Creator<SNFaceQualityStatus>() {

        @Override
        public SNFaceQualityStatus createFromParcel(Parcel parcel) {
            return values()[parcel.readInt()];
        }

        @Override
        public SNFaceQualityStatus[] newArray(int i) {
            return new SNFaceQualityStatus[i];
        }
    };

    @Override
    public String toString() {
        return this.name();
    }
}
