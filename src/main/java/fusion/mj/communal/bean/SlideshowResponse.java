/*
 * Reply holding a time_slice string and one slideshow entry, read by Gson. The entry type,
 * SlideshowItem, also implements Android Parcelable so it can be passed in an Intent or Bundle.
 * writeToParcel and the Parcel constructor handle imgUrl, url and openType in the same order, and
 * CREATOR rebuilds items from a Parcel through that constructor.
 */
package fusion.mj.communal.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SlideshowResponse extends ResponseEnvelope{

    /**
     * Static nested, so it can be built without an enclosing SlideshowResponse, which the static
     * CREATOR needs.
     */
    public static class SlideshowItem implements Parcelable {
        @SerializedName("img_url")
        private String imgUrl;
        @SerializedName("url")
        private String url;
        @SerializedName("open_type")
        private int openType;

        public SlideshowItem(String imgUrl, String url, int openType) {
            this.imgUrl = imgUrl;
            this.url = url;
            this.openType = openType;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        /**
         * Returning 0 means the parcel holds no file descriptors.
         */
        public int describeContents() {
            return 0;
        }

        /**
         * The write order must match the read order in SlideshowItem(Parcel): imgUrl, url, then
         * openType. Swapping either side puts values into the wrong fields.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.imgUrl);
            dest.writeString(this.url);
            dest.writeInt(this.openType);
        }

        public String getImgUrl() {
            return this.imgUrl;
        }

        public int getOpenType() {
            return this.openType;
        }

        public void setOpenType(int openType) {
            this.openType = openType;
        }

        protected SlideshowItem(Parcel in) {
            this.imgUrl = in.readString();
            this.url = in.readString();
            this.openType = in.readInt();
        }

        public static final Creator<SlideshowItem> CREATOR = new Creator<SlideshowItem>() {
            public SlideshowItem createFromParcel(Parcel source) {
                return new SlideshowItem(source);
            }

            public SlideshowItem[] newArray(int size) {
                return new SlideshowItem[size];
            }
        };
    }

    @SerializedName("time_slice")
    private String timeSlice;
    /**
     * A single item, not a list.
     */
    @SerializedName("slideshow")
    private SlideshowItem slideshow;

    public SlideshowItem getSlideshow() {
        return this.slideshow;
    }

    public String getTimeSlice() {
        return this.timeSlice;
    }

    public void setSlideshow(SlideshowItem slideshow) {
        this.slideshow = slideshow;
    }

    public void setTimeSlice(String timeSlice) {
        this.timeSlice = timeSlice;
    }
}
