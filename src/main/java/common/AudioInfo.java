/*
 * Carries a track and its crop range between components as a Parcelable. All fields are final, so
 * a new range needs a new instance.
 */
package common;

import android.os.Parcel;
import android.os.Parcelable;

/** An audio file to trim: its path or URI, title, and length and crop range in whole seconds. */
public class AudioInfo implements Parcelable {
    private final String path, title;
    private final int duration, startTime, endTime;

    public AudioInfo(String path, String title, int duration, int startTime, int endTime) {
        this.path = path;
        this.title = title;
        this.duration = duration;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    protected AudioInfo(Parcel in) {
        // Reads in the exact order writeToParcel writes: path, title, duration, startTime,
        // endTime. Changing one order without the other mixes up the fields.
        this(in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt());
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only sizes the array.
     */
    public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
        @Override
        public AudioInfo createFromParcel(Parcel in) {
            return new AudioInfo(in);
        }

        @Override
        public AudioInfo[] newArray(int size) {
            return new AudioInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(title);
        dest.writeInt(duration);
        dest.writeInt(startTime);
        dest.writeInt(endTime);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }
}
