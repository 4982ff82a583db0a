/*
 * Type-level marker annotation that is recorded in class files but not visible through reflection
 * at runtime, with an optional string value that defaults to empty.
 */
package calvovia.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 *     desc   : 该注解将标注类的所有属性与方法，确保在打包混淆时不会被混淆
 * </pre>
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface KeepAll {
    String value() default "";
}
