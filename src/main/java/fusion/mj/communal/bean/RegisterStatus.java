/*
 * Registration reply that adds one unannotated equal_date string to the shared response fields;
 * toString prints only that value, not code or msg.
 */
package fusion.mj.communal.bean;

/**
 * 注册结果
 */
public class RegisterStatus extends ResponseEnvelope {
	
	private String equal_date ;

	public String getEqual_date() {
		return equal_date;
	}

	public void setEqual_date(String equal_date) {
		this.equal_date = equal_date;
	}

	@Override
	public String toString() {
		return "RegisterStatus{" +
				"equal_date=" + equal_date +
				'}';
	}
	
	
}
