package calvovia.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 *     desc   : 此注解的作用是让Android SDK 隐藏类在编译时不再抛出异常
 * </pre>
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface OverrideHideApi {

    /**
     * SDK隐藏的方法还文档和方法名
     */
    public String value() default "";

}
