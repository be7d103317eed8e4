/*
 * Deprecated holder for one value of the type that a subclass fixes.
 */
package fusion.mj.communal.bean;

import java.lang.reflect.ParameterizedType;

@Deprecated
public abstract class TypeHolder <Result> {
	Result value ;
	
	public void setValue (Result value){
		this.value = value ;
	}
	
	public Result getValue() {
		return value;
	}
	
    /**
     * new TypeHolder<InitResponse>(){} returns InitResponse.class; this needs a direct subclass
     * with a plain class argument.
     */
    public Class getResultClass(){
    	return (Class<?>)((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0] ;    	
    }
}
