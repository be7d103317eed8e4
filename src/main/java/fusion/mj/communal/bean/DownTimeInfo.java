/*
 * Gson-mapped downtime notice: a start time, an end time and text content, each kept as the raw
 * string from the start_time, end_time and content keys, with no parsing.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

public class DownTimeInfo {
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("end_time")
    private String endTime;
    @SerializedName("content")
    private String content;

    public DownTimeInfo() {
    }

    public String getContent() {
        return this.content;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public String getStartTime() {
        return this.startTime;
    }

    /**
     * The output is prefixed DownTime and uses the JSON key names, not the field names.
     */
    public String toString() {
        return "DownTime [start_time=" + this.startTime + ", end_time=" + this.endTime + ", content=" + this.content + "]";
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
