/*
 * Keeps the last machine state reported to the network layer in static fields, and decides for
 * each category of state whether a fresh report is due. Each Set method compares the incoming
 * values with the stored ones, stores any that differ, and returns 1 when a report should go out
 * or 0 when it should not. Most categories also apply a one-hour gate kept as an epoch-second
 * timestamp per category. Two families of public flags steer the result: the plain diff flags seed
 * the result and switch on suppression within the hour, while the F flags force a 1. SetNewStatus
 * and SetNewStatusInHour are the calls shown here that raise those flags, and they must run before
 * the Set methods they are meant to affect.
 */
package com.calmeria.rd.kiosk.engine.netcore.net.legacy;

import android.util.Log;

import com.calmeria.rd.kiosk.engine.netcore.net.Netcore;
import com.calmeria.rd.kiosk.engine.netcore.util.StatServer;
import com.calmeria.rd.kiosk.intent.IntentCore;

public class Kong {
    static {
        // Loading the native library during class initialization makes sure JNIIsEnableStatusAll
        // can be resolved before SetCoffee first calls it.
        System.loadLibrary("native-lib");
    }

    // Coffee Machine
    public static String  Coffee_RSTR1;
    /**
     * Starts as null. SetDisable compares with disable.equals(...), which returns false against
     * null, so the first call always reports a change.
     */
    public static String  Coffee_Disable;
    /**
     * Coffee_R1 to Coffee_R5 are written by all three int SetReserve variants, and R6 to R10 by
     * SetReserve2 and SetReserve3. A value stored by one variant therefore counts as unchanged
     * when another variant is called with the same value.
     */
    public static int     Coffee_R1;
    public static int     Coffee_R2;
    public static int     Coffee_R3;
    public static int     Coffee_R4;
    public static int     Coffee_R5;
    public static int     Coffee_R6;
    public static int     Coffee_R7;
    public static int     Coffee_R8;
    public static int     Coffee_R9;
    public static int     Coffee_R10;
    public static int     Coffee_R11;
    public static int     Coffee_R12;
    public static int     Coffee_R13;

    /**
     * Hardware readings last stored by SetCoffee. Only some of them can mark a report as due, as
     * the checks in SetCoffee show.
     */
    public static int     Coffee_BoilerTemp;
    public static int     Coffee_IceTemp;
    public static int     Coffee_IceStatus;
    public static int     Coffee_IceCompStatus;
    public static int     Coffee_SodaTemp;
    public static int     Coffee_SodaStatus;
    public static int     Coffee_SodaPsi;
    public static int     Coffee_SodaProbe1;
    public static int     Coffee_SodaProbe2;
    public static int     Coffee_SodaWaterProbe1;
    public static int     Coffee_DoorMain;
    public static int     Coffee_DoorCash;

    public static String Stat_Machine_Status;
    public static String Stat_Devbox_Status;
    public static String Stat_SellStatus;
    public static String Stat_Netcore_Status;
    public static String Stat_Netcore_DeactiveCause;

    /**
     * Plain diff flags. Each one is the starting result of its Set method, and when it is 1 it
     * also turns on the one-hour suppression in the methods that have a timestamp gate.
     */
    public static int       extDiff = 0;
    public static int       extStrDiff = 0;
    public static int       stsDiff = 0;
    public static int       mnyDiff = 0;
    public static int       matDiff = 0;
    public static int       disDiff = 0;
    public static int       slpDiff = 0;
    public static int       spiralDiff = 0;

    /**
     * Force flags. When one is 1, the matching Set method returns 1 after the gate has run,
     * without moving that category's timestamp.
     */
    public static int       matFDiff = 0;
    public static int       stsFDiff = 0;
    public static int       disFDiff = 0;
    public static int       mnyFDiff = 0;

    /**
     * SetSleepMode copies start and end into this single shared instance instead of replacing it,
     * so the reference stays the same for every reader.
     */
    public static Sleepmode CoffeeSleepMode = new Sleepmode();

    // Exten HW Status
    public static long    CoffeeExt_SEC;
    /**
     * These start at 0, so a first SetCoffeeExt call with all-zero values finds no field
     * difference. The zero timestamp still makes that call return 1.
     */
    public static int    CoffeeExt1;
    public static int    CoffeeExt2;
    public static int    CoffeeExt3;
    public static int    CoffeeExt4;
    public static int    CoffeeExt5;
    public static int    CoffeeExt6;
    public static int    CoffeeExt7;
    public static int    CoffeeExt8;
    public static int    CoffeeExt9;
    public static int    CoffeeExt10;
    public static int    CoffeeExt11;
    public static int    CoffeeExt12;
    public static int    CoffeeExt13;
    public static int    CoffeeExt14;
    public static int    CoffeeExt15;
    public static int    CoffeeExt16;
    public static int    CoffeeExt17;
    public static int    CoffeeExt18;
    public static int    CoffeeExt19;
    public static int    CoffeeExt20;

    // Exten String Status
    public static long    CoffeeExtStr_SEC;
    public static String    CoffeeExtStr1;
    public static String    CoffeeExtStr2;
    public static String    CoffeeExtStr3;
    public static String    CoffeeExtStr4;
    public static String    CoffeeExtStr5;
    public static String    CoffeeExtStr6;
    public static String    CoffeeExtStr7;
    public static String    CoffeeExtStr8;
    public static String    CoffeeExtStr9;
    public static String    CoffeeExtStr10;
    public static String    CoffeeExtStr11;
    public static String    CoffeeExtStr12;
    public static String    CoffeeExtStr13;
    public static String    CoffeeExtStr14;
    public static String    CoffeeExtStr15;
    public static String    CoffeeExtStr16;
    public static String    CoffeeExtStr17;
    public static String    CoffeeExtStr18;

    /**
     * Epoch seconds of the last time each category returned 1 through its gate. Each starts at 0,
     * so the first gated call finds now greater than 0 + 3600 and always returns 1.
     */
    public static long   Coffee_HW_SEC;
    public static long   Coffee_RV1_SEC;
    public static long   Coffee_RV2_SEC;
    public static long   Coffee_RV3_SEC;
    public static long   Coffee_SM_SEC;
    public static long   Coffee_MM_SEC;
    public static long   Coffee_ADCID15_SEC;

    // Spiral
    public static String  Coffee_VidSpiralVar1;
    /**
     * Like the other spiral fields, this starts as null, and SetSpiral treats null as "never
     * reported".
     */
    public static String  Coffee_VidSpiralVar2;
    public static String  Coffee_VidSpiralVar3;

    // Material
    public static String  Coffee_Vid15Var1;
    public static String  Coffee_Vid15Var2;
    public static String  Coffee_Vid15Var3;

    /**
     * Compared in SetCoffee, where any change marks a report as due no matter what the native
     * enable switch says.
     */
    public static int     Coffee_IcePercent;
    public static int     Coffee_WastePercent;

// Money
    public static int     GotMoney_Cashbox_B1;
    public static int     GotMoney_Cashbox_B2;
    public static int     GotMoney_Cashbox_B5;
    public static int     GotMoney_Cashbox_B10;
    public static int     GotMoney_Cashbox_B20;
    public static int     GotMoney_Cashbox_B50;
    public static int     GotMoney_Cashbox_B100;
    public static int     GotMoney_Cashbox_B200;
    public static int     GotMoney_Cashbox_B500;
    public static int     GotMoney_Cashbox_B1000;
    public static int     GotMoney_Cashbox_C01;
    public static int     GotMoney_Cashbox_C02;
    public static int     GotMoney_Cashbox_C05;
    public static int     GotMoney_Cashbox_C1;
    public static int     GotMoney_Cashbox_C2;
    public static int     GotMoney_Cashbox_C5;
    public static int     GotMoney_Cashbox_C10;

    public static int     GotMoney_ChangerOpen_C01;
    public static int     GotMoney_ChangerOpen_C02;
    public static int     GotMoney_ChangerOpen_C05;
    public static int     GotMoney_ChangerOpen_C1;
    public static int     GotMoney_ChangerOpen_C2;
    public static int     GotMoney_ChangerOpen_C5;
    public static int     GotMoney_ChangerOpen_C10;

    public static int     GotMoney_ChangerCoinIn_C01;
    public static int     GotMoney_ChangerCoinIn_C02;
    public static int     GotMoney_ChangerCoinIn_C05;
    public static int     GotMoney_ChangerCoinIn_C1;
    public static int     GotMoney_ChangerCoinIn_C2;
    public static int     GotMoney_ChangerCoinIn_C5;
    public static int     GotMoney_ChangerCoinIn_C10;

    // CoinInfo
    public static int     CoinInfo_Cashtype;
    public static int     CoinInfo_Cashless;
    public static int     CoinInfo_Cashpromo;
    public static int     CoinInfo_CountryCode;
    public static int     CoinInfo_C_COUNTER;
    public static int     CoinInfo_C_C01;
    public static int     CoinInfo_C_C02;
    public static int     CoinInfo_C_C05;
    public static int     CoinInfo_C_C1;
    public static int     CoinInfo_C_C2;
    public static int     CoinInfo_C_C5;
    public static int     CoinInfo_C_C10;
    public static int     CoinInfo_C1;
    public static int     CoinInfo_C2;
    public static int     CoinInfo_C5;
    public static int     CoinInfo_C10;
    public static int     CoinInfo_B20;
    public static int     CoinInfo_B50;
    public static int     CoinInfo_B100;
    public static int     CoinInfo_B500;
    public static int     CoinInfo_B1000;
    public static int     CoinInfo_B1;
    public static int     CoinInfo_B2;
    public static int     CoinInfo_B5;
    public static int     CoinInfo_B10;
    public static int     CoinInfo_B10K;
    public static int     CoinInfo_B20K;
    public static int     CoinInfo_B50K;
    public static int     CoinInfo_B100K;
    public static int     CoinInfo_C01;
    public static int     CoinInfo_C02;
    public static int     CoinInfo_C05;
    public static int     CoinInfo_B2K;
    public static int     CoinInfo_B5K;
    /**
     * Last tube and bill values from SetMoney. Both start at 0.
     */
    public static int     Money_TubeVal;
    public static int     Money_BillVal;

    /**
     * Requests a forced report for materials and for hardware status: SetMat, the int SetReserve
     * variants and SetCoffee then return 1 for as long as these flags stay at 1.
     */
    public static void SetNewStatus(){

        matFDiff=1;
        stsFDiff=1;

        Log.d("NLIB/NC","SetNewStatus() => matFDiff="+matFDiff+", stsFDiff="+stsFDiff+", mnyFDiff="+mnyDiff+", extDiff="+extDiff+", extStrDiff="+extStrDiff+", slpDiff="+slpDiff+", spiralDiff="+spiralDiff+", matDiff="+matDiff+", stsDiff="+stsDiff+", disDiff="+disDiff);
        return;
    }

    /**
     * Raises the plain material and status flags. The affected Set methods then start from 1, but
     * they drop to 0 while their last report is under an hour old.
     */
    public static void SetNewStatusInHour(){
        matDiff=1;
        stsDiff=1;

        Log.d("NLIB/NC","SetNewStatusInHour() => matDiff="+matDiff+", stsDiff="+stsDiff+", mnyDiff="+mnyDiff+", extDiff="+extDiff+", extStrDiff="+extStrDiff+", slpDiff="+slpDiff+", spiralDiff="+spiralDiff+", matFDiff="+matFDiff+", stsFDiff="+stsFDiff+", disFDiff="+disFDiff+", mnyFDiff="+mnyDiff);
        return;
    }

    /**
     * Returns 1 when any of the three values differs from the stored one, when a stored value is
     * still null, or when spiralDiff is 1. There is no time gate here. Otherwise the result is
     * spiralDiff.
     */
    public static int SetSpiral(String spiralVar1, String spiralVar2, String spiralVar3){

        int status = spiralDiff;
        // A null stored value means this slot has never been set. It is filled without calling
        // equals. Once it is set, the incoming argument must not be null, because equals is called
        // on it.
        if(Coffee_VidSpiralVar1 == null) {
            status = 1;
            Coffee_VidSpiralVar1 = spiralVar1;
        }else{
            if(!spiralVar1.equals(Coffee_VidSpiralVar1)){
                status = 1;
                Coffee_VidSpiralVar1 = spiralVar1;
            }
        }
        if(Coffee_VidSpiralVar2 == null) {
            status = 1;
            Coffee_VidSpiralVar2 = spiralVar2;
        }else{
            if(!spiralVar2.equals(Coffee_VidSpiralVar2)){
                status = 1;
                Coffee_VidSpiralVar2 = spiralVar2;
            }
        }
        if(Coffee_VidSpiralVar3 == null) {
            status = 1;
            Coffee_VidSpiralVar3 = spiralVar3;
        }else{
            if(!spiralVar3.equals(Coffee_VidSpiralVar3)){
                status = 1;
                Coffee_VidSpiralVar3 = spiralVar3;
            }
        }

        // The flag is checked after the comparisons, so a spiralDiff of 1 always ends in 1 even
        // when nothing changed.
        if(spiralDiff == 1){
            status = 1;
        }

        return status;
    }

    /**
     * Stores two material values and a third value derived from them, then applies the hourly gate
     * on Coffee_ADCID15_SEC. For example, with the stamp at 1000, now at 2000, matDiff at 1 and a
     * changed value, the result is 0, because 2000 < 4600. At now 5000 the result is 1 and the
     * stamp becomes 5000. A matFDiff of 1 turns any result into 1.
     */
    public static int SetMat(String vid15Var1, String vid15Var2){
        //status
        int status = matDiff;
        if(Coffee_Vid15Var1 == null) {
            status = 1;
            Coffee_Vid15Var1 = vid15Var1;
        }else{
            if(!vid15Var1.equals(Coffee_Vid15Var1)){
                status = 1;
                Coffee_Vid15Var1 = vid15Var1;
            }
        }

        // First value after boot also requests a sync
        if(Coffee_Vid15Var2 == null) {
            status = 1;
            Coffee_Vid15Var2 = vid15Var2;
            // The sync flag and the intent are only set on the branch where the stored value was
            // null. Later changes to this value never trigger them again.
            Netcore.FlagAddPoint_Sync_Cid18 = 1;
            IntentCore.SendSyncMin20to50();
        }else{
            if(!vid15Var2.equals(Coffee_Vid15Var2)){
                status = 1;
                Coffee_Vid15Var2 = vid15Var2;
            }
        }

        //vid15Var3
        String vid15Var3 = StatServer.GetMatStatusWithChannelName(Coffee_Vid15Var1,Coffee_Vid15Var2);
        if(Coffee_Vid15Var3 == null) {
            status = 1;
            Coffee_Vid15Var3 = vid15Var3;
        }else{
            if(!vid15Var3.equals(Coffee_Vid15Var3)){
                status = 1;
                Coffee_Vid15Var3 = vid15Var3;
            }
        }

        // The current time in whole seconds, matching the unit of the stored timestamps.
        long now = System.currentTimeMillis() / 1000;

        // Suppression only applies when the plain flag is 1. It also wipes out real field changes
        // found above, not only the change the flag itself brought in.
        if(matDiff==1){
            if(now < Coffee_ADCID15_SEC + 3600){
                Log.d("NLIB/NC","Got Mpt AddData Cid 15 Update in 1HR, Skip this update.");
                status = 0;
            }
        }

        // A strict comparison is used here. At exactly stamp + 3600 the call is neither suppressed
        // nor forced, so the result comes from the comparisons alone.
        if(now > Coffee_ADCID15_SEC + 3600) status = 1;

        // The stamp moves only when the gate lets a report through, so each suppressed call keeps
        // measuring from the last real report.
        if(status == 1){
            Coffee_ADCID15_SEC = now;
        }

        // This runs after the stamp update, so a forced 1 does not restart the hour.
        if(matFDiff==1){
            status = 1;
        }

        return status;
    }

    /**
     * disable must not be null, because equals is called on it. There is no time gate. The result
     * is 1 on a change or when disFDiff is 1, and otherwise it is disDiff.
     */
    public static int SetDisable(String  disable){

        int status = disDiff;
        if(!disable.equals(Coffee_Disable)){
            status = 1;
            Coffee_Disable = disable;
        }
        if(disFDiff==1){
            status = 1;
        }
        return status;
    }

    /**
     * Compares and stores the single reserve string and starts from stsDiff. This overload has no
     * time gate and no force flag.
     */
    public static int SetReserve(String r1){

        int status = stsDiff;
        if(!r1.equals(Coffee_RSTR1)){
            status = 1;
            Coffee_RSTR1 = r1;
        }
        return status;
    }

    /**
     * Gated on Coffee_RV1_SEC and forced by stsFDiff. The five values it stores are shared with
     * SetReserve2 and SetReserve3.
     */
    public static int SetReserve(int r1, int r2, int r3, int r4, int r5){

        int status = stsDiff;

        if(Coffee_R1 != r1) {
            status = 1;
            Coffee_R1 = r1;
        }

        if(Coffee_R2 != r2) {
            status = 1;
            Coffee_R2 = r2;
        }

        if(Coffee_R3 != r3) {
            status = 1;
            Coffee_R3 = r3;
        }

        if(Coffee_R4 != r4) {
            status = 1;
            Coffee_R4 = r4;
        }

        if(Coffee_R5 != r5) {
            status = 1;
            Coffee_R5 = r5;
        }

        long now = System.currentTimeMillis() / 1000;

        if(stsDiff==1){
            if(now < Coffee_RV1_SEC + 3600){
                Log.d("NLIB/NC","Got Mpt Reserve1 Update in 1HR, Skip this update.");
                status = 0;
            }
        }
        if(now > Coffee_RV1_SEC + 3600) status = 1;

        if(status == 1){
            Coffee_RV1_SEC = now;
        }

        if(stsFDiff==1){
            status = 1;
        }
        return status;
    }

    /**
     * Works like the five-value variant, but over ten values and with its own stamp,
     * Coffee_RV2_SEC. The two variants therefore run independent hours even though they overwrite
     * the same fields.
     */
    public static int SetReserve2(int r1, int r2, int r3, int r4, int r5, int r6, int r7, int r8, int r9, int r10){

        int status = stsDiff;

        if(Coffee_R1 != r1) {
            status = 1;
            Coffee_R1 = r1;
        }

        if(Coffee_R2 != r2) {
            status = 1;
            Coffee_R2 = r2;
        }

        if(Coffee_R3 != r3) {
            status = 1;
            Coffee_R3 = r3;
        }

        if(Coffee_R4 != r4) {
            status = 1;
            Coffee_R4 = r4;
        }

        if(Coffee_R5 != r5) {
            status = 1;
            Coffee_R5 = r5;
        }

        if(Coffee_R6 != r6) {
            status = 1;
            Coffee_R6 = r6;
        }

        if(Coffee_R7 != r7) {
            status = 1;
            Coffee_R7 = r7;
        }

        if(Coffee_R8 != r8) {
            status = 1;
            Coffee_R8 = r8;
        }

        if(Coffee_R9 != r9) {
            status = 1;
            Coffee_R9 = r9;
        }

        if(Coffee_R10 != r10) {
            status = 1;
            Coffee_R10 = r10;
        }

        long now = System.currentTimeMillis() / 1000;

        if(stsDiff==1){
            if(now < Coffee_RV2_SEC + 3600){
                Log.d("NLIB/NC","Got Mpt Reserve2 Update in 1HR, Skip this update.");
                status = 0;
            }
        }
        if(now > Coffee_RV2_SEC + 3600) status = 1;

        if(status == 1){
            Coffee_RV2_SEC = now;
        }

        if(stsFDiff==1){
            status = 1;
        }
        return status;
    }

    /**
     * Works like SetReserve2, extended to thirteen values and gated on Coffee_RV3_SEC.
     */
    public static int SetReserve3(  int r1, int r2, int r3, int r4, int r5,
                                    int r6, int r7, int r8, int r9, int r10,
                                    int r11, int r12, int r13){

        int status = stsDiff;

        if(Coffee_R1 != r1) {
            status = 1;
            Coffee_R1 = r1;
        }

        if(Coffee_R2 != r2) {
            status = 1;
            Coffee_R2 = r2;
        }

        if(Coffee_R3 != r3) {
            status = 1;
            Coffee_R3 = r3;
        }

        if(Coffee_R4 != r4) {
            status = 1;
            Coffee_R4 = r4;
        }

        if(Coffee_R5 != r5) {
            status = 1;
            Coffee_R5 = r5;
        }

        if(Coffee_R6 != r6) {
            status = 1;
            Coffee_R6 = r6;
        }

        if(Coffee_R7 != r7) {
            status = 1;
            Coffee_R7 = r7;
        }

        if(Coffee_R8 != r8) {
            status = 1;
            Coffee_R8 = r8;
        }

        if(Coffee_R9 != r9) {
            status = 1;
            Coffee_R9 = r9;
        }

        if(Coffee_R10 != r10) {
            status = 1;
            Coffee_R10 = r10;
        }

        if(Coffee_R11 != r11) {
            status = 1;
            Coffee_R11 = r11;
        }

        if(Coffee_R12 != r12) {
            status = 1;
            Coffee_R12 = r12;
        }

        if(Coffee_R13 != r13) {
            status = 1;
            Coffee_R13 = r13;
        }

        long now = System.currentTimeMillis() / 1000;

        if(stsDiff==1){
            if(now < Coffee_RV3_SEC + 3600){
                Log.d("NLIB/NC","Got Mpt Reserve3 Update in 1HR, Skip this update.");
                status = 0;
            }
        }
        if(now > Coffee_RV3_SEC + 3600) status = 1;

        if(status == 1){
            Coffee_RV3_SEC = now;
        }

        if(stsFDiff==1){
            status = 1;
        }

        return status;
    }

    /**
     * sm must not be null. Its start and end are copied into CoffeeSleepMode, and the result then
     * passes the one-hour gate on Coffee_SM_SEC.
     */
    public static int SetSleepMode(Sleepmode sm){
        int status = slpDiff;

        if(CoffeeSleepMode.start != sm.start){
            status = 1;
            CoffeeSleepMode.start = sm.start;
        }

        if(CoffeeSleepMode.end != sm.end){
            status = 1;
            CoffeeSleepMode.end = sm.end;
        }

        long now = System.currentTimeMillis() / 1000;

        if(slpDiff==1){
            if(now < Coffee_SM_SEC + 3600){
                Log.d("NLIB/NC","Got Mpt SleepMode Update in 1HR, Skip this update.");
                status = 0;
            }
        }
        if(now > Coffee_SM_SEC + 3600) status = 1;

        if(status == 1){
            Coffee_SM_SEC = now;
        }

        // This check uses slpDiff itself rather than a separate force flag. When slpDiff is 1 the
        // result is therefore 1 even after the gate set it to 0 inside the hour, and the stamp
        // stays where it was.
        if(slpDiff==1){
            status = 1;
        }

        return status;
    }

    /**
     * Gated on Coffee_MM_SEC, with mnyDiff turning on suppression and mnyFDiff forcing 1. For
     * example, with a stamp of 0, any first call returns 1 and stores the current seconds as the
     * new stamp.
     */
    public static int SetMoney(int tube, int bill){

        int status = mnyDiff;

        if(Money_TubeVal != tube){
            status = 1;
            Money_TubeVal = tube;
        }

        if(Money_BillVal != bill){
            status = 1;
            Money_BillVal = bill;
        }

        long now = System.currentTimeMillis() / 1000;

        if(mnyDiff==1){
            if(now < Coffee_MM_SEC + 3600){
                Log.d("NLIB/NC","Got Mpt Money Update in 1HR, Skip this update.");
                status = 0;
            }
        }
        if(now > Coffee_MM_SEC + 3600) status = 1;

        if(status == 1){
            Coffee_MM_SEC = now;
        }

        if(mnyFDiff == 1){
            status = 1;
        }

        return status;
    }

    /**
     * Implemented in native-lib. SetCoffee only treats a result of exactly 1 as enabled.
     */
    public static native int JNIIsEnableStatusAll();

    /**
     * Every argument must be non-null, because equals is called on each one. Since the stored
     * strings start as null, the first call marks all eighteen as changed.
     */
    public static int SetCoffeeExtStr(
            String str1, String str2, String str3, String str4, String str5,
            String str6, String str7, String str8, String str9, String str10,
            String str11, String str12, String str13, String str14, String str15,
            String str16, String str17, String str18){

        int status = extStrDiff;

        if(!str1.equals(CoffeeExtStr1)){
            status = 1;
            CoffeeExtStr1 = str1;
        }

        if(!str2.equals(CoffeeExtStr2)){
            status = 1;
            CoffeeExtStr2 = str2;
        }

        if(!str3.equals(CoffeeExtStr3)){
            status = 1;
            CoffeeExtStr3 = str3;
        }

        if(!str4.equals(CoffeeExtStr4)){
            status = 1;
            CoffeeExtStr4 = str4;
        }

        if(!str5.equals(CoffeeExtStr5)){
            status = 1;
            CoffeeExtStr5 = str5;
        }

        if(!str6.equals(CoffeeExtStr6)){
            status = 1;
            CoffeeExtStr6 = str6;
        }

        if(!str7.equals(CoffeeExtStr7)){
            status = 1;
            CoffeeExtStr7 = str7;
        }

        if(!str8.equals(CoffeeExtStr8)){
            status = 1;
            CoffeeExtStr8 = str8;
        }

        if(!str9.equals(CoffeeExtStr9)){
            status = 1;
            CoffeeExtStr9 = str9;
        }

        if(!str10.equals(CoffeeExtStr10)){
            status = 1;
            CoffeeExtStr10 = str10;
        }

        if(!str11.equals(CoffeeExtStr11)){
            status = 1;
            CoffeeExtStr11 = str11;
        }

        if(!str12.equals(CoffeeExtStr12)){
            status = 1;
            CoffeeExtStr12 = str12;
        }

        if(!str13.equals(CoffeeExtStr13)){
            status = 1;
            CoffeeExtStr13 = str13;
        }

        if(!str14.equals(CoffeeExtStr14)){
            status = 1;
            CoffeeExtStr14 = str14;
        }

        if(!str15.equals(CoffeeExtStr15)){
            status = 1;
            CoffeeExtStr15 = str15;
        }

        if(!str16.equals(CoffeeExtStr16)){
            status = 1;
            CoffeeExtStr16 = str16;
        }

        if(!str17.equals(CoffeeExtStr17)){
            status = 1;
            CoffeeExtStr17 = str17;
        }

        if(!str18.equals(CoffeeExtStr18)){
            status = 1;
            CoffeeExtStr18 = str18;
        }

        long now = System.currentTimeMillis() / 1000;

        if(extStrDiff==1){
            if(now < CoffeeExtStr_SEC + 3600){
                Log.d("NLIB/NC","Got Mpt HW-EXTSTR Update in 1HR, Skip this update.");
                status = 0;
            }
        }
        if(now > CoffeeExtStr_SEC + 3600) status = 1;

        if(status == 1){
            CoffeeExtStr_SEC = now;
        }

        // As in SetSleepMode, the final override tests the same extStrDiff flag that turned on
        // suppression. A flag of 1 therefore always ends in 1, while the stamp only moves when the
        // gate itself passed.
        if(extStrDiff==1){
            status = 1;
        }

        return status;

    }

    /**
     * Stores twenty integer readings and gates the result on CoffeeExt_SEC.
     */
    public static int SetCoffeeExt( int x1, int x2, int x3, int x4, int x5,
                                    int x6, int x7, int x8, int x9, int x10,
                                    int x11, int x12, int x13, int x14, int x15,
                                    int x16, int x17, int x18, int x19, int x20){

        int status = extDiff;

        if(CoffeeExt1 != x1){
            status = 1;
            CoffeeExt1 = x1;
        }

        if(CoffeeExt2 != x2){
            status = 1;
            CoffeeExt2 = x2;
        }

        if(CoffeeExt3 != x3){
            status = 1;
            CoffeeExt3 = x3;
        }

        if(CoffeeExt4 != x4){
            status = 1;
            CoffeeExt4 = x4;
        }

        if(CoffeeExt5 != x5){
            status = 1;
            CoffeeExt5 = x5;
        }

        if(CoffeeExt6 != x6){
            status = 1;
            CoffeeExt6 = x6;
        }

        if(CoffeeExt7 != x7){
            status = 1;
            CoffeeExt7 = x7;
        }

        if(CoffeeExt8 != x8){
            status = 1;
            CoffeeExt8 = x8;
        }

        if(CoffeeExt9 != x9){
            status = 1;
            CoffeeExt9 = x9;
        }

        if(CoffeeExt10 != x10){
            status = 1;
            CoffeeExt10 = x10;
        }

        if(CoffeeExt11 != x11){
            status = 1;
            CoffeeExt11 = x11;
        }

        if(CoffeeExt12 != x12){
            status = 1;
            CoffeeExt12 = x12;
        }

        if(CoffeeExt13 != x13){
            status = 1;
            CoffeeExt13 = x13;
        }

        if(CoffeeExt14 != x14){
            status = 1;
            CoffeeExt14 = x14;
        }

        if(CoffeeExt15 != x15){
            status = 1;
            CoffeeExt15 = x15;
        }

        if(CoffeeExt16 != x16){
            status = 1;
            CoffeeExt16 = x16;
        }

        if(CoffeeExt17 != x17){
            status = 1;
            CoffeeExt17 = x17;
        }

        if(CoffeeExt18 != x18){
            status = 1;
            CoffeeExt18 = x18;
        }

        if(CoffeeExt19 != x19){
            status = 1;
            CoffeeExt19 = x19;
        }

        if(CoffeeExt20 != x20){
            status = 1;
            CoffeeExt20 = x20;
        }

        long now = System.currentTimeMillis() / 1000;

        if(extDiff==1){
            if(now < CoffeeExt_SEC + 3600){
                Log.d("NLIB/NC","Got Mpt HW-EXT Update in 1HR, Skip this update.");
                status = 0;
            }
        }
        if(now > CoffeeExt_SEC + 3600) status = 1;

        if(status == 1){
            CoffeeExt_SEC = now;
        }

        // extDiff is checked again here, so when it is 1 the result is 1 even inside the hour.
        if(extDiff==1){
            status = 1;
        }

        return status;
    }

    /**
     * Starts from stsDiff. Changes to temperatures and probe readings mark a report as due only
     * when the native switch returns 1. Changes to ice status, compressor status, soda status and
     * soda pressure are stored but never mark one. Door, ice-percent and waste-percent changes
     * always mark one.
     */
    public static int SetCoffee(int bt, int it, int is, int ics, int st,
                                int ss, int sp,  int s1, int s2, int dm, int dc,
                                int ip, int wp, int ws1){

        int status = stsDiff;

        if(Coffee_BoilerTemp != bt){
            // The native call runs once for each changed gated field. Whatever it returns, the new
            // reading is still stored, so a change seen while the switch is off is not reported
            // later.
            if(JNIIsEnableStatusAll() == 1){
                status = 1;
            }
            Coffee_BoilerTemp = bt;
        }

        if(Coffee_IceTemp != it){
            if(JNIIsEnableStatusAll() == 1){
                status = 1;
            }
            Coffee_IceTemp = it;
        }

        // The value is updated without touching status, so this field alone never triggers a
        // report.
        if(Coffee_IceStatus != is){
            Coffee_IceStatus = is;
        }

        if(Coffee_IceCompStatus != ics) {
            Coffee_IceCompStatus = ics;
        }

        if(Coffee_SodaTemp != st){
            if(JNIIsEnableStatusAll() == 1){
                status = 1;
            }
            Coffee_SodaTemp = st;
        }

        if(Coffee_SodaStatus != ss){
            Coffee_SodaStatus = ss;
        }

        if(Coffee_SodaPsi != sp ){
            Coffee_SodaPsi = sp;
        }

        if(Coffee_SodaProbe1 != s1){
            if(JNIIsEnableStatusAll() == 1){
                status = 1;
            }
            Coffee_SodaProbe1 = s1;
        }

        if(Coffee_SodaProbe2 != s2){
            if(JNIIsEnableStatusAll() == 1){
                status = 1;
            }
            Coffee_SodaProbe2 = s2;
        }

        if(Coffee_SodaWaterProbe1 != ws1){
            if(JNIIsEnableStatusAll() == 1){
                status = 1;
            }
            Coffee_SodaWaterProbe1 = ws1;
        }

        // Door changes bypass the native switch and set status directly, although the hourly
        // suppression below can still clear it.
        if(Coffee_DoorMain != dm){
            status = 1;
            Coffee_DoorMain = dm;
        }

        if(Coffee_DoorCash != dc){
            status = 1;
            Coffee_DoorCash = dc;
        }

        if(Coffee_IcePercent != ip){
            status = 1;
            Coffee_IcePercent = ip;
        }

        if(Coffee_WastePercent != wp){
            status = 1;
            Coffee_WastePercent = wp;
        }

        long now = System.currentTimeMillis() / 1000;

        if(stsDiff==1){
            if(now < Coffee_HW_SEC + 3600){
                Log.d("NLIB/NC","Got Mpt HW Update in 1HR, Skip this update.");
                status = 0;
            }
        }
        if(now > Coffee_HW_SEC + 3600) status = 1;

        if(status == 1){
            Coffee_HW_SEC = now;
        }

        // A stsFDiff of 1 forces 1 after the Coffee_HW_SEC stamp has been handled, so a forced
        // report does not restart the hour.
        if(stsFDiff==1){
            status = 1;
        }

        return status;
    }

    /**
     * A plain holder of payment details with public mutable fields. No method shown here reads it.
     */
    public static class PaymentMeta {
        public String serviceType;
        public String accountID;
        public String targetID;
        public String optionID;
        public String sessionID;
        public double serviceAmount;
        public int serviceChange;
        public String option;
        public String option2;
        public int vendingDiscount;
        public int vendingCampaign;
        public String PayDetail;
        public String PayReference;
        public String PayDetail2;

        public PaymentMeta(
                String serviceType,
                String accountID,
                String targetID,
                String optionID,
                String sessionID,
                Double serviceAmount,
                int serviceChange,
                String option,
                String option2,
                int vendingDiscount,
                int vendingCampaign,
                String PayDetail,
                String PayReference,
                String PayDetail2
        ){
            this.serviceType = serviceType;
            this.accountID = accountID;
            this.targetID = targetID;
            this.optionID = optionID;
            this.sessionID = sessionID;
            // Assigning the boxed Double to the primitive field unboxes it, so passing null for
            // serviceAmount throws a NullPointerException.
            this.serviceAmount = serviceAmount;
            this.serviceChange = serviceChange;
            this.option = option;
            this.option2 = option2;
            this.vendingDiscount = vendingDiscount;
            this.vendingCampaign = vendingCampaign;
            this.PayDetail = PayDetail;
            this.PayReference = PayReference;
            this.PayDetail2 = PayDetail2;
        }
    }
}
