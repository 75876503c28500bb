/*
 * Adds DOM editing at the seeker's cursor: setting or creating an attribute, appending an empty
 * child element and removing named children, all on the current seek point. VestWebConfigWriter
 * uses these methods to rebuild list children.
 */
package com.seltavel.vestweb.config;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLConfigWriter extends XMLConfigSeeker
{
	public XMLConfigWriter(XMLConfigReader aReader)
	{
		super(aReader);
	}

	public boolean addAttribute(String aName, String aValue)
	{
		// The cast requires the cursor to be on an element, and an existing attribute with the
		// same name is overwritten.
		Element aElement = (Element)getSeekPoint();

		aElement.setAttribute(aName, aValue);

		return true;
	}

	/**
	 * 현재 위치 아래에 자식요소를 생성한다.
	 * @param aName
	 * @return
	 */
	public boolean appendChild(String aName)
	{
		Element aElement = getSeekPoint().getOwnerDocument().createElement(aName);
		getSeekPoint().appendChild(aElement);

		return true;
	}

	/**
	 * 현재 위치의 자식 중 지정한 노드를 제거한다.
	 * @param aName
	 * @return
	 */
	public boolean removeChildren(String aName)
	{
		NodeList aChildNodes = getSeekPoint().getChildNodes();
		// The child list is live, so each removal shifts later items down and i steps back once
		// per removed node. With a text node at 0 and a match at 1, both are removed, i drops to
		// -1 and index 0 is checked again.
		for(int i = 0; i < aChildNodes.getLength(); i++)
		{
			Node aChild = aChildNodes.item(i);
			if (aChild.getNodeName().equals(aName))
			{
				Node aPreviousSibling = aChild.getPreviousSibling();
				if ((aPreviousSibling != null) && (aPreviousSibling.getNodeType() == Node.TEXT_NODE))
				{
					getSeekPoint().removeChild(aPreviousSibling);
					i--;
				}
				getSeekPoint().removeChild(aChild);
				i--;
			}
		}
		return true;
	}
}
