/*
 * Builds the IntentFilter under which Netcore's broadcast receiver listens, by adding each string
 * of NETCORE_ACTIONS in turn. Each call returns a new filter, so separate registrations never
 * share one. IntentFilter matches an action by its whole string, not by prefix, which is why every
 * variant is listed by itself, such as net.open beside net.open.v3.*, or reference.update beside
 * reference.update.xcoin. Two entries, net.add.data.offline and net.next.payment.sync, equal
 * IntentCore's ACTION_ADD_DATA_OFFLINE and ACTION_NEXT_PAYMENT_SYNC, so a receiver registered with
 * this filter also matches those broadcasts of IntentCore.
 */
package com.calmeria.rd.kiosk.intent;

import android.content.IntentFilter;

public class IntentFactory {

    /**
     * The actions that Netcore's receiver handles, and no others.
     */
    private static final String[] NETCORE_ACTIONS = {
            "com.calmeria.rd.kiosk.net.kill",
            "com.calmeria.rd.kiosk.net.cmd.upgrade",
            "com.calmeria.rd.kiosk.net.cmd.syscall",
            "com.calmeria.rd.kiosk.get.boxid",
            "com.calmeria.rd.kiosk.log.save",
            "com.calmeria.rd.kiosk.net.log",
            "com.calmeria.rd.kiosk.net.var",
            "com.calmeria.rd.kiosk.net.start",
            "com.calmeria.rd.kiosk.net.start.test",
            "com.calmeria.rd.kiosk.net.reference.create",
            "com.calmeria.rd.kiosk.net.coin.action.payout",
            "com.calmeria.rd.kiosk.net.coin.action.payout.v3",
            "com.calmeria.rd.kiosk.net.reference.update.xcoin",
            "com.calmeria.rd.kiosk.net.reference.update",
            "com.calmeria.rd.kiosk.net.reference.flush",
            "com.calmeria.rd.kiosk.net.alarm",
            "com.calmeria.rd.kiosk.net.alarm.clear",
            "com.calmeria.rd.kiosk.net.error",
            "com.calmeria.rd.kiosk.net.service.status",
            "com.calmeria.rd.kiosk.net.sms",
            "com.calmeria.rd.kiosk.net.problem",
            "com.calmeria.rd.kiosk.net.catlog",
            "com.calmeria.rd.kiosk.net.problem2",
            "com.calmeria.rd.kiosk.net.promotion",
            "com.calmeria.rd.kiosk.net.get.account.extra",
            "com.calmeria.rd.kiosk.net.add.data.offline",
            "com.calmeria.rd.kiosk.net.add.data",
            "com.calmeria.rd.kiosk.net.get.account.info",
            "com.calmeria.rd.kiosk.net.get.pay.info",
            "com.calmeria.rd.kiosk.net.pay.ext",
            "com.calmeria.rd.kiosk.net.coffee.reserve.status2",
            "com.calmeria.rd.kiosk.net.coffee.reserve.status",
            "com.calmeria.rd.kiosk.net.fwcmd",
            "com.calmeria.rd.kiosk.net.sleep.mode",
            "com.calmeria.rd.kiosk.net.money.status",
            "com.calmeria.rd.kiosk.net.coffee.status",
            "com.calmeria.rd.kiosk.net.coffee.status.extstr",
            "com.calmeria.rd.kiosk.net.coffee.status.ext",
            "com.calmeria.rd.kiosk.net.pay",
            "com.calmeria.rd.kiosk.net.refill",
            "com.calmeria.rd.kiosk.net.refill.spiral",
            "com.calmeria.rd.kiosk.net.permit.new",
            "com.calmeria.rd.kiosk.net.permit",
            "setboxid",
            "com.calmeria.rd.kiosk.net.cmd.location",
            "com.calmeria.rd.kiosk.chain.coin.action.on",
            "com.calmeria.rd.kiosk.chain.coin.action.pause",
            "com.calmeria.rd.kiosk.chain.coin.action.back",
            "com.calmeria.rd.kiosk.chain.coin.cardless.req",
            "com.calmeria.rd.kiosk.chain.coin.cardless",
            "com.calmeria.rd.kiosk.net.coffee.disable",
            "com.calmeria.rd.kiosk.net.open.service",
            "com.calmeria.rd.kiosk.net.open",
            "com.calmeria.rd.kiosk.net.open.v3.malay",
            "com.calmeria.rd.kiosk.net.open.v3.singa",
            "com.calmeria.rd.kiosk.net.open.v3.dubai",
            "com.calmeria.rd.kiosk.net.next.payment.sync",
            "com.calmeria.rd.kiosk.net.kyc.taobin.facecompare",
    };

    /**
     * The filter sets no data types or categories, so the action list alone decides what it
     * matches; listening for a new action means adding its exact string to the array.
     */
    public static IntentFilter CreateIntentFilterForNetCore() {
        IntentFilter filter = new IntentFilter();
        // The array's order has no effect on matching, only on the order in which actions are
        // added.
        for (String action : NETCORE_ACTIONS) {
            filter.addAction(action);
        }
        return filter;
    }
}
