/*
 * Routes all SDK logging to one commons-logging Log named "openAPI". The level overloads switch on
 * literals: 1 is info, 2 error, 3 warn, and anything else debug. The overloads without a level
 * always log at debug.
 */
package com.fenrevex.open.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class LoggerUtil {

	/**
	 * The switches use literal numbers, so reassigning these public fields does not change which
	 * level is chosen.
	 */
	public static int DEBUG = 0;
	public static int INFO = 1;
	public static int ERROR = 2;
	public static int WARN = 3;
	
	public static Log LOG = LogFactory.getLog("openAPI");
	
    public static void log(String errorMessage){
        LOG.debug(errorMessage);
    }
	
	public static void log(String errorMessage, Throwable e){
		LOG.debug(errorMessage,e);
	}
	
	public static void log(int level, String errorMessage){
	    switch (level) {  
        case 1:  
        	LOG.info(errorMessage);  
            break;
        case 2:  
        	LOG.error(errorMessage); 
            break;  
        case 3:  
        	LOG.warn(errorMessage); 
            break;  
        default:  
        	LOG.debug(errorMessage); 
            break;  
        }  
	}

	public static void log(int level, String errorMessage, Throwable e){
	    switch (level) {  
	    case 1:  
	    	LOG.info(errorMessage,e);  
	        break;
	    case 2:  
	    	LOG.error(errorMessage,e); 
	        break;  
	    case 3:  
	    	LOG.warn(errorMessage,e); 
	        break;  
	    default:  
	    	LOG.debug(errorMessage,e); 
	        break;  
	    }   

	}
}
