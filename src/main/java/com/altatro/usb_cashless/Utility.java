/*
 * Static helpers for the cashless module: running commands as root through su, turning objects
 * into JSON with Gson, reading, writing and copying files, appending timestamped lines to one log
 * file per day, listing USB devices, and granting or checking runtime permissions of a package.
 * The only shared state is the FILE_PATH_LOG constant, which WriteLog(String) passes to
 * WriteLog(String, String). GrantPermission runs su() once per permission. Most failures are
 * reported through USBCashlessAPI.PrintLog or through a sentinel return value rather than thrown;
 * the File-based WriteFile and CopyFile are the exceptions, and they rethrow as RuntimeException.
 */
package com.altatro.usb_cashless;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Utility
{
    /**
     * Default folder for WriteLog(String); it ends in a slash, and WriteLog creates only its last
     * folder if it is missing.
     */
    public static final String FILE_PATH_LOG = "/sdcard/coffeevending/usb_cashless/log/";

    /**
     * Feeds every string as one line to a single interactive su shell, so shell syntax such as
     * pipes and redirection works, unlike su(). Returns the shell's exit status, or -100 if the
     * process cannot be started, written to or waited on.
     */
    public static int sudo(String...strings)
    {
        int result = -100;
        String s = "";
        for (String line : strings)
        {
            s += line;
        }

        Process su = null;
        try
        {
            su = Runtime.getRuntime().exec("su");
            DataOutputStream outputStream = new DataOutputStream(su.getOutputStream());
            for (String line : strings)
            {
                outputStream.writeBytes(line+"\n");
                outputStream.flush();
            }

            // Without the closing "exit" the shell would keep reading stdin (which is still open
            // at this point) and waitFor() would block forever.
            outputStream.writeBytes("exit\n");
            outputStream.flush();

            try
            {
                // An interrupt while waiting kills the shell and reports -100 instead of an exit
                // code.
                su.waitFor();
            }
            catch (Exception e)
            {
                su.destroy();
                result = -100;
                return result;
            }

            outputStream.close();
        }
        catch (Exception e)
        {
            // destroy also closes the shell's streams
            if (su != null)
            {
                su.destroy();
            }
            result = -100;
            return result;
        }
        // exitValue() is valid here only because waitFor() has returned; reaching this line means
        // the shell finished normally.
        result = su.exitValue();
        su.destroy();
        return result;
    }

    /**
     * Runs su with these arguments, each handed on as one argument with no shell between, e.g.
     * su("0", "pm", "uninstall", package_name). Returns su's exit code, or -100 if it cannot be run.
     */
    public static int su(String...args)
    {
        // Builds the argv with "su" first, e.g. su("0", "pm", "grant", pkg, perm) becomes ["su",
        // "0", "pm", "grant", pkg, perm], so arguments with spaces are not split by a shell.
        String[] command = new String[args.length + 1];
        command[0] = "su";
        System.arraycopy(args, 0, command, 1, args.length);
        try
        {
            Process su = Runtime.getRuntime().exec(command);
            int result = su.waitFor();
            su.destroy();
            return result;
        }
        catch (Exception e)
        {
            return -100;
        }
    }

    /**
     * Serializes with Gson, parses the text back into a JsonElement, and prints it again with a
     * default builder. Neither builder enables pretty printing, so the result is compact JSON.
     */
    public static String GetJson(Object obj)
    {
        String json = (new Gson()).toJson(obj);
        Gson gson = new GsonBuilder().create();
        JsonParser jp = new JsonParser();
        JsonElement je = jp.parse(json);
        return gson.toJson(je);
    }

    /**
     * Returns -1 for null, non-numeric or out-of-range input. Because the string "-1" also yields
     * -1, callers cannot tell that case apart from bad input by the result alone.
     */
    public static int ParseInt(String num_string)
    {
        int result = -1;
        try
        {
            result = Integer.parseInt(num_string);
        }
        catch (Exception ex)
        {
        }
        return result;
    }

    /**
     * Returns the attached devices keyed by device name as UsbManager reports them, or null if the
     * USB service lookup throws; the error is logged.
     */
    public static HashMap<String, UsbDevice> GetUSBDevices(Context context)
    {
        HashMap<String, UsbDevice> usbDevices = null;
        try
        {
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            usbDevices = manager.getDeviceList();
        }
        catch (Exception ex)
        {
            USBCashlessAPI.PrintLog("GetUSBDevices err="+ex);
        }
        return usbDevices;
    }

    /**
     * True for any existing path, directories included.
     */
    public static boolean CheckFile(String file_path)
    {
        File f = new File(file_path);
        if(f.exists())
        {
            return true;
        }
        return false;
    }

    /**
     * Reads the whole file in 1 KB chunks and decodes it with the platform default charset. Both
     * an open failure and a read failure return "", which is also what an empty file returns.
     */
    public static String ReadFile(String filepath)
    {
        InputStream inputStream;
        try
        {
            inputStream = new FileInputStream(filepath);
            new InputStreamReader(inputStream);
        }
        catch (Exception ex)
        {
            USBCashlessAPI.PrintLog("ReadFile error 1 "+ex);
            return "";
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int length = 0;
        byte[] bufferByte = new byte[1024];
        try
        {
            // read() returns -1 only at end of file; each chunk copies just the length bytes
            // actually read.
            while((length = inputStream.read(bufferByte)) != -1)
            {
                outputStream.write(bufferByte, 0, length);
            }
            outputStream.close();
            inputStream.close();
        }
        catch (IOException e)
        {
            USBCashlessAPI.PrintLog("ReadFile error 2 "+e);
            try
            {
                inputStream.close();
            }
            catch (IOException ex)
            {
            }
            return "";
        }
        return outputStream.toString();
    }

    /**
     * Creates or truncates the file and writes content's bytes in the default charset. The
     * resource block closes the stream; any failure, including null content, is logged and
     * swallowed.
     */
    public static void WriteFile(String filepath, String content)
    {
        File resFile = new File(filepath);
        try (FileOutputStream os = new FileOutputStream(resFile))
        {
            byte[] bytes = content.getBytes();
            os.write(bytes, 0, bytes.length);
        }
        catch (Exception ex)
        {
            USBCashlessAPI.PrintLog("WriteFile error "+ex);
            return;
        }
    }

    /**
     * Reads the whole file and returns {status, payload}: "0" with the contents, "-1" with the
     * exception text if opening fails, "-2" with the exception text if reading fails. This lets
     * callers such as MalaysiaFinexusMapping.RestoreProcess tell an empty file from an error.
     */
    public static String[] ReadFile(File file)
    {
        String[] outputs = {"0", ""};
        InputStream inputStream;
        try
        {
            inputStream = new FileInputStream(file.getAbsoluteFile());
            new InputStreamReader(inputStream);
        }
        catch (Exception ex)
        {
            outputs[0] = "-1";
            outputs[1] = ""+ex;

            return outputs;
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int length = 0;
        byte[] bufferByte = new byte[1024];
        try
        {
            while((length = inputStream.read(bufferByte)) != -1)
            {
                outputStream.write(bufferByte, 0, length);
            }
            outputStream.close();
            inputStream.close();
        }
        catch (IOException e)
        {
            outputs[0] = "-2";
            outputs[1] = ""+e;
            try
            {
                inputStream.close();
            }
            catch (IOException ex)
            {
            }

            return outputs;
        }

        outputs[0] = "0";
        outputs[1] = outputStream.toString();

        return outputs;
    }

    /**
     * Writes content as UTF-8 followed by a line separator, replacing any existing file. Unlike
     * WriteFile(String, String), failures are rethrown unchecked.
     */
    public static void WriteFile(File file, String content)
    {
        PrintWriter writer;
        try
        {
            writer = new PrintWriter(file, "UTF-8");
            writer.println(content);
            writer.close();
        }
        catch (FileNotFoundException e)
        {
            throw new RuntimeException(e);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }

        return;
    }

    /**
     * Copies in 1 KB chunks, truncating file_to. Any I/O error, including a failure to close, is
     * rethrown as a RuntimeException after the finally block tries to close both streams.
     */
    public static void CopyFile(File file_from, File file_to)
    {
        InputStream is = null;
        OutputStream os = null;

        try
        {
            is = new FileInputStream(file_from);
            os = new FileOutputStream(file_to);
            byte[] buffer = new byte[1024];
            int length;
            // A loop on > 0 stops at end of file (-1); a blocking FileInputStream does not return
            // 0 for a non-empty buffer.
            while ((length = is.read(buffer)) > 0)
            {
                os.write(buffer, 0, length);
            }
        }
        catch (FileNotFoundException e)
        {
            throw new RuntimeException(e);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
                if (os != null)
                {
                    os.close();
                }
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    public static void WriteLog(String sBody)
    {
        WriteLog(FILE_PATH_LOG, sBody);
    }

    /**
     * WriteLog into the given log folder.
     */
    public static void WriteLog(String folder, String sBody)
    {
        // The file name carries month and day but no year, e.g. log-03-07.txt, so the same
        // calendar day of any year appends to the same file.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        String date = sdf.format(new Date());
        String sFileName = "log-"+date+".txt";

        File root = new File(folder);
        if (!root.exists())
        {
            // mkdir() creates only the last folder; if a parent is missing, the open below fails
            // and the line is dropped.
            root.mkdir();
        }

        File file = new File(root, sFileName);

        sdf = new SimpleDateFormat("HH:mm:ss");
        String currentTime = sdf.format(new Date());
        // Opening with append=true adds to the day's file instead of replacing it. Each entry
        // becomes one line prefixed with HH:mm:ss, e.g. "14:05:09 text".
        try (FileOutputStream f = new FileOutputStream(file, true))
        {
            String sLog = currentTime+" "+sBody+"\n";
            byte[] byteArray = sLog.getBytes();
            f.write(byteArray, 0, byteArray.length);
            f.flush();
        }
        catch (Exception e)
        {
        }
    }

    public static void Sleep(int milli)
    {
        try
        {
            // An interrupt ends the sleep early. The exception is consumed here, so the caller
            // carries on without seeing it.
            Thread.sleep((milli));
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs su once per permission and ignores the exit codes. A null or empty list does
     * nothing.
     */
    public static void GrantPermission(String package_name, String[] grant_list)
    {
        if(grant_list == null)
        {
            return;
        }
        if(grant_list.length == 0)
        {
            return;
        }

        for(String grant: grant_list)
        {
            // The arguments are passed straight to su in this order, with the target package and
            // one permission last.
            su("0", "pm", "grant", package_name, grant);
        }
    }

    /**
     * Returns false for a null list and true for an empty one. Otherwise it counts the requested
     * permissions of package_name that match an entry of check_list and carry the GRANTED flag,
     * and returns true only if that count equals check_list's length.
     */
    public static boolean CheckPermission(Context context, String package_name, String[] check_list)
    {
        boolean result = false;
        if(check_list == null)
        {
            return result;
        }
        if(check_list.length == 0)
        {
            return true;
        }

        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(
                PackageManager.GET_META_DATA);

        int granted_count = 0;
        PackageManager.NameNotFoundException error = null;

        // Only the entry whose packageName matches is examined. If the package is not installed
        // the count stays 0, so a non-empty list yields false.
        for (ApplicationInfo applicationInfo : packages)
        {
            if (applicationInfo.packageName.equals(package_name) == false)
            {
                continue;
            }

            try
            {

                PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName,
                        PackageManager.GET_PERMISSIONS);

                String[] requestedPermissions = packageInfo.requestedPermissions;
                int[] requestedPermissionsFlags = packageInfo.requestedPermissionsFlags;
                if (requestedPermissions == null)
                {
                    USBCashlessAPI.PrintLog("CheckPermission error 1");
                    break;
                }
                // The names and flags are read by the same index i below, so both arrays must have
                // equal length.
                if (requestedPermissions.length != requestedPermissionsFlags.length)
                {
                    USBCashlessAPI.PrintLog("CheckPermission error 2");
                    break;
                }

                for (int i = 0; i < requestedPermissions.length; i++)
                {
                    // Each check_list entry is compared against every requested permission. For
                    // example, if check_list is {A, B} and only A is granted, granted_count is 1,
                    // which is not 2, so the result is false.
                    for(String check: check_list)
                    {
                        String permission = requestedPermissions[i];
                        if (permission.equals(check) == true)
                        {
                            // Only the REQUESTED_PERMISSION_GRANTED bit of the flags matters;
                            // other bits are ignored.
                            boolean granted = (requestedPermissionsFlags[i]
                                    & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0;
                            USBCashlessAPI.PrintLog(String.format("%s: %s %s %s",
                                    applicationInfo.packageName, requestedPermissions[i],
                                    granted, (requestedPermissionsFlags[i]
                                    & PackageInfo.REQUESTED_PERMISSION_GRANTED)));

                            if (granted)
                            {
                                granted_count++;
                            }
                        }
                    }
                }
            }
            catch (PackageManager.NameNotFoundException ex)
            {
                error = ex;
                break;
            }
        }
        if (error != null)
        {
            USBCashlessAPI.PrintLog("CheckPermission error=" + error);
        }

        if(granted_count == check_list.length)
        {
            result = true;
        }
        return result;
    }

    /**
     * Current time as milliseconds since the epoch, used by MalaysiaFinexusMapping for insertion
     * stamps and timeout checks.
     */
    public static long GetDateLong()
    {
        Date date = Calendar.getInstance().getTime();
        return date.getTime();
    }

}
