/*
 * Response envelope with no fields of its own, for replies that carry only code, msg and data.
 */
package fusion.mj.communal.bean;

public class EmptyResponse extends ResponseEnvelope {

    public EmptyResponse() {
    }
}
