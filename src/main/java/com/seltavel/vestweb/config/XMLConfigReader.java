/*
 * Parses configuration XML from a file or a string into a DOM and finds its top element. Both
 * public constructors pass to one private constructor that sets up the JAXP factory, parses the
 * input and scans the document's children for the first element. isLoaded and getRootNode report
 * whether one was found. The static write method logs timestamped messages, and
 * XMLConfigReaderErrHandler calls it during validation.
 */
package com.seltavel.vestweb.config;

import com.seltavel.vestweb.exception.VestWebError;
import com.seltavel.vestweb.exception.VestWebException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

class XMLConfigReader
{
    private DocumentBuilderFactory      builderFactory = null;
    private DocumentBuilder             builder = null;
    private Document                    doc = null;
    private Node                        rootNode = null;
    private XMLConfigReaderErrHandler   errHandler = null;
    private static String               filename = null;
    private boolean                     initFlag = false;

    public XMLConfigReader (String inputText, boolean validCheck)
    throws VestWebException
    {
        this ((Object)inputText, validCheck);
    }

    public XMLConfigReader (File inputFile, boolean validCheck)
    throws VestWebException
    {
        this ((Object)inputFile, validCheck);
    }

    private XMLConfigReader (Object input, boolean validCheck)
    throws VestWebException
    {
        builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setNamespaceAware(false);
        // Whitespace, comments and entity references are kept in the DOM, so the tree written back
        // later still contains them.
        builderFactory.setIgnoringElementContentWhitespace(false);
        builderFactory.setIgnoringComments(false);
        builderFactory.setExpandEntityReferences(false);
        builderFactory.setValidating (validCheck);

        errHandler = new XMLConfigReaderErrHandler();

        try
        {
            // 외부 엔티티 처리 차단
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setXIncludeAware(false);

            builder = builderFactory.newDocumentBuilder();

            // The error handler is installed only when validating, so with validCheck false, parse
            // problems surface only as the exception below.
            if (validCheck) {
                builder.setErrorHandler (errHandler);
            }

            if (input instanceof File)
                doc = builder.parse ((File)input);
            else
                doc = builder.parse (new InputSource (new StringReader ((String)input)));
        }
        catch (Exception e) {
            // Any parser or setup failure, including an unsupported feature, is wrapped as
            // CONFIG_INVALID_FILE_EXCEPTION.
            throw new VestWebException(VestWebError.CONFIG_INVALID_FILE_EXCEPTION, e);
        }

        // 유효한 Root Node 찾기 - type 1
        rootNode = doc.getFirstChild();
        if (rootNode == null) {
            return;
        }

        // Skips non-element children such as comments, a DOCTYPE or processing instructions ahead
        // of the root. If none is an element, initFlag stays false and getRootNode returns null.
        do
        {
            if (rootNode.getNodeType() == Node.ELEMENT_NODE)
            {
                initFlag = true;
                break;
            }
        }
        while ((rootNode = rootNode.getNextSibling()) != null);
    }

    public Node getRootNode()
    {
        return (initFlag)? rootNode: null;
    }

    public boolean isLoaded() {
        return initFlag;
    }

    public static void write (String msg)
    {
        try
        {
            Date now = new Date();
            // A name that does not end in .log gets the current yyyyMMdd stamp and .log appended
            // once; after that it ends in .log and is reused as is.
            if (filename != null && filename.endsWith(".log") == false)
            {
                SimpleDateFormat fileFormater = new SimpleDateFormat("yyyyMMdd");
                String dateString = fileFormater.format(now);
                filename += dateString + ".log";
            }

            SimpleDateFormat timeFormater = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String timeString = timeFormater.format(now);
            // With no file name set, messages go to standard output.
            if (filename == null)
                System.out.println (timeString+" : "+msg);
            else
            {
                PrintWriter os = new PrintWriter(new FileOutputStream(filename, true));
                os.write (timeString+" : "+msg+"\n");
                os.close();
            }
        }
        catch (Exception e)
        {
            // If writing the log fails, the message is still printed to standard error.
            e.printStackTrace();
            System.err.println (msg);
        }
    }

}
