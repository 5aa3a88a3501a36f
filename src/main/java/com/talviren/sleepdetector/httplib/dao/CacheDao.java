/*
 * Stores key/content cache entries through an ORMLite Dao obtained from DatabaseHelper, matching
 * rows by the cache_key column rather than by primary key. saveOrUpdate and findContentByKey both
 * go through findByKey, so that lookup decides whether a write inserts a new row or overwrites an
 * existing one. Every method catches SQLException, prints the stack trace and reports failure
 * through its return value (false, null or the default) instead of throwing.
 */
package com.talviren.sleepdetector.httplib.dao;

import android.content.Context;

import com.talviren.sleepdetector.db.DatabaseHelper;
import com.talviren.sleepdetector.httplib.dto.CacheDto;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class CacheDao {

	private Dao<CacheDto, Integer> 	simpleDao = null;

	public CacheDao(Context context) {
		try {
			DatabaseHelper helper = DatabaseHelper.getHelper(context);
			simpleDao = helper.getCacheDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存或更新
	 * @param dto
	 * @return
	 */
	public boolean saveOrUpdate(CacheDto dto) {
		try {
			// Copying the found row's id onto dto makes update() overwrite that row instead of
			// adding a second row with the same key; a lookup that fails with SQLException returns
			// null and so falls into the create branch.
			CacheDto dto1 = findByKey(dto.getKey());
			if (dto1 != null) {
				dto.set___id(dto1.get___id());
				simpleDao.update(dto);
			} else {
				simpleDao.create(dto);
			}

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 根据缓存键获取值
	 * @param key
	 * @return
	 */
	public String findContentByKey(String key, String defaultValue) {
		// A stored row whose content is null returns null, not defaultValue; the default applies
		// only when no row matches the key.
		CacheDto dto = findByKey(key);
		if (dto != null)
			return dto.getContent();
		return defaultValue;
	}

	public String findContentByKey(String key) {
		return findContentByKey(key, null);
	}

	/**
	 * 根据缓存键查询
	 * @param key
	 * @return
	 */
	public CacheDto findByKey(String key) {
		try {
			List<CacheDto> list = simpleDao.queryForEq("cache_key", key);
			if (list != null && list.size() > 0)
				return list.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 编辑
	 * @param dto
	 * @return
	 */
	public boolean update(CacheDto dto) {
		try {
			// True only if at least one row changed, so a dto whose id matches no row gives false.
			if (simpleDao.update(dto) > 0)
				return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除
	 * @param dto
	 * @return
	 */
	public boolean delete(CacheDto dto) {
		try {
			if (simpleDao.delete(dto) > 0)
				return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 清空全部
	 * @return
	 */
	public boolean deleteAll() {
		try {
			List<CacheDto> lt = simpleDao.queryForAll();
			if (lt != null) {
				// Rows are deleted one at a time and per-row results are ignored; an empty table
				// still returns true.
				for (CacheDto dto : lt) 
					delete(dto);
				
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 查询所有
	 * @return
	 */
	public List<CacheDto> findAll() {
		try {
			return simpleDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
