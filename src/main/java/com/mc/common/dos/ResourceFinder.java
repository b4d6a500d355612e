/*
 * Finds classic resource bundles and their per-device-type instances among the objects a
 * DataAccess tracks. The bundle lookup tries CacheManager first, then the tracked bundles, and
 * then a name query on the data network followed by a second search. The instance lookup then
 * matches rows against the bundle's id and the device type.
 */
package com.mc.common.dos;

import com.mc.common.cache.CacheManager;
import com.mc.obmodel.DataAccess;
import com.mc.obmodel.ResourceBundle;
import com.mc.obmodel.ResourceInstance;

import java.util.HashMap;
import java.util.Objects;

/** Finds classic resources: a bundle by library, name, type and category, and its instance for a device type. */
public class ResourceFinder {

	/**
	 * @return the tracked (else fetched) bundle whose fields library, name, type and category match, or null
	 */
	public static ResourceBundle findByNameTypeAndCategory(String libraryName, String resourceName, ResourceID type, String category, DataAccess dataAccess) {
		if (dataAccess == null || resourceName == null || type == null) {
			return null;
		}
		// The key joins all four criteria, with a null one written as "null", for example
		// ResourceBundle/lib/cat/TEXT/Hello.
		String key = "ResourceBundle/" + libraryName + "/" + category + "/" + type + "/" + resourceName;
		Object cached = CacheManager.get(key);
		// A cached bundle is reused only when it belongs to this same DataAccess; one from another
		// DataAccess is ignored and replaced.
		if (cached instanceof ResourceBundle && ((ResourceBundle)cached).getDataAccess() == dataAccess) {
			return (ResourceBundle)cached;
		}
		ResourceBundle bundle = findTracked(libraryName, resourceName, type, category, dataAccess);
		// The query goes by name alone, so the second search still filters on library, type and
		// category.
		if (bundle == null && dataAccess.getDataNetwork() != null) {
			dataAccess.query("ResourceBundle", "name", resourceName);
			bundle = findTracked(libraryName, resourceName, type, category, dataAccess);
		}
		// A null result removes the key from the cache, so a miss is retried on the next call
		// rather than remembered.
		CacheManager.put(key, bundle);
		return bundle;
	}

	/**
	 * @return the tracked instance of the bundle for the device type, or null
	 */
	public static ResourceInstance findResourceInstanceHavingDevice(ResourceBundle bundle, int deviceTypeId, DataAccess dataAccess) {
		if (bundle == null || dataAccess == null) {
			return null;
		}
		String bundleID = Integer.toString(bundle.getID());
		String typeID = Integer.toString(deviceTypeId);
		for (ResourceInstance instance : dataAccess.getTrackingObjects(ResourceInstance.class)) {
			HashMap<String,String> row = instance.getRow();
			// Ids are compared as decimal text after trimming the row's values, so " 42 " matches
			// bundle 42; the first matching instance wins.
			if (bundleID.equals(trim(row.get("resourceBundleID"))) && typeID.equals(trim(row.get("deviceTypeID")))) {
				return instance;
			}
		}
		return null;
	}

	private static ResourceBundle findTracked(String libraryName, String resourceName, ResourceID type, String category, DataAccess dataAccess) {
		for (ResourceBundle bundle : dataAccess.getTrackingObjects(ResourceBundle.class)) {
			HashMap<String,String> row = bundle.getRow();
			// Library, name and category compare with Objects.equals, so a null criterion matches
			// only a missing field; type compares by enum name, for example TEXT.
			if (Objects.equals(row.get("library"), libraryName) && Objects.equals(row.get("name"), resourceName)
					&& type.name().equals(row.get("type")) && Objects.equals(row.get("category"), category)) {
				return bundle;
			}
		}
		return null;
	}

	private static String trim(String value) {
		return value == null ? null : value.trim();
	}
}
