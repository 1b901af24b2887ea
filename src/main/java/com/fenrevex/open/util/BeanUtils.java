package com.fenrevex.open.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Bean工具类
 *
 */
public class BeanUtils {

	/**
	 * Gives the bean's fields under their wire (@SerializedName) names, null fields left out.
	 * @param bean
	 * @return the field map, or null for a null bean
	 */
	public static Map<String, Object> convertBeanToMap(Object bean) {
		Gson gson = new Gson();
		return gson.fromJson(gson.toJson(bean), new TypeToken<Map<String, Object>>() {
		}.getType());
	}
}
