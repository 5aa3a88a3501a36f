/*
 * Persists MinDto rows through an ORMLite Dao taken from DatabaseHelper and implements the BaseDao
 * contract, adding queries by count, time string and id range. Single-row writes (save,
 * saveOrUpdate, update, delete) return true whenever no SQLException is thrown, regardless of how
 * many rows were affected. On SQLException the query methods print the stack trace and return
 * null, and the counting methods return 0, so for countOf an error reads the same as an empty
 * table.
 */
package com.talviren.sleepdetector.httplib.dao;

import android.content.Context;

import com.talviren.sleepdetector.db.DatabaseHelper;
import com.talviren.sleepdetector.httplib.dto.MinDto;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class MinDao implements BaseDao<MinDto> {

	private Dao<MinDto, Integer> 	simpleDao = null;

	public MinDao(Context context) {
		try {
			DatabaseHelper helper = DatabaseHelper.getHelper(context);
			simpleDao = helper.getMinDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public boolean save(MinDto dto) {
		try {
			simpleDao.create(dto);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean saveOrUpdate(MinDto dto) {
		try {
			// ORMLite's createOrUpdate inserts when the dto's id is not yet in the table and
			// updates the existing row otherwise.
			simpleDao.createOrUpdate(dto);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public List<MinDto> find() {
		try {
			return simpleDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public MinDto findLast() {
		try {
			// Sorting by id descending and taking one row gives the row with the highest id, or
			// null for an empty table.
			return simpleDao.queryBuilder().orderBy("id", false).limit(1L).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean update(MinDto dto) {
		try {
			simpleDao.update(dto);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean delete(MinDto dto) {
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
			List<MinDto> lt = simpleDao.queryForAll();
			if (lt != null) {
				for (MinDto dto : lt) 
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

	public MinDto findById(Integer id) {
		try {
			return simpleDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public long countOf() {
		try {
			return simpleDao.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public List<MinDto> findByLimit(int limit) {
		try {
			// No orderBy is set, so which rows come back is left to the database.
			return simpleDao.queryBuilder().limit((long)limit).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<MinDto> findByTime(String rtcTime) {
		try {
			// Matches the rtc_time column by exact string equality.
			return simpleDao.queryBuilder().where().eq("rtc_time", rtcTime).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 删除比指定id小的记录
	 * @param id
	 * @return
	 */
	public int deleteByLtId(int id) {
		try {
			DeleteBuilder<MinDto, Integer> db = simpleDao.deleteBuilder();
			// Strictly less than: for id 100, rows with gid 99 and below are removed and gid 100
			// stays. The filter is on gid, not on the id column that findLast sorts by.
			db.where().lt("gid", id);
			return db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public int delete(Collection<MinDto> data) {
		try {
			// Returns the number of rows ORMLite deleted, or 0 after an SQLException.
			return simpleDao.delete(data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

}
