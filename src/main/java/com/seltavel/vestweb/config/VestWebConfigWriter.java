/*
 * Applies configuration supplied as XML text to the configuration file on disk and makes it the
 * live configuration. applyConfigFromText reads the text into this object's config elements
 * through loadFromText. writeContents then copies those values into the DOM loaded from the
 * current file. When needed, the pregeneration sequence is bumped and SecuriptWriter runs. Finally
 * the DOM is written to a temporary file, that file is reloaded as a new VestWebConfig, the old
 * file is renamed to a dated backup, the temporary file takes its name and the new instance is
 * installed. The xmlWriter cursor is shared state, and each write helper must leave it on the
 * element it started from.
 */
package com.seltavel.vestweb.config;

import com.seltavel.vestweb.config.element.ConfigElement;
import com.seltavel.vestweb.config.element.ConfigListableElement;
import com.seltavel.vestweb.config.element.General;
import com.seltavel.vestweb.exception.VestWebError;
import com.seltavel.vestweb.exception.VestWebException;
import com.seltavel.vestweb.log.VestWebLog;
import com.seltavel.vestweb.script.SecuriptWriter;
import com.seltavel.vestweb.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class VestWebConfigWriter extends VestWebConfig
{
    // Memebers ====================================================================================
    private boolean                 mNeedSecuriptGen = false;
    private XMLConfigWriter         xmlWriter;

    // Public Methods ==============================================================================
    public VestWebConfigWriter() throws VestWebException
    {
        VestWebConfig               aOldConfig = VestWebConfig.getInstance();
        String                      aConfigFileName;
        File                        aConfigFile;
        XMLConfigReader             aXMLReader;

        // Loads the values from the current singleton's file with FLAG_NO_LOG, so this writer
        // starts from the same settings as the file whose DOM is built below.
        super.load(aOldConfig.getConfigFileName(), FLAG_NO_LOG);

        aConfigFileName = aOldConfig.getConfigFileName();
        aConfigFile = new File(aConfigFileName);
        aXMLReader = new XMLConfigReader(aConfigFile, false);
        xmlWriter = new XMLConfigWriter(aXMLReader);
        // The inherited seeker and xmlWriter are one object, so the inherited moveTo calls
        // position the same cursor that xmlWriter edits.
        xmlSeeker = xmlWriter;
    }

    /**
     * Points both cursor fields at a DOM parsed from aXMLText only while readContents runs, so the
     * element values come from the text. The finally block restores the file-backed DOM even when
     * reading throws, so later writes go to the file's tree.
     */
    protected synchronized void loadFromText(String aXMLText) throws Exception
    {
        XMLConfigSeeker             aOldSeeker = xmlSeeker;
        XMLConfigWriter             aOldWriter = xmlWriter;
        XMLConfigReader             aXMLReader;

        aXMLReader = new XMLConfigReader(aXMLText, false);
        xmlWriter = new XMLConfigWriter(aXMLReader);
        xmlSeeker = xmlWriter;

        try
        {
            readContents();
        }
        finally
        {
            xmlWriter = aOldWriter;
            xmlSeeker = aOldSeeker;
        }
    }

    public synchronized void applyConfigFromText(String aXMLText) throws VestWebException
    {
        try
        {
            loadFromText(aXMLText);
            // Copies the values just read from the text into the file's DOM, touching only
            // attributes whose trimmed value differs.
            writeContents();

            if (mNeedSecuriptGen)
            {
                General                 aGeneralConfig = getGeneral();
                SecuriptWriter          aWriter;

                // 설정 데이터 생성 순서 증가 - 데이터 업데이트가 있을 때만(xmlWriter memeber로 보관)
                aGeneralConfig.setPregenSequence(aGeneralConfig.getPregenSequence() + 1);
                // Mirrors the new sequence into the General element's pregenSequence attribute so
                // the file written below carries it, for example 7 becoming 8 in both places.
                moveToFirstConfigElement("General");
                xmlWriter.setAttribute("pregenSequence", String.valueOf(aGeneralConfig.getPregenSequence()));

                // Runs after the DOM and the sequence are updated, with this writer passed as the
                // configuration.
                aWriter = new SecuriptWriter(null, this);
                aWriter.pregenerate();
            }

            // 설정을 파일로 쓰고, 다시 읽어옴.
            String                      aConfigFileName = getConfigFileName();
            String                      aTempFileName = aConfigFileName + ".tmp";
            File                        aTempFile = new File(aTempFileName);
            FileOutputStream            aOutputStream;
            XMLConfigFormatter          aFormatter;

            // Writes to a temporary sibling file first, so the live file stays unchanged until the
            // result has loaded.
            aOutputStream = new FileOutputStream(aTempFile);
            try
            {
                // 선언된 인코딩으로 쓴다 (선언이 없으면 XML 기본값 UTF-8).
                String                  aEncoding = xmlWriter.getRootNode().getOwnerDocument().getXmlEncoding();
                aFormatter = new XMLConfigFormatter();
                aFormatter.format(xmlWriter.getRootNode().getOwnerDocument(), aOutputStream, aEncoding != null ? aEncoding : "UTF-8");
                aOutputStream.flush();
            }
            finally
            {
                aOutputStream.close();
            }

            // Loading the temporary file before any rename means that a file which fails to load
            // throws here and leaves the existing configuration file in place.
            VestWebConfig                   aNewConfig = new VestWebConfig();
            aNewConfig.load(aTempFileName);

            // 기존 파일은 백업하고 임시 파일을 설정 파일로 이동
            File                            aOldFile = new File(aConfigFileName);
            // The backup name is the config name, a dot and the current yyyyMMdd stamp, with -1,
            // -2 and so on tried while that name exists. If the plain name and -1 both exist, the
            // loop ends on -2.
            String                          aBackupFileName = aConfigFileName + "." + Util.getNowTime("yyyyMMdd");
            String                          aBackupFileNameWithSuffix = aBackupFileName;
            File                            aBackupFile = new File(aBackupFileNameWithSuffix);
            int                             index;

            index = 1;
            while(aBackupFile.exists())
            {
                aBackupFileNameWithSuffix = aBackupFileName + "-" + index;
                aBackupFile = new File(aBackupFileNameWithSuffix);
                index++;
            }

            // The old file is moved aside first, and because || short-circuits, the temporary file
            // is not moved when that rename fails. Either failure becomes an IOException that the
            // catch below reports.
            if (!aOldFile.renameTo(aBackupFile) || !aTempFile.renameTo(new File(aConfigFileName)))
                throw new IOException("config file rename failed : " + aConfigFileName);

            // 새로운 설정 파일로 읽어진 파일명을 설정
            aNewConfig.setConfigFileName(aConfigFileName);

            // The new instance is installed only after both renames succeed, and it carries the
            // real file name instead of the temporary one it was loaded from.
            VestWebConfig.changeInstance(aNewConfig);
        }
        catch (Exception e)
        {
            // Each failure, whether in parsing, writing, loading or renaming, is logged as fatal
            // and rethrown wrapped as CONFIG_RELOAD_FAIL_EXCEPTION.
            VestWebLog.fatal(null, e);
            throw new VestWebException(VestWebError.CONFIG_RELOAD_FAIL_EXCEPTION, e);
        }
    }

    // Private Methods =============================================================================
    public void writeContents() throws Exception
    {
        // Each getter is invoked on this with no arguments, and its result is cast to
        // ConfigElement and written in list order.
        ArrayList<Method>           aMethodList = getConfigItemGetters();

        for (Method aMethod : aMethodList)
        {
            write((ConfigElement)(aMethod.invoke(this)));
        }
    }

    private void write(ConfigElement aElement) throws Exception
    {
        // Elements that have no node in the file are skipped without error.
        if (moveToFirstConfigElement(aElement.getElementName()) == true)
        {
            setAttributes(aElement);
            if (aElement.hasChildElement() == true)
                setChildElements(aElement);
        }
    }

    private void setChildElements(ConfigElement aElement) throws Exception
    {
        ArrayList<String>           aChildElementsName = aElement.getChildElementsName();

        for (String aChildName : aChildElementsName)
        {
            setChildElement(aElement, aChildName);
        }
    }

    private void setChildElement(ConfigElement aElement, String aChildName) throws Exception
    {
        // Listable children are rebuilt from scratch. Any other child is edited in place, and then
        // the cursor returns to aElement's node.
        if (aElement.isListableChild(aChildName) == true)
            setListChildElement(aElement, aChildName);
        else
        {
            moveToChildConfigElement(aChildName);
            setAttributes(aElement.getChildElement(aChildName));
            xmlWriter.moveToParent();
        }
    }

    private void setListChildElement(ConfigElement aElement, String aChildName) throws Exception
    {
        // Drops each existing child of this name together with the text node before it, so the
        // rebuilt list replaces the old one. An empty list therefore leaves no such children.
        xmlWriter.removeChildren(aChildName);

        ArrayList<ConfigListableElement> aList = aElement.getListableChildElement(aChildName);
        if (aList.size() == 0)
            return;

        for(int i = 0; i < aList.size(); i++)
        {
            // All new children are first appended empty at the end of the element, so the walk
            // below can fill them in list order.
            xmlWriter.appendChild(aChildName);
        }

        // Earlier children of this name were all removed, so the cursor can only land on the new
        // ones.
        moveToChildConfigElement(aChildName);
        for(int i = 0; i < aList.size(); i++)
        {
            ConfigElement aChildElement = aList.get(i);
            ArrayList<String> aAttributesName = aChildElement.getAttributesName();
            for(String aAttr : aAttributesName)
            {
                // addAttribute creates the attribute, whereas setAttribute needs it to exist
                // already. A null value is written as the text null through String.valueOf.
                xmlWriter.addAttribute(aAttr, String.valueOf(aChildElement.get(aAttr)));
            }
            moveToNextConfigElement(aChildName);
        }
        // Returns the cursor to aElement's node, where setChildElements expects it for the next
        // child.
        xmlWriter.moveToParent();
    }

    private void setAttributes(ConfigElement aElement) throws VestWebException
    {
        ArrayList<String>           aAttributesNameList = aElement.getAttributesName();
        boolean                     aResult;

        for (String aName : aAttributesNameList)
        {
            try
            {
                // A null value counts as an empty string and both sides are trimmed, so " on" and
                // "on" compare equal and nothing is written.
                String              aNewValue = "";
                Object              aObjectValue;
                String              aOldValue;

                aObjectValue = aElement.get(aName);
                if (aObjectValue != null)
                    aNewValue = String.valueOf(aObjectValue).trim();

                aOldValue = xmlWriter.getAttribute(aName).trim();

                // 값이 변경되지 않는 경우 쓰지 않고 스킵
                if (aNewValue.equals(aOldValue) == false)
                {
                    aResult = xmlWriter.setAttribute(aName, aNewValue);

                    // Checked only while the flag is false, so one affecting change keeps it true
                    // for the rest of the run.
                    if (mNeedSecuriptGen == false)
                        mNeedSecuriptGen = aElement.isAffectingSecuript(aName);

                    // setAttribute returns false when the DOM node lacks this attribute, and that
                    // case is rethrown. Other exceptions are printed, and the loop moves on to the
                    // next attribute.
                    if (aResult == false)
                    {
                        throw new VestWebException("The attribute [" + aName + "] does not exist from [" + aElement.getElementName() + "].");
                    }
                }
            }
            catch (VestWebException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
