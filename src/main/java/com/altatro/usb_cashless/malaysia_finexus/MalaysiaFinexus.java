package com.altatro.usb_cashless.malaysia_finexus;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.altatro.usb_cashless.USBCashlessAPI;
import com.altatro.usb_cashless.Utility;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sales and voids through the Finexus payment app. Each request starts MalaysiaFinexusActivity,
 * which hands it to the app and passes the answer to HandleResult. Request and answer are plain
 * JSON: the MalaysiaFinexusInfo fields plus TxnType ("SALE" or "VOID"); the answer adds
 * ResponseCode ("00" is approved) and ResponseText. Sales wait in the mapping until answered;
 * those left unanswered for 30 minutes are voided.
 */
public class MalaysiaFinexus
{
    public static final String ACTION_SALE = "com.finexus.intent.action.SALE";
    public static final String ACTION_VOID = "com.finexus.intent.action.VOID";

    private static final int TYPE_SALE = 0;
    private static final int TYPE_VOID = 1;
    private static final long CHECK_PERIOD = 60000; // 1min

    private static Context context = null;
    private static USBCashlessAPI.CallbackFunc callback_func = null;
    private static MalaysiaFinexusMapping mapping = null;
    private static Handler handler = null;
    // Type of the request started last, for an answer that does not say what it answers.
    private static int last_type = TYPE_SALE;

    private static final Runnable check_timeout = new Runnable()
    {
        @Override
        public void run()
        {
            CheckTimeout();
            handler.postDelayed(this, CHECK_PERIOD);
        }
    };

    /**
     * Restores the pending sales, voids the timed-out ones now and checks again every minute.
     */
    public static void Initial(Context context, USBCashlessAPI.CallbackFunc callback_func)
    {
        MalaysiaFinexus.context = context;
        MalaysiaFinexus.callback_func = callback_func;
        mapping = new MalaysiaFinexusMapping();
        if(handler == null)
        {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.removeCallbacks(check_timeout);
        check_timeout.run();
    }

    private static void CheckTimeout()
    {
        for(MalaysiaFinexusInfo info: mapping.CheckTimeout())
        {
            USBCashlessAPI.PrintLog("MalaysiaFinexus timeout "+Utility.GetJson(info));
            mapping.Remove(info.ReferenceID);
            Start(TYPE_VOID, info);
        }
    }

    /**
     * A reference that is empty or already pending is refused with code -2.
     */
    public static void Sale(String ref_id, double amount)
    {
        MalaysiaFinexusInfo info = new MalaysiaFinexusInfo();
        info.ReferenceID = ref_id;
        info.AmtTxn = String.format(Locale.US, "%.2f", amount);
        info.LocalTxnDTTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        if(mapping.Set_IfNotExist(info) != 1)
        {
            Report(TYPE_SALE, -2, "reference empty or pending: "+ref_id);
            return;
        }
        Start(TYPE_SALE, info);
    }

    /**
     * A pending sale is voided with its own info; any other reference goes alone.
     */
    public static void Void(String ref_id)
    {
        MalaysiaFinexusInfo info = mapping.Get(ref_id);
        if(info == null)
        {
            info = new MalaysiaFinexusInfo();
            info.ReferenceID = ref_id;
            info.LocalTxnDTTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        }
        Start(TYPE_VOID, info);
    }

    private static void Start(int type, MalaysiaFinexusInfo info)
    {
        JsonObject request = new Gson().toJsonTree(info).getAsJsonObject();
        request.addProperty("TxnType", type == TYPE_VOID ? "VOID" : "SALE");
        last_type = type;

        Intent intent = new Intent(context, MalaysiaFinexusActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        intent.putExtra("data", request.toString());
        context.startActivity(intent);
    }

    /**
     * Code 0 only for a readable answer with ResponseCode 0; a decline gives its ResponseCode
     * (-1 when not a number). An empty or unreadable answer gives -1 to the request started last
     * and leaves its sale pending.
     */
    public static void HandleResult(String answer)
    {
        USBCashlessAPI.PrintLog("MalaysiaFinexus HandleResult '"+answer+"'");

        JsonObject result;
        MalaysiaFinexusInfo answer_info;
        try
        {
            result = new JsonParser().parse(answer).getAsJsonObject();
            answer_info = new Gson().fromJson(result, MalaysiaFinexusInfo.class);
        }
        catch (Exception ex)
        {
            Report(last_type, -1, "unreadable answer: "+ex);
            return;
        }
        if(answer_info.ReferenceID == null || answer_info.ReferenceID.equals("") == true)
        {
            Report(last_type, -1, "answer without reference");
            return;
        }

        int type = "VOID".equals(GetString(result, "TxnType")) ? TYPE_VOID : TYPE_SALE;
        MalaysiaFinexusInfo info = mapping.Get(answer_info.ReferenceID);
        if(info == null)
        {
            info = answer_info;
        }
        info.STAN = answer_info.STAN;
        info.AuthIdResp = answer_info.AuthIdResp;
        info.MRN = answer_info.MRN;
        info.RRN = answer_info.RRN;
        mapping.Remove(info.ReferenceID);
        USBCashlessAPI.PrintLog("MalaysiaFinexus result "+Utility.GetJson(info));

        Report(type, Utility.ParseInt(GetString(result, "ResponseCode")),
                GetString(result, "ResponseText"));
    }

    private static String GetString(JsonObject obj, String name)
    {
        JsonElement element = obj.get(name);
        if(element == null || element.isJsonPrimitive() == false)
        {
            return null;
        }
        return element.getAsString();
    }

    private static void Report(int type, int code, String desc)
    {
        if(callback_func == null)
        {
            USBCashlessAPI.PrintLog("MalaysiaFinexus no callback code="+code+" desc="+desc);
            return;
        }
        if(type == TYPE_VOID)
        {
            callback_func.OnVoidResult(code, desc);
        }
        else
        {
            callback_func.OnSaleResult(code, desc);
        }
    }
}
