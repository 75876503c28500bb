package com.seltavel.vestweb.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets getChildElementsName and hasChildElement find these fields by reflection
 * on the concrete class.
 */
@Target(ElementType.FIELD)//적용 대상으로 필드를 지정
@Retention(RetentionPolicy.RUNTIME)//런타임에도 유효하도록 지정
public @interface ChildElement {

}
