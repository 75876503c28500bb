package com.seltavel.vestweb.config.element;

import com.seltavel.vestweb.config.annotation.AffectSecuript;
import com.seltavel.vestweb.config.annotation.Attribute;
import com.seltavel.vestweb.config.annotation.ChildElement;
import com.seltavel.vestweb.exception.VestWebError;
import com.seltavel.vestweb.exception.VestWebException;
import com.seltavel.vestweb.util.Util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

/**
 * Base for config elements whose fields are read and written by name through reflection; each
 * field needs a public getter and, for attributes, a public setter taking a String.
 */
public abstract class ConfigElement {

	/**
	 * 설정파일의 xml element 이름을 반환한다.
	 * @return
	 */
	public String getElementName() {
		// The simple class name is the element name, so nested classes such as url map to element
		// "url"; renaming a class changes the expected element name.
		return this.getClass().getSimpleName();
	}
	
	/**
	 * 멤버변수명의 첫번째 글자를 대소문자로 바꾼 메소드명을 만든다.
	 * @param aFieldName
	 * @param aPrefix
	 * @return
	 */
	private String getMethodName(String aFieldName, String aPrefix) {
		// For example "value" with "set" gives "setValue"; an empty field name throws
		// StringIndexOutOfBoundsException.
		return aPrefix + aFieldName.substring(0, 1).toUpperCase() + aFieldName.substring(1);
	}
	
	/**
	 * setter나 getter를 얻는다
	 * @param aFieldName
	 * @param aPrefix
	 * @return
	 * @throws VestWebException
	 */
	private Method getMethod(String aFieldName, String aPrefix) throws VestWebException {
		String aMethodName = getMethodName(aFieldName, aPrefix);
		Class<?>[] aParameterType = null;
		// Setters are looked up with exactly one String parameter, so non-String fields need a
		// String overload that converts the value.
		if ("set".equals(aPrefix)) {
			aParameterType = new Class[] { String.class };
		} else { //"get"
			aParameterType = new Class[] { };
		}
		
		try {
			// getMethod only finds public methods, including inherited ones.
			return getClass().getMethod(aMethodName, aParameterType);
		} catch (NoSuchMethodException e) {
			throw new VestWebException(VestWebError.CONFIG_NO_SUCH_METHOD_EXCEPTION, e, aMethodName);
		}
	}

	/**
	 * 이름에 해당하는 필드객체를 반환한다.
	 * @return
	 * @throws VestWebException
	 */
	private Field getField(String aFieldName) throws VestWebException {
		Field aField = null;
		try {
			// getDeclaredField sees only fields of the concrete class, not superclass fields;
			// setAccessible is needed because the fields are private.
			aField = getClass().getDeclaredField(aFieldName);
			aField.setAccessible(true);
			return aField;
		} catch (NoSuchFieldException e) {
			throw new VestWebException(VestWebError.CONFIG_NO_SUCH_FIELD_EXCEPTION, e, aFieldName);
		}
	}
	
	//------------------------------------------------
	
	//== 함수로직 시작 ==
	
	@SuppressWarnings("unchecked")
	public void setListableChildElement(String aFieldName, ArrayList<ConfigListableElement> aList) throws VestWebException {
		try {
			Field aField = getField(aFieldName);
			// Lists are assigned straight to the field because set only accepts String setters; a
			// type mismatch here throws IllegalArgumentException, which is not wrapped.
			aField.set(this, aList);
		} catch (IllegalAccessException e) {
			throw new VestWebException(VestWebError.CONFIG_FAIL_TO_ACCESS_EXCPTION, e, aFieldName);
		}
	}
	
	/**
	 * List 형태의 하위element를 얻어온다.
	 * @param aFieldName
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<ConfigListableElement> getListableChildElement(String aFieldName) throws VestWebException {
		// The cast is unchecked, so the element types in the list are not verified here.
		return (ArrayList<ConfigListableElement>) get(aFieldName);
	}
	
	/**
	 * 하위 element를 반환한다.
	 * @param aFieldName
	 * @return
	 */
	public ConfigElement getChildElement(String aFieldName) throws VestWebException {
		return (ConfigElement) get(aFieldName);
	}
	
	/**
	 * 설정값을 반환한다. 설정값이 없는경우는 null이다
	 * @return
	 */
	public Object get(String aFieldName) throws VestWebException {
		Object aFieldValue = null;
		// A missing getter fails with CONFIG_NO_SUCH_METHOD_EXCEPTION even when the field exists.
		Method aGetter = getMethod(aFieldName, "get");
		try {
			aFieldValue = aGetter.invoke(this);
		} catch (IllegalAccessException e) {
			throw new VestWebException(VestWebError.CONFIG_FAIL_TO_ACCESS_EXCPTION, e, getMethodName(aFieldName, "get"));
		} catch (InvocationTargetException e) {
			// Exceptions thrown inside the getter arrive as InvocationTargetException.
			throw new VestWebException(VestWebError.CONFIG_FAIL_TO_INVOKE_EXCPTION, e, getMethodName(aFieldName, "get"));
		}
		return aFieldValue;
	}
	
	/**
	 * 설정값의 타입을 얻는다.
	 * @param aFieldName
	 * @return
	 * @throws VestWebException
	 */
	public Class<?> getType(String aFieldName) throws VestWebException {
		return getField(aFieldName).getType();
	}
	
	/**
	 * The setter does any conversion; for example Encrypt.setAutoDecrypt("x") throws
	 * NumberFormatException, which is reported as CONFIG_FAIL_TO_INVOKE_EXCPTION.
	 */
	public void set(String aFieldName, String aValue) throws VestWebException {
		Method aSetter = getMethod(aFieldName, "set");
		try {
			aSetter.invoke(this, aValue);
			
		} catch (IllegalAccessException e) {
			throw new VestWebException(VestWebError.CONFIG_FAIL_TO_ACCESS_EXCPTION, e, getMethodName(aFieldName, "set"));
		} catch (InvocationTargetException e) {
			throw new VestWebException(VestWebError.CONFIG_FAIL_TO_INVOKE_EXCPTION, e, getMethodName(aFieldName, "set"));
		}
	}

	/**
	 * 어노테이션으로 attribute 속성의 필드인지 여부를 알려준다.
	 * @param aField
	 * @return
	 */
	private boolean isAttribute(Field aField) {
		return aField.isAnnotationPresent(Attribute.class);
	}
	
	/**
	 * 어노테이션으로 자식 element 필드인지 여부를 알려준다.
	 * @param aField
	 * @return
	 */
	private boolean isChildElement(Field aField) {
		return aField.isAnnotationPresent(ChildElement.class);
	}
	
	/**
	 * xml 속성값의 이름을 얻는다.
	 * @return
	 */
	public ArrayList<String> getAttributesName() {
		ArrayList<String> aResult = new ArrayList<String>();
		
		// Reflection does not guarantee field order, so the printed attribute order can vary.
		Field[] aFields = getClass().getDeclaredFields();
		for (Field aField : aFields) {
			if (isAttribute(aField)) {
				aResult.add(aField.getName());
			}
		}
		return aResult;
	}
	
	/**
	 * 자식 element의 이름을 얻는다.
	 * @return
	 */
	public ArrayList<String> getChildElementsName() {
		ArrayList<String> aResult = new ArrayList<String>();
		
		Field[] aFields = getClass().getDeclaredFields();
		for (Field aField : aFields) {
			if (isChildElement(aField)) {
				aResult.add(aField.getName());
			}
		}
		return aResult;
	}
	
	/**
	 * 자식 element가 listable한 형태(list)인지 알려준다.
	 * @param aFieldName
	 * @return
	 */
	public boolean isListableChild(String aFieldName) throws VestWebException {
		// Only the exact ArrayList type counts; a field declared as List would be treated as a
		// single child and fail the ConfigElement cast.
		return getField(aFieldName).getType() == ArrayList.class;
	}
	
	/**
	 * 해당 속성이 스크립트 암호화에 영향을 미치는 속성인지 여부를 반환한다.
	 * @return
	 */
	public boolean isAffectingSecuript(String aFieldName) throws VestWebException {
		return getField(aFieldName).isAnnotationPresent(AffectSecuript.class);
	}
	
	/**
	 * 자식 element가 존재하는지를 알려준다.
	 * @return
	 */
	public boolean hasChildElement() {
		Field[] aFields = getClass().getDeclaredFields();
		for (Field aField : aFields) {
			if (isChildElement(aField)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * list 안의 객체 타입을 얻는다
	 * @param aFieldName
	 * @return
	 * @throws VestWebException
	 */
	public Class<?> getGenericTypeOfList(String aFieldName) throws VestWebException {
		Field aField = getField(aFieldName);
		// The field must be declared with a type argument; a raw ArrayList fails the
		// ParameterizedType cast. Index 0 is the element type, for example ExceptionPattern.url.
		ParameterizedType aType = (ParameterizedType) aField.getGenericType();
		Class<?> aClass = (Class<?>) aType.getActualTypeArguments()[0];
		return aClass;
	}
	
	//== 함수로직 끝 ==
	
	//------------------------------------------------
	
	//== 상속 함수 구현 시작 ==
	
	public String toString() {
		return toString(0);
	}
	
	/**
	 * Four spaces per level, so level 2 indents by 8 spaces.
	 */
	public String toString(int aIndentLevel) {
		String aIndent = "";
		for (int i = 0; i < aIndentLevel*4; i++) {
			aIndent += " ";
		}
		
		StringBuilder aResult = new StringBuilder();
		aResult.append(aIndent);
		aResult.append("== ");
		aResult.append(getElementName());
		aResult.append(" ==");
		aResult.append(Util.LINE_SEPERATOR);
		
		ArrayList<String> aAttrs = getAttributesName();
		try {
			//출력해야할 attr이 있는경우
			for (String aAttr : aAttrs) {
				aResult.append(aIndent);
				aResult.append(aAttr);
				aResult.append(" : ");
				// An unset attribute prints as "null".
				aResult.append(get(aAttr));
				aResult.append(Util.LINE_SEPERATOR);
			}
			
			//출력해야할 element가 있는경우
			ArrayList<String> aChildElementsName = getChildElementsName();
			for (String aName : aChildElementsName) {
				//자식 element가 list인 경우
				if (isListableChild(aName)) {
					ArrayList<ConfigListableElement> aElementList = getListableChildElement(aName);
					// A null list or a null single child here throws NullPointerException, so
					// child fields must stay initialised.
					for (ConfigListableElement aItem : aElementList) {
						String aChildString = aItem.toString(aIndentLevel + 1);
						aResult.append(aChildString);
					}
				}
				//자식 element가 list가 아닌경우
				else {
					ConfigElement aChild = getChildElement(aName);
					String aChildString = aChild.toString(aIndentLevel + 1);
					aResult.append(aChildString);
				}
			}
		} catch (VestWebException e) {
			// The first failure stops printing the remaining children and appends its stack trace
			// instead of throwing.
			aResult.append(Util.getStackTraceString(e));
		}
		
		//최상위 memberVar인 경우 개행을 붙여준다.
		if (aIndentLevel == 0) {
			aResult.append(Util.LINE_SEPERATOR);
		}
		
		return aResult.toString();
	}
}
