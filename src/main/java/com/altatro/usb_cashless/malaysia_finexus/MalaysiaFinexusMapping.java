/*
 * Keeps an in-memory map from reference ID to MalaysiaFinexusInfo, guarded by one ReentrantLock
 * and persisted as JSON to a backup file plus a temp copy. The constructor restores the map from
 * the backup file, falling back to the temp file. Set_IfNotExist and Remove rewrite both files
 * after each change while still holding the lock, so file writes are serialized with map changes.
 * Get returns copies, while CheckTimeout returns the stored objects themselves. Clear empties only
 * the memory; the files keep their old contents until the next Backup.
 */
package com.altatro.usb_cashless.malaysia_finexus;

import com.altatro.usb_cashless.USBCashlessAPI;
import com.altatro.usb_cashless.Utility;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class MalaysiaFinexusMapping
{
    private final String BACKUP_FILE_PATH = "/sdcard/coffeevending/usb_cashless/mapping_backup";
    private final String TEMP_BACKUP_FILE_PATH = "/sdcard/coffeevending/usb_cashless/mapping_backup.temp";

    private HashMap<String, MalaysiaFinexusInfo> mapping = new HashMap<>();
    private ReentrantLock mutex = new ReentrantLock();

    public MalaysiaFinexusMapping()
    {
        Restore();
    }

    public void Clear()
    {
        try
        {
            mutex.lock();
            mapping.clear();
        }
        finally
        {
            mutex.unlock();
        }
    }

    /**
     * First copies the current backup to temp, so temp holds the last good state while backup is
     * being rewritten. After writing the new JSON it copies backup to temp again, so both files
     * match. Runs with the caller holding the lock.
     */
    private void Backup()
    {
        File root = new File("/sdcard/coffeevending/usb_cashless");
        if (!root.exists())
        {
            root.mkdir();
        }

        File backup = new File(BACKUP_FILE_PATH);
        File temp_backup = new File(TEMP_BACKUP_FILE_PATH);
        if(backup.exists())
        {
            Utility.CopyFile(backup, temp_backup);
        }

        String json_data = Utility.GetJson(mapping);
        Utility.WriteFile(backup, json_data);
        Utility.CopyFile(backup, temp_backup);
        return;
    }

    /**
     * Runs only from the constructor, before the object is shared, so it takes no lock. The temp
     * file is tried only if the backup cannot be read or parsed.
     */
    private void Restore()
    {
        File backup = new File(BACKUP_FILE_PATH);
        File temp_backup = new File(TEMP_BACKUP_FILE_PATH);

        if(RestoreProcess("backup", backup) == false)
        {
            RestoreProcess("temp", temp_backup);
        }
        return;
    }

    /**
     * On success this replaces mapping with the parsed map and returns true. On any failure it
     * leaves mapping as an empty map (or unchanged if the read failed) and returns false.
     */
    private boolean RestoreProcess(String header, File file)
    {
        String[] outputs = Utility.ReadFile(file);
        if(outputs[0].equals("0") == false)
        {
            USBCashlessAPI.PrintLog(String.format("MalaysiaFinexusMapping Restore(%s) err=%s,%s",
                    header, outputs[0], outputs[1]));
            return false;
        }

        USBCashlessAPI.PrintLog(String.format("MalaysiaFinexusMapping Restore(%s) success '%s'",
                header, outputs[1]));

        String json_data = outputs[1];
        GsonBuilder gb = new GsonBuilder();

        Type type_token = new TypeToken<HashMap<String, MalaysiaFinexusInfo>>(){}.getType();
        try
        {
            mapping = gb.create().fromJson(json_data, type_token);
            // Gson returns null for empty or blank text, so an empty backup file is treated as a
            // failure and the temp file is tried next.
            if(mapping == null)
            {
                mapping = new HashMap<String, MalaysiaFinexusInfo>();
                USBCashlessAPI.PrintLog(String.format("MalaysiaFinexusMapping Restore(%s) " +
                        "parse_json err=null '%s'", header, json_data));
                return false;
            }
            return true;
        }
        catch (Exception ex)
        {
            mapping = new HashMap<String, MalaysiaFinexusInfo>();
            USBCashlessAPI.PrintLog(String.format("MalaysiaFinexusMapping: Restore(%s) " +
                    "parse_json err=%s '%s'", header, ex, json_data));
            return false;
        }
    }

    public MalaysiaFinexusInfo Get(String ref_id)
    {
        if(ref_id == null)
        {
            return null;
        }
        if(ref_id.equals("") == true)
        {
            return null;
        }

        MalaysiaFinexusInfo info = null;
        try
        {
            mutex.lock();
            MalaysiaFinexusInfo stored = mapping.get(ref_id);
            if(stored != null)
            {
                // Returns a copy so callers cannot change the stored entry without going through
                // the lock.
                info = stored.Clone();
            }
        }
        finally
        {
            mutex.unlock();
        }
        return info;
    }

    /**
     * Returns -1 for a null or empty ReferenceID, 1 if the entry was inserted, and 0 if the ID
     * already exists. In the last case the stored entry, including its DateTime, is left
     * untouched. The caller's object itself is stored, not a copy.
     */
    public int Set_IfNotExist(MalaysiaFinexusInfo info)
    {
        if(info.ReferenceID == null)
        {
            return -1;
        }
        if(info.ReferenceID.equals("") == true)
        {
            return -1;
        }

        boolean is_updated = false;
        try
        {
            mutex.lock();
            MalaysiaFinexusInfo stored = mapping.get(info.ReferenceID);
            if(stored == null)
            {
                // Overwrites any DateTime the caller set, so timeouts always count from insertion.
                info.DateTime = Utility.GetDateLong();
                mapping.put(info.ReferenceID, info);

                is_updated = true;
            }
        }
        finally
        {
            // Backup runs inside the lock and only when the map changed.
            if(is_updated == true)
            {
                Backup();
            }
            mutex.unlock();
        }

        if(is_updated == true)
        {
            return 1;
        }
        return 0;
    }

    public ArrayList<MalaysiaFinexusInfo> CheckTimeout()
    {
        ArrayList<MalaysiaFinexusInfo> timeout_list = new ArrayList<>();
        try
        {
            mutex.lock();
            long time_now = Utility.GetDateLong();
            for(MalaysiaFinexusInfo info: mapping.values())
            {
                // 1800000 ms is 30 × 60 × 1000. An entry stamped at t is listed once time_now
                // reaches t + 1800000, since the check uses >=. Listed entries stay in the map
                // until Remove is called.
                if(time_now - info.DateTime >= 1800000) // 30min
                {
                    timeout_list.add(info);
                }
            }
        }
        finally
        {
            mutex.unlock();
        }
        return timeout_list;
    }

    /**
     * Returns -1 for a null or empty ID, 1 if an entry was removed (and the files rewritten), and
     * 0 if none existed.
     */
    public int Remove(String ref_id)
    {
        if(ref_id == null)
        {
            return -1;
        }
        if(ref_id.equals("") == true)
        {
            return -1;
        }

        boolean is_updated = false;
        try
        {
            mutex.lock();
            MalaysiaFinexusInfo stored = mapping.get(ref_id);
            if(stored != null)
            {
                mapping.remove(ref_id);
                is_updated = true;
            }
        }
        finally
        {
            if(is_updated == true)
            {
                Backup();
            }
            mutex.unlock();
        }

        if(is_updated == true)
        {
            return 1;
        }
        return 0;
    }
}
