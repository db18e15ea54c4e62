/*
 * Declares a field-only annotation that is kept at runtime, so reflection can read its name and
 * ignore values.
 */
package cn.fenvinor.util.xml.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface XmlAttribute {
	
	/**
	 * @return 激活Annotation的，设置为它对应的attribute成员变量的name，如果不设置，则认为它对应的attribute成员变量的name就是它所在POJO对应的attribute的name
	 */
	String name() default "";
	/**
	 * Defaults to false, so a field carries the flag only when it is set explicitly.
	 */
	boolean ignore() default false;
}
