package com.altatro.usb_cashless;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.altatro.usb_cashless.malaysia_finexus.MalaysiaFinexus;

import java.util.HashMap;

/**
 * Entry point of the library. Sales and voids go to the Finexus payment app through
 * MalaysiaFinexus; results come back through the CallbackFunc set by SetCallbackFunc.
 */
public class USBCashlessAPI
{
    private static final String TAG = "USBCashlessAPI";

    /**
     * Supported readers as "vendor:product", taken from the allowed list in /sdcard/usb.rules.
     * The cameras (0bda), the ACS ID card reader (072f:b100) and the plain USB serial bridges
     * (10c4:ea60, 0403:6015, 067b:23a3, 1a86:7523) of that list are not cashless readers.
     */
    private static final String[] SUPPORTED_DEVICES = {"2fb8:21de", "2894:0005", "03eb:6133"};

    private static Context context = null;
    private static CallbackFunc callback_func = null;
    private static long last_reference = 0;

    public interface CallbackFunc
    {
        void OnSaleResult(int code, String desc);
        void OnVoidResult(int code, String desc);
        void OnEnableResult(int code, String desc);
    }

    /**
     * Passes MalaysiaFinexus's results to the callback set last, so SetCallbackFunc may come
     * before or after Initial.
     */
    private static final CallbackFunc result_func = new CallbackFunc()
    {
        @Override
        public void OnSaleResult(int code, String desc)
        {
            PrintLog("OnSaleResult code="+code+" desc="+desc);
            if(callback_func != null)
            {
                callback_func.OnSaleResult(code, desc);
            }
        }

        @Override
        public void OnVoidResult(int code, String desc)
        {
            PrintLog("OnVoidResult code="+code+" desc="+desc);
            if(callback_func != null)
            {
                callback_func.OnVoidResult(code, desc);
            }
        }

        @Override
        public void OnEnableResult(int code, String desc)
        {
            PrintLog("OnEnableResult code="+code+" desc="+desc);
            if(callback_func != null)
            {
                callback_func.OnEnableResult(code, desc);
            }
        }
    };

    public static void PrintLog(String log)
    {
        Log.d(TAG, log);
        Utility.WriteLog(log);
    }

    public static void PrintDebug(String log)
    {
        Log.d(TAG, log);
    }

    /**
     * True when an attached USB device is one of SUPPORTED_DEVICES. A null context or a failed
     * USB lookup gives false.
     */
    public static boolean IsConnected(Context context)
    {
        HashMap<String, UsbDevice> usb_devices = Utility.GetUSBDevices(context);
        if(usb_devices == null)
        {
            return false;
        }

        for(UsbDevice device: usb_devices.values())
        {
            String id = String.format("%04x:%04x", device.getVendorId(), device.getProductId());
            for(String supported: SUPPORTED_DEVICES)
            {
                if(supported.equals(id) == true)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the context and starts MalaysiaFinexus, which restores the pending sales and voids
     * the timed-out ones.
     */
    public static void Initial(Context context)
    {
        USBCashlessAPI.context = context;
        PrintLog("Initial version="+GetVersion());
        MalaysiaFinexus.Initial(context, result_func);
    }

    public static void SetCallbackFunc(CallbackFunc callback_func)
    {
        USBCashlessAPI.callback_func = callback_func;
    }

    public static String GetVersion()
    {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Epoch milliseconds, raised by one when the clock has not moved past the last reference, so
     * each call gives a new one.
     */
    public static synchronized String GetReferenceID()
    {
        long reference = Utility.GetDateLong();
        if(reference <= last_reference)
        {
            reference = last_reference + 1;
        }
        last_reference = reference;
        return ""+reference;
    }

    /**
     * Nothing is sent before Initial, as MalaysiaFinexus needs the context.
     */
    public static void SendSale(String ref_id, double amount)
    {
        PrintLog("SendSale ref="+ref_id+" amount="+amount);
        if(context == null)
        {
            PrintLog("SendSale err=not initialised");
            return;
        }
        MalaysiaFinexus.Sale(ref_id, amount);
    }

    public static void SendVoid(String ref_id)
    {
        PrintLog("SendVoid ref="+ref_id);
        if(context == null)
        {
            PrintLog("SendVoid err=not initialised");
            return;
        }
        MalaysiaFinexus.Void(ref_id);
    }

    /**
     * Answers at once: 0 when a supported reader is attached, -1 otherwise.
     */
    public static void SendEnable()
    {
        if(IsConnected(context) == true)
        {
            result_func.OnEnableResult(0, "ready");
        }
        else
        {
            result_func.OnEnableResult(-1, "reader not connected");
        }
    }
}
