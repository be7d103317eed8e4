package fusion.mj.communal.net.check;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method taking one NetType that NetworkMonitor calls on a connectivity change: on every
 * change for AUTO, otherwise only when the new type equals netType.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NetChange {
    NetType netType() default NetType.AUTO;
}
