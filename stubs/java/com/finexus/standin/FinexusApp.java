package com.finexus.standin;

import android.content.Intent;

import com.altatro.usb_cashless.malaysia_finexus.MalaysiaFinexus;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Stand-in for the Finexus payment app, the other program on the device that answers the
 * MalaysiaFinexus.ACTION_SALE / ACTION_VOID activity which MalaysiaFinexusActivity starts for
 * result. The host (tests, the start runner) hands the started intent to answer() and delivers the
 * intent it returns as that activity's result (RESULT_OK). Request and answer are plain JSON in
 * the extra "Data"; the real app's message encryption is not imitated. It answers with what it
 * received (reference, amount, date), TxnType from the action and a ResponseCode: as it stands in
 * for a payment service it declines ("05") unless SetApprove(true) was called; an approval ("00")
 * carries a new STAN, MRN, approval code and RRN. A request that is not JSON gets "30".
 */
public class FinexusApp
{
    private static boolean approve = false;
    private static int stan = 0;

    public static void SetApprove(boolean approve)
    {
        FinexusApp.approve = approve;
    }

    public static Intent answer(Intent request)
    {
        JsonObject answer;
        try
        {
            answer = JsonParser.parseString(request.getStringExtra("Data")).getAsJsonObject();
        }
        catch (RuntimeException ex)
        {
            answer = new JsonObject();
            answer.addProperty("ResponseCode", "30");
            answer.addProperty("ResponseText", "FORMAT ERROR");
            return new Intent().putExtra("Data", answer.toString());
        }

        answer.addProperty("TxnType",
                MalaysiaFinexus.ACTION_VOID.equals(request.getAction()) ? "VOID" : "SALE");
        if(approve == true)
        {
            stan = stan % 999999 + 1;
            String stan_text = String.format("%06d", stan);
            answer.addProperty("STAN", stan_text);
            answer.addProperty("MRN", stan_text);
            answer.addProperty("AuthIdResp", String.format("%06d", new Random().nextInt(1000000)));
            String date = new SimpleDateFormat("yyDDDHH").format(new Date()).substring(1);
            answer.addProperty("RRN", date + stan_text);
            answer.addProperty("ResponseCode", "00");
            answer.addProperty("ResponseText", "APPROVED");
        }
        else
        {
            answer.addProperty("ResponseCode", "05");
            answer.addProperty("ResponseText", "DO NOT HONOUR");
        }
        return new Intent().putExtra("Data", answer.toString());
    }
}
