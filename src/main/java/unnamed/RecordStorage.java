/*
 * Wraps MIDP record stores by name: each method opens the store, does one operation and closes it
 * again, in a finally block for read, write and overwrite so the store closes even when the
 * operation throws. Only write creates a missing store; read and overwrite throw for it and sizeOf
 * returns 0.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** 记录库工具 */
public final class RecordStorage
{
    /** 记录条数,记录库不存在时为0 */
    public static int sizeOf(String name)
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            int size = rs.getNumRecords();
            rs.closeRecordStore();
            return size;
        } catch (RecordStoreException e)
        {
            return 0;
        }
    }

    /** 读取一条记录 */
    public static byte[] read(String name, int id)
            throws RecordStoreException
    {
        RecordStore rs = RecordStore.openRecordStore(name, false);
        try
        {
            return rs.getRecord(id);
        } finally
        {
            rs.closeRecordStore();
        }
    }

    /** 添加一条记录 */
    public static void write(String name, byte[] data)
            throws RecordStoreException
    {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try
        {
            // The store assigns ids from 1, so the first record written to a new store is read
            // back as id 1.
            rs.addRecord(data, 0, data.length);
        } finally
        {
            rs.closeRecordStore();
        }
    }

    /** 覆盖一条记录 */
    public static void overwrite(String name, int id, byte[] data)
            throws RecordStoreException
    {
        RecordStore rs = RecordStore.openRecordStore(name, false);
        try
        {
            rs.setRecord(id, data, 0, data.length);
        } finally
        {
            rs.closeRecordStore();
        }
    }
}
