package com.fenrevex.open.token;

import com.fenrevex.open.tokenAPI.TokenAPI;
import com.fenrevex.open.util.ConfigUtil;

public class UserInfoAPI extends TokenAPI {

	public UserInfoAPI() {
		super();
	}
	
	/**
	 * Loads the configuration from the given directory instead of the bundled resources.
	 * @param configFilePath
	 * @throws Exception
	 */
	public UserInfoAPI(String configFilePath) throws Exception {
		super(configFilePath);
		// Resource mode must be off before initProperties, so the path is read as a directory
		// holding the properties file.
		ConfigUtil.setResourceMode(false);
		ConfigUtil.initProperties(configFilePath);
	}
	
	
}
