package com.seltavel.vestweb.config.element;

/**
 * list형태의 element 아이템들은 getValue()로 값을 얻어 갈 수 있다.
 *
 */
public abstract class ConfigListableElement extends ConfigElement{
	
	/**
	 * Each list item carries one value that callers read without knowing the concrete item class.
	 */
	public abstract String getValue();
}
