/*
 * Marker annotation for types, recorded in class files but not readable through reflection at
 * runtime.
 */
package miui.globalbrowser.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface KeepAll {

}
