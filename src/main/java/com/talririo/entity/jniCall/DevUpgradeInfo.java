/*
 * Carries the details of one device upgrade (a tag, a version, a URL, an MD5 string and a file
 * size) and moves them through an Android Parcel. writeToParcel writes the fields and the
 * protected constructor reads them back in the same order, with CREATOR tying the two together.
 */
package com.talririo.entity.jniCall;

import android.os.Parcel;
import android.os.Parcelable;

public class DevUpgradeInfo implements Parcelable {
	public int tag;
    public String version;
    public String url;
    public String md5;
    public long fileSize;

    public DevUpgradeInfo() {
	}
    
    /**
     * Reads in the exact order writeToParcel writes: an int, three strings, then a long. If either
     * order changes on its own, every later field is read from the wrong position.
     */
    protected DevUpgradeInfo(Parcel in) {
        this.tag = in.readInt();
        this.version = in.readString();
        this.url = in.readString();
        this.md5 = in.readString();
        this.fileSize = in.readLong();
    }
    
    @Override
	public int describeContents() {
		return 0;
	}

    @Override
    public String toString() {
        return "DevUpgradeInfo{" +
                "tag=" + tag +
                ", version='" + version + '\'' +
                ", url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", fileSize=" + fileSize +
                '}';
    }

    @Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.tag);
        dest.writeString(this.version);
        dest.writeString(this.url);
        dest.writeString(this.md5);
        dest.writeLong(this.fileSize);
	}
    
    /**
     * Android looks up this static CREATOR field when it rebuilds the object from a parcel.
     * createFromParcel hands the parcel to the protected constructor.
     */
    public static final Parcelable.Creator<DevUpgradeInfo> CREATOR = new Parcelable.Creator<DevUpgradeInfo>() {
		@Override
		public DevUpgradeInfo createFromParcel(Parcel source) {
			return new DevUpgradeInfo(source);
		}

		@Override
		public DevUpgradeInfo[] newArray(int size) {
			return new DevUpgradeInfo[size];
		}
	};
}
