/*
 * Declares a type-level annotation, kept at runtime for reflection, holding one tag name.
 */
package cn.fenvinor.util.xml.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface XmlElement {
	/**
	 * Has no default, so every use must supply it.
	 */
	String tagName();
		
}
