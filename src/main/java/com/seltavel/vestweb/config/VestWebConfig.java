/*
 * Holds the process-wide configuration: a set of config element objects filled from an XML file,
 * plus two script-literal strings built for the Secuript code and data targets. load opens the
 * file and walks it with the xmlSeeker cursor. It fills every element returned by a getter tagged
 * FirstConfigItemGetter through reflection, then builds the target strings by hand, picks a
 * three-character random value, validates the operation mode and may preload scripts. Every cursor
 * helper and loader relies on xmlSeeker, which exists only while load runs, and each one restores
 * the cursor with moveToParent before returning. The file path, web root and certificate path are
 * static and shared by all instances.
 */
package com.seltavel.vestweb.config;

import com.seltavel.bc.crypto.digests.HASH;
import com.seltavel.bc.crypto.digests.SHA256Digest;
import com.seltavel.vestweb.config.annotation.FirstConfigItemGetter;
import com.seltavel.vestweb.config.element.ConfigElement;
import com.seltavel.vestweb.config.element.ConfigListableElement;
import com.seltavel.vestweb.config.element.Encrypt;
import com.seltavel.vestweb.config.element.EncryptExceptionPattern;
import com.seltavel.vestweb.config.element.ExceptionPattern;
import com.seltavel.vestweb.config.element.General;
import com.seltavel.vestweb.config.element.JsCloaking;
import com.seltavel.vestweb.config.element.Obfuscate;
import com.seltavel.vestweb.config.element.ObfuscateExceptionPattern;
import com.seltavel.vestweb.config.element.ProxyInfo;
import com.seltavel.vestweb.config.element.Secuript;
import com.seltavel.vestweb.config.element.SeparationPattern;
import com.seltavel.vestweb.exception.VestWebError;
import com.seltavel.vestweb.exception.VestWebException;
import com.seltavel.vestweb.log.VestWebLog;
import com.seltavel.vestweb.script.SecuriptPreloader;
import com.seltavel.vestweb.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * VestWeb configuration class.
 */
public class VestWebConfig
{
    /**
     * Bit flags for load's aFlag. They can be OR-ed: FLAG_NO_LOG | FLAG_NO_PRELOAD = 3 skips both
     * the settings dump and the script preload.
     */
    public static final int FLAG_NONE = 0x000;
    public static final int FLAG_NO_LOG = 0x001;
    public static final int FLAG_NO_PRELOAD = 0x002;

    /**
     * Path relative to the web root; getInstance appends it to realPath when no explicit file name
     * has been recorded.
     */
    public static final String CONF_FILE_NAME = "/WEB-INF/config/vestweb_conf.xml";
   
    /**
     * Static, so shared by every instance: load records its path here, and reload and getInstance
     * read it back.
     */
    private static String Conf_Name = null;
    private static String realPath = null;
    private static String certRealPath = null;

    /**
     * Both are non-null only while load runs; every cursor helper below dereferences xmlSeeker, so
     * they may only be called from within load.
     */
    private XMLConfigReader xmlReader = null;
    protected XMLConfigSeeker xmlSeeker = null;

    /**
     * Three characters from 0-9 and A-Z, regenerated on each load that gets past readContents.
     */
    private String randomNumber = "";
    
    /* General */
    private General mGeneral;

    /* Obfuscate */
    private Obfuscate mObfuscate;
    private ObfuscateExceptionPattern mObfuscateExceptionPattern;
    
    /* Encrypt */
    private Encrypt mEncrypt;
    private EncryptExceptionPattern mEncryptExceptionPattern;

    /* JsCloaking */
    private JsCloaking mJsCloaking;
    
    /* Secuript */
    private Secuript mSecuript;

    private ExceptionPattern mExceptionPattern;
	
	private ProxyInfo mProxyInfo;
	
    private String mHostName;

    /* Separation */
    private SeparationPattern mSeparationPattern;
    
    /**
     * The order fixes the slot positions in each '__conf' array of the code-target string, e.g. a
     * config for 'a' lands in slot 6 and one for 'select' in slot 9; tags not listed here are
     * dropped.
     */
    private String[] mTagList = {"funcs", "script", "object", "embed", "iframe", "form", "a", "img", "input", "select"};
    
    private static VestWebConfig mSingleton;
    

    /**
     * The static initializer creates an unloaded instance, so getInstance only loads a file when
     * mSingleton has been set to null through changeInstance.
     */
    static
    { mSingleton = new VestWebConfig(); }
    
    /**
     * When the singleton is null, builds a new one from Conf_Name if set, else from realPath plus
     * CONF_FILE_NAME; a load failure is printed and the new, partly filled instance is still
     * returned.
     */
    public static synchronized VestWebConfig getInstance()
    {
        if ( null == mSingleton) {
        	try {
        		if (Conf_Name != null && !Conf_Name.isEmpty()) {
	        		mSingleton = new VestWebConfig();
	        		mSingleton.load(Conf_Name, FLAG_NONE); 
	        		VestWebLog.debug("VestWeb config auto reload ( conf file name ) : " + Conf_Name);
        		}			
        		else {
        			String retConfFile = realPath + CONF_FILE_NAME;
        			mSingleton = new VestWebConfig();
        			mSingleton.load(retConfFile, FLAG_NONE);
        			VestWebLog.debug("VestWeb config auto reload ( real conf file ) : " + retConfFile);
        		}			
			} catch (VestWebException e) {
				e.printStackTrace();
			}
        }
        return mSingleton;
    }
    
    /**
     * Returns an unloaded instance with default elements; the singleton is not replaced unless
     * this is passed to changeInstance.
     */
    public static VestWebConfig newInstance()
    {
        return new VestWebConfig();
    }    
    
    /**
     * Replaces the shared instance without synchronization or loading; passing null makes the next
     * getInstance load again from the stored path.
     */
    public static void changeInstance( VestWebConfig aConfig )
    {
        mSingleton = aConfig;
    }

    /**
     * Creates each element with its own defaults, which stay in effect for any element or
     * attribute the file omits.
     */
    protected VestWebConfig()
    {
        /* VestWeb */
        mGeneral = new General();

        /* Obfuscate */
        mObfuscate = new Obfuscate();
        mObfuscateExceptionPattern = new ObfuscateExceptionPattern();

        /* Encrypt */
        mEncrypt = new Encrypt();
        mEncryptExceptionPattern = new EncryptExceptionPattern();

        /* JsCloaking */
        mJsCloaking = new JsCloaking();
        
        /* Secuript */
        mSecuript = new Secuript();
        
        mExceptionPattern = new ExceptionPattern();
		
		mProxyInfo = new ProxyInfo();
        
        /* Separation */
        mSeparationPattern = new SeparationPattern();
        
        // If the local host name cannot be resolved, the stack trace is printed and mHostName
        // stays null.
        try
        { mHostName = InetAddress.getLocalHost().getHostName(); }
        catch(UnknownHostException e)
        { e.printStackTrace(); }
    }

    /**
     * Load configuration file.
     * @param aFilePath
     * @throws VestWebException
     */
    public synchronized void load( String aFilePath ) throws VestWebException
    {
        load(aFilePath, FLAG_NONE);
    }

    /**
     * Load configuration file.
     *
     * @param aFilePath configuration file path
     * @param aFlag post load flag (FLAG_NO_LOG or FLAG_NO_PRELOAD)
     * @throws VestWebException
     */
    public synchronized void load( String aFilePath, int aFlag ) throws VestWebException
    {
    	// Recorded before the existence check, so even a call that throws here changes the path
    	// later used by reload and getInstance.
    	Conf_Name = aFilePath;
        File aConfFile = new File( Conf_Name);
        if( !aConfFile.exists() )
        {
            throw new VestWebException(
                VestWebError.CONFIG_NO_SUCH_FILE_EXCEPTION,
                " [" +aFilePath+ "]" );
        }
        
        xmlReader = new XMLConfigReader( aConfFile, false );
        xmlSeeker = new XMLConfigSeeker( xmlReader );
		
        // Fills all elements and the Secuript target strings; a failure propagates and skips the
        // remaining steps, leaving this instance partly updated.
        readContents();
        
        setRandomNum(3);
		
        // Dropped so the parsed document is not kept after loading; the cursor helpers must not be
        // used after this point.
        xmlReader = null;
        xmlSeeker = null;
        
        // Validation runs after the values are applied, so an out-of-range operationMode is
        // already stored on this instance when the exception is thrown.
        postLoadConfig(aFlag);
        
        // Writes the build information, the path, the load time and the full element dump unless
        // FLAG_NO_LOG is set.
        if  ((aFlag & FLAG_NO_LOG) == 0) {
            printVestWebInfo();
            
            VestWebLog.write2("VestWebConfig : configuration file path[" + Conf_Name + "]");
            VestWebLog.write2("VestWebConfig : loading time ["+
                new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(
                    Calendar.getInstance().getTime() )+"]");
            VestWebLog.write2("VestWebConfig settings : \n" + toString());
        }
    }
    
    
    /**
     * Scans every META-INF/MANIFEST.MF visible to the context class loader and logs version,
     * vendor and revision from each one that has the named section. An unreadable manifest is
     * logged and the scan continues.
     */
    private void printVestWebInfo()
    {
       boolean isSearch = false;

       try {
           Enumeration<URL> resEnum = Thread.currentThread().getContextClassLoader().getResources("META-INF/MANIFEST.MF");
           VestWebLog.write2("************************************ VestWeb information ************************************");
           while(resEnum.hasMoreElements())    {
               try    {
                   URL url = resEnum.nextElement();
                   InputStream is = url.openStream();
                   if (is != null) {
                       Manifest manifest = new Manifest(is);
                       is.close();
                       Attributes attributes = manifest.getAttributes("com.seltavel.vestweb");
                       if(attributes != null) {
                           String SpecificationVersion = attributes.getValue("Specification-Version");
                           String SpecificationVendor = attributes.getValue("Specification-Vendor");
                           String ImplementationVersion = attributes.getValue("Implementation-Version");

                           VestWebLog.write2(" > Version : " + SpecificationVersion);
                           VestWebLog.write2(" > Vendor : " + SpecificationVendor );
                           VestWebLog.write2(" > Revision : "+ ImplementationVersion);

                           isSearch = true;
                       }
                   }
               }
               catch (Exception e) {
                   VestWebLog.write2("printVestWebInfo Exception : "+ e.getLocalizedMessage());
               }
           }

           if(isSearch == false) /* not search VestWeb Version Info */
               VestWebLog.write2(" > No Search VestWeb Version Info.");
           VestWebLog.write2("***********************************************************************************************");
       }
       catch( IOException e) {
           VestWebLog.write2("printVestWebInfo Exception : "+ e.getLocalizedMessage());
       }
    }

    /**
     * Postprocessing after loading configuration.
     *
     * @throws VestWebException
     */
    private void postLoadConfig( int aFlag ) throws VestWebException
    {
        VestWebException aException = null;

        int aOperationMode = mGeneral.getOperationMode();
        // -1 passes unchecked; any other value must be 0, 1 or 2, e.g. 3 yields
        // CONFIG_ILLEGAL_CONFIG.
        if ( aOperationMode != -1 )
        {
            if ( 0 > aOperationMode
                || 2 < aOperationMode)
            {
                aException = new VestWebException(
                    VestWebError.CONFIG_ILLEGAL_CONFIG,
                    " <General operationMode="+aOperationMode+">");
            }
        }
        
        if ( aException != null )
        {
            VestWebLog.write2(aException);
            throw aException;
        }

        // Preload is skipped with FLAG_NO_PRELOAD and otherwise runs only when the Secuript
        // element enables it; it receives this fully loaded instance.
        if ((aFlag & FLAG_NO_PRELOAD) == 0) {
            boolean preload = getSecuript().getPreload();
            if (preload) {
                SecuriptPreloader.getInstance().loadSecuriptList(this);
            }
        }
    }

    /**
     * Reloads from the static path with FLAG_NONE, so it also logs and preloads. The path is the
     * last one passed to load or setConfigFileName by any instance; errors are logged as fatal and
     * not thrown.
     */
    public synchronized void reload()
    {
       try
       { 
    	   load(Conf_Name); 
       }
       catch ( Exception e )
       {
           VestWebLog.fatal( null, new VestWebException(
               VestWebError.CONFIG_RELOAD_FAIL_EXCEPTION, e) );
       }
    }

    /**
     * Resets the cursor to the document root first, so a top-level element is found wherever
     * earlier steps left the cursor.
     */
    protected boolean moveToFirstConfigElement( String aElementName )
    {
        return ( xmlSeeker.setToRoot() 
            && xmlSeeker.moveToFirstChild( aElementName )
            );
    }

    /**
     * Moves from the current node to its first child of that name; callers move back with
     * moveToParent when done.
     */
    protected boolean moveToChildConfigElement( String aElementName )
    {
        return xmlSeeker.moveToFirstChild( aElementName );
    }

    protected boolean moveToNextConfigElement( String aElementName )
    {
        return xmlSeeker.moveToNext( aElementName );
    }

    /**
     * Each annotated getter's element is looked up from the root, so the order in which getMethods
     * returns the getters does not affect the result.
     */
    protected synchronized boolean readContents() throws VestWebException
    {
        ArrayList<Method> aMethodList = getConfigItemGetters();
        for( Method aMethod : aMethodList )
        {
            try
            {
                // Reflection or loading errors, including VestWebException, are wrapped as
                // CONFIG_INVALID_FILE_EXCEPTION.
                load( (ConfigElement)aMethod.invoke(this) );
            }
            catch ( Exception e )
            {
                throw new VestWebException(
                    VestWebError.CONFIG_INVALID_FILE_EXCEPTION, e);
            }
        }

        // Code and data targets are not plain attributes; they are converted into script literal
        // strings and stored on mSecuript.
        if ( moveToFirstConfigElement( "Secuript" ) )
        {
	        if (moveToChildConfigElement("CodeTarget")) {
	            mSecuript.setCodeTarget( loadCodeTarget() );
	        }
	        
	        // DataTarget is searched as a following sibling from the cursor left by the CodeTarget
	        // step, which loadCodeTarget restores to the CodeTarget node.
	        if (moveToNextConfigElement("DataTarget")) {
	            mSecuript.setDataTarget( loadDataTarget() );
	        }
        }
        return true;
    }

    /**
     * An element absent from the file keeps its constructor defaults and raises no exception.
     */
    private void load( ConfigElement aElement )
        throws VestWebException
    {
        // 현재 지정된 엘리먼트에 속성 정보를 이용한 로딩
        if( moveToFirstConfigElement( aElement.getElementName() ) )
        {
            loadAttributes( aElement );

            if ( aElement.hasChildElement() )
            {
                loadChildElements( aElement );
            }
        }
    }

    /**
     * Reads each declared attribute name from the current cursor node and trims the value before
     * handing it to the element's set.
     */
    private void loadAttributes( ConfigElement aElement )
        throws VestWebException
    {
        ArrayList<String> aAttributesNameList = aElement.getAttributesName();
        
        for ( String aName : aAttributesNameList )
        {
            // A VestWebException from set stops the whole load; any other exception is printed and
            // the loop moves on to the next attribute.
            try
            {
                String aValue = getAttribute( aName );
                if (aValue != null)
                {
                    aValue = aValue.trim();
                }

                // add slash to logDir value if it does not have at the end
                if ((aName.equals("logDir") || aName.equals("auditLogDir")) && !aValue.endsWith(Util.FILE_SEPERATOR)) {
                	aValue += Util.FILE_SEPERATOR ;
                }
                
                aElement.set( aName, aValue );
            }
            catch( VestWebException e )
            { throw e; }
            catch ( Exception e )
            { e.printStackTrace(); }
        }
    }

    private void loadChildElements( ConfigElement aElement )
        throws VestWebException
    {
        ArrayList<String> aChildElements = aElement.getChildElementsName();
        
        for ( String aChildName : aChildElements )
        {
            loadChildElement( aElement, aChildName );
        }
    }

    /**
     * A listable child may repeat and is collected into a list; any other child is a single node
     * whose attributes go into the matching child element object.
     */
    private void loadChildElement( ConfigElement aElement, String aChildName )
        throws VestWebException
    {
        // ListableElement에 대한 처리
        if ( aElement.isListableChild( aChildName ) )
        {
            loadListChildElement( aElement, aChildName );
        }
        else
        {
            // 생략된 element 는 기본값을 유지한다.
            if ( moveToChildConfigElement( aChildName ) )
            {
                loadAttributes( aElement.getChildElement( aChildName ) );
                // Returns the cursor to the parent element so the next child name is searched
                // under the same parent.
                xmlSeeker.moveToParent();
            }
        }
    }

    /**
     * Builds one item per consecutive sibling with this name; if none exists, the element's
     * current list is left as it is.
     */
    private void loadListChildElement( ConfigElement aElement, String aChildName )
        throws VestWebException
    {
        ArrayList<ConfigListableElement> aList = new ArrayList<ConfigListableElement>();
        
        Class<?> aGenericTypeOfList = aElement.getGenericTypeOfList(aChildName);
        
        ConfigListableElement aItem = null;
        
        boolean aResult = moveToChildConfigElement( aChildName );
        
        if(!aResult)
        	return;
        
        try
        {
            do
            {
                // The item type needs a public constructor whose parameter type is exactly the
                // parent's runtime class, since getConstructor matches types exactly.
                aItem = (ConfigListableElement)aGenericTypeOfList
                    .getConstructor( aElement.getClass() )
                    .newInstance( aElement );

                loadAttributes( aItem );

                aList.add(aItem);
            }
            while ( moveToNextConfigElement( aChildName ) );
        }
        catch ( Exception e )
        {
            // Any failure, including a VestWebException from loadAttributes, is rewrapped as
            // UNKNOWN_EXCEPTION.
            throw new VestWebException(VestWebError.UNKNOWN_EXCEPTION, e);
        }

        // The list is replaced only after every sibling has been read, so a failure leaves the
        // previous list in place.
        aElement.setListableChildElement( aChildName, aList );
        xmlSeeker.moveToParent();
    }

    private String getAttribute( String aName )
    {
        return xmlSeeker.getAttribute( aName );
    }
    
    /**
     * Turns a colon-separated list into a script array literal: blank items are skipped, all-ASCII
     * items are single-quoted, and other items are URL-encoded in UTF-8 inside decodeURI(...). For
     * example, 'a.com::b.com' gives ['a.com','b.com'], and null or empty gives [].
     */
    private String getJSONArray(String value) throws VestWebException
    {        
        if (null != value && !"".equals(value))
        {
            StringBuffer sb = new StringBuffer();

            sb.append("[");
            // String.split drops trailing empty items, so 'a.com:' yields just ['a.com'].
            String[] list = value.split(":");
            int i;
            for (i = 0; i < list.length -1; i++) {
                String s = list[i].trim();
                if (s.length() == 0) {
                    continue;
                } else if (s.matches("\\A\\p{ASCII}*\\z")) {
                    sb.append("'"+ s +"',");
                } else {
                    try {
                        sb.append("decodeURI('" + URLEncoder.encode(s,"utf-8") + "'),");
                    } catch (Exception e) {
                        throw new VestWebException(VestWebError.GEN_FAIL_GENERATE_SECURIPT, e, "url encoding error");
                    }
                }
            }            
            // The last item is handled separately so that it gets no trailing comma.
            String s = list[i].trim();
            if (s.length() > 0) {
                if (s.matches("\\A\\p{ASCII}*\\z")) {
                    sb.append("'"+ s +"'");
                } else {
                    try {
                        sb.append("decodeURI('" + URLEncoder.encode(s,"utf-8") +"')");
                    } catch (Exception e) {
                        throw new VestWebException(VestWebError.GEN_FAIL_GENERATE_SECURIPT, e, "url encoding error");
                    }
                }
            }
            sb.append("]");
            return sb.toString();
        }

        return "[]";
    }
    
    /**
     * Converts each tag child of the current default or url node into a script literal stored in
     * the config slot for that tag. A bypassed tag's slot becomes empty, which the caller writes
     * as null. The cursor ends back on the section node.
     */
    private void loadCodeTargetTagConfig(String[] config, boolean aUrl ) throws VestWebException
    {
        if ( !xmlSeeker.moveToFirstChild() )
        {
            return;
        }

        do
        {
            String tag = xmlSeeker.getCurrentNodeName().toLowerCase();
            String bypass = xmlSeeker.getAttribute( "bypass" );
            String mode = xmlSeeker.getAttribute( "mode" );
            if (mode == null || mode.isEmpty())
            {
            	// A tag without its own mode inherits the General operationMode, e.g. '1'.
            	mode = String.valueOf( mGeneral.getOperationMode() );
            }
            
            // Bypass clears a slot that may have been copied from the default section, so this URL
            // gets null for that tag.
            if ( bypass != null && bypass.equals("true") )
            {
                for ( int i = 0 ; i < mTagList.length ; i++ )
                {
                    if ( mTagList[i].equals( tag ) )
                    {
                        config[i] = "";
                        break;
                    }
                }
            }
            else
            {               
                StringBuffer sb = new StringBuffer();
                
                // A tag with no child nodes leaves sb empty, so its slot becomes empty and is
                // written as null.
                if ( !xmlSeeker.moveToFirstChild() )
                {
                    // param element가 존재하지 않을 경우.
                }
                else if( tag.equals("object") || tag.equals("embed") )
                {
                	// Produces an array whose first entry is [mode], followed by one
                	// [flag,{attributes}] per child; the flag is false for a check-all child and
                	// true otherwise.
                	sb.append("[");
                	sb.append("[" + mode + "],");
                	do
                    {                        
                    	if( xmlSeeker.getCurrentNodeName().toLowerCase().equals("check-all") ) {
                    		sb.append("[false,");
                    	}                    	
                    	else {
                    		sb.append("[true,");
                    	}
                    	
                    	sb.append("{");
                        for ( int i = 0 ; i < xmlSeeker.getAttributeLength() ; i++ )
                        {                        	
                        	String[] attr = xmlSeeker.getAttribute(i);
                        	
                        	String k = attr[0].toLowerCase();
                        	String v = attr[1];
                        	
                        	// Attribute values are lowercased except for id, and any value without
                        	// '*' is replaced by the hex SHA-256 of its bytes; values containing
                        	// '*' are kept as written.
                        	if(!k.equals("id")) {
                        		v = v.toLowerCase();
                        	}
                        	
                        	if(v.indexOf("*") < 0) {
                        		byte[] hashValue = HASH.digest(v.getBytes(),new SHA256Digest());
                        		v = Util.toHexString(hashValue);
                        	}
                        	
                        	// param values are written unquoted; every other key's value is
                        	// written in single quotes.
                        	if(k.equals("param")) {
                        		sb.append("'"+ k +"':"+ v +",");
                        	}else {
                        		sb.append("'"+ k +"':'"+ v +"',");
                        	}
                        }
                        // Removes the comma after the last attribute before closing the object.
                        sb.setLength( sb.length() - 1 );
                        sb.append("}],");
                    }
                    while ( xmlSeeker.moveToNext() );
                    
                    // Back on the tag node, so the outer moveToNext steps to the next tag rather
                    // than through this tag's children.
                    xmlSeeker.moveToParent();
                    sb.setLength( sb.length() - 1 );
                    sb.append("]");                       
                }
                else if( tag.equals("a") || tag.equals("img") || tag.equals("iframe"))
                {
                    // Produces an object mapping '__' plus the child name to {__val,__inc,__rem},
                    // plus '__mode'. For example, an href child with value 'x:y', direction
                    // include and removable true gives
                    // '__href':{'__val':['x','y'],'__inc':true,'__rem':true}.
                    sb.append("{");
                    do
                    {
                        String attrName = xmlSeeker.getCurrentNodeName(); 
                        
                        // host children are honoured only in the default section (aUrl true); they
                        // go to mSecuript as a per-tag host list instead of into this tag's
                        // literal.
                        if ( attrName.equals("host") && aUrl )
                        {
                            String host = xmlSeeker.getAttribute( "value" );
                            if (tag.equals("a"))
                            {
                                mSecuript.setAHost( getJSONArray(host) );
                            }
                            else if (tag.equals("img"))
                            {
                                mSecuript.setImgHost( getJSONArray(host) );
                            }
                            else if (tag.equals("iframe"))
                            {
                                mSecuript.setIframeHost( getJSONArray(host) );
                            }
                        }
                        else if ( attrName.equals("host") && !aUrl )
                        {
                           // In a do-while, continue jumps to the moveToNext condition, so a host
                           // child in a url section is simply skipped.
                           continue;
                        }
                        else
                        {
                            String value = xmlSeeker.getAttribute( "value" );
                            String direction = xmlSeeker.getAttribute( "direction" );
                            String removable = xmlSeeker.getAttribute( "removable" );
                            
                            // __inc is true only for direction exactly 'include'; __rem uses
                            // Boolean.parseBoolean, so a missing removable gives false.
                            sb.append(
                                "'__" + attrName + "':" +
                                "{" +
                                 "'__val':" + getJSONArray(value) + "," +
                                 "'__inc':" + ((direction.equals("include") ) ? "true" : "false") + "," +
                                 "'__rem':" + Boolean.parseBoolean(removable) +
                                "  },");
                        }
                    }
                    while ( xmlSeeker.moveToNext() );
                    
                    xmlSeeker.moveToParent();
                    sb.setLength( sb.length() - 1 );
                    // The mode is appended as a quoted string, unlike the object/embed form, which
                    // writes it as a bare array element.
                    sb.append("," + "'__mode':'" + mode + "'");
                    sb.append( "}" );
                }
                else
                {
                    sb.append("{");
                    do
                    {
                        String attrName = xmlSeeker.getCurrentNodeName();
                        
                        // An e2e child sets the Secuript e2e value and autodetect setting instead
                        // of adding an entry to the literal.
                        if ( attrName.equals("e2e") )
                        {
                            String value = xmlSeeker.getAttribute( "value");
                            String auto = xmlSeeker.getAttribute( "autodetect");
                            mSecuript.setE2eVal(value);
                            mSecuript.setE2eAuto(auto);
                        }
                        else
                        {
                            String value = xmlSeeker.getAttribute( "value");
                            String direction = xmlSeeker.getAttribute( "direction");
                            String removable = xmlSeeker.getAttribute( "removable");
                            
                            sb.append(
                                "'__" + attrName + "':" +
                                "{" +
                                 "'__val':" + getJSONArray(value) + "," +
                                 "'__inc':" + ((direction.equals("include") ) ? "true" : "false") + "," +
                                 "'__rem':" + Boolean.parseBoolean(removable) +
                                " },");
                           }
                    }
                    while ( xmlSeeker.moveToNext() );
                    
                    xmlSeeker.moveToParent();
                    sb.setLength( sb.length() - 1 );
                    sb.append("," + "'__mode':'" + mode + "'");
                    sb.append("}");
                }
                
                // Stores the literal in the slot of the matching tag; a name not in mTagList is
                // discarded.
                for ( int i = 0 ; i < mTagList.length ; i++ )
                {
                    if ( mTagList[i].equals( tag ) )
                    {
                        config[i] = sb.toString();
                        break;
                    }
                }
            }
        }
        while ( xmlSeeker.moveToNext() );
        xmlSeeker.moveToParent();
    }
    
    /**
     * Builds a script array of {__url,__conf} entries that starts with a '*' entry. Each __conf
     * holds one slot per mTagList tag, with null for unset tags.
     */
    private String loadCodeTarget() throws VestWebException
    {
        StringBuffer sb = new StringBuffer( "[" );
                
        // Initialize with no config value.
        String[] defaultConfig = new String[mTagList.length];
        for ( int i = 0 ; i < defaultConfig.length ; i++ )
        {
            defaultConfig[i] = "";
        }
              
        if( xmlSeeker.moveToFirstChild() )
        {
       
            String nodeName = xmlSeeker.getCurrentNodeName();
            // A leading default section fills defaultConfig, which then serves as the base that
            // each later url section copies and overrides tag by tag.
            if ( nodeName.equals("default") )
            {                
                sb.append("{'__url':['*'],'__conf':[");                
                loadCodeTargetTagConfig(defaultConfig, true);
                for ( int i = 0 ; i < defaultConfig.length ; i++ )
                {
                    if ( defaultConfig[i].equals("") )
                    {
                        sb.append("null,");
                    }
                    else
                    {
                        sb.append( defaultConfig[i] + ",");
                    }
                }
            }
            else if ( nodeName.equals("url") )
            {                
                // Without a default section, a '*' entry with all nulls comes first, and the url's
                // own tags start from all-empty defaults; host children are ignored here because
                // aUrl is false.
                sb.append("{'__url':['*'],'__conf':[");
                
                for ( int i = 0 ; i < mTagList.length ; i++ )
                {
                    sb.append("null,");
                }
                
                sb.setLength( sb.length() - 1 );                   
                sb.append("]}");
                        
                // clone copies the slot array, so one url's overrides do not leak into
                // defaultConfig or into the next url.
                String[] config = defaultConfig.clone();                
                sb.append(",{'__url':" + getJSONArray(xmlSeeker.getAttribute( "value" )) + ",'__conf':[");
                
                loadCodeTargetTagConfig(config, false);
                
                for ( int i = 0 ; i < config.length ; i++ )
                {
                    if ( config[i].equals("") )
                    {
                        sb.append("null,");
                    }
                    else
                    {
                        sb.append( config[i] + ",");  
                    }
                }
            }

            // Drops the trailing comma of the last slot before closing the entry.
            sb.setLength( sb.length() - 1 );          
            sb.append("]}");
            
            // Each further url sibling adds an entry built from a fresh copy of defaultConfig.
            while ( xmlSeeker.moveToNext( "url" ) )
            {               
                String[] config = defaultConfig.clone();
                sb.append(",{'__url':" + getJSONArray(xmlSeeker.getAttribute( "value" )) + ",'__conf':[");
                
                loadCodeTargetTagConfig(config, false);
                
                for ( int i = 0 ; i < config.length ; i++ )
                {
                    if ( config[i].equals("") )
                    {
                        sb.append("null,");
                    }
                    else
                    {
                        sb.append( config[i] + ",");
                    }
                }
                sb.setLength( sb.length() - 1 );                   
                sb.append("]}");
            }
            xmlSeeker.moveToParent();
        }
        else
        {
            // With no child at all, the result is a single '*' entry whose __conf holds null for
            // each of the 10 tags.
            sb.append("{'__url':['*'],'__conf':[");
            
            for ( int i = 0 ; i < mTagList.length ; i++ )
            {
                sb.append("null,");
            }
            
            sb.setLength( sb.length() - 1 );                   
            sb.append("]}");
        }

        sb.append("]");
        return sb.toString();
    }
    
    /**
     * Reads the id children of the current section into config, keyed by id value: a repeated
     * value replaces the earlier entry in its original position, and a new value is appended.
     * Returns all entries of config as a script array; with no id child it returns [] and leaves
     * config untouched.
     */
    private String loadDataTargetUrlConfig(ArrayList<String[]> config) throws VestWebException
    {
        StringBuffer sb = new StringBuffer("[");      
                
        if ( xmlSeeker.moveToFirstChild( "id" ))
        {
            do 
            {
                String value = xmlSeeker.getAttribute( "value" );
                
                String desc = xmlSeeker.getAttribute( "desc" );

                // url encode a value if it is not ASCII.
                String tmp;
                // A non-ASCII id is URL-encoded as UTF-8 and wrapped in decodeURI(...); desc is
                // inserted as written, without quotes.
                if (value.matches("\\A\\p{ASCII}*\\z")) {
                    tmp = "{'__id':'"+ value + "','__desc':" + desc + "}";
                } else {
                    try {
                        tmp = "{'__id':decodeURI('"+ URLEncoder.encode(value, "utf-8") +"'),'__desc':" + desc + "}";
                    } catch (Exception e) {
                        throw new VestWebException(VestWebError.GEN_FAIL_GENERATE_SECURIPT, e, "url encoding error");
                    }
                }

                // Configuration Override 
                boolean override = false;
                // Linear search by id, e.g. defaults [a,b] plus a url section with id b gives [a,
                // new b], keeping b's position.
                for( int i = 0 ; i < config.size() ; i++ )
                {
                    if( value.equals( config.get(i)[0] ))
                    {                        
                        config.set( i , new String[] { value, tmp });
                        
                        override = true;
                        break;                        
                    }
                }

                if ( !override )
                {
                    config.add( new String[] { value, tmp });
                }
            } 
            while ( xmlSeeker.moveToNext( "id" ) );
            
            for( int i = 0 ; i < config.size() ; i++ )
            {
                sb.append( config.get(i)[1] + "," );
            }

            // Removes the trailing comma; this is reached only after at least one id was read, so
            // config is non-empty.
            sb.setLength( sb.length() - 1 );
            
            xmlSeeker.moveToParent();
        }

        sb.append("]");
        return sb.toString();
    }
    
    /**
     * Builds the data-target script array. A default section's ids become the '*' entry and are
     * inherited by each url entry, whose own ids override those with the same value. With no
     * children the result is [].
     */
    private String loadDataTarget() throws VestWebException
    {
        StringBuffer sb = new StringBuffer( "[" );

        // Initialize with no config value.
        ArrayList<String[]> defaultConfig = new ArrayList<String[]>();
        
        if( xmlSeeker.moveToFirstChild() )
        {
            String nodeName = xmlSeeker.getCurrentNodeName();
            if ( nodeName.equals("default") )
            {
                sb.append("{'__url':['*'],'__conf':");
                // defaultConfig itself is passed, so it collects the default ids for the later url
                // sections.
                sb.append(loadDataTargetUrlConfig(defaultConfig));
                sb.append("}");
            }
            else if ( nodeName.equals("url") )
            {                
                // Without a default section, the '*' entry has an empty conf and the defaults stay
                // empty.
                sb.append("{'__url':['*'],'__conf':[]},{'__url':" + getJSONArray(xmlSeeker.getAttribute( "value" )) + ",'__conf':");
                // A copy is passed, so url-level ids never change the defaults shared with later
                // urls.
                sb.append(loadDataTargetUrlConfig(new ArrayList<String[]>(defaultConfig)));
                sb.append("}");
            }
            
            while ( xmlSeeker.moveToNext( "url" ) )
            {
                sb.append(",{'__url':" + getJSONArray(xmlSeeker.getAttribute( "value" )) + ",'__conf':");
                sb.append(loadDataTargetUrlConfig(new ArrayList<String[]>(defaultConfig)));
                sb.append("}");
            }
            xmlSeeker.moveToParent();
        }

        sb.append("]");
        return sb.toString();
    }
    
    /**
     * Every getter tagged FirstConfigItemGetter is found by getConfigItemGetters, and its element
     * is loaded and printed through it; a new top-level element needs such a getter returning a
     * ConfigElement.
     */
    @FirstConfigItemGetter
    public General getGeneral()
    { return mGeneral; }

    @FirstConfigItemGetter
    public Obfuscate getObfuscate()
    { return mObfuscate; }

    @FirstConfigItemGetter
    public ObfuscateExceptionPattern getObfuscateExceptionPattern()
    { return mObfuscateExceptionPattern; }

    @FirstConfigItemGetter
    public Encrypt getEncrypt()
    { return mEncrypt; }

    @FirstConfigItemGetter
    public EncryptExceptionPattern getEncryptExceptionPattern()
    { return mEncryptExceptionPattern; }

    @FirstConfigItemGetter
    public JsCloaking getJsCloaking()
    { return mJsCloaking; }

    @FirstConfigItemGetter
    public Secuript getSecuript()
    { return mSecuript; }

    @FirstConfigItemGetter
    public ExceptionPattern getExceptionPattern()
    { return mExceptionPattern; }
	
	@FirstConfigItemGetter
	public ProxyInfo getProxyInfo()
	{ return mProxyInfo; }

    @FirstConfigItemGetter
    public SeparationPattern getSeparationPattern()
    { return mSeparationPattern; }

    /**
     * Null when the constructor could not resolve the local host.
     */
    public String getHostName()
    { return mHostName; }

    /**
     * True for operation modes 0, 1 and 2; -1 and any other value give false.
     */
    public boolean isExpressMode()
    { return isExpressMode(mGeneral.getOperationMode()); }

    public boolean isExpressMode( int aMode ) {
        return aMode >= 0
            && aMode <= 2;
    }

    /**
     * True for modes 0 and 2; for example, mode 1 gives false.
     */
    public boolean isExpressIgnoreAdded()
    { return isExpressIgnoreAdded(mGeneral.getOperationMode()); }

    public boolean isExpressIgnoreAdded( int aMode ) {
        return aMode == 0
            || aMode == 2;
    }

    public boolean isBlockMode()
    { return isBlockMode(mGeneral.getOperationMode()); }

    /**
     * Only mode 2 counts as block mode.
     */
    public boolean isBlockMode( int aMode )
    { 
        return aMode == 2;
    }
    
    /**
     * Each of the cnt characters uses index (int)(36 * Math.random()), which lies in 0..35 because
     * Math.random is below 1; with cnt 3 there are 36^3 = 46656 possible values.
     */
    private void setRandomNum( int cnt ) {
        char[] CharSet = new char[36];
        CharSet[0] = '1';
        CharSet[1] = '2';
        CharSet[2] = '3';
        CharSet[3] = '4';
        CharSet[4] = '5';
        CharSet[5] = '6';
        CharSet[6] = '7';
        CharSet[7] = '8';
        CharSet[8] = '9';
        CharSet[9] = '0';
        CharSet[10] = 'A';
        CharSet[11] = 'B';
        CharSet[12] = 'C';
        CharSet[13] = 'D';
        CharSet[14] = 'E';
        CharSet[15] = 'F';
        CharSet[16] = 'G';
        CharSet[17] = 'H';
        CharSet[18] = 'I';
        CharSet[19] = 'J';
        CharSet[20] = 'K';
        CharSet[21] = 'L';
        CharSet[22] = 'M';
        CharSet[23] = 'N';
        CharSet[24] = 'O';
        CharSet[25] = 'P';
        CharSet[26] = 'Q';
        CharSet[27] = 'R';
        CharSet[28] = 'S';
        CharSet[29] = 'T';
        CharSet[30] = 'U';
        CharSet[31] = 'V';
        CharSet[32] = 'W';
        CharSet[33] = 'X';
        CharSet[34] = 'Y';
        CharSet[35] = 'Z';

        StringBuffer sb = new StringBuffer();
        int idx = 0;
        for (int i = 0; i < cnt; i++)
        {
            idx = (int) (CharSet.length * Math.random() );
            sb.append( CharSet[idx]);
        }
        randomNumber = sb.toString();
    }
    
    /**
     * Empty until the first load reaches setRandomNum.
     */
    public String getRandomNum() {
        return randomNumber;
    }
    
    /**
     * getMethods returns public methods including inherited ones. Method annotations are not
     * inherited, so a subclass overriding a getter must repeat the annotation for that element to
     * be loaded.
     */
    public ArrayList<Method> getConfigItemGetters()
    {
        Method[] aMethodArray = getClass().getMethods();
        
        ArrayList<Method> aResult = new ArrayList<Method>();

        for( Method aMethod : aMethodArray )
        {
            if ( aMethod.isAnnotationPresent( FirstConfigItemGetter.class))
            { aResult.add( aMethod); }
        }

        return aResult;
    }

    /**
     * Concatenates each element's own text; a getter or element that throws contributes its stack
     * trace instead of aborting the dump.
     */
    @Override
    public String toString()
    {
        StringBuilder aResult = new StringBuilder();
        
        ArrayList<Method> aConfigItemGetters = getConfigItemGetters();
        for( Method aMethod : aConfigItemGetters )
        {
            try
            {
                ConfigElement aElement = (ConfigElement)aMethod.invoke(this);
                aResult.append( aElement.toString() );
            }
            catch ( Exception e )
            {
                aResult.append( Util.getStackTraceString(e) );
            }
        }
        
        return aResult.toString();
    }

    /**
     * Only stores the static path; nothing is loaded until reload runs or getInstance recreates
     * the singleton.
     */
    public void setConfigFileName( String aConfigName )
    { Conf_Name = aConfigName; }
    
    public String getConfigFileName()
    { return Conf_Name; }

    /**
     *
     * @param args
     * @throws VestWebException
     */
    public static void main( String[] args )
        throws VestWebException
    {
        // The instance is normally still unloaded here, so args[0] is what fills it; without an
        // argument the process exits with status 1.
        VestWebConfig conf = VestWebConfig.getInstance();
        
        if ( args.length > 0 )
        { conf.load( args[0] ); }
        else
        { System.exit(1); }

        System.out.println( conf );

        VestWebLog.clearLog();
    }
    
    public static String getRealPath() {
    	return realPath;
    }
    
    /**
     * Web root used by getInstance and getCertRealPath; set it before either of them needs it.
     */
    public static void setRealPath(String path) {
    	realPath = path;
    }

    /**
     * Derives the path from realPath on first use when none was set, and caches it. A later
     * setRealPath does not change it unless setCertRealPath is first given null or an empty
     * string.
     */
    public static String getCertRealPath() {
        if(certRealPath == null||certRealPath.equals("")) {
            certRealPath = getRealPath() + "/WEB-INF/vwcert/";
        }
        return certRealPath;
    }

    public static void setCertRealPath(String certRealPath) {
        VestWebConfig.certRealPath = certRealPath;
    }
}
