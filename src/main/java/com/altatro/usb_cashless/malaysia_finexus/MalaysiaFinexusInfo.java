/*
 * One transaction record stored in MalaysiaFinexusMapping under its ReferenceID; DateTime is the
 * insertion time in epoch milliseconds. Clone() makes a field copy, which is fully independent
 * because every field is a String or a long.
 */
package com.altatro.usb_cashless.malaysia_finexus;

public class MalaysiaFinexusInfo implements Cloneable
{
    String ReferenceID = "";
    String AmtTxn = "";
    String LocalTxnDTTime = "";
    String STAN = "";
    String AuthIdResp = "";
    String MRN = "";
    String RRN = "";
    long DateTime = 0;

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    public MalaysiaFinexusInfo Clone()
    {
        MalaysiaFinexusInfo copy = new MalaysiaFinexusInfo();
        try
        {
            copy = (MalaysiaFinexusInfo) this.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return copy;
    }
}
