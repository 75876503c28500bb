package com.seltavel.vestweb.config;

import com.seltavel.vestweb.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides some methods for XML format configuration.
 * 
 */
public class XMLConfigFormatter
{
	/**
	 * Written for every line break in the output.
	 */
	private String	lineSeparator	= Util.LINE_SEPERATOR;

	/**
	 * Formats XML data for indent and end of line.
	 * 
	 * @param doc
	 *            dom document object
	 * @param out
	 *            characters stream formated XML data output
	 */
	public void format(Document doc, OutputStream out) throws IOException
	{
		// Uses the platform default charset, which need not match the encoding named in the
		// declaration.
		Writer writer = new OutputStreamWriter(out);
		format(doc, writer);
	}

	public void format(Document doc, OutputStream out, String charset) throws IOException
	{
		// charset should match the declaration's encoding, which is the document's encoding or
		// "UTF-8".
		Writer writer = new OutputStreamWriter(out, charset);
		format(doc, writer);
	}

	/**
	 * Formats XML data for indent and end of line.
	 * 
	 * @param doc
	 *            dom document object
	 * @param file
	 *            file object with output data
	 */
	public void format(Document doc, File file) throws IOException
	{
		// FileWriter uses the platform default charset.
		Writer writer = new FileWriter(file);
		format(doc, writer);
		writer.close();
	}

	/**
	 * Format XML data for indent and end of line.
	 * 
	 * @param doc
	 * @param writer
	 */
	public void format(Document doc, Writer writer) throws IOException
	{
		formatNode(doc, writer);
		writer.flush();
	}

	/**
	 * Format node
	 * 
	 * @param node
	 * @param writer
	 */
	public void formatNode(Node node, Writer writer) throws IOException
	{
		// Writes one element per line, indented two spaces per level. Elements with more than one
		// attribute put each attribute on its own line. Text nodes fall to default and are not
		// written, so element text and whitespace are dropped.
		switch (node.getNodeType())
		{
		case Node.DOCUMENT_NODE:
			Document doc = (Document) node;
			writer.write("<?xml");
			writer.write(" version=\"");
			writer.write(doc.getXmlVersion());
			writer.write("\"");
			writer.write(" encoding=\"");
			writer.write(doc.getXmlEncoding() != null ? doc.getXmlEncoding() : "UTF-8");
			writer.write("\"");// encoding
			writer.write("?>");
			writer.write(lineSeparator);
			NodeList nodes = node.getChildNodes();
			if (nodes != null)
			{
				for (int i = 0; i < nodes.getLength(); i++)
				{
					formatNode(nodes.item(i), writer);
				}
			}
			break;
		case Node.ELEMENT_NODE:
			NamedNodeMap attributes = node.getAttributes();
			NodeList children = node.getChildNodes();
			int offset = 0;

			// Level 0 is the document element; two blank lines come before it.
			if(getNodeLevel(node) == 0)
			{
				writer.write(lineSeparator);
				writer.write(lineSeparator);
			}

			// print tag start
			String name = node.getNodeName();
			offset = getNodeLevel(node) * 2;
			addIndent(writer, offset);
			writer.write("<" + name);

			// print attributes
			if (attributes.getLength() > 1)
			{
				writer.write(lineSeparator);
			}
			for (int i = 0; i < attributes.getLength(); i++)
			{
				Node current = attributes.item(i);
				if (attributes.getLength() > 1)
				{
					addIndent(writer, offset + 1);
				}
				// "&" must be replaced first, otherwise the "&" of "&lt;" or "&quot;" would be
				// escaped again.
				writer.write(" "+current.getNodeName() + "=" + "\"" + current.getNodeValue().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"");
				if (i != (attributes.getLength() - 1))
				{
					writer.write(lineSeparator);
				}
			}

			// print if node have a children node
			if (children != null && children.item(0) != null)
			{
				writer.write(">");
			}
			else
			{// print tag end
				if (attributes.getLength() > 1)
				{
					writer.write(lineSeparator);
					addIndent(writer, offset);
				}
				writer.write("/>");
			}
			writer.write(lineSeparator);

			// children format
			if (children != null)
			{
				if (children.item(0) != null)
				{
					if (children.item(0).getNodeType() == Node.ELEMENT_NODE)
					{
						writer.write(lineSeparator);
					}
				}
				for (int i = 0; i < children.getLength(); i++)
				{
					formatNode(children.item(i), writer);
				}
				if (children.item(0) != null)
				{
					if (children.item(children.getLength() - 1).getNodeType() == Node.ELEMENT_NODE)
					{
					}
				}
			}
			// print tag end
			if (children != null && children.item(0) != null)
			{
				addIndent(writer, offset);
				writer.write("</" + name + ">");
				writer.write(lineSeparator);
			}
			// A blank line follows each direct child of the document element.
			if(getNodeLevel(node) == 1)
			{
                writer.write(lineSeparator);
			}
			break;// end element node
		case Node.CDATA_SECTION_NODE:
			// Content is written unchanged.
			writer.write("<![CDATA[" + node.getNodeValue() + "]]>");
			break;// end CDATA node
		case Node.COMMENT_NODE:
			addIndent(writer, getNodeLevel(node) * 2);
			writer.write("<!--" + node.getNodeValue() + "-->");
			writer.write(lineSeparator);
			break;
		case Node.DOCUMENT_TYPE_NODE:
			DocumentType docType = (DocumentType) node;
			writer.write("<!DOCTYPE " + docType.getName());

			if (docType.getPublicId() != null)
			{
				writer.write(" PUBLIC \"" + docType.getPublicId() + "\" ");
			}
			else
			{
				writer.write(" SYSTEM ");
			}
			writer.write("\"" + docType.getSystemId() + "\">");
			writer.write(lineSeparator);
			break;// end DOCUMENT_TYPE_NODE node
		case Node.ENTITY_REFERENCE_NODE:
			writer.write("&" + node.getNodeName() + ";");
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			writer.write("<?" + node.getNodeName() + " " + node.getNodeValue() + "?>");
			writer.write(lineSeparator);
			break;
		default:
			break;
		}// end switch
	}// formatNode

	/**
	 * Adds an indent string.
	 * 
	 * @param writer
	 *            output writer
	 * @param indentLevel
	 *            indent level
	 */
	private void addIndent(Writer writer, int indentLevel) throws IOException
	{
		for (int i = 0; i < indentLevel; i++)
		{
			writer.append(" ");
		}
	}

	/**
	 * Ancestor count minus one: the document element is 0 and its children 1, while the Document
	 * itself gives -1. E.g. in <config><General/></config>, config is 0 and General is 1.
	 */
	private int getNodeLevel(Node node)
	{
		Node parentNode = null;
		int level = 0;
		while ((parentNode = node.getParentNode()) != null)
		{
			level++;
			node = parentNode;
		}
		return level - 1;
	}
}
