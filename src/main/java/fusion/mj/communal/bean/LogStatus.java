package fusion.mj.communal.bean;

/**
 * 登陆结果
 */
public class LogStatus extends ResponseEnvelope {
	
}
