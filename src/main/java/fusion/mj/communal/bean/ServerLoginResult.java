/*
 * Login reply with the same values as ServerLoginResponse except the channel id, stored without
 * annotations. A field-name-based mapper therefore reads the keys user_id, guid, ext, cp_ext,
 * timestamp, new_sign, adultStatus, age, isVisitors and f_channel. Getters and setters keep the
 * snake-case names, as in getUser_id and getNew_sign.
 */
package fusion.mj.communal.bean;

import java.util.Map;

/**服务器返回数据
*/
public class ServerLoginResult extends ResponseEnvelope {
	private String user_id ;
	private String guid ;
	/**
	 * Null until set or parsed, so callers that iterate it must check for null first.
	 */
	private Map<String, String> ext ;
	private String cp_ext ;
	private String timestamp ;
	private String new_sign ;
	private String adultStatus;
	private String age;
	private String isVisitors;
	private String f_channel;

	public String getAdultStatus() {
		return adultStatus;
	}
	public void setAdultStatus(String adultStatus) {
		this.adultStatus = adultStatus;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getCp_ext() {
		return cp_ext;
	}
	public void setCp_ext(String cp_ext) {
		this.cp_ext = cp_ext;
	}
	public Map<String, String> getExt() {
		return ext;
	}
	public void setExt(Map<String, String> ext) {
		this.ext = ext;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getNew_sign() {
		return new_sign;
	}
	public void setNew_sign(String new_sign) {
		this.new_sign = new_sign;
	}
	public String getIsVisitors() {
		return isVisitors;
	}
	
	public void setIsVisitors(String isVisitors) {
		this.isVisitors = isVisitors;
	}
	
	public String getF_channel() {
		return f_channel;
	}
	
	public void setF_channel(String f_channel) {
		this.f_channel = f_channel;
	}
	
	/**
	 * Omits age and f_channel. The label reads ServerLoginResult, the same as
	 * ServerLoginResponse's text, so logs do not tell the two apart.
	 */
	@Override
	public String toString() {
		return "ServerLoginResult{" +
				"user_id='" + user_id + '\'' +
				", guid='" + guid + '\'' +
				", ext=" + ext +
				", cp_ext='" + cp_ext + '\'' +
				", timestamp='" + timestamp + '\'' +
				", new_sign='" + new_sign + '\'' +
				", adultStatus='" + adultStatus + '\'' +
				", isVisitors='" + isVisitors + '\'' +
				'}';
	}
	
	
}
