/*
 * Runs as an Android service that turns kiosk broadcast intents into calls on native methods from
 * native-lib, and keeps small pieces of state in static fields between those calls. onCreate
 * registers one BroadcastReceiver only when JNIGetDipCfg returns 1, 2 or 3. Its onReceive compares
 * the action with a long if/else chain, reads the extras and calls the matching JNI method, in
 * many branches reporting a non-zero result through IntentCore.SendEventError. The pay branch
 * fills Kong's coin counters and the pay statics that SnapTx copies, queues multi payments in
 * paymentArray for next.payment.sync to send one at a time, and deletes the reference file that
 * the reference.* branches create and update through StatServer. Status branches call a Kong
 * setter first and reach native code only when it returns 1.
 */
package com.calmeria.rd.kiosk.engine.netcore.net;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.calmeria.rd.kiosk.engine.netcore.net.legacy.Kong;
import com.calmeria.rd.kiosk.engine.netcore.net.legacy.Sleepmode;
import com.calmeria.rd.kiosk.engine.netcore.net.legacy.Tx;
import com.calmeria.rd.kiosk.engine.netcore.util.RunAfterBootService;
import com.calmeria.rd.kiosk.engine.netcore.util.StatServer;
import com.calmeria.rd.kiosk.engine.netcore.util.USBCashlessReader;
import com.calmeria.rd.kiosk.intent.ActionIntent;
import com.calmeria.rd.kiosk.intent.IntentCore;
import com.calmeria.rd.kiosk.intent.IntentFactory;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The service is started but never bound, because onBind returns null. Static members can be used
 * without a service instance. Instance natives are called only through Netcore.this from the
 * receiver, so they run only while an instance exists.
 */
public class Netcore extends Service {

    static {
        // Runs once when the class is initialised, before any native method here can be called. If
        // native-lib cannot be loaded, the JVM throws UnsatisfiedLinkError and the class cannot be
        // used. Each native method below is bound to the library by its JNI name and parameter
        // list, so renaming one or changing its parameters breaks that binding unless the native
        // side changes as well.
        System.loadLibrary("native-lib");
    }

    private static final String TAG = "NC";
    /**
     * Evaluates to "NETCORE/NC". Only the lifecycle messages in onCreate and onDestroy use it; the
     * receiver logs under TAG or the fixed tag "NC/IC07".
     */
    private static final String TAG_BOOT_SERVICE = "NETCORE/" + TAG;

    /**
     * Set to the service instance in onCreate and passed to IntentCore.setCTX. It stays null until
     * the service has been created and is not cleared in onDestroy, so it keeps pointing at the
     * last created instance.
     */
    public static Context CTX;

    /**
     * Static natives such as this one, the timezone setters, JNILogTx and the JNISendCurl* calls
     * can be called from any class without a service instance. Several of them are not called by
     * this class at all.
     */
    public static native String JNIKip();


    public static native String JNIBid();

    public static native int JNILogTx(String log);

    public static native int JNISetCfgOffsetTzHr(int offset);

    public static native int JNISetCfgCountryOffsetTzHr(int offsetHours);

    public static native int JNISetCfgTzBangkok();

    /**
     * onCreate uses the result to decide whether the receiver is registered; only the values 1, 2
     * and 3 lead to registration.
     */
    public static native int JNIGetDipCfg();

    /**
     * Branches compare the result differently. add.data sends a point at once only on 0 and holds
     * it on any other value. sleep.mode and money.status act only on exactly 1. coffee.disable
     * skips only on exactly 0. A result other than 0 or 1 therefore behaves differently from
     * branch to branch.
     */
    public static native int JNIIsConnected();

    public native String JNICmdUpgrade();

    public native String JNICmdSyscall();

    /**
     * XmlOpenFile0 keeps the full value received for key XMLOPEN-0, and XmlOpenFileName0 keeps its
     * last slash-separated part. These statics start with the defaults shown. In Java they are
     * written only by the net.var branch of the receiver, one field per key.
     */
    public static String XmlOpenFile0 = "";
    private static String XmlOpenFileName0 = "";
    private static String XMLPageVersion = "0.1";
    private static String UpgradeStatus = "";
    private static String OptionVersion = "0.1";
    private static String RebootCause = "";
    private static String CoinVersion = "0.0";
    private static String CoinUCAVersion = "";
    private static String CoinUBAVersion = "";
    private static String CoinSNCVersion = "";
    private static String CoinSNBVersion = "";
    private static String VendingQRCode = "";
    private static String VendingQR = "";

    /**
     * PayDetail and PayDetail2 are public and change in several places. net.var sets or clears
     * them, next.payment.sync overwrites them from a queued entry, and the pay branch reads
     * PayDetail for the cashless-report check and when it queues a multi payment. Unlike the other
     * pay statics, they are not reset at the end of a pay.
     */
    public static String PayDetail = "";
    public static String PayDetail2 = "";

    private static String TestService = "";

    /**
     * Starts as "V1" and is replaced by the Version extra of permit.new. Only the exact value "V2"
     * enables the maintenance path of the permit branch. A permit.new without the extra makes it
     * null, which the permit branch treats like any version other than V2.
     */
    private static String PermitVersion = "V1";

    /**
     * Filled from the pay intent or from a queued multi payment, and set back to 0 after each
     * payment is sent. SnapTx copies them as tmpVendingDiscount and tmpVendingCampaign.
     */
    public static int VendingDiscount = 0;
    public static int VendingCampaign = 0;

    /**
     * FlagAddPoint and its four companion fields hold at most one point-type add.data request.
     * Such a request has Cid 11, 14, 26, 27, 39 or 40 and an empty Var3, and arrives while
     * JNIIsConnected returns non-zero. The held point is sent later by add.data.offline or by the
     * next add.data for Cid 11, 14, 26 or 27. Var3 is not stored and is sent as an empty string.
     */
    private static int FlagAddPoint = 0;    //1: have tmp data
    private static int FlagAddPoint_Cid = 0;
    private static String FlagAddPoint_Acc;
    private static String FlagAddPoint_Var1;
    private static String FlagAddPoint_Var2;
    /**
     * Logged and then set to 0 each time an add.data request with Cid 18 and Slid 0 is handled.
     */
    public static int FlagAddPoint_Sync_Cid18 = 0;


    /**
     * Filled from the pay intent before the payment is sent, and copied by SnapTx. The pay branch
     * resets PayReference, CreditReference and PayType afterwards, but PdpaAccept and
     * VendingOrderId keep their last values. getStringExtra returns null for a missing key, so
     * PayType can become null; the PayType.equals call in the pay branch then throws.
     */
    public static int PdpaAccept = 0;
    public static String PayReference = "";
    public static String CreditReference = "";
    public static String PayType = "";
    public static String VendingOrderId = "";

    public static int CounterSlaveId = 0;
    /**
     * Builds a new Tx from the arguments plus global state: the coin counters in Kong's static
     * CoinInfo_* fields and the pay statics of this class. It reads those globals at call time.
     * The pay branch therefore stores the intent's counts and pay values before calling it; a
     * later call would pick up whatever the next pay left there. CoinInfo_C01–C05, C_C01–C_C05 and
     * PayDetail are not copied.
     */
    public static Tx SnapTx(String serviceType, String accountID, String targetID, String optionID, String sessionID, double serviceAmount, int serviceChange, String option, String option2, int CoinChanging) {
        Tx tx = new Tx();
        tx.serviceType = serviceType;
        tx.accountID = accountID;
        tx.targetID = targetID;
        tx.optionID = optionID;
        tx.sessionID = sessionID;
        tx.serviceAmount = serviceAmount;
        tx.serviceChange = serviceChange;
        tx.option = option;
        tx.option2 = option2;

        tx.CoinInfo_CountryCode = Kong.CoinInfo_CountryCode;
        tx.CoinInfo_C1 = Kong.CoinInfo_C1;
        tx.CoinInfo_C2 = Kong.CoinInfo_C2;
        tx.CoinInfo_C5 = Kong.CoinInfo_C5;
        tx.CoinInfo_C10 = Kong.CoinInfo_C10;

        tx.CoinInfo_B1 = Kong.CoinInfo_B1;
        tx.CoinInfo_B2 = Kong.CoinInfo_B2;
        tx.CoinInfo_B5 = Kong.CoinInfo_B5;
        tx.CoinInfo_B10 = Kong.CoinInfo_B10;
        tx.CoinInfo_B20 = Kong.CoinInfo_B20;
        tx.CoinInfo_B50 = Kong.CoinInfo_B50;
        tx.CoinInfo_B100 = Kong.CoinInfo_B100;
        tx.CoinInfo_B500 = Kong.CoinInfo_B500;
        tx.CoinInfo_B1000 = Kong.CoinInfo_B1000;

        tx.CoinInfo_B2K = Kong.CoinInfo_B2K;
        tx.CoinInfo_B5K = Kong.CoinInfo_B5K;
        tx.CoinInfo_B10K = Kong.CoinInfo_B10K;
        tx.CoinInfo_B20K = Kong.CoinInfo_B20K;
        tx.CoinInfo_B50K = Kong.CoinInfo_B50K;
        tx.CoinInfo_B100K = Kong.CoinInfo_B100K;

        tx.CoinInfo_C_C1 = Kong.CoinInfo_C_C1;
        tx.CoinInfo_C_C2 = Kong.CoinInfo_C_C2;
        tx.CoinInfo_C_C5 = Kong.CoinInfo_C_C5;
        tx.CoinInfo_C_C10 = Kong.CoinInfo_C_C10;


        tx.CoinInfo_Cashtype = Kong.CoinInfo_Cashtype;
        tx.CoinInfo_Cashless = Kong.CoinInfo_Cashless;
        tx.CoinInfo_Cashpromo = Kong.CoinInfo_Cashpromo;

        tx.CoinChanging = CoinChanging;

        tx.tmpPdpaAccept = PdpaAccept;
        tx.tmpVendingDiscount = VendingDiscount;
        tx.tmpVendingCampaign = VendingCampaign;
        tx.tmpPayReference = PayReference;
        tx.tmpCreditReference = CreditReference;
        tx.PayType = PayType;
        tx.tmpVendingOrderID = VendingOrderId;
        return tx;
    }

    /**
     * Maps a sell status name to its position in a fixed list: DEACTIVE gives 0, SELLOFFLINE 1,
     * SELLONLINE 2 and SELLNOCASH 3. The match is exact and case-sensitive, so "sellonline" or
     * null gives -1, and money.status then skips the report. The list is rebuilt on every call,
     * and the order of the add calls is the numbering that JNICashStatus receives.
     */
    public static int GetSellStatusIdx(String sellStatus) {
        ArrayList<String> ArraySellStatus = new ArrayList<String>();
        ArraySellStatus.add("DEACTIVE");
        ArraySellStatus.add("SELLOFFLINE");
        ArraySellStatus.add("SELLONLINE");
        ArraySellStatus.add("SELLNOCASH");
        return ArraySellStatus.indexOf(sellStatus);
    }

    /**
     * Reports the given index together with Kong.Money_TubeVal and Kong.Money_BillVal, not the
     * values of the latest money.status intent. The index is passed without a range check, whereas
     * the money.status branch drops -1.
     */
    public static void UpdateSellStatus(int sellStatusIdx) {
        JNICashStatus(Kong.Money_TubeVal, Kong.Money_BillVal, sellStatusIdx);
    }

    /**
     * Logs and delegates to StatServer.ClrKeepTx. The flush branch of the receiver calls
     * StatServer.ClrKeepTx directly after logging a FLUSH entry; this method writes no such entry.
     */
    public static void ClrKeepTx() {
        Log.d("NC/IC07", "NetCore.ClrKeepTx()");
        StatServer.ClrKeepTx();
    }

    /**
     * TxReference names the current reference file. It is set through net.var after the
     * isTxFileName check. The pay branch logs it as SAVE, copies it into tmpTxReference, deletes
     * its file and resets both names to "" after each pay.
     */
    public static String TxReference = "";
    public static String tmpTxReference = "";

    /**
     * Accepts a name only if it is non-null and contains no '/', no '\\' and no "..", so it stays
     * a single path element. For example, "123-abc" passes, while "a/b", "..x" and "x\\y" fail.
     * The reference.* branches and the TxReference key of net.var check names with it. An empty
     * string passes, so those branches test the length separately.
     */
    private static boolean isTxFileName(String name) {
        return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.contains("..");
    }

    /**
     * Forwards to Kong without touching native code; SetCoffeeStatusInHour below does the same
     * with Kong's hourly setter.
     */
    public static void SetCoffeeStatus() {
        Kong.SetNewStatus();
    }

    public static void SetCoffeeStatusInHour() {
        Kong.SetNewStatusInHour();
    }

    /**
     * Delegates to IntentCore.SendForceAddDataOffline. The receiver's add.data.offline branch is
     * where a point held in the FlagAddPoint fields gets sent.
     */
    public static void ClrAddPointOffline() {
        IntentCore.SendForceAddDataOffline();
    }

    /**
     * Holds a permit password between a V2 permit received during maintenance and a later
     * SendPermit2 call. Every other permit path empties it, and SendPermit2 empties it after
     * sending.
     */
    private static String permitPassword = "";

    /**
     * Sends the stored password with the given cid through JNIPermit2 once, then empties it; with
     * nothing stored the call does nothing. For example, after permit stores "p", SendPermit2("7")
     * sends ("p", "7"), and a repeated SendPermit2("7") sends nothing.
     */
    public static void SendPermit2(String cid) {
        if (permitPassword.length() > 0) {
            JNIPermit2(permitPassword, cid);
            permitPassword = "";
        }
    }

    /**
     * Set only through the net.var key CountryName. That key is the only one that also logs the
     * received value when the debug flags are off.
     */
    public static String CountryName = "";

    /**
     * Queue of multi payments. The pay branch appends one PaymentMeta for each pay intent with
     * PayType "multi", and next.payment.sync sends and removes the head. A pay with another
     * PayType, or a negative tsid in getNextPayment, empties the queue. The 10 is only the initial
     * capacity, not a limit.
     */
    static ArrayList<Kong.PaymentMeta> paymentArray = new ArrayList<>(10);
    /**
     * multiTsid_flag is set to 1 by a coffee-multi pay, and multiTsid is set to 0 when
     * next.payment.sync finds the queue empty. No Java method of this class reads either field.
     */
    private static int multiTsid_flag = 0;
    private static long multiTsid = 0;

    /**
     * A non-negative tsid calls IntentCore.SendNextPaymentSync. The receiver's next.payment.sync
     * branch is what sends and removes the head of paymentArray. A negative tsid is logged as an
     * error and the whole queue is dropped, so the remaining multi payments are not sent. For
     * example, with three entries queued, tsid -1 leaves zero.
     */
    public static void getNextPayment(long tsid) {

        Log.d("NC/IC07", "NetCore.getNextPayment:" + tsid + "," + "MultiPay");
        if (tsid >= 0) {
            IntentCore.SendNextPaymentSync();
        } else {
            Log.d("NC/IC07", "NetCore.getNextPayment: receive mpt_error!!!, action-> paymentArray.clear()");
            Log.d("NC/IC07", "paymentArray," + "Size=" + paymentArray.size());
            paymentArray.clear();
        }
    }

    /**
     * Stores the window through StatServer.WriteSleepMode. The sleep.mode branch reads it back
     * with StatServer.ReadSleepMode and forwards it only when both ends are non-empty and
     * JNIIsConnected returns 1.
     */
    public static void SetSleepMode(String start, String end) {
        StatServer.WriteSleepMode(start, end);
    }

    /**
     * Built up in pieces: ClearAuthVPNResp empties it, and AppendAuthVPNResp adds each chunk in
     * call order. It must be cleared before a new response, or the old text stays in front. For
     * example, clear, then append "ab", then append "cd" gives "abcd".
     */
    public static String AuthVPNResp = "";

    public static void ClearAuthVPNResp() {
        AuthVPNResp = "";
    }

    public static void AppendAuthVPNResp(String resp) {
        AuthVPNResp = AuthVPNResp + resp;
    }

    /**
     * When true, debug_intent logs every received intent. debug_fn_last is true and turns on most
     * of the per-action "NetCore.X(...)" debug messages. debug_fn_full, which is false, would turn
     * those on as well, plus the length message in log.save. Nothing changes these flags at run
     * time.
     */
    private static boolean debug_intent = false;
    private static boolean debug_fn_last = true;
    private static boolean debug_fn_full = false;

    /**
     * Stays null when onCreate did not register the receiver, and onDestroy checks it before
     * unregistering. Unregistering a receiver that was never registered makes Android throw
     * IllegalArgumentException.
     */
    private IntentFilter mIntentFilter;

    /**
     * Coffee error codes already passed to JNISetError and not yet cleared. net.error adds a code
     * the first time it is seen, and net.alarm.clear removes one code or empties the list. The
     * list lives on the service instance, so a newly created instance starts empty.
     */
    ArrayList<Integer> sendErrorCode = new ArrayList<>(10);

    /**
     * The payment natives differ in which denominations they take. The V3 Type1 and V3 Malay
     * variants take C1–C10, C01–C05, B1–B1000 and both C_C groups. The Indo variants take only the
     * B1000–B100K notes. JNIPayWithKongCoin takes C1–C10, B20–B1000 and C_C1–C_C10. Arguments are
     * positional, so swapping two compiles but sends counts for the wrong denomination. The
     * receiver calls only V3Type1, V3Indo and JNIPayWithKongCoin.
     */
    public static native int JNIPayWithKeepKongCoinV3Malay(String serviceType, String accountID, String targetID, String optionID, String sessionID, double serviceAmount, int serviceChange, String option, String option2, int coinInfoC1, int coinInfoC2, int coinInfoC5, int coinInfoC10, int coinInfoC01, int coinInfoC02, int coinInfoC05, int coinInfoB1, int coinInfoB2, int coinInfoB5, int coinInfoB10, int coinInfoB20, int coinInfoB50, int coinInfoB100, int coinInfoB500, int coinInfoB1000, int coinInfoCC1, int coinInfoCC2, int coinInfoCC5, int coinInfoCC10, int coinInfoCC01, int coinInfoCC02, int coinInfoCC05, int cashtype, int cashless, int cashpromo, int coinChanging);

    public static native int JNIPayWithKongCoinV3Type1(String serviceType, String accountID, String targetID, String optionID, String sessionID, double serviceAmount, int serviceChange, String option, String option2, int coinInfoC1, int coinInfoC2, int coinInfoC5, int coinInfoC10, int coinInfoC01, int coinInfoC02, int coinInfoC05, int coinInfoB1, int coinInfoB2, int coinInfoB5, int coinInfoB10, int coinInfoB20, int coinInfoB50, int coinInfoB100, int coinInfoB500, int coinInfoB1000, int coinInfoCC1, int coinInfoCC2, int coinInfoCC5, int coinInfoCC10, int coinInfoCC01, int coinInfoCC02, int coinInfoCC05, int cashtype, int cashless, int cashpromo, int coinChanging, int extraA, int extraB);

    public static native int JNIPayWithKongCoinV3Indo(String serviceType, String accountID, String targetID, String optionID, String sessionID, double serviceAmount, int serviceChange, String option, String option2, int coinInfoB1000, int coinInfoB2K, int coinInfoB5K, int coinInfoB10K, int coinInfoB20K, int coinInfoB50K, int coinInfoB100K, int cashtype, int cashless, int cashpromo, int coinChanging);

    public static native int JNIPayWithKeepKongCoinV3Indo(String serviceType, String accountID, String targetID, String optionID, String sessionID, double serviceAmount, int serviceChange, String option, String option2, int coinInfoB1000, int coinInfoB2K, int coinInfoB5K, int coinInfoB10K, int coinInfoB20K, int coinInfoB50K, int coinInfoB100K, int cashtype, int cashless, int cashpromo, int coinChanging);

    public static native int JNIPayWithKongCoin(String serviceType, String accountID, String targetID, String optionID, String sessionID, double serviceAmount, int serviceChange, String option, String option2, int coinInfoC1, int coinInfoC2, int coinInfoC5, int coinInfoC10, int coinInfoB20, int coinInfoB50, int coinInfoB100, int coinInfoB500, int coinInfoB1000, int coinInfoCC1, int coinInfoCC2, int coinInfoCC5, int coinInfoCC10, int cashtype, int cashless, int cashpromo, int coinChanging);

    public static native int JNIPayWithKeepKongCoin(String serviceType, String accountID, String targetID, String optionID, String sessionID, double serviceAmount, int serviceChange, String option, String option2, int coinInfoC1, int coinInfoC2, int coinInfoC5, int coinInfoC10, int coinInfoB20, int coinInfoB50, int coinInfoB100, int coinInfoB500, int coinInfoB1000, int coinInfoCC1, int coinInfoCC2, int coinInfoCC5, int coinInfoCC10, int cashtype, int cashless, int cashpromo, int coinChanging);

    /**
     * The three reserve-status variants take 13, 10 and 5 ints. The receiver chooses one from the
     * RSTR1 and FLAGMAX extras and calls it only when the matching Kong.SetReserve* call returns
     * 1.
     */
    public native int JNICoffeeReserveStatus3(int r1, int r2, int r3, int r4, int r5, int r6, int r7, int r8, int r9, int r10, int r11, int r12, int r13);

    public native int JNICoffeeReserveStatus2(int r1, int r2, int r3, int r4, int r5, int r6, int r7, int r8, int r9, int r10);

    public native int JNICoffeeReserveStatus(int r1, int r2, int r3, int r4, int r5);

    public native int JNIReserve1(String rStr1);

    public native int JNIGetPayInfo(String accountID, String targetID, String serviceType, String serviceParam);

    public native int JNISetAlarmCoffee();

    public native int JNISetAlarm(String alarm);

    public native int JNIClearAlarm(String alarm);

    public static native int JNISendCurlCmdFromAuthVPN(String url, String param, String header, int statusType);

    public native int JNIMyBoxID();

    public native int JNIFwCmd(int cid, String cmd, int dbid);

    /**
     * Static, and called only from SendPermit2, which supplies the stored password. JNIPermit
     * below is the direct instance path used by the permit branch.
     */
    public static native int JNIPermit2(String passwd, String cid);

    public native int JNIPermit(String passwd);

    public static native int JNISendCurlFromStat(String url, String post, int statusType);

    public static native int JNISendCurlCmdFromTimezone(String url, String header, int action);

    public native int JNIPayExt2S(String ServiceType, String AccountID, String TSID, String Detail, String Detail2, String VendingOrderID);

    public native int JNIPayExt2(String ServiceType, String AccountID, String TSID, String Detail, String Detail2, String VendingOrderID);

    public native int JNIPayExt(String serviceType, String accountID, String TSID, String Detail, String Detail2);

    public native int JNISetBoxID(int BoxID);

    public native int JNILogSave(String Msg);

    public native int JNISendLog(String Msg);

    public native int JNIGetAccountExtra(String AccountID, int serviceID);

    public native int JNIClearAlarmCoffee();

    public native int JNICoffeeDisable(String DISABLE);

    public native int JNIGetPayInfo2(String accountID, String targetID, String serviceType, String serviceParam, String detail2);

    public native int JNIAppIsMaintenance();

    public native int JNITaobinFaceCompare(int Timeout);

    public native int JNIGetAccountInfo(String AccountID);

    public native int JNISendSms(String AccountID, String Message);

    /**
     * Called from the static UpdateSellStatus and from money.status. Status is a GetSellStatusIdx
     * index from 0 to 3, not the raw Status extra of money.status.
     */
    public static native int JNICashStatus(int TubeVal, int BillVal, int Status);

    /**
     * Takes 18 strings. The receiver replaces each missing extra with "" before calling, so it
     * never passes null here.
     */
    public native int JNICoffeeStatusExtStr(String s1, String s2, String s3, String s4,
                                            String s5, String s6, String s7, String s8,
                                            String s9, String s10, String s11, String s12,
                                            String s13, String s14, String s15, String s16,
                                            String s17, String s18);


    public native int JNICoffeeStatusExt(int v1, int v2, int v3, int v4,
                                         int v5, int v6, int v7, int v8,
                                         int v9, int v10, int v11, int v12,
                                         int v13, int v14, int v15, int v16,
                                         int v17, int v18, int v19, int v20);

    public native int JNICoffeeStatus(int v1, int v2, int v3, int v4,
                                      int v5, int v6, int v7, int v8,
                                      int v9, int v10, int v11, int v12,
                                      int v13, int v14);

    public native int JNICoffeeRefillSpiral(String sessionID);

    public native int JNICoffeeRefill(String sessionID);

    public native int JNIOpenService(String message);

    /**
     * Parameter names differ from the Kong fields passed in. The v3 open branch fills the Guide_*
     * slots from ChangerOpen_*, the Keep_* slots from ChangerCoinIn_* and the Changer_* slots from
     * Cashbox_*. JNIOpenMoneyWithKong below is filled the same way by the plain open branch.
     */
    public native int JNIOpenMoneyWithKongType1(int Guide_C01,
                                                int Guide_C02,
                                                int Guide_C05,
                                                int Guide_C1,
                                                int Keep_C01,
                                                int Keep_C02,
                                                int Keep_C05,
                                                int Keep_C1,
                                                int Changer_C01,
                                                int Changer_C02,
                                                int Changer_C05,
                                                int Changer_C1,
                                                int Changer_B1,
                                                int Changer_B2,
                                                int Changer_B5,
                                                int Changer_B10,
                                                int Changer_B20,
                                                int Changer_B50,
                                                int Changer_B100);

    public native int JNIOpenMoneyWithKong(int Guide_C1,
                                           int Guide_C2,
                                           int Guide_C5,
                                           int Guide_C10,
                                           int Keep_C1,
                                           int Keep_C2,
                                           int Keep_C5,
                                           int Keep_C10,
                                           int Changer_C1,
                                           int Changer_C2,
                                           int Changer_C5,
                                           int Changer_C10,
                                           int Changer_B10,
                                           int Changer_B20,
                                           int Changer_B50,
                                           int Changer_B100,
                                           int Changer_B500,
                                           int Changer_B1000);

    public native int JNISetError(int errorCode);

    public native int JNIAddData(int cid, String accountID, String var1, String var2, String var3);

    public native int JNIAddData2(int cid, String accountID, String var1, String var2, String var3, int slid);

    public native int JNIProblem(String accountID, String message);

    public native int JNIProblem2(String accountID, int type, String message, String tsid);

    public native int JNIPromotion(int promotionID, String telephoneNum, int type, int point, int sa);

    /**
     * Static, and called from the sleep.mode branch only after Kong.SetSleepMode returns 1.
     */
    public static native int JNISleepModeStatus(String start, String end);

    public native int JNICatLog(String src, String dst);

    public native int JNIGetServiceStatus(String serviceType);

    /**
     * These statics hold the last location strings received through cmd.location. NewGPSLocation
     * becomes true when any of the three values changes. Nothing in this class sets it back to
     * false, so it has to be cleared elsewhere before the next change can be seen.
     */
    public static boolean NewGPSLocation = false;
    public static String GPSLAT = "";
    public static String GPSLNG = "";
    public static String GPSACC = "";




    /**
     * Builds an intent with a hard-coded package and class name and starts the service with it, so
     * those names must match the installed component. Calling it while the service is running does
     * not run onCreate again.
     */
    public static void StartService(Context ctx) {
        Intent mServiceIntent = new Intent();
        mServiceIntent.setComponent(new ComponentName("com.calmeria.rd.kiosk.engine.netcore", "com.calmeria.rd.kiosk.engine.netcore.net.Netcore"));
        ctx.startService(mServiceIntent);
    }

    /**
     * Returning null means clients cannot bind, so the service runs only when started, for example
     * through StartService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        int dipCfg = JNIGetDipCfg();

        // Example: a DIP value of 2 registers mReceiver with the filter from IntentFactory. A
        // value of 0 or 4 leaves mIntentFilter null and only logs the non-receiver message, so no
        // action is ever handled.
        if ((dipCfg != 1) && (dipCfg != 2) && (dipCfg != 3)) {
            Log.d(TAG_BOOT_SERVICE, "Netcore.onCreate() with Intent  -- Non Receiver --");
        } else {
            mIntentFilter = IntentFactory.CreateIntentFilterForNetCore();
            registerReceiver(mReceiver, mIntentFilter);
            Log.d(TAG_BOOT_SERVICE, "Netcore.onCreate() with Intent");
        }
        // Assigned whether or not the receiver was registered, and only after the native DIP query
        // has run; IntentCore is given the same context.
        CTX = this;
        IntentCore.setCTX(CTX);

    }

    @Override
    public void onDestroy() {
        Log.d(TAG_BOOT_SERVICE, "Netcore.onDestroy() ...");
        // mIntentFilter is set only where onCreate registers the receiver, so this check pairs
        // with that call. Static state such as paymentArray, the held add point and CTX survives
        // the destruction of the instance.
        if (mIntentFilter != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * A receiver registered this way runs onReceive on the app's main thread, one broadcast at a
     * time. Two broadcasts are therefore never handled at once, but a slow native call delays
     * every later broadcast.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            if (debug_intent) Log.d("NC/IC07", intent.toString());

            // The whole chain is inside one try block. A dereferenced missing extra, a null
            // action, a bad number in setboxid or a failed cast throws into the catch at the end.
            // Only the current action is abandoned, and statics already changed by that action
            // keep their new values.
            try {

                // The kill, net.start and net.start.test actions match but do nothing, so they
                // stop here and reach no later branch.
                if (intent.getAction().equals("com.calmeria.rd.kiosk.net.kill")) {

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.cmd.upgrade")) {

                    if (debug_fn_last || debug_fn_full)
                        Log.d("NC/IC07", "NetCore.CmdUpgrade()" + "\r\n");
                    Netcore.this.JNICmdUpgrade();

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.cmd.syscall")) {

                    if (debug_fn_last || debug_fn_full)
                        Log.d("NC/IC07", "NetCore.CmdSyscall()" + "\r\n");
                    Netcore.this.JNICmdSyscall();

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.get.boxid")) {

                    // Replies with the native box id through IntentCore; the id is not kept in
                    // Java.
                    IntentCore.SendMyBoxID(Netcore.this.JNIMyBoxID());

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.log.save")) {

                    // A missing Msg extra leaves Msg null, and the length call throws into the
                    // catch; an empty Msg only logs a warning. The length debug message needs
                    // debug_fn_full, which is false.
                    String Msg = intent.getStringExtra("Msg");
                    int len = Msg.length();
                    if (len > 0) {
                        if (debug_fn_full)
                            Log.d("NC/IC07", "NetCore.LogSave(LEN=" + len + ")" + "\r\n");
                        Netcore.this.JNILogSave(Msg);
                    } else {
                        Log.w("NC/IC07", "on com.calmeria.rd.kiosk.log.save => Msg isEmpty!");
                    }

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.log")) {

                    if (debug_fn_last || debug_fn_full)
                        Log.d("NC/IC07", "NetCore.SendLog()" + "\r\n");

                    // Same null and empty handling as log.save, but the message goes to JNISendLog
                    // instead of JNILogSave.
                    String Msg = intent.getStringExtra("Msg");
                    if (Msg.length() > 0) {
                        Netcore.this.JNISendLog(Msg);
                    } else {
                        Log.w("NC/IC07", "on com.calmeria.rd.kiosk.net.log => Msg isEmpty!");
                    }

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.var")) {

                    // A non-empty Value is stored in the static named by Key, and unknown keys are
                    // ignored. An empty Value only clears PayDetail or PayDetail2 and leaves every
                    // other key's value unchanged. A missing Value throws at length(), and a
                    // missing Key throws at the first equals.
                    String Key = intent.getStringExtra("Key");
                    String Value = intent.getStringExtra("Value");
                    if (Value.length() > 0) {
                        if (debug_fn_last || debug_fn_full)
                            Log.d("NC/IC07", "NetCore.SetVar(" + Key + "=\"" + Value + "\") LEN" + Value.length() + "\r\n");

                        if (Key.equals("XMLPageVersion")) {
                            XMLPageVersion = Value;

                        } else if (Key.equals("XMLOPEN-0")) {
                            XmlOpenFile0 = Value;
                            // Only the last path element is kept: "dir/x/page.xml" gives
                            // "page.xml", and "a/b/" gives "b" because split drops trailing empty
                            // strings. A value made only of slashes splits into an empty array,
                            // and the length check then keeps the previous name.
                            String[] pathParts = XmlOpenFile0.split("/");
                            if (pathParts.length > 0) {
                                XmlOpenFileName0 = pathParts[pathParts.length - 1];
                            }
                        } else if (Key.equals("UpgradeStatus")) {
                            UpgradeStatus = Value;
                        } else if (Key.equals("OptionVersion")) {
                            OptionVersion = Value;
                        } else if (Key.equals("RebootCause")) {
                            RebootCause = Value;
                        } else if (Key.equals("CoinVersion")) {
                            CoinVersion = Value;
                        } else if (Key.equals("CoinUCAVersion")) {
                            CoinUCAVersion = Value;
                        } else if (Key.equals("CoinUBAVersion")) {
                            CoinUBAVersion = Value;
                        } else if (Key.equals("CoinSNCVersion")) {
                            CoinSNCVersion = Value;
                        } else if (Key.equals("CoinSNBVersion")) {
                            CoinSNBVersion = Value;
                        } else if (Key.equals("VendingQRCode")) {
                            VendingQRCode = Value;
                        } else if (Key.equals("VendingQR")) {
                            VendingQR = Value;
                        } else if (Key.equals("PayDetail")) {
                            PayDetail = Value;
                        } else if (Key.equals("PayDetail2")) {
                            PayDetail2 = Value;
                        } else if (Key.equals("TxReference")) {
                            // The reference must pass isTxFileName; a rejected value is logged and
                            // TxReference keeps its old value. A SET entry is logged only when the
                            // value differs from the current one. Sending the same reference again
                            // logs nothing but still assigns it.
                            if (isTxFileName(Value)) {
                                if (TxReference != null && !TxReference.equals(Value)) {
                                    StatServer.LogTx("SET", Value, null);
                                }
                                TxReference = Value;
                            } else {
                                Log.w("NC/IC07", "on com.calmeria.rd.kiosk.net.var => TxReference invalid!");
                            }
                        } else if (Key.equals("TestService")) {
                            TestService = Value;
                        } else if (Key.equals("CountryName")) {
                            CountryName = Value;
                            Log.d("NC/IC07", "GOT(" + Key + "=\"" + Value + "\")" + "\r\n");
                        }
                    } else if (Value.length() == 0) {
                        if (Key.equals("PayDetail")) {
                            PayDetail = "";
                            Log.d("NC/IC07", "NetCore.SetVar(" + Key + "=\"" + Value + "\") << CLEAR" + "\r\n");
                        }
                        if (Key.equals("PayDetail2")) {
                            PayDetail2 = "";
                            Log.d("NC/IC07", "NetCore.SetVar(" + Key + "=\"" + Value + "\") << CLEAR" + "\r\n");
                        }
                    }

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.start") || intent.getAction().equals("com.calmeria.rd.kiosk.net.start.test")) {

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.reference.create")) {

                    // The name is the current time in milliseconds, a hyphen and a random UUID,
                    // for example "123-<uuid>". It contains only digits, hex letters and hyphens,
                    // so it passes isTxFileName when sent back as TxRef1. An empty Tx is logged as
                    // CREATE and written under that name before the name is returned through
                    // IntentCore.ReplyCreateRef1, so the file exists before a sender first uses
                    // it.
                    String txFileName = System.currentTimeMillis() + "-" + UUID.randomUUID().toString();
                    Log.d(TAG, "Filename=" + txFileName);

                    Tx txTmp = new Tx();

                    StatServer.LogTx("CREATE", txFileName, txTmp);
                    StatServer.UpdateTxFile(txFileName, txTmp);

                    IntentCore.ReplyCreateRef1(txFileName);

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.coin.action.payout")) {
                    // Reads the existing reference by name, replaces only the C_C1–C_C10 counters,
                    // then logs and writes the whole object back. A missing counter extra is
                    // stored as 0 rather than left at its old value. A missing TxRef1 does
                    // nothing, and an empty or invalid one is only logged.
                    String txFileName1 = intent.getStringExtra("TxRef1");

                    Log.d(TAG, "UpdateXCoinCCTxRef1=" + txFileName1);
                    if (txFileName1 != null) {
                        if (txFileName1.length() > 0 && isTxFileName(txFileName1)) {
                            Tx txTmp = StatServer.ReadTxFile(txFileName1);

                            txTmp.CoinInfo_C_C1 = intent.getIntExtra("CoinInfo_C_C1", 0);
                            txTmp.CoinInfo_C_C2 = intent.getIntExtra("CoinInfo_C_C2", 0);
                            txTmp.CoinInfo_C_C5 = intent.getIntExtra("CoinInfo_C_C5", 0);
                            txTmp.CoinInfo_C_C10 = intent.getIntExtra("CoinInfo_C_C10", 0);


                            StatServer.LogTx("UPDATE", txFileName1, txTmp);
                            StatServer.UpdateTxFile(txFileName1, txTmp);
                        } else {
                            Log.d(TAG, "UpdateXCoinCCTxRef1=SkipEmpty");
                        }
                    }
                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.coin.action.payout.v3")) {

                    // The same read-modify-write as payout, but it also replaces
                    // CoinInfo_CountryCode and the C_C01–C_C05 counters; each absent extra becomes
                    // 0 here too.
                    String txFileName1 = intent.getStringExtra("TxRef1");

                    Log.d(TAG, "UpdateXCoinCCTxRef1V3=" + txFileName1);
                    if (txFileName1 != null) {
                        if (txFileName1.length() > 0 && isTxFileName(txFileName1)) {
                            Tx txTmp = StatServer.ReadTxFile(txFileName1);


                            txTmp.CoinInfo_CountryCode = intent.getIntExtra("CoinInfo_CountryCode", 0);

                            txTmp.CoinInfo_C_C01 = intent.getIntExtra("CoinInfo_C_C01", 0);
                            txTmp.CoinInfo_C_C02 = intent.getIntExtra("CoinInfo_C_C02", 0);
                            txTmp.CoinInfo_C_C05 = intent.getIntExtra("CoinInfo_C_C05", 0);
                            txTmp.CoinInfo_C_C1 = intent.getIntExtra("CoinInfo_C_C1", 0);
                            txTmp.CoinInfo_C_C2 = intent.getIntExtra("CoinInfo_C_C2", 0);
                            txTmp.CoinInfo_C_C5 = intent.getIntExtra("CoinInfo_C_C5", 0);
                            txTmp.CoinInfo_C_C10 = intent.getIntExtra("CoinInfo_C_C10", 0);


                            StatServer.LogTx("UPDATE", txFileName1, txTmp);
                            StatServer.UpdateTxFile(txFileName1, txTmp);
                        } else {
                            Log.d(TAG, "UpdateXCoinCCTxRef1V3=SkipEmpty");
                        }
                    }

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.reference.update.xcoin")) {

                    // Replaces every coin counter, the country code and CoinChanging in the stored
                    // reference; the service and pay fields written by reference.update keep the
                    // values read from the file. There is no null check here, so a missing TxRef1
                    // throws at length() and ends in the catch.
                    String txFileName1 = intent.getStringExtra("TxRef1");

                    Log.d(TAG, "UpdateXCoinTxRef1=" + txFileName1);
                    if (txFileName1.length() > 0 && isTxFileName(txFileName1)) {
                        Tx txTmp = StatServer.ReadTxFile(txFileName1);


                        txTmp.CoinInfo_CountryCode = intent.getIntExtra("CoinInfo_CountryCode", 0);

                        txTmp.CoinInfo_C1 = intent.getIntExtra("CoinInfo_C1", 0);
                        txTmp.CoinInfo_C2 = intent.getIntExtra("CoinInfo_C2", 0);
                        txTmp.CoinInfo_C5 = intent.getIntExtra("CoinInfo_C5", 0);
                        txTmp.CoinInfo_C10 = intent.getIntExtra("CoinInfo_C10", 0);
                        txTmp.CoinInfo_C01 = intent.getIntExtra("CoinInfo_C01", 0);
                        txTmp.CoinInfo_C02 = intent.getIntExtra("CoinInfo_C02", 0);
                        txTmp.CoinInfo_C05 = intent.getIntExtra("CoinInfo_C05", 0);

                        txTmp.CoinInfo_B1 = intent.getIntExtra("CoinInfo_B1", 0);
                        txTmp.CoinInfo_B2 = intent.getIntExtra("CoinInfo_B2", 0);
                        txTmp.CoinInfo_B5 = intent.getIntExtra("CoinInfo_B5", 0);
                        txTmp.CoinInfo_B10 = intent.getIntExtra("CoinInfo_B10", 0);
                        txTmp.CoinInfo_B20 = intent.getIntExtra("CoinInfo_B20", 0);
                        txTmp.CoinInfo_B50 = intent.getIntExtra("CoinInfo_B50", 0);
                        txTmp.CoinInfo_B100 = intent.getIntExtra("CoinInfo_B100", 0);
                        txTmp.CoinInfo_B500 = intent.getIntExtra("CoinInfo_B500", 0);
                        txTmp.CoinInfo_B1000 = intent.getIntExtra("CoinInfo_B1000", 0);

                        txTmp.CoinInfo_B2K = intent.getIntExtra("CoinInfo_B2K", 0);
                        txTmp.CoinInfo_B5K = intent.getIntExtra("CoinInfo_B5K", 0);
                        txTmp.CoinInfo_B10K = intent.getIntExtra("CoinInfo_B10K", 0);
                        txTmp.CoinInfo_B20K = intent.getIntExtra("CoinInfo_B20K", 0);
                        txTmp.CoinInfo_B50K = intent.getIntExtra("CoinInfo_B50K", 0);
                        txTmp.CoinInfo_B100K = intent.getIntExtra("CoinInfo_B100K", 0);

                        txTmp.CoinInfo_C_C1 = intent.getIntExtra("CoinInfo_C_C1", 0);
                        txTmp.CoinInfo_C_C2 = intent.getIntExtra("CoinInfo_C_C2", 0);
                        txTmp.CoinInfo_C_C5 = intent.getIntExtra("CoinInfo_C_C5", 0);
                        txTmp.CoinInfo_C_C10 = intent.getIntExtra("CoinInfo_C_C10", 0);

                        txTmp.CoinInfo_C_C01 = intent.getIntExtra("CoinInfo_C_C01", 0);
                        txTmp.CoinInfo_C_C02 = intent.getIntExtra("CoinInfo_C_C02", 0);
                        txTmp.CoinInfo_C_C05 = intent.getIntExtra("CoinInfo_C_C05", 0);

                        txTmp.CoinChanging = intent.getIntExtra("CoinChanging", 0);

                        StatServer.LogTx("UPDATE", txFileName1, txTmp);
                        StatServer.UpdateTxFile(txFileName1, txTmp);
                    } else {
                        Log.d(TAG, "UpdateXCoinTxRef1=SkipEmpty");
                    }


                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.reference.update")) {

                    // Replaces the service and pay fields of the stored reference from the intent;
                    // coin counters written by the other update branches keep the values read from
                    // the file. Absent string extras are stored as null and absent numbers as 0,
                    // so each update has to carry every field, not only the changed ones.
                    String txFileName1 = intent.getStringExtra("TxRef1");

                    Log.d(TAG, "UpdateTxRef1=" + txFileName1);
                    if (txFileName1.length() > 0 && isTxFileName(txFileName1)) {
                        Tx txTmp = StatServer.ReadTxFile(txFileName1);

                        txTmp.serviceType = intent.getStringExtra("serviceType");
                        txTmp.accountID = intent.getStringExtra("accountID");
                        txTmp.targetID = intent.getStringExtra("targetID");
                        txTmp.optionID = intent.getStringExtra("optionID");
                        txTmp.sessionID = intent.getStringExtra("sessionID");
                        txTmp.serviceAmount = intent.getDoubleExtra("serviceAmount", 0);
                        txTmp.serviceChange = intent.getIntExtra("serviceChange", 0);
                        txTmp.option = intent.getStringExtra("option");
                        txTmp.option2 = intent.getStringExtra("option2");

                        txTmp.tmpPdpaAccept = intent.getIntExtra("tmpPdpaAccept", 0);
                        txTmp.tmpVendingDiscount = intent.getIntExtra("tmpVendingDiscount", 0);
                        txTmp.tmpVendingCampaign = intent.getIntExtra("tmpVendingCampaign", 0);
                        txTmp.tmpPayReference = intent.getStringExtra("tmpPayReference");
                        txTmp.PayType = intent.getStringExtra("PayType");

                        txTmp.tmpCreditReference = intent.getStringExtra("tmpCreditReference");

                        txTmp.PayDetail = intent.getStringExtra("PayDetail");
                        txTmp.PayDetail2 = intent.getStringExtra("PayDetail2");

                        StatServer.LogTx("UPDATE", txFileName1, txTmp);
                        StatServer.UpdateTxFile(txFileName1, txTmp);
                    } else {
                        Log.d(TAG, "UpdateTxRef1=SkipEmpty");
                    }


                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.reference.flush")) {

                    // Logs FLUSH with an empty name and calls StatServer.ClrKeepTx. It then sends
                    // the current RunAfterBootService.VendingCashlessMyNext setting as the string
                    // ENABLE or DISABLE through IntentCore.SendVarStr.
                    StatServer.LogTx("FLUSH", "", null);
                    StatServer.ClrKeepTx();

                    if (RunAfterBootService.VendingCashlessMyNext) {
                        IntentCore.SendVarStr("VendingCashlessMyNext", "ENABLE");
                    } else {
                        IntentCore.SendVarStr("VendingCashlessMyNext", "DISABLE");
                    }

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.alarm")) {
                    // The exact, case-sensitive name "coffee" selects the coffee native. Any other
                    // non-null name is passed to JNISetAlarm unchanged, and a missing name does
                    // nothing.
                    String Alarm = intent.getStringExtra("Alarm");
                    if (debug_fn_last || debug_fn_full)
                        Log.d("NC/IC07", "NetCore.NetAlarm(\"" + Alarm + "\")" + "\r\n");
                    if (Alarm != null) {
                        if (Alarm.equals("coffee")) {
                            JNISetAlarmCoffee();
                        } else {
                            Netcore.this.JNISetAlarm(Alarm);
                        }
                    }
                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.alarm.clear")) {
                    // Clearing the coffee alarm depends on sendErrorCode. If the list is empty,
                    // the alarm is cleared at once. A positive ErrorCode found in the list is
                    // removed; only when that empties the list is the alarm cleared and
                    // JNISetError(0) sent. A code of 0 or below, or one not in the list, empties
                    // the whole list and clears the alarm without JNISetError(0). For example,
                    // with [3, 7], clearing 3 leaves [7] and the alarm; clearing 7 then clears
                    // both. Other alarm names go to JNIClearAlarm.
                    String Alarm = intent.getStringExtra("Alarm");
                    int ErrorCode = intent.getIntExtra("ErrorCode", 0);
                    if (Alarm != null) {
                        if (Alarm.equals("coffee")) {
                            if (sendErrorCode.size() > 0) {
                                if (debug_fn_last || debug_fn_full)
                                    Log.d("NC/IC07", "NetCore.ClrAlarm(\"" + Alarm + "\") " + sendErrorCode + " <= " + ErrorCode + "\r\n");
                                if (ErrorCode > 0) {
                                    if (sendErrorCode.contains(ErrorCode)) {
                                        // The code is boxed so that List.remove(Object) removes
                                        // the value itself. remove(int) would treat 3 as an index
                                        // and remove the wrong entry or throw
                                        // IndexOutOfBoundsException.
                                        sendErrorCode.remove(new Integer(ErrorCode));
                                        if (sendErrorCode.size() == 0) {
                                            if (debug_fn_last || debug_fn_full)
                                                Log.d("NC/IC07", "NetCore.ClrAlarm(\"" + Alarm + "\") CLEAR" + "\r\n");
                                            JNIClearAlarmCoffee();
                                            JNISetError(0);
                                        }
                                    } else {
                                        if (debug_fn_last || debug_fn_full)
                                            Log.d("NC/IC07", "NetCore.ClrAlarm(\"" + Alarm + "\") ALL" + "\r\n");
                                        sendErrorCode.clear();
                                        JNIClearAlarmCoffee();
                                    }
                                } else {
                                    if (debug_fn_last || debug_fn_full)
                                        Log.d("NC/IC07", "NetCore.ClrAlarm(\"" + Alarm + "\") ALL" + "\r\n");
                                    sendErrorCode.clear();
                                    JNIClearAlarmCoffee();
                                }
                            } else {
                                Netcore.this.JNIClearAlarmCoffee();
                            }
                        } else {
                            Netcore.this.JNIClearAlarm(Alarm);
                        }
                    }
                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.error")) {
                    // For the coffee alarm, a positive code reaches JNISetError only the first
                    // time and is then recorded in sendErrorCode; error 5 sent twice gives one
                    // native call. Other alarms, and coffee codes of 0 or below, go to JNISetError
                    // every time and are not recorded. A missing Alarm extra throws at equals, so
                    // nothing is sent.
                    String Alarm = intent.getStringExtra("Alarm");
                    int ErrorCode = intent.getIntExtra("ErrorCode", 0);

                    if (debug_fn_last || debug_fn_full)
                        Log.d("NC/IC07", "NetCore.NetErrorCode(\"" + Alarm + "\", " + ErrorCode + ") ... " + sendErrorCode + "\r\n");

                    if (Alarm.equals("coffee") && ErrorCode > 0) {
                        if (!sendErrorCode.contains(ErrorCode)) {
                            Netcore.this.JNISetError(ErrorCode);
                            sendErrorCode.add(ErrorCode);
                        }
                    } else {
                        Netcore.this.JNISetError(ErrorCode);
                    }

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.service.status")) {

                    // Only a non-zero native result produces a reply, through
                    // IntentCore.SendEventError. A missing ServiceType throws at length(), and an
                    // empty one does nothing.
                    String ServiceType = intent.getStringExtra("ServiceType");
                    if (debug_fn_last || debug_fn_full)
                        Log.d("NC/IC07", "NetCore.GetServiceStatus(\"" + ServiceType + "\")" + "\r\n");

                    if (ServiceType.length() > 0) {
                        if (Netcore.this.JNIGetServiceStatus(ServiceType) != 0) {
                            IntentCore.SendEventError();
                        }
                    }
                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.sms")) {

                    // The sms, problem, catlog and problem2 branches share one shape. Only the
                    // first string extra is checked: null throws and empty skips. The other
                    // values, including a null Message or OutPath, are passed unchanged, and the
                    // native results are not checked.
                    String AccountID = intent.getStringExtra("AccountID");
                    String Message = intent.getStringExtra("Message");

                    if (debug_fn_last || debug_fn_full)
                        Log.d("NC/IC07", "NetCore.Sms(\"" + AccountID + "\",\"" + Message + "\")" + "\r\n");

                    if (AccountID.length() > 0) {
                        Netcore.this.JNISendSms(AccountID, Message);
                    }
                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.problem")) {

                    String AccountID = intent.getStringExtra("AccountID");
                    String Message = intent.getStringExtra("Message");

                    if (debug_fn_last || debug_fn_full)
                        Log.d("NC/IC07", "NetCore.Problem(\"" + AccountID + "\",\"" + Message + "\")" + "\r\n");

                    if (AccountID.length() > 0) {
                        Netcore.this.JNIProblem(AccountID, Message);
                    }
                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.catlog")) {

                    String Path = intent.getStringExtra("Path");
                    String OutPath = intent.getStringExtra("OutPath");

                    if (debug_fn_last || debug_fn_full)
                        Log.d("NC/IC07", "NetCore.CatLog(\"" + Path + "," + OutPath + "\")" + "\r\n");

                    if (Path.length() > 0) {
                        Netcore.this.JNICatLog(Path, OutPath);
                    }
                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.problem2")) {

                    String AccountID = intent.getStringExtra("AccountID");
                    int Type = intent.getIntExtra("Type", 0);
                    String Message = intent.getStringExtra("Message");
                    String TSID = intent.getStringExtra("TSID");

                    if (debug_fn_last || debug_fn_full)
                        Log.d("NC/IC07", "NetCore.Problem2(\"" + AccountID + "\"," + Type + "," + "\"" + Message + "\"," + TSID + ")" + "\r\n");

                    if (AccountID.length() > 0) {
                        Netcore.this.JNIProblem2(AccountID, Type, Message, TSID);
                    }
                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.promotion")) {

                    // Sent only when TelephoneNum is non-empty. The numeric extras default to 0
                    // when absent, and the result of JNIPromotion is not checked.
                    int PromotionID = intent.getIntExtra("PromotionID", 0);
                    String TelephoneNum = intent.getStringExtra("TelephoneNum");
                    int Type = intent.getIntExtra("Type", 0);
                    int Point = intent.getIntExtra("Point", 0);
                    int Sa = intent.getIntExtra("Sa", 0);

                    if (debug_fn_last || debug_fn_full)
                        Log.d("NC/IC07", "NetCore.Promotion(" + PromotionID + "\"" + TelephoneNum + "\"," + Type + "," + "\"" + Point + "\"," + Sa + ")" + "\r\n");

                    if (TelephoneNum.length() > 0) {
                        Netcore.this.JNIPromotion(PromotionID, TelephoneNum, Type, Point, Sa);
                    }
                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.get.account.extra")) {

                    // An empty AccountID only logs a warning; a non-zero native result is reported
                    // through SendEventError. get.account.info below follows the same pattern.
                    String AccountID = intent.getStringExtra("AccountID");
                    int ServiceID = intent.getIntExtra("ServiceID", 0);

                    if (debug_fn_last || debug_fn_full)
                        Log.d("NC/IC07", "NetCore.GetAccExtra(\"" + AccountID + "\",\"" + ServiceID + "\")" + "\r\n");

                    if (AccountID.length() > 0) {
                        if (Netcore.this.JNIGetAccountExtra(AccountID, ServiceID) != 0) {
                            IntentCore.SendEventError();
                        }
                    } else {
                        Log.w("NC/IC07", "on com.calmeria.rd.kiosk.net.get.account.extra => AccountInfo isEmpty!");
                    }
                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.add.data.offline")) {

                    // Sends the held point, if there is one, with Var3 as "", then resets all five
                    // held fields, so a repeated request only logs the RECHECK message. Without a
                    // held point nothing reaches native code.
                    if (FlagAddPoint == 1) {
                        Log.d("NC/IC07", "FORCE OFFLINE ADDPOINT Cid:" + FlagAddPoint_Cid + " Acc: " + FlagAddPoint_Acc + " Var1: " + FlagAddPoint_Var1 + " Var2: " + FlagAddPoint_Var2 + " Var3: ");
                        Netcore.this.JNILogSave("NET: FORCE OFFLINE ADDPOINT Cid:" + FlagAddPoint_Cid + " Acc: " + FlagAddPoint_Acc + " Var1: " + FlagAddPoint_Var1 + " Var2: " + FlagAddPoint_Var2 + " Var3: ");
                        Netcore.this.JNIAddData(FlagAddPoint_Cid, FlagAddPoint_Acc, FlagAddPoint_Var1, FlagAddPoint_Var2, "");
                        FlagAddPoint = 0;
                        FlagAddPoint_Cid = 0;
                        FlagAddPoint_Acc = "";
                        FlagAddPoint_Var1 = "";
                        FlagAddPoint_Var2 = "";
                    } else {
                        Log.d("NC/IC07", "RECHECK FORCE OFFLINE ADDPOINT (NO TMP)");
                        Netcore.this.JNILogSave("NET: RECHECK FORCE OFFLINE ADDPOINT (NO TMP)");
                    }

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.add.data")) {

                    // Slid defaults to 0 and Var1–Var3 to null when absent. Slid first, then Cid,
                    // selects the native call below.
                    int Cid = intent.getIntExtra("Cid", 0);
                    String AccountID = intent.getStringExtra("AccountID");
                    String Var1 = intent.getStringExtra("Var1");
                    String Var2 = intent.getStringExtra("Var2");
                    String Var3 = intent.getStringExtra("Var3");
                    int Slid = intent.getIntExtra("Slid", 0);

                    if (debug_fn_last || debug_fn_full)
                        Log.d("NC/IC07", "NetCore.AddData+(\"" + AccountID + "\",\"" + Cid + "\", ...\"," + Slid + ")" + "\r\n");

                    // a held point is sent first when another point arrives
                    if (FlagAddPoint == 1 && (Cid == 11 || Cid == 14 || Cid == 26 || Cid == 27)) {
                        // Only FlagAddPoint is reset here; the held Cid, account and Var fields
                        // keep their values until a new point overwrites them or add.data.offline
                        // clears them. Cids 39 and 40 do not trigger this flush, so holding one of
                        // them replaces a point that is still held.
                        Log.d("NC/IC07", "FORCE ADDPOINT Cid:" + FlagAddPoint_Cid + " Acc: " + FlagAddPoint_Acc + " Var1: " + FlagAddPoint_Var1 + " Var2: " + FlagAddPoint_Var2 + " Var3: ");
                        Netcore.this.JNILogSave("NET: FORCE ADDPOINT Cid:" + FlagAddPoint_Cid + " Acc: " + FlagAddPoint_Acc + " Var1: " + FlagAddPoint_Var1 + " Var2: " + FlagAddPoint_Var2 + " Var3: ");
                        Netcore.this.JNIAddData(FlagAddPoint_Cid, FlagAddPoint_Acc, FlagAddPoint_Var1, FlagAddPoint_Var2, "");
                        FlagAddPoint = 0;
                    }

                    // An empty AccountID drops the request with a warning, and a null one throws;
                    // in both cases the held-point flush above has already run.
                    if (AccountID.length() > 0) {
                        // A non-zero Slid always goes to JNIAddData2 whatever the Cid, so the
                        // Cid-specific rules below apply only when Slid is 0.
                        if (Slid != 0) {
                            Netcore.this.JNIAddData2(Cid, AccountID, Var1, Var2, Var3, Slid);
                        } else if (Cid == 15) {
                            // Cid 15 reaches native code only when Kong.SetMat returns 1, and Var3
                            // is then replaced by Kong.Coffee_Vid15Var3 when that is non-null.
                            // Kong.matFDiff and Kong.matDiff are set to 0 in either case, as the
                            // status branches do with their own counters.
                            if (1 == Kong.SetMat(Var1, Var2)) {
                                if (Kong.Coffee_Vid15Var3 != null) {
                                    Var3 = Kong.Coffee_Vid15Var3;
                                }
                                Netcore.this.JNIAddData(Cid, AccountID, Var1, Var2, Var3);
                            }
                            Kong.matFDiff = 0;
                            Kong.matDiff = 0;
                        } else if (Cid == 18) {
                            // Cid 18 is always sent and its result is not checked; the sync flag
                            // is logged before the call and set to 0 after it.
                            Log.d("NC/IC07", "SyncCid18=" + FlagAddPoint_Sync_Cid18);
                            Netcore.this.JNIAddData(Cid, AccountID, Var1, Var2, Var3);
                            FlagAddPoint_Sync_Cid18 = 0;
                        } else if (Cid == 11 || Cid == 14 || Cid == 26 || Cid == 27 || Cid == 39 || Cid == 40) {
                            // A null Var3 sends nothing. A non-empty Var3 is sent at once, and a
                            // non-zero result is reported. With an empty Var3, JNIIsConnected
                            // decides: 0 sends the point now and logs it as OFFLINE, and any other
                            // value stores it in the FlagAddPoint fields without sending. For
                            // example, Cid 11 with Var3 "" while JNIIsConnected returns 1 is held
                            // until the next add for Cid 11, 14, 26 or 27, or until
                            // add.data.offline.
                            if (Var3 != null) {
                                if (Var3.length() == 0) {
                                    if (Netcore.JNIIsConnected() == 0) {
                                        Log.d("NC/IC07", "OFFLINE ADDPOINT Cid:" + Cid + " Acc: " + AccountID + " Var1: " + Var1 + " Var2: " + Var2);
                                        Netcore.this.JNILogSave("NET: OFFLINE ADDPOINT Cid:" + Cid + " Acc: " + AccountID + " Var1: " + Var1 + " Var2: " + Var2);
                                        Netcore.this.JNIAddData(Cid, AccountID, Var1, Var2, Var3);
                                    } else {
                                        FlagAddPoint = 1;
                                        FlagAddPoint_Cid = Cid;
                                        FlagAddPoint_Acc = AccountID;
                                        FlagAddPoint_Var1 = Var1;
                                        FlagAddPoint_Var2 = Var2;
                                        Log.d("NC/IC07", "WAIT ADDPOINT Cid:" + FlagAddPoint_Cid + " Acc: " + FlagAddPoint_Acc + " Var1: " + FlagAddPoint_Var1 + " Var2: " + FlagAddPoint_Var2);
                                        Netcore.this.JNILogSave("NET: WAIT ADDPOINT Cid:" + FlagAddPoint_Cid + " Acc: " + FlagAddPoint_Acc + " Var1: " + FlagAddPoint_Var1 + " Var2: " + FlagAddPoint_Var2);
                                    }
                                } else if (Netcore.this.JNIAddData(Cid, AccountID, Var1, Var2, Var3) != 0) {
                                    IntentCore.SendEventError();
                                }
                            }
                        } else if (Cid == 30 || Cid == 47) {
                            // Cids 30 and 47 are sent only when Kong.SetSpiral returns 1; unlike
                            // Cid 15, no Kong counters are reset.
                            if (1 == Kong.SetSpiral(Var1, Var2, Var3)) {
                                if (Netcore.this.JNIAddData(Cid, AccountID, Var1, Var2, Var3) != 0) {
                                    IntentCore.SendEventError();
                                }
                            }
                        } else {
                            // Every other Cid goes straight to JNIAddData, and a non-zero result
                            // is reported through SendEventError.
                            if (Netcore.this.JNIAddData(Cid, AccountID, Var1, Var2, Var3) != 0) {
                                IntentCore.SendEventError();
                            }
                        }
                    } else {
                        Log.w("NC/IC07", "on com.calmeria.rd.kiosk.net.add.data => AccountInfo isEmpty!");
                    }

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.get.account.info")) {

                    String AccountID = intent.getStringExtra("AccountID");

                    if (debug_fn_last || debug_fn_full)
                        Log.d("NC/IC07", "NetCore.GetAccInfo(\"" + AccountID + "\")" + "\r\n");

                    if (AccountID.length() > 0) {
                        if (Netcore.this.JNIGetAccountInfo(AccountID) != 0) {
                            IntentCore.SendEventError();
                        }
                    } else {
                        Log.w("NC/IC07", "on com.calmeria.rd.kiosk.net.get.account.info => AccountInfo isEmpty!");
                    }

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.get.pay.info")) {

                    String AccountID = intent.getStringExtra("AccountID");
                    String TargetID = intent.getStringExtra("TargetID");
                    String ServiceType = intent.getStringExtra("ServiceType");
                    String ServiceParam = intent.getStringExtra("ServiceParam");
                    String Detail2 = intent.getStringExtra("Detail2");
                    // A missing Detail2 becomes "" so that it can choose the call: a non-empty
                    // Detail2 uses JNIGetPayInfo2, otherwise JNIGetPayInfo is used without it.
                    // TargetID, ServiceType and ServiceParam are passed even when null.
                    if (Detail2 == null) {
                        Detail2 = "";
                    }

                    if (debug_fn_last || debug_fn_full)
                        Log.d("NC/IC07", "NetCore.PayInfo(\"" + AccountID + "\", ...)" + "\r\n");

                    if (AccountID.length() > 0) {
                        if (Detail2.length() > 0) {
                            if (Netcore.this.JNIGetPayInfo2(AccountID, TargetID, ServiceType, ServiceParam, Detail2) != 0) {
                                IntentCore.SendEventError();
                            }
                        } else if (Netcore.this.JNIGetPayInfo(AccountID, TargetID, ServiceType, ServiceParam) != 0) {
                            IntentCore.SendEventError();
                        }
                    } else {
                        Log.w("NC/IC07", "on com.calmeria.rd.kiosk.net.get.pay.info => AccountID isEmpty!");
                    }

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.pay.ext")) {

                    String ServiceType = intent.getStringExtra("ServiceType");
                    String AccountID = intent.getStringExtra("AccountID");
                    String TSID = intent.getStringExtra("TSID");
                    String Detail = intent.getStringExtra("Detail");
                    String Detail2 = intent.getStringExtra("Detail2");
                    String VendingOrderID = intent.getStringExtra("VendingOrderID");
                    // Detail, Detail2 and VendingOrderID default to "" so the checks below cannot
                    // throw on them. AccountID has no default, and a missing one throws at
                    // length().
                    if (Detail == null) {
                        Detail = "";
                    }
                    if (Detail2 == null) {
                        Detail2 = "";
                    }
                    if (VendingOrderID == null) {
                        VendingOrderID = "";
                    }

                    if (debug_fn_last || debug_fn_full)
                        Log.d("NC/IC07", "NetCore.(\"" + AccountID + "\",  " + TSID + "...)" + "\r\n");

                    if (AccountID.length() > 0) {
                        // With a VendingOrderID, a Detail containing "Normal:cash:" or
                        // "WebApp:cash:" selects JNIPayExt2, and any other Detail selects
                        // JNIPayExt2S. Without an order id, JNIPayExt is used and the id is not
                        // passed. For example, Detail "Normal:cash:20" with order "A1" goes to
                        // JNIPayExt2, and Detail "card" with "A1" goes to JNIPayExt2S. The
                        // contains test is case-sensitive and matches anywhere in Detail.
                        if (VendingOrderID.length() > 0) {
                            if (!Detail.contains("Normal:cash:") && !Detail.contains("WebApp:cash:")) {
                                if (Netcore.this.JNIPayExt2S(ServiceType, AccountID, TSID, Detail, Detail2, VendingOrderID) != 0) {
                                    IntentCore.SendEventError();
                                }
                            } else if (Netcore.this.JNIPayExt2(ServiceType, AccountID, TSID, Detail, Detail2, VendingOrderID) != 0) {
                                IntentCore.SendEventError();
                            }
                        } else if (Netcore.this.JNIPayExt(ServiceType, AccountID, TSID, Detail, Detail2) != 0) {
                            IntentCore.SendEventError();
                        }
                    } else {
                        Log.w("NC/IC07", "on com.calmeria.rd.kiosk.net.pay.ext => AccountID isEmpty!");
                    }

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.coffee.reserve.status2")) {

                    if (debug_fn_last || debug_fn_full)
                        Log.d("NC/IC07", "NetCore.CoffeeReserveStatus2(..)" + "\r\n");

                    // A present RSTR1 takes precedence over the numeric extras. A non-empty string
                    // goes through Kong.SetReserve and JNIReserve1; an empty string does nothing,
                    // not even the counter reset.
                    String RStr1 = intent.getStringExtra("RSTR1");
                    if (RStr1 != null) {
                        if (RStr1.length() > 0) {
                            if (1 == Kong.SetReserve(RStr1)) {
                                Netcore.this.JNIReserve1(RStr1);
                            }
                            Kong.stsFDiff = 0;
                            Kong.stsDiff = 0;
                        }
                    } else {
                        int R1 = intent.getIntExtra("R1", 0);
                        int R2 = intent.getIntExtra("R2", 0);
                        int R3 = intent.getIntExtra("R3", 0);
                        int R4 = intent.getIntExtra("R4", 0);
                        int R5 = intent.getIntExtra("R5", 0);
                        int R6 = intent.getIntExtra("R6", 0);
                        int R7 = intent.getIntExtra("R7", 0);
                        int R8 = intent.getIntExtra("R8", 0);
                        int R9 = intent.getIntExtra("R9", 0);
                        int R10 = intent.getIntExtra("R10", 0);
                        // A non-empty FLAGMAX selects the 13-value form with R11–R13, and gotMax
                        // then skips the 10-value form, so exactly one of the two Kong setters
                        // runs. A FLAGMAX of "" counts as absent.
                        String FlagMax = intent.getStringExtra("FLAGMAX");
                        boolean gotMax = false;
                        if (FlagMax != null && FlagMax.length() > 0) {
                            gotMax = true;
                            int R11 = intent.getIntExtra("R11", 0);
                            int R12 = intent.getIntExtra("R12", 0);
                            int R13 = intent.getIntExtra("R13", 0);
                            if (1 == Kong.SetReserve3(R1, R2, R3, R4, R5, R6, R7, R8, R9, R10, R11, R12, R13)) {
                                Netcore.this.JNICoffeeReserveStatus3(R1, R2, R3, R4, R5, R6, R7, R8, R9, R10, R11, R12, R13);
                            }
                        }
                        if (!gotMax) {
                            if (1 == Kong.SetReserve2(R1, R2, R3, R4, R5, R6, R7, R8, R9, R10)) {
                                Netcore.this.JNICoffeeReserveStatus2(R1, R2, R3, R4, R5, R6, R7, R8, R9, R10);
                            }
                        }
                        // stsFDiff and stsDiff are reset after each numeric reserve update,
                        // whether or not the native call was made; coffee.status resets the same
                        // pair.
                        Kong.stsFDiff = 0;
                        Kong.stsDiff = 0;
                    }

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.coffee.reserve.status")) {

                    if (debug_fn_last || debug_fn_full)
                        Log.d("NC/IC07", "NetCore.CoffeeReserveStatus(..)" + "\r\n");

                    // The older reserve action. Its string path works as in reserve.status2, and
                    // its numeric path always uses the five values R1–R5 with no FLAGMAX check.
                    String RStr1 = intent.getStringExtra("RSTR1");
                    if (RStr1 != null) {
                        if (RStr1.length() > 0) {
                            if (1 == Kong.SetReserve(RStr1)) {
                                Netcore.this.JNIReserve1(RStr1);
                            }
                            Kong.stsFDiff = 0;
                            Kong.stsDiff = 0;
                        }
                    } else {
                        int R1 = intent.getIntExtra("R1", 0);
                        int R2 = intent.getIntExtra("R2", 0);
                        int R3 = intent.getIntExtra("R3", 0);
                        int R4 = intent.getIntExtra("R4", 0);
                        int R5 = intent.getIntExtra("R5", 0);
                        if (1 == Kong.SetReserve(R1, R2, R3, R4, R5)) {
                            Netcore.this.JNICoffeeReserveStatus(R1, R2, R3, R4, R5);
                        }
                        Kong.stsFDiff = 0;
                        Kong.stsDiff = 0;
                    }

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.fwcmd")) {

                    // Forwarded without checks: Cid and Dbid default to 0, a missing Cmd is passed
                    // as null, and the result is not checked.
                    int Cid = intent.getIntExtra("Cid", 0);
                    String Cmd = intent.getStringExtra("Cmd");
                    int Dbid = intent.getIntExtra("Dbid", 0);
                    Netcore.this.JNIFwCmd(Cid, Cmd, Dbid);

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.sleep.mode")) {

                    Sleepmode tmpSleepmode;
                    // The window comes from StatServer.ReadSleepMode, which SetSleepMode fills,
                    // not from the intent. Nothing happens unless JNIIsConnected returns exactly
                    // 1. An empty start or end only logs a warning, and slpDiff is reset only on
                    // the path where Kong.SetSleepMode was called.
                    tmpSleepmode = StatServer.ReadSleepMode();

                    if (Netcore.JNIIsConnected() == 1) {
                        if (tmpSleepmode.start.equals("") || tmpSleepmode.end.equals("")) {
                            Log.w("NC/IC07", "on com.calmeria.rd.kiosk.net.sleep.mode => SleepMode is Empty!");

                        } else {
                            if (debug_fn_last || debug_fn_full)
                                Log.d("NC/IC07", "NetCore.Sleepmode() = [" + tmpSleepmode.start + "-" + tmpSleepmode.end + "]" + "\r\n");
                            if (1 == Kong.SetSleepMode(tmpSleepmode)) {
                                Netcore.JNISleepModeStatus(tmpSleepmode.start, tmpSleepmode.end);
                            }
                            Kong.slpDiff = 0;
                        }
                    }
                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.money.status")) {
                    int TubeVal = intent.getIntExtra("TubeVal", 0);
                    int BillVal = intent.getIntExtra("BillVal", 0);
                    int Status = intent.getIntExtra("Status", 0);

                    // Stat_Devbox_Status becomes "NR" for a Status of 0, which includes a missing
                    // extra, and "OK" for any other value. It is set before the connection check,
                    // so it changes even when offline.
                    if (Status == 0) {
                        Kong.Stat_Devbox_Status = "NR";
                    } else {
                        Kong.Stat_Devbox_Status = "OK";
                    }

                    if (Netcore.JNIIsConnected() == 1) {

                        if (debug_fn_last || debug_fn_full)
                            Log.d("NC/IC07", "NetCore.MoneyStatus(" + TubeVal + "," + BillVal + ",(" + Kong.Stat_Devbox_Status + "))" + "\r\n");

                        // When connected, the amounts reach JNICashStatus only if Kong.SetMoney
                        // returns 1 and Kong.Stat_SellStatus maps to an index; an unknown status
                        // such as "" gives -1 and no report is sent. The money counters are reset
                        // only in the connected case.
                        if (1 == Kong.SetMoney(TubeVal, BillVal)) {
                            int sellStatusIdx = Netcore.GetSellStatusIdx(Kong.Stat_SellStatus);
                            if (sellStatusIdx > -1) {
                                Netcore.JNICashStatus(TubeVal, BillVal, sellStatusIdx);
                            }
                        }
                        Kong.mnyFDiff = 0;
                        Kong.mnyDiff = 0;
                    } else {
                        if (debug_fn_last || debug_fn_full)
                            Log.d("NC/IC07", "NetCore.MoneyStatus(..) WITH OFFLINE" + "\r\n");
                    }

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.coffee.status")) {
                    // The fourteen readings, each 0 when absent, go to Kong.SetCoffee and, if it
                    // returns 1, to JNICoffeeStatus in the same order, so the two argument lists
                    // must stay aligned. stsFDiff and stsDiff are reset afterwards in either case.
                    int BoilerTemp = intent.getIntExtra("BoilerTemp", 0);
                    int IceTempF = intent.getIntExtra("IceTempF", 0);
                    int IceStatus = intent.getIntExtra("IceStatus", 0);
                    int IceCompStatus = intent.getIntExtra("IceCompStatus", 0);

                    int SodaTempF = intent.getIntExtra("SodaTempF", 0);
                    int SodaStatus = intent.getIntExtra("SodaStatus", 0);
                    int SodaPsi = intent.getIntExtra("SodaPsi", 0);
                    int SodaProbe1 = intent.getIntExtra("SodaProbe1", 0);
                    int SodaProbe2 = intent.getIntExtra("SodaProbe2", 0);

                    int DoorMain = intent.getIntExtra("DoorMain", 0);
                    int DoorCash = intent.getIntExtra("DoorCash", 0);

                    int IcePercent = intent.getIntExtra("IcePercent", 0);
                    int WastePercent = intent.getIntExtra("WastePercent", 0);
                    int SodaWaterProbe1 = intent.getIntExtra("SodaWaterProbe1", 0);

                    if (debug_fn_last || debug_fn_full)
                        Log.d("NC/IC07", "NetCore.CoffeeStatus(..)" + "\r\n");

                    if (1 == Kong.SetCoffee(BoilerTemp, IceTempF, IceStatus, IceCompStatus, SodaTempF, SodaStatus, SodaPsi, SodaProbe1, SodaProbe2, DoorMain, DoorCash, IcePercent, WastePercent, SodaWaterProbe1)) {
                        Netcore.this.JNICoffeeStatus(BoilerTemp, IceTempF, IceStatus, IceCompStatus, SodaTempF, SodaStatus, SodaPsi, SodaProbe1, SodaProbe2, DoorMain, DoorCash, IcePercent, WastePercent, SodaWaterProbe1);
                    }
                    Kong.stsFDiff = 0;
                    Kong.stsDiff = 0;


                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.coffee.status.extstr")) {
                    String s1 = intent.getStringExtra("S1");
                    String s2 = intent.getStringExtra("S2");
                    String s3 = intent.getStringExtra("S3");
                    String s4 = intent.getStringExtra("S4");
                    String s5 = intent.getStringExtra("S5");
                    String s6 = intent.getStringExtra("S6");
                    String s7 = intent.getStringExtra("S7");
                    String s8 = intent.getStringExtra("S8");
                    String s9 = intent.getStringExtra("S9");
                    String s10 = intent.getStringExtra("S10");
                    String s11 = intent.getStringExtra("S11");
                    String s12 = intent.getStringExtra("S12");
                    String s13 = intent.getStringExtra("S13");
                    String s14 = intent.getStringExtra("S14");
                    String s15 = intent.getStringExtra("S15");
                    String s16 = intent.getStringExtra("S16");
                    String s17 = intent.getStringExtra("S17");
                    String s18 = intent.getStringExtra("S18");
                    // Each missing S extra becomes "", so Kong.SetCoffeeExtStr and the native call
                    // never receive null. extStrDiff is reset after the check whether or not
                    // anything was sent.
                    if (s1 == null) {
                        s1 = "";
                    }
                    if (s2 == null) {
                        s2 = "";
                    }
                    if (s3 == null) {
                        s3 = "";
                    }
                    if (s4 == null) {
                        s4 = "";
                    }
                    if (s5 == null) {
                        s5 = "";
                    }
                    if (s6 == null) {
                        s6 = "";
                    }
                    if (s7 == null) {
                        s7 = "";
                    }
                    if (s8 == null) {
                        s8 = "";
                    }
                    if (s9 == null) {
                        s9 = "";
                    }
                    if (s10 == null) {
                        s10 = "";
                    }
                    if (s11 == null) {
                        s11 = "";
                    }
                    if (s12 == null) {
                        s12 = "";
                    }
                    if (s13 == null) {
                        s13 = "";
                    }
                    if (s14 == null) {
                        s14 = "";
                    }
                    if (s15 == null) {
                        s15 = "";
                    }
                    if (s16 == null) {
                        s16 = "";
                    }
                    if (s17 == null) {
                        s17 = "";
                    }
                    if (s18 == null) {
                        s18 = "";
                    }

                    if (debug_fn_last || debug_fn_full)
                        Log.d("NC/IC07", "NetCore.CoffeeStatusExtStr(..)" + "\r\n");

                    if (1 == Kong.SetCoffeeExtStr(s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12, s13, s14, s15, s16, s17, s18)) {
                        Netcore.this.JNICoffeeStatusExtStr(s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12, s13, s14, s15, s16, s17, s18);
                    }
                    Kong.extStrDiff = 0;

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.coffee.status.ext")) {

                    // X1–X20 default to 0. The same check-then-send pattern applies with
                    // Kong.SetCoffeeExt, and extDiff is reset afterwards.
                    int X1 = intent.getIntExtra("X1", 0);
                    int X2 = intent.getIntExtra("X2", 0);
                    int X3 = intent.getIntExtra("X3", 0);
                    int X4 = intent.getIntExtra("X4", 0);
                    int X5 = intent.getIntExtra("X5", 0);
                    int X6 = intent.getIntExtra("X6", 0);
                    int X7 = intent.getIntExtra("X7", 0);
                    int X8 = intent.getIntExtra("X8", 0);
                    int X9 = intent.getIntExtra("X9", 0);
                    int X10 = intent.getIntExtra("X10", 0);
                    int X11 = intent.getIntExtra("X11", 0);
                    int X12 = intent.getIntExtra("X12", 0);
                    int X13 = intent.getIntExtra("X13", 0);
                    int X14 = intent.getIntExtra("X14", 0);
                    int X15 = intent.getIntExtra("X15", 0);
                    int X16 = intent.getIntExtra("X16", 0);
                    int X17 = intent.getIntExtra("X17", 0);
                    int X18 = intent.getIntExtra("X18", 0);
                    int X19 = intent.getIntExtra("X19", 0);
                    int X20 = intent.getIntExtra("X20", 0);

                    if (debug_fn_last || debug_fn_full)
                        Log.d("NC/IC07", "NetCore.CoffeeStatusExt(..)" + "\r\n");

                    if (1 == Kong.SetCoffeeExt(X1, X2, X3, X4, X5, X6, X7, X8, X9, X10, X11, X12, X13, X14, X15, X16, X17, X18, X19, X20)) {
                        Netcore.this.JNICoffeeStatusExt(X1, X2, X3, X4, X5, X6, X7, X8, X9, X10, X11, X12, X13, X14, X15, X16, X17, X18, X19, X20);
                    }
                    Kong.extDiff = 0;

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.pay")) {

                    // The coin counts are written into Kong's static fields first, each 0 when
                    // absent, because SnapTx and the native pay calls below read them from Kong.
                    // They stay there after the pay, so any later reader sees the counts from the
                    // last pay intent.
                    Kong.CoinInfo_CountryCode = intent.getIntExtra("CoinInfo_CountryCode", 0);

                    Kong.CoinInfo_C1 = intent.getIntExtra("CoinInfo_C1", 0);
                    Kong.CoinInfo_C2 = intent.getIntExtra("CoinInfo_C2", 0);
                    Kong.CoinInfo_C5 = intent.getIntExtra("CoinInfo_C5", 0);
                    Kong.CoinInfo_C10 = intent.getIntExtra("CoinInfo_C10", 0);

                    Kong.CoinInfo_C01 = intent.getIntExtra("CoinInfo_C01", 0);
                    Kong.CoinInfo_C02 = intent.getIntExtra("CoinInfo_C02", 0);
                    Kong.CoinInfo_C05 = intent.getIntExtra("CoinInfo_C05", 0);

                    Kong.CoinInfo_B1 = intent.getIntExtra("CoinInfo_B1", 0);
                    Kong.CoinInfo_B2 = intent.getIntExtra("CoinInfo_B2", 0);
                    Kong.CoinInfo_B5 = intent.getIntExtra("CoinInfo_B5", 0);
                    Kong.CoinInfo_B10 = intent.getIntExtra("CoinInfo_B10", 0);
                    Kong.CoinInfo_B20 = intent.getIntExtra("CoinInfo_B20", 0);
                    Kong.CoinInfo_B50 = intent.getIntExtra("CoinInfo_B50", 0);
                    Kong.CoinInfo_B100 = intent.getIntExtra("CoinInfo_B100", 0);
                    Kong.CoinInfo_B500 = intent.getIntExtra("CoinInfo_B500", 0);
                    Kong.CoinInfo_B1000 = intent.getIntExtra("CoinInfo_B1000", 0);

                    Kong.CoinInfo_B2K = intent.getIntExtra("CoinInfo_B2K", 0);
                    Kong.CoinInfo_B5K = intent.getIntExtra("CoinInfo_B5K", 0);
                    Kong.CoinInfo_B10K = intent.getIntExtra("CoinInfo_B10K", 0);
                    Kong.CoinInfo_B20K = intent.getIntExtra("CoinInfo_B20K", 0);
                    Kong.CoinInfo_B50K = intent.getIntExtra("CoinInfo_B50K", 0);
                    Kong.CoinInfo_B100K = intent.getIntExtra("CoinInfo_B100K", 0);

                    Kong.CoinInfo_C_C1 = intent.getIntExtra("CoinInfo_C_C1", 0);
                    Kong.CoinInfo_C_C2 = intent.getIntExtra("CoinInfo_C_C2", 0);
                    Kong.CoinInfo_C_C5 = intent.getIntExtra("CoinInfo_C_C5", 0);
                    Kong.CoinInfo_C_C10 = intent.getIntExtra("CoinInfo_C_C10", 0);

                    Kong.CoinInfo_C_C01 = intent.getIntExtra("CoinInfo_C_C01", 0);
                    Kong.CoinInfo_C_C02 = intent.getIntExtra("CoinInfo_C_C02", 0);
                    Kong.CoinInfo_C_C05 = intent.getIntExtra("CoinInfo_C_C05", 0);

                    Kong.CoinInfo_Cashtype = intent.getIntExtra("CoinInfo_Cashtype", 0);
                    Kong.CoinInfo_Cashless = intent.getIntExtra("CoinInfo_Cashless", 0);
                    Kong.CoinInfo_Cashpromo = intent.getIntExtra("CoinInfo_Cashpromo", 0);

                    String ServiceType = intent.getStringExtra("ServiceType");
                    String AccountID = intent.getStringExtra("AccountID");
                    String TargetID = intent.getStringExtra("TargetID");
                    String OptionID = intent.getStringExtra("OptionID");
                    String SessionID = intent.getStringExtra("SessionID");
                    double ServiceAmount = intent.getDoubleExtra("ServiceAmount", 0);
                    int ServiceChange = intent.getIntExtra("ServiceChange", 0);
                    String Option = intent.getStringExtra("Option");
                    String Option2 = intent.getStringExtra("Option2");
                    int CoinChanging = intent.getIntExtra("CoinChanging", 0);
                    // flagSkip prevents the native pay for payments that are queued or handed to
                    // the next-payment sync. flagCashUsed records that a native pay call was made
                    // and later causes USBCashlessReader.ClearRefId to be called.
                    boolean flagSkip = false;
                    boolean flagCashUsed = false;

                    // The per-payment statics are overwritten from this intent before anything
                    // else, and absent string extras become null. PayType must be present for any
                    // ServiceType other than coffee-multi and coffee-multiQR; otherwise
                    // PayType.equals throws and the cleanup below never runs.
                    PdpaAccept = intent.getIntExtra("PdpaAccept", 0);
                    VendingOrderId = intent.getStringExtra("VendingOrderID");
                    VendingDiscount = intent.getIntExtra("VendingDiscount", 0);
                    VendingCampaign = intent.getIntExtra("VendingCampaign", 0);
                    PayReference = intent.getStringExtra("PayReference");
                    PayType = intent.getStringExtra("PayType");
                    CreditReference = intent.getStringExtra("CreditReference");

                    Log.d("NC/>>IC07", "VendingDiscount=" + VendingDiscount);
                    Log.d("NC/>>IC07", "VendingCampaign=" + VendingCampaign);
                    Log.d("NC/>>IC07", "PayReference=" + PayReference);
                    Log.d("NC/>>IC07", "PayType=" + PayType);
                    Log.d("NC/>>IC07", "VendingOrderID=" + VendingOrderId);
                    Log.d("NC/>>IC07", "CreditReference=" + CreditReference);
                    Log.d("NC/>>IC07", "CoinInfo_Cashtype=" + Kong.CoinInfo_Cashtype);


                    // The current TxReference is logged as SAVE and copied into tmpTxReference
                    // before the branch decides whether to pay, so the cleanup knows the reference
                    // even when the payment is only queued.
                    StatServer.LogTx("SAVE", TxReference, null);
                    tmpTxReference = TxReference;
                    // "coffee-multi" sets the multi flag and still pays now. "coffee-multiQR"
                    // skips paying and requests the next queued payment. Any other type with
                    // PayType "multi" is queued and skipped. A pay with any other PayType empties
                    // the queue and then pays.
                    if (ServiceType.equals("coffee-multi")) {
                        multiTsid_flag = 1;
                    } else if (ServiceType.equals("coffee-multiQR")) {
                        flagSkip = true;
                        IntentCore.SendNextPaymentSync();
                    } else {
                        if (PayType.equals("multi")) {
                            // The queued PaymentMeta keeps PayDetail and PayDetail2 as they are
                            // now, so next.payment.sync can restore them for this entry. Coin
                            // counts are not stored, and the queued payment is later sent with all
                            // counts 0.
                            paymentArray.add(new Kong.PaymentMeta(ServiceType, AccountID, TargetID, OptionID, SessionID, ServiceAmount, ServiceChange, Option, Option2, VendingDiscount, VendingCampaign, PayDetail, PayReference, PayDetail2));
                            flagSkip = true;
                            Log.d("NC/IC07", "try=AddPaymentList," + paymentArray.size() + "," + "MultiPay");

                        } else {
                            paymentArray.clear();
                        }
                    }

                    PayType.equals("newpay");

                    if (flagSkip) {

                    } else {
                        if (debug_fn_last || debug_fn_full)
                            Log.d("NC/IC07", "NetCore.Pay(\"" + AccountID + "\", ...)" + "\r\n");
                        // The SnapTx copy logged as PAY is taken just before the native call,
                        // after every Kong field and pay static has been set from this intent, so
                        // it records the inputs of that call. An empty AccountID skips both
                        // logging and paying, but the cleanup still runs.
                        if (AccountID.length() > 0) {
                            StatServer.LogTx("PAY", TxReference, SnapTx(ServiceType, AccountID, TargetID, OptionID, SessionID, ServiceAmount, ServiceChange, Option, Option2, CoinChanging));

                            // The country code selects the native call. 5208, 5890, 6020 and 4932
                            // use JNIPayWithKongCoinV3Type1 with both decimal coin groups. 4960
                            // uses the Indo call with only the large notes. Every other code,
                            // including 0 from a missing extra, uses JNIPayWithKongCoin.
                            if ((Kong.CoinInfo_CountryCode == 5208) || (Kong.CoinInfo_CountryCode == 5890) || (Kong.CoinInfo_CountryCode == 6020) || (Kong.CoinInfo_CountryCode == 4932)) {
                                if (Kong.CoinInfo_CountryCode == 6020 && Kong.CoinInfo_Cashtype == 0) {
                                    // For code 6020 with Cashtype 0, PayDetail is split on "/". A
                                    // cashless report is sent, before the pay call, only if there
                                    // are at least three parts, the second part is exactly "S:0"
                                    // and the service is not "credit". For example, "a/S:0/b"
                                    // reports ServiceAmount with "0/" plus TargetID, while "a/S:0"
                                    // has only two parts and sends nothing.
                                    String[] payDetailParts = PayDetail.split("/");
                                    if (payDetailParts.length > 2 && "S:0".equals(payDetailParts[1])&& !ServiceType.equals("credit")){
                                        IntentCore.SendCashlessReport(ServiceAmount, Kong.CoinInfo_Cashtype + "/" + TargetID);
                                    }
                                }

                                flagCashUsed = true;
                                // Only this variant receives the two trailing constants 10 and
                                // 100. A non-zero return is reported through SendEventError, and
                                // the cleanup below runs either way.
                                if (Netcore.JNIPayWithKongCoinV3Type1(ServiceType, AccountID, TargetID, OptionID, SessionID, ServiceAmount, ServiceChange, Option, Option2,
                                        Kong.CoinInfo_C1, Kong.CoinInfo_C2, Kong.CoinInfo_C5, Kong.CoinInfo_C10,
                                        Kong.CoinInfo_C01, Kong.CoinInfo_C02, Kong.CoinInfo_C05,
                                        Kong.CoinInfo_B1, Kong.CoinInfo_B2, Kong.CoinInfo_B5, Kong.CoinInfo_B10, Kong.CoinInfo_B20, Kong.CoinInfo_B50, Kong.CoinInfo_B100, Kong.CoinInfo_B500, Kong.CoinInfo_B1000,
                                        Kong.CoinInfo_C_C1, Kong.CoinInfo_C_C2, Kong.CoinInfo_C_C5, Kong.CoinInfo_C_C10,
                                        Kong.CoinInfo_C_C01, Kong.CoinInfo_C_C02, Kong.CoinInfo_C_C05,
                                        Kong.CoinInfo_Cashtype, Kong.CoinInfo_Cashless, Kong.CoinInfo_Cashpromo, CoinChanging, 10, 100) != 0) {
                                    IntentCore.SendEventError();
                                }
                            } else {
                                if (Kong.CoinInfo_CountryCode == 4960) {
                                    flagCashUsed = true;
                                    // Only the B1000–B100K note counts are passed here; the C and
                                    // smaller B counts from the intent stay in Kong but are not
                                    // sent.
                                    if (Netcore.JNIPayWithKongCoinV3Indo(ServiceType, AccountID, TargetID, OptionID, SessionID, ServiceAmount, ServiceChange, Option, Option2,
                                            Kong.CoinInfo_B1000, Kong.CoinInfo_B2K, Kong.CoinInfo_B5K, Kong.CoinInfo_B10K, Kong.CoinInfo_B20K, Kong.CoinInfo_B50K, Kong.CoinInfo_B100K,
                                            Kong.CoinInfo_Cashtype, Kong.CoinInfo_Cashless, Kong.CoinInfo_Cashpromo, CoinChanging) != 0) {
                                        IntentCore.SendEventError();
                                    }
                                } else {
                                    flagCashUsed = true;
                                    // Passes the C1–C10 coins, the B20–B1000 notes and C_C1–C_C10.
                                    // B1, B2, B5, B10 and the decimal groups are not sent by this
                                    // call.
                                    if (Netcore.JNIPayWithKongCoin(ServiceType, AccountID, TargetID, OptionID, SessionID, ServiceAmount, ServiceChange, Option, Option2,
                                            Kong.CoinInfo_C1, Kong.CoinInfo_C2, Kong.CoinInfo_C5, Kong.CoinInfo_C10, Kong.CoinInfo_B20, Kong.CoinInfo_B50, Kong.CoinInfo_B100, Kong.CoinInfo_B500, Kong.CoinInfo_B1000,
                                            Kong.CoinInfo_C_C1, Kong.CoinInfo_C_C2, Kong.CoinInfo_C_C5, Kong.CoinInfo_C_C10, Kong.CoinInfo_Cashtype, Kong.CoinInfo_Cashless, Kong.CoinInfo_Cashpromo, CoinChanging) != 0) {
                                        IntentCore.SendEventError();
                                    }
                                }
                            }
                        } else {
                            Log.w("NC/IC07", "on com.calmeria.rd.kiosk.net.pay => AccountID isEmpty!");
                        }
                    }

                    // The cleanup runs on every path through the pay branch, including queued and
                    // skipped payments. A non-empty TxReference is logged as DELETE and its file
                    // deleted. When TxReference is empty, a non-empty tmpTxReference is deleted
                    // instead. A null TxReference is only logged.
                    if (TxReference != null) {
                        if (TxReference.length() > 0) {
                            StatServer.LogTx("DELETE", TxReference, null);
                            StatServer.DeleteTxFile(TxReference, null);
                        } else {
                            StatServer.LogTx("DELETE", TxReference, null);
                            if ((tmpTxReference != null) && (tmpTxReference.length() > 0)) {
                                StatServer.LogTx("DELETE2", tmpTxReference, null);
                                StatServer.DeleteTxFile(tmpTxReference, null);
                            }
                        }
                    } else {
                        StatServer.LogTx("DELETE", TxReference, null);
                    }
                    // The per-payment statics and both references are reset so that the next pay
                    // cannot reuse them; PdpaAccept, VendingOrderId, PayDetail and PayDetail2 keep
                    // their values.
                    VendingDiscount = 0;
                    VendingCampaign = 0;
                    PayReference = "";
                    TxReference = "";
                    tmpTxReference = "";
                    CreditReference = "";
                    PayType = "";
                    // The reader's reference is cleared only if a native pay call was made. Then,
                    // if USBCashlessReader.GotHaveNext returns a non-empty string, it is logged
                    // and RequestBackPay is called.
                    if (flagCashUsed == true) {
                        USBCashlessReader.ClearRefId();
                    }
                    if (USBCashlessReader.GotHaveNext().length() > 0) {
                        Log.d("NC/IC07", "HAVE NEXT <= NetCore.SendPay(NextRefId=\"" + USBCashlessReader.GotHaveNext() + "\")" + "\r\n");
                        USBCashlessReader.RequestBackPay();
                    }
                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.refill")) {

                    // The session id is forwarded as received, or as null when absent, and the
                    // result is not checked; refill.spiral below does the same.
                    String SessionId = intent.getStringExtra("SessionID");
                    Netcore.this.JNICoffeeRefill(SessionId);

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.refill.spiral")) {

                    String SessionId = intent.getStringExtra("SessionID");
                    Netcore.this.JNICoffeeRefillSpiral(SessionId);

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.permit.new")) {

                    // Becomes null when the Version extra is missing; the permit branch handles
                    // that case in its last path.
                    PermitVersion = intent.getStringExtra("Version");

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.permit")) {

                    // There are three permit paths. With version "V2" and a positive
                    // JNIAppIsMaintenance result, the password is stored and an ID card read is
                    // requested through IntentCore, leaving the send to SendPermit2. V2 outside
                    // maintenance, any other version and a null version each empty permitPassword
                    // and call JNIPermit at once.
                    if (PermitVersion != null) {
                        if (PermitVersion.equals("V2")) {
                            if (Netcore.this.JNIAppIsMaintenance() > 0) {

                                Log.d("NC/IC07", "NetCore.PermitWith_CID(\"XXXX\") " + PermitVersion + "\r\n");
                                permitPassword = intent.getStringExtra("Password");
                                IntentCore.SendIDCardRead();

                            } else {
                                permitPassword = "";
                                Log.d("NC/IC07", "NetCore.Permit(\"XXXX\") " + PermitVersion + "\r\n");
                                String Password = intent.getStringExtra("Password");
                                Netcore.this.JNIPermit(Password);
                            }
                        } else {
                            permitPassword = "";
                            String Password = intent.getStringExtra("Password");
                            // The comparison only chooses which masked marker is logged; both
                            // branches pass the received password unchanged to JNIPermit. A
                            // missing Password throws at equals on this path.
                            if (Password.equals("super")) {
                                Log.d("NC/IC07", "NetCore.Permit(\"SSSSS\") " + PermitVersion + "\r\n");
                            } else {
                                Log.d("NC/IC07", "NetCore.Permit(\"XXXX\") " + PermitVersion + "\r\n");
                            }
                            Netcore.this.JNIPermit(Password);
                        }
                    } else {
                        permitPassword = "";
                        Log.d("NC/IC07", "NetCore.Permit(\"XXXX\") " + PermitVersion + "\r\n");
                        String Password = intent.getStringExtra("Password");
                        Netcore.this.JNIPermit(Password);
                    }
                } else if (intent.getAction().equals("setboxid")) {
                    // The boxid extra must be a decimal int. parseInt throws NumberFormatException
                    // for null, "", spaces or non-digits; the catch logs it and the box id stays
                    // unset. The raw text is saved to the native log after the native set.
                    String boxIdText = intent.getStringExtra("boxid");
                    int boxid = Integer.parseInt(boxIdText);
                    Log.d("NC/IC07", "NetCore.SetBoxID(\"" + boxid + "\")" + "\r\n");
                    Netcore.this.JNISetBoxID(boxid);
                    Netcore.this.JNILogSave("SET BOXID = " + boxIdText );

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.cmd.location")) {

                    // lat, lng and acc are each compared with their stored string and replaced
                    // only when different, which also sets NewGPSLocation; resending the same
                    // location changes nothing. The values are compared as strings, so "13.0" and
                    // "13.00" count as different.
                    String Lat = intent.getStringExtra("lat");
                    String Lng = intent.getStringExtra("lng");
                    String Acc = intent.getStringExtra("acc");

                    if (!GPSLAT.equals(Lat)) {
                        NewGPSLocation = true;
                        GPSLAT = Lat;
                    }
                    if (!GPSLNG.equals(Lng)) {
                        NewGPSLocation = true;
                        GPSLNG = Lng;
                    }
                    if (!GPSACC.equals(Acc)) {
                        NewGPSLocation = true;
                        GPSACC = Acc;
                    }

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.chain.coin.action.on")) {

                    // Act must deserialize to ActionIntent, or the cast throws. Var only has to be
                    // non-empty (null throws); the choice reads the first entry of
                    // mAct.ArgvVarNameList. CARD and CARDON, compared without regard to case, call
                    // USBCashlessReader.CardEnable; CARDOFF, CARDAUTO and any other name do
                    // nothing.
                    ActionIntent mAct = (ActionIntent) intent.getSerializableExtra("Act");
                    String[] Var = intent.getStringArrayExtra("Var");

                    if (Var.length > 0) {

                        if (mAct.ArgvVarNameList[0].compareToIgnoreCase("CARD") == 0) {
                            USBCashlessReader.CardEnable();
                        } else if (mAct.ArgvVarNameList[0].compareToIgnoreCase("CARDON") == 0) {
                            USBCashlessReader.CardEnable();
                        } else if (mAct.ArgvVarNameList[0].compareToIgnoreCase("CARDOFF") == 0) {

                        } else if (mAct.ArgvVarNameList[0].compareToIgnoreCase("CARDAUTO") == 0) {

                        } else {

                        }
                    }

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.chain.coin.action.pause")) {

                    // Forwarded with no extras or checks; the pay branch also calls RequestBackPay
                    // when a next payment is pending.
                    USBCashlessReader.RequestPausePay();

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.chain.coin.action.back")) {

                    USBCashlessReader.RequestBackPay();

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.chain.coin.cardless.req")) {

                    // Only FAIL has an effect, and SUCCESS, CANCEL and OFF are accepted but
                    // ignored. Matching ignores case, and a missing Req throws.
                    String Req = intent.getStringExtra("Req");
                    String TrackingNo = intent.getStringExtra("TrackingNo");

                    if (Req.compareToIgnoreCase("SUCCESS") == 0) {

                    } else if (Req.compareToIgnoreCase("CANCEL") == 0) {

                    } else if (Req.compareToIgnoreCase("FAIL") == 0) {

                        int voidRequested = 0;
                        if (TrackingNo != null) {
                            if (TrackingNo.length() > 0) {
                                USBCashlessReader.RequestVOID(TrackingNo);
                                voidRequested = 1;
                                Log.d("NC/IC07", "NetCore.CardlessReq(FAIL,\"" + TrackingNo + "\")" + "\r\n");
                            }
                        }
                        // voidRequested ensures exactly one of the two void calls runs; a null or
                        // empty TrackingNo leads to the call without a tracking number.
                        if (voidRequested == 0) {
                            USBCashlessReader.RequestVOID();
                        }

                    } else if (Req.compareToIgnoreCase("OFF") == 0) {

                    }

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.chain.coin.cardless")) {

                    double ServiceAmount = intent.getDoubleExtra("ServiceAmount", 0);
                    double PromoAmount = intent.getDoubleExtra("PromoAmount", 0);

                    // PromoAmount is compared exactly with 0, so any non-zero promo, negative ones
                    // included, uses RequestPayV2 with both amounts. Both amounts default to 0
                    // when absent.
                    if (PromoAmount == 0) {
                        USBCashlessReader.RequestPay(ServiceAmount);
                    } else {
                        USBCashlessReader.RequestPayV2(ServiceAmount, PromoAmount);
                    }


                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.coffee.disable")) {

                    String DISABLE = intent.getStringExtra("DISABLE");
                    // Skipped when JNIIsConnected returns 0. Otherwise DISABLE is sent only when
                    // Kong.SetDisable returns 1, and no counter is reset here.
                    if (Netcore.JNIIsConnected() == 0) {
                        Log.d("NC/IC07", "NetCore.CoffeeDisable(\"" + DISABLE + "\") SKIP <= OFFLINE" + "\r\n");
                    } else {
                        Log.d("NC/IC07", "NetCore.CoffeeDisable(\"" + DISABLE + "\")" + "\r\n");
                        if (1 == Kong.SetDisable(DISABLE)) {
                            Netcore.this.JNICoffeeDisable(DISABLE);
                        }
                    }

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.open.service")) {
                    // OPMSG is logged in full and forwarded; a missing one is passed as null.
                    String OPMSG = intent.getStringExtra("OPMSG");
                    Log.d("NC/IC07", "NetCore.OpenService(\"" + OPMSG + "\")" + "\r\n");
                    Netcore.this.JNIOpenService(OPMSG);

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.open")) {
                    // The 18 counts are stored in Kong before the call and stay there. The native
                    // call maps them by position: ChangerOpen fills the Guide slots, ChangerCoinIn
                    // the Keep slots and Cashbox the Changer slots. Its result is not checked.
                    Kong.GotMoney_ChangerOpen_C1 = intent.getIntExtra("GotMoney_ChangerOpen_C1", 0);
                    Kong.GotMoney_ChangerOpen_C2 = intent.getIntExtra("GotMoney_ChangerOpen_C2", 0);
                    Kong.GotMoney_ChangerOpen_C5 = intent.getIntExtra("GotMoney_ChangerOpen_C5", 0);
                    Kong.GotMoney_ChangerOpen_C10 = intent.getIntExtra("GotMoney_ChangerOpen_C10", 0);
                    Kong.GotMoney_ChangerCoinIn_C1 = intent.getIntExtra("GotMoney_ChangerCoinIn_C1", 0);
                    Kong.GotMoney_ChangerCoinIn_C2 = intent.getIntExtra("GotMoney_ChangerCoinIn_C2", 0);
                    Kong.GotMoney_ChangerCoinIn_C5 = intent.getIntExtra("GotMoney_ChangerCoinIn_C5", 0);
                    Kong.GotMoney_ChangerCoinIn_C10 = intent.getIntExtra("GotMoney_ChangerCoinIn_C10", 0);
                    Kong.GotMoney_Cashbox_C1 = intent.getIntExtra("GotMoney_Cashbox_C1", 0);
                    Kong.GotMoney_Cashbox_C2 = intent.getIntExtra("GotMoney_Cashbox_C2", 0);
                    Kong.GotMoney_Cashbox_C5 = intent.getIntExtra("GotMoney_Cashbox_C5", 0);
                    Kong.GotMoney_Cashbox_C10 = intent.getIntExtra("GotMoney_Cashbox_C10", 0);
                    Kong.GotMoney_Cashbox_B10 = intent.getIntExtra("GotMoney_Cashbox_B10", 0);
                    Kong.GotMoney_Cashbox_B20 = intent.getIntExtra("GotMoney_Cashbox_B20", 0);
                    Kong.GotMoney_Cashbox_B50 = intent.getIntExtra("GotMoney_Cashbox_B50", 0);
                    Kong.GotMoney_Cashbox_B100 = intent.getIntExtra("GotMoney_Cashbox_B100", 0);
                    Kong.GotMoney_Cashbox_B500 = intent.getIntExtra("GotMoney_Cashbox_B500", 0);
                    Kong.GotMoney_Cashbox_B1000 = intent.getIntExtra("GotMoney_Cashbox_B1000", 0);

                    Netcore.this.JNIOpenMoneyWithKong(Kong.GotMoney_ChangerOpen_C1, Kong.GotMoney_ChangerOpen_C2, Kong.GotMoney_ChangerOpen_C5, Kong.GotMoney_ChangerOpen_C10, Kong.GotMoney_ChangerCoinIn_C1, Kong.GotMoney_ChangerCoinIn_C2, Kong.GotMoney_ChangerCoinIn_C5, Kong.GotMoney_ChangerCoinIn_C10, Kong.GotMoney_Cashbox_C1, Kong.GotMoney_Cashbox_C2, Kong.GotMoney_Cashbox_C5, Kong.GotMoney_Cashbox_C10, Kong.GotMoney_Cashbox_B10, Kong.GotMoney_Cashbox_B20, Kong.GotMoney_Cashbox_B50, Kong.GotMoney_Cashbox_B100, Kong.GotMoney_Cashbox_B500, Kong.GotMoney_Cashbox_B1000);

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.open.service")) {
                    String OPMSG = intent.getStringExtra("OPMSG");
                    Log.d("NC/IC07", "NetCore.OpenService(\"" + OPMSG + "\")" + "\r\n");
                    Netcore.this.JNIOpenService(OPMSG);

                } else if ( (intent.getAction().equals("com.calmeria.rd.kiosk.net.open.v3.malay"))
                        ||  (intent.getAction().equals("com.calmeria.rd.kiosk.net.open.v3.singa"))
                        ||  (intent.getAction().equals("com.calmeria.rd.kiosk.net.open.v3.dubai")) ) {


                    // The malay, singa and dubai actions share this branch and its 19-value
                    // layout: coins C01–C1 for ChangerOpen, ChangerCoinIn and Cashbox, then
                    // B1–B100 notes for the cashbox, each 0 when absent. The C1 fields and
                    // B10–B100 are Kong fields also written by the plain open branch, and they are
                    // overwritten here.
                    Log.d("NC/IC07", "NetCore.OpenServiceV3Type1(\"...\") MALAY/SINGA/DUBAI " + "\r\n");

                    Kong.GotMoney_ChangerOpen_C01 = intent.getIntExtra("GotMoney_ChangerOpen_C01", 0);
                    Kong.GotMoney_ChangerOpen_C02 = intent.getIntExtra("GotMoney_ChangerOpen_C02", 0);
                    Kong.GotMoney_ChangerOpen_C05 = intent.getIntExtra("GotMoney_ChangerOpen_C05", 0);
                    Kong.GotMoney_ChangerOpen_C1 = intent.getIntExtra("GotMoney_ChangerOpen_C1", 0);

                    Kong.GotMoney_ChangerCoinIn_C01 = intent.getIntExtra("GotMoney_ChangerCoinIn_C01", 0);
                    Kong.GotMoney_ChangerCoinIn_C02 = intent.getIntExtra("GotMoney_ChangerCoinIn_C02", 0);
                    Kong.GotMoney_ChangerCoinIn_C05 = intent.getIntExtra("GotMoney_ChangerCoinIn_C05", 0);
                    Kong.GotMoney_ChangerCoinIn_C1 = intent.getIntExtra("GotMoney_ChangerCoinIn_C1", 0);

                    Kong.GotMoney_Cashbox_C01 = intent.getIntExtra("GotMoney_Cashbox_C01", 0);
                    Kong.GotMoney_Cashbox_C02 = intent.getIntExtra("GotMoney_Cashbox_C02", 0);
                    Kong.GotMoney_Cashbox_C05 = intent.getIntExtra("GotMoney_Cashbox_C05", 0);
                    Kong.GotMoney_Cashbox_C1 = intent.getIntExtra("GotMoney_Cashbox_C1", 0);

                    Kong.GotMoney_Cashbox_B1 = intent.getIntExtra("GotMoney_Cashbox_B1", 0);
                    Kong.GotMoney_Cashbox_B2 = intent.getIntExtra("GotMoney_Cashbox_B2", 0);
                    Kong.GotMoney_Cashbox_B5 = intent.getIntExtra("GotMoney_Cashbox_B5", 0);
                    Kong.GotMoney_Cashbox_B10 = intent.getIntExtra("GotMoney_Cashbox_B10", 0);
                    Kong.GotMoney_Cashbox_B20 = intent.getIntExtra("GotMoney_Cashbox_B20", 0);
                    Kong.GotMoney_Cashbox_B50 = intent.getIntExtra("GotMoney_Cashbox_B50", 0);
                    Kong.GotMoney_Cashbox_B100 = intent.getIntExtra("GotMoney_Cashbox_B100", 0);

                    Netcore.this.JNIOpenMoneyWithKongType1(Kong.GotMoney_ChangerOpen_C01, Kong.GotMoney_ChangerOpen_C02, Kong.GotMoney_ChangerOpen_C05, Kong.GotMoney_ChangerOpen_C1,
                            Kong.GotMoney_ChangerCoinIn_C01, Kong.GotMoney_ChangerCoinIn_C02, Kong.GotMoney_ChangerCoinIn_C05, Kong.GotMoney_ChangerCoinIn_C1,
                            Kong.GotMoney_Cashbox_C01, Kong.GotMoney_Cashbox_C02, Kong.GotMoney_Cashbox_C05, Kong.GotMoney_Cashbox_C1,
                            Kong.GotMoney_Cashbox_B1, Kong.GotMoney_Cashbox_B2, Kong.GotMoney_Cashbox_B5, Kong.GotMoney_Cashbox_B10, Kong.GotMoney_Cashbox_B20, Kong.GotMoney_Cashbox_B50, Kong.GotMoney_Cashbox_B100);

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.next.payment.sync")) {
                    Log.d("NC/IC07", "mBroadcastNetNextPaymentSync," + "Size=" + paymentArray.size() + "," + "MultiPay");


                    // Sends the head of paymentArray, if there is one. Its service fields and its
                    // saved discount, campaign, PayReference and PayDetail values are restored
                    // into the statics first, so anything reading them during the native call sees
                    // this entry. An empty queue only resets multiTsid.
                    if (paymentArray.size() > 0) {
                        String ServiceType = paymentArray.get(0).serviceType;
                        String AccountID = paymentArray.get(0).accountID;
                        String TargetID = paymentArray.get(0).targetID;
                        String OptionID = paymentArray.get(0).optionID;
                        String SessionID = paymentArray.get(0).sessionID;
                        double ServiceAmount = paymentArray.get(0).serviceAmount;
                        int ServiceChange = paymentArray.get(0).serviceChange;
                        String Option = paymentArray.get(0).option;
                        String Option2 = paymentArray.get(0).option2;
                        VendingDiscount = paymentArray.get(0).vendingDiscount;
                        VendingCampaign = paymentArray.get(0).vendingCampaign;
                        PayReference = paymentArray.get(0).PayReference;
                        PayDetail = paymentArray.get(0).PayDetail;
                        PayDetail2 = paymentArray.get(0).PayDetail2;

                        Log.d("NC/IC07", "VendingDiscount=" + VendingDiscount);
                        Log.d("NC/IC07", "VendingCampaign=" + VendingCampaign);
                        Log.d("NC/IC07", "PayDetail=" + PayDetail);
                        Log.d("NC/IC07", "PayDetail2=" + PayDetail2);
                        Log.d("NC/IC07", "PayReferenceM=" + PayReference);

                        if (debug_fn_last || debug_fn_full)
                            Log.d("NC/IC07", "NetCore.Pay(\"" + AccountID + "\", ...)" + "\r\n");
                        if (AccountID.length() > 0) {
                            // The 17 zeros fill, in order, C1–C10, B20–B1000, C_C1–C_C10,
                            // cashtype, cashless, cashpromo and coinChanging. This path uses
                            // neither the Kong counters nor the country-code selection of the pay
                            // branch.
                            if (Netcore.JNIPayWithKongCoin(ServiceType, AccountID, TargetID, OptionID, SessionID, ServiceAmount, ServiceChange, Option, Option2,
                                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                    0, 0, 0, 0) != 0) {
                                IntentCore.SendEventError();
                            }
                        } else {
                            Log.w("NC/IC07", "on com.calmeria.rd.kiosk.net.pay => AccountID isEmpty!");
                        }
                        // The head is removed even when the native call failed or AccountID was
                        // empty, so a failing entry is not retried. PayDetail and PayDetail2 keep
                        // the values of the entry just sent, and no TxReference cleanup happens
                        // here.
                        VendingDiscount = 0;
                        VendingCampaign = 0;
                        PayType = "";
                        PayReference = "";
                        CreditReference = "";
                        paymentArray.remove(0);
                    } else {
                        multiTsid = 0;
                    }

                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.net.kyc.taobin.facecompare")) {
                    // Timeout defaults to 10 when absent; it is boxed into an Integer and unboxed
                    // again for the native call.
                    Integer timeout = intent.getIntExtra("Timeout", 10);
                    Log.d("NC/IC07", "NetCore.FaceCompare(\"" + timeout + "\", ...)" + "\r\n");
                    Netcore.this.JNITaobinFaceCompare(timeout);

                }


            } catch (Exception e) {
                // Any exception thrown in a branch ends here and is logged with its stack trace
                // under NC/IC07. The broadcast is not retried, and no error event is sent.
                Log.e("NC/IC07", "BroadcastReceiver()", e);
            }
        }
    };

}
