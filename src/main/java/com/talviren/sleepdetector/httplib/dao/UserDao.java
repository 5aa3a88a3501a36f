/*
 * Persists UserDto rows through an ORMLite Dao obtained from DatabaseHelper and implements
 * BaseDao, adding findLast. Writes report true whenever no SQLException occurs, except
 * saveOrUpdate, whose result reflects whether an existing row was updated. Reads print the stack
 * trace and return null on SQLException.
 */
package com.talviren.sleepdetector.httplib.dao;

import android.content.Context;

import com.talviren.sleepdetector.db.DatabaseHelper;
import com.talviren.sleepdetector.httplib.dto.UserDto;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * 对数据库表的操作在dao包内实现
 */
public class UserDao implements BaseDao<UserDto> {

	private Dao<UserDto, Integer> 	simpleDao = null;

	public UserDao(Context context) {
		try {
			DatabaseHelper helper = DatabaseHelper.getHelper(context);
			simpleDao = helper.getUserDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public boolean save(UserDto dto) {
		try {
			simpleDao.create(dto);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean saveOrUpdate(UserDto dto) {
		try {
			// isUpdated() is false when createOrUpdate inserted a new row, so a successful first
			// save returns false here; only overwriting an existing id gives true.
			Dao.CreateOrUpdateStatus status = simpleDao.createOrUpdate(dto);
			return status.isUpdated();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public List<UserDto> find() {
		try {
			return simpleDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public UserDto findLast() {
		try {
			// Descending on uId gives the newest row, or null when the table is empty.
			return simpleDao.queryBuilder().orderBy("uId", false).limit(1L).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean update(UserDto dto) {
		try {
			simpleDao.update(dto);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean delete(UserDto dto) {
		try {
			simpleDao.delete(dto);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean deleteAll() {
		try {
			List<UserDto> lt = simpleDao.queryForAll();
			if (lt != null) {
				// Rows are deleted one by one through delete(); an empty table still yields true.
				for (UserDto dto : lt) 
					delete(dto);
				
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean executeSql(String sql) {
		try {
			simpleDao.executeRaw(sql);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public UserDto findById(Integer id) {
		try {
			// queryForId returns null when no row has this primary key.
			return simpleDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

}
