/*
 * Routes each SAX validation callback to XMLConfigReader.write as a message carrying its severity,
 * the line number and the parser's text. None of the methods rethrows the exception.
 */
package com.seltavel.vestweb.config;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

class XMLConfigReaderErrHandler implements ErrorHandler
{
    public XMLConfigReaderErrHandler()
    {
    }

    public void error (SAXParseException e)
    {
        XMLConfigReader.write ("XML Configuration File Parsing Error(error)\n" +
                        e.getLineNumber()+" : "+e.getMessage());
    }

    public void fatalError (SAXParseException e)
    {
        XMLConfigReader.write ("XML Configuration File Parsing Error(fatal error)\n" +
                        e.getLineNumber()+" : "+e.getMessage());
    }

    public void warning (SAXParseException e)
    {
        XMLConfigReader.write ("XML Configuration File Parsing Error(warning)\n" +
                        e.getLineNumber()+" : "+e.getMessage());
    }
}
