package com.calmeria.rd.kiosk.intent;

import java.io.Serializable;

/**
 * The "Act" extra of com.calmeria.rd.kiosk.chain.coin.action.on: the names of the action's
 * arguments, the first naming the card mode (CARD, CARDON, CARDOFF, CARDAUTO).
 */
public class ActionIntent implements Serializable {
    public String[] ArgvVarNameList;
}
