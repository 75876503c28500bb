package com.seltavel.vestweb.config;

import com.seltavel.vestweb.exception.VestWebException;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Cursor over a DOM: a seek point plus its cached children and attributes. A move with no target
 * returns false and leaves the seek point unchanged.
 */
class XMLConfigSeeker
{
	private Node rootNode = null;
	private Node seekPoint = null;
	private NodeList childList = null;
	private NamedNodeMap attrMap = null;
	private boolean init = false;
	private boolean initAttrs = false;

	/**
	 * Constructor : set current seek point
	 * 
	 * @param node
	 *            seek point
	 */
	public XMLConfigSeeker(Node node)
	{
		if (node != null && setSeekPoint(node))
		{
			init = true;
			// 문서의 최상위 element 까지 올라간다.
			while (seekPoint.getParentNode() != null
					&& seekPoint.getParentNode().getNodeType() == Node.ELEMENT_NODE && moveToParent())
			{
			}
			rootNode = seekPoint;
			setSeekPoint(node);
		}
	}

	public XMLConfigSeeker(XMLConfigReader reader)
	{
		if (reader != null)
		{
			// A reader with no root leaves init false, so every move and query returns false, null
			// or -1.
			rootNode = reader.getRootNode();
			if (setSeekPoint(rootNode))
			{
				init = true;
			}
		}
	}

	/**
	 * 
	 * @return 초기화 여부에 대한 boolean 값
	 */
	public boolean isInitialized()
	{
		return init;
	}

	public Node getSeekPoint()
	{
		return seekPoint;
	}

	public Node getRootNode()
	{
		return rootNode;
	}

	public boolean setToRoot()
	{
		return setSeekPoint(rootNode);
	}

	/**
	 * internal method<br>
	 * set seekPoint object and initialize NodeList, NaminedNodeMap objects.
	 * 
	 * @param node
	 *            node object
	 * @return result
	 */
	private boolean setSeekPoint(Node node)
	{
		if (node == null)
		{
			return false;
		}
		seekPoint = node;
		childList = seekPoint.getChildNodes();
		attrMap = seekPoint.getAttributes();
		// Only elements have attribute maps; on other nodes the attribute methods return null,
		// false or -1.
		initAttrs = attrMap != null ? true : false;
		return true;
	}

	/**
	 * internal method<br>
	 * 
	 * @param type
	 *            node type
	 * @return returned childNode first. if error or have not same children
	 *         return null
	 */
	private Node getFirstChildByType(int type)
	{
		if (!init)
		{
			return null;
		}
		Node aNode;
		if ((aNode = seekPoint.getFirstChild()) == null)
		{
			return null;
		}
		do
		{
			if (aNode.getNodeType() == type)
			{
				return aNode;
			}
		}
		while ((aNode = aNode.getNextSibling()) != null);
		return null;
	}

	/**
	 * internal method<br>
	 * 
	 * @param type
	 *            node type
	 * @return returned same node type of node near current seek point.
	 */
	private Node getNextSiblingByType(int type)
	{
		if (!init)
		{
			return null;
		}
		Node aNode;
		if ((aNode = seekPoint.getNextSibling()) == null)
		{
			return null;
		}
		do
		{
			if (aNode.getNodeType() == type)
			{
				return aNode;
			}
		}
		while ((aNode = aNode.getNextSibling()) != null);
		return null;
	}

	/**
	 * internal method<br>
	 * 
	 * @param name
	 *            if equal specified name near current seek point
	 * @return return near equal named node.
	 */
	private Node getNextSiblingByName(String name)
	{
		if (!init)
		{
			return null;
		}
		Node aNode;
		if ((aNode = seekPoint.getNextSibling()) == null)
		{
			return null;
		}
		do
		{
			if (aNode.getNodeName().equals(name))
			{
				return aNode;
			}
		}
		while ((aNode = aNode.getNextSibling()) != null);
		return null;
	}

	/**
	 * internal method<br>
	 * 
	 * @param name
	 *            node name
	 * @return returned previous same named node
	 */
	private Node getPrevSiblingByName(String name)
	{
		if (!init)
		{
			return null;
		}
		Node aNode;
		if ((aNode = seekPoint.getPreviousSibling()) == null)
		{
			return null;
		}
		do
		{
			if (aNode.getNodeName().equals(name))
			{
				return aNode;
			}
		}
		while ((aNode = aNode.getPreviousSibling()) != null);
		return null;
	}

	/**
	 * internal method<br>
	 * 
	 * @param type
	 *            node type
	 * @return returned node that same node type with previous current seek
	 *         point.
	 */
	private Node getPrevSiblingByType(int type)
	{
		if (!init)
		{
			return null;
		}
		Node aNode;
		if ((aNode = seekPoint.getPreviousSibling()) == null)
		{
			return null;
		}
		do
		{
			if (aNode.getNodeType() == type)
			{
				return aNode;
			}
		}
		while ((aNode = aNode.getPreviousSibling()) != null);
		return null;
	}

	public int getCurrentNodeType()
	{
		return init ? seekPoint.getNodeType() : -1;
	}

	public String getCurrentNodeName()
	{
		return init ? seekPoint.getNodeName() : null;
	}

	public String getCurrentNodeValue()
	{
		return init ? seekPoint.getNodeValue() : null;
	}

	public int getAttributeLength()
	{
		return initAttrs ? attrMap.getLength() : -1;
	}

	/**
	 * @param index
	 *            attribute index
	 * @return returned at specified index node name with string array.
	 */
	public String[] getAttribute(int index)
	{
		if (!initAttrs)
		{
			return null;
		}
		String result[];
		Node aNode;
		if (index >= attrMap.getLength() || index < 0)
		{
			return null;
		}
		aNode = attrMap.item(index);
		result = new String[2];
		result[0] = aNode.getNodeName();
		result[1] = aNode.getNodeValue();
		return result;
	}

	public String getAttribute(String name)
	{
		if (!initAttrs)
		{
			return null;
		}
		Node aNode = null;
		if ((aNode = attrMap.getNamedItem(name)) == null)
		{
			return null;
		}
		return aNode.getNodeValue();
	}

	public boolean setAttribute(String aName, String aValue)
	{
		if (!initAttrs)
		{
			return false;
		}
		Node aNode = null;
		if ((aNode = attrMap.getNamedItem(aName)) == null)
		{
			return false;
		}

		aNode.setNodeValue(aValue);
		return true;
	}

	/**
	 * @return if error or exists not text node return null, but text node
	 *         existed node value return trimmed node text.
	 */
	public String getText()
	{
		Node tempNode;
		if (!init)
		{
			return null;
		}
		// Only the first text child is read, so text after a nested element is not seen.
		if ((tempNode = getFirstChildByType(Node.TEXT_NODE)) == null)
		{
			return null;
		}
		return tempNode.getNodeValue().trim();
	}

	public boolean moveToFirstChild()
	{
		if (!init)
		{
			return false;
		}
		return setSeekPoint(getFirstChildByType(Node.ELEMENT_NODE));
	}

	public boolean moveToFirstChild(String name)
	{
		if (!init)
		{
			return false;
		}
		Node temp = seekPoint;
		if (moveToFirstChild())
		{
			// The first element child counts if its name matches; otherwise later siblings are
			// searched by name. On failure the seek point is restored.
			if (getCurrentNodeName().equals(name) || moveToNext(name))
			{
				return true;
			}
			else
			{
				setSeekPoint(temp);
			}
		}
		return false;
	}

	public boolean moveToParent()
	{
		if (!init)
		{
			return false;
		}
		// From the document element this moves to the Document node, which has no attributes.
		return setSeekPoint(seekPoint.getParentNode());
	}

	public boolean moveToNext()
	{
		if (!init)
		{
			return false;
		}
		return setSeekPoint(getNextSiblingByType(Node.ELEMENT_NODE));
	}

	public boolean moveToNext(String name)
	{
		if (!init)
		{
			return false;
		}
		// Matches by name on any node type, not only elements.
		return setSeekPoint(getNextSiblingByName(name));
	}

	public boolean moveToPrev()
	{
		if (!init)
		{
			return false;
		}
		return setSeekPoint(getPrevSiblingByType(Node.ELEMENT_NODE));
	}

	public boolean moveToPrev(String name)
	{
		if (!init)
		{
			return false;
		}
		return setSeekPoint(getPrevSiblingByName(name));
	}
	
	public boolean moveToName(String name)
	{
		if(!init)
			return false;
		// Searches forward, then backward; the current node itself is never matched.
		if(moveToNext(name))
			return true;
		return moveToPrev(name) ? true : false;
	}

	public static void main(String[] argv) throws VestWebException
	{
		File xmlFile = new File("/Users/exampleuser/workspace/WebShieldStandard/conf/webshield_conf.xml");

		XMLConfigReader xmlReader = new XMLConfigReader(xmlFile, false);
		XMLConfigSeeker xmlSeeker = new XMLConfigSeeker(xmlReader);

		XMLConfigFormatter aSerializer = new XMLConfigFormatter();

		try
		{
			aSerializer.format(xmlSeeker.rootNode.getOwnerDocument(), System.out);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private void printNode()
	{
		int length;
		System.out.println("element name \n" + "\t" + getCurrentNodeName());
		System.out.println("  Text \n" + "\t  " + getText());
		if ((length = getAttributeLength()) == -1)
		{
			return;
		}
		for (int i = 0; i < length; i++)
		{
			String temp[] = getAttribute(i);
			System.out.println("\t\tAttr name  : " + temp[0]);
			System.out.println("\t\tAttr value : " + temp[1]);
		}
	}
}
