/*
 * Static helpers that open a record store, perform one read, write or delete, and then close it.
 * Any exception is turned into a null or false result, so callers only need to check the return
 * value.
 */
package com.ixvovio.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

/**
 * 按编号读写记录库中的记录，每次调用自行打开和关闭记录库
 */
public class RecordStorage
{
	/**
	 * 读取一条记录
	 * 
	 * @return 记录库或记录不存在、记录为空时为null
	 */
	public static DataInputStream read(String store, int recordId)
	{
		RecordStore rs = null;
		try
		{
			// Because create is false, a missing store throws here. The catch then returns null,
			// and no store is created.
			rs = RecordStore.openRecordStore(store, false);
			byte[] data = rs.getRecord(recordId);
			// An empty record, such as the padding that write adds, reads as null in the same way
			// as a missing one.
			if (data == null || data.length == 0)
				return null;
			return new DataInputStream(new ByteArrayInputStream(data));
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			// This runs on every return path, including the early null returns.
			close(rs);
		}
	}

	/**
	 * 写入一条记录，需要时创建记录库和之前的空记录
	 * 
	 * @return 失败时为false
	 */
	public static boolean write(String store, int recordId, byte[] data)
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(store, true);
			// Record IDs start at 1, so the store is padded with empty records until recordId
			// exists. For example, a new store and recordId 3 adds records 1, 2 and 3, and then
			// sets record 3.
			while (rs.getNextRecordID() <= recordId)
				rs.addRecord(null, 0, 0);
			rs.setRecord(recordId, data, 0, data.length);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			close(rs);
		}
	}

	/** 删除记录库 */
	public static void delete(String store)
	{
		try
		{
			RecordStore.deleteRecordStore(store);
		}
		catch (Exception e)
		{
		}
	}

	private static void close(RecordStore rs)
	{
		try
		{
			if (rs != null)
				rs.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}
}
