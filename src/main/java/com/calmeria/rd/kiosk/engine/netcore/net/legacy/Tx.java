/*
 * Plain mutable record with only public fields and no methods, holding identifier and option
 * strings, a double service amount and many int counters. Callers read and write the fields
 * directly, so any rule tying one field to another lives with those callers, not here.
 */
package com.calmeria.rd.kiosk.engine.netcore.net.legacy;

public class Tx {
    public String sessionID;
    public String accountID;
    public String targetID;
    public String option;
    public String option2;
    public double serviceAmount;
    public int serviceChange;
    public String serviceType;
    public String optionID;
    public String PayDetail;
    public String PayDetail2;
    public String tmpCreditReference;
    public String tmpVendingOrderID;
    public String tmpPayReference;
    public String PayType;
    public int tmpVendingCampaign;
    public int tmpVendingDiscount;
    public int tmpPdpaAccept;

    /**
     * None of the int fields from here down has an initializer, so each reads as zero until a
     * caller assigns it.
     */
    public int CoinChanging;
    public int CoinInfo_B1;
    public int CoinInfo_B10;
    public int CoinInfo_B100;
    public int CoinInfo_B1000;
    public int CoinInfo_B100K;
    public int CoinInfo_B10K;
    public int CoinInfo_B2;
    public int CoinInfo_B20;
    public int CoinInfo_B20K;
    public int CoinInfo_B2K;
    public int CoinInfo_B5;
    public int CoinInfo_B50;
    public int CoinInfo_B500;
    public int CoinInfo_B50K;
    public int CoinInfo_B5K;
    public int CoinInfo_C01;
    public int CoinInfo_C02;
    public int CoinInfo_C05;
    public int CoinInfo_C1;
    public int CoinInfo_C10;
    public int CoinInfo_C2;
    public int CoinInfo_C5;
    public int CoinInfo_C_C01;
    public int CoinInfo_C_C02;
    public int CoinInfo_C_C05;
    public int CoinInfo_C_C1;
    public int CoinInfo_C_C10;
    public int CoinInfo_C_C2;
    public int CoinInfo_C_C5;
    public int CoinInfo_Cashless;
    public int CoinInfo_CountryCode;
    public int CoinInfo_Cashtype;
    public int CoinInfo_Cashpromo;

}
