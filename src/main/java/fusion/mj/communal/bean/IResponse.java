/*
 * Accessor contract for the shared code, message and encrypted payload fields, implemented by
 * ResponseEnvelope.
 */
package fusion.mj.communal.bean;

public interface IResponse {
	public int getCode();
	public ResponseEnvelope.CipherPayload getData();
	public String getMsg();
	public void setCode(int code);
	public void setData(ResponseEnvelope.CipherPayload data);
	public void setMsg(String msg);
}
