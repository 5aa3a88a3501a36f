package com.talviren.sleepdetector.httplib.dao;

import java.util.List;

/**
 * Both MinDao and UserDao report database errors by returning false or null instead of throwing.
 */
public interface BaseDao<T> {
	
	/**
	 * 保存
	 * @param dto
	 * @return
	 */
	boolean save(T dto);
	
	/**
	 * 保存或更新
	 * @param dto
	 * @return
	 */
	boolean saveOrUpdate(T dto);
	
	/**
	 * 查询全部
	 * @return
	 */
	List<T> find();
	
	/**
	 * 根据主键查询
	 * @param id
	 * @return
	 */
	T findById(Integer id);
	
	/**
	 * 编辑
	 * @param dto
	 * @return
	 */
	boolean update(T dto);
	
	/**
	 * 删除
	 * @param dto
	 * @return
	 */
	boolean delete(T dto);
	
	/**
	 * 删除全部
	 * @return
	 */
	boolean deleteAll();
	
	/**
	 * 执行自定义SQL
	 * @param sql
	 * @return
	 */
	boolean executeSql(String sql);

}
