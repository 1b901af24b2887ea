/*
 * Open-platform client whose path constructor switches configuration to file mode and loads
 * properties from that path.
 */
package com.fenrevex.open.api;

import com.fenrevex.open.oauth2.Oauth2API;
import com.fenrevex.open.util.ConfigUtil;

/**
 * 开放平台类
 * 
 */
public class OpenAPI extends Oauth2API {

	public OpenAPI() {
		super();
	}
	public OpenAPI(String configFilePath) throws Exception {
		super(configFilePath);
		//默认使用文件读取模式
		ConfigUtil.setResourceMode(false);
		ConfigUtil.initProperties(configFilePath);
	}

}
