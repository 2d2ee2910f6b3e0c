/*
 * Stand-in for RxHttp (rxhttp.wrapper.annotation.DefaultDomain): marks the static String field that holds the
 * base URL; a request path that does not start with "http" is prefixed with it (see Param.getHttpUrl).
 */
package rxhttp.wrapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.CLASS)
public @interface DefaultDomain {
}
