/*
 * Runs as an Android service that reads a smart card through a USB reader and hands the card's
 * fields to IntentCore. Each start registers a USB receiver and asks permission for the first
 * supported device. Once permission arrives, the reader is opened. When the reader reports a card
 * present, a warm reset and a protocol selection run, and then a chain of AsyncTasks sends one
 * command at a time. curIDCardState names the step whose reply is awaited, and onProgressUpdate
 * checks that reply and starts the next command, so each step runs only after the previous reply
 * is handled on the main thread. The collected fields and an image built from 21 blocks go to
 * TransmitEnd, and then CloseTask, a 10-second timer or onDestroy releases the reader.
 */
package com.calmeria.rd.kiosk.engine.netcore.util;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.acs.smartcard.Reader;
import com.calmeria.rd.kiosk.engine.netcore.net.Netcore;
import com.calmeria.rd.kiosk.intent.IntentCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class IDCardReader extends Service {
    /**
     * Used both for the permission PendingIntent and in the receiver's filter; the two must match
     * for the permission result to reach mReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.calmeria.rd.kiosk.engine.netcore.util.USB_PERMISSION";

    /**
     * Replaced on every start; all tasks and the receiver use whichever instance is current when
     * they run.
     */
    private Reader mReader;
    // True from registerReceiver until onDestroy releases the receiver and the reader.
    private boolean mRegistered;
    private UsbManager mManager;
    private PendingIntent mPermissionIntent;
    private ArrayAdapter<String> mReaderAdapter;

    private static final String TAG = "NETCORE/ID";
    /**
     * Read from native code on each onStartCommand. A nonzero showToast enables every toast in
     * this class, and showAccept together with buildNum decides the early exit.
     */
    int buildNum ,showToast,showAccept;
    Context CTX;

    /**
     * Implemented in native-lib. A return of 1 from JNIAppIsMaintenance sends TransmitEnd down the
     * permit path instead of publishing the fields.
     */
    public native int JNIGetBuildNum();
    public native int JNIReadShowToast();
    public native int JNIReadShowAccept();
    public native int JNIAppIsMaintenance();

    static {
        // Loaded when the class initialises, so the library is present before any native method is
        // called.
        System.loadLibrary("native-lib");
    }

    public IDCardReader(){ }

    /**
     * Indexed by the power action value only to label a log line; the code here only ever passes
     * CARD_WARM_RESET.
     */
    private static final String[] powerActionStrings = {
            "Power Down",
            "Cold Reset",
            "Warm Reset"
    };

    /**
     * Indexed by the card state after onStateChange clamps it; the "Present" entry is matched by
     * text to start a read.
     */
    private static final String[] stateStrings = {
            "Unknown",
            "Absent",
            "Present",
            "Swallowed",
            "Powered",
            "Negotiable",
            "Specific"
    };

    /**
     * Slot from the most recent Present change; every command built afterwards targets it.
     */
    private int slotNumSelected;

    private static boolean isReadyStart = false;
    private static boolean finishDone = false;

    /**
     * Set just before each TransmitTask starts, so the reply handler knows which step's reply it
     * is checking.
     */
    private String curIDCardState;

    /**
     * First step of the chain, started by SetProtocolTask. Each Call, Get and Data method follows
     * the same pattern: it builds a single-line command for the selected slot, passes controlCode
     * -1 so TransmitTask uses transmit rather than control, sets the state name and starts the
     * task.
     */
    private void CallTransmitT1_CID(){
        TransmitParams param = new TransmitParams();
            param.slotNum = slotNumSelected;
            param.controlCode = -1;
            param.commandString = "00A4040008A000000054480001";

            logMsg("Slot " + slotNumSelected + ": Transmitting APDU...");

            curIDCardState = "T1";
            new TransmitTask().execute(param);
    }

    /**
     * Sent only after the T1 reply matches; its own reply is checked under T1R.
     */
    private void GetTransmitT1_CID(){
        TransmitParams param = new TransmitParams();
            param.slotNum = slotNumSelected;
            param.controlCode = -1;
            param.commandString = "80b0000402000d";

            logMsg("Slot " + slotNumSelected + ": Transmitting APDU...");

            curIDCardState = "T1R";
            new TransmitTask().execute(param);
    }

    /**
     * Its reply is handled under T1D, where the first 13 bytes become cid.
     */
    private void DataTransmitT1_CID(){
        TransmitParams param = new TransmitParams();
            param.slotNum = slotNumSelected;
            param.controlCode = -1;
            param.commandString = "00c000000d";

            logMsg("Slot " + slotNumSelected + ": Transmitting APDU...");

            curIDCardState = "T1D";
            new TransmitTask().execute(param);
    }

    private void CallTransmitT1X_BP1NO(){ //temp test only
        TransmitParams param = new TransmitParams();
            param.slotNum = slotNumSelected;
            param.controlCode = -1;
            param.commandString = "80b0161902000b";

            logMsg("Slot " + slotNumSelected + ": Transmitting APDU... (TEST)");

            curIDCardState = "T1X";
            new TransmitTask().execute(param);
    }

    /**
     * The reply is checked under T2; on a match, DataTransmitT2_FNTH fetches the bytes that T2D
     * turns into fnTh.
     */
    private void CallTransmitT2_FNTH(){
        TransmitParams param = new TransmitParams();
            param.slotNum = slotNumSelected;
            param.controlCode = -1;
            param.commandString = "80b00011020064";

            logMsg("Slot " + slotNumSelected + ": Transmitting APDU...");

            curIDCardState = "T2";
            new TransmitTask().execute(param);
    }

    private void DataTransmitT2_FNTH(){
        TransmitParams param = new TransmitParams();
            param.slotNum = slotNumSelected;
            param.controlCode = -1;
            param.commandString = "00c0000064";

            logMsg("Slot " + slotNumSelected + ": Transmitting APDU...");

            curIDCardState = "T2D";
            new TransmitTask().execute(param);
    }

    /**
     * The reply is checked under T3; the follow-up reply is cut to 126 bytes under T3D to fill
     * addr.
     */
    private void CallTransmitT3_ADDR(){
        TransmitParams param = new TransmitParams();
            param.slotNum = slotNumSelected;
            param.controlCode = -1;
            param.commandString = "80b0157902007e";

            logMsg("Slot " + slotNumSelected + ": Transmitting APDU...");

            curIDCardState = "T3";
            new TransmitTask().execute(param);
    }

    private void DataTransmitT3_ADDR(){
        TransmitParams param = new TransmitParams();
            param.slotNum = slotNumSelected;
            param.controlCode = -1;
            param.commandString = "00c000007e";

            logMsg("Slot " + slotNumSelected + ": Transmitting APDU...");

            curIDCardState = "T3D";
            new TransmitTask().execute(param);
    }

    /**
     * The reply is checked under T4; the follow-up reply fills fnEn under T4D.
     */
    private void CallTransmitT4_FNEN(){
        TransmitParams param = new TransmitParams();
            param.slotNum = slotNumSelected;
            param.controlCode = -1;
            param.commandString = "80b00075020064";

            logMsg("Slot " + slotNumSelected + ": Transmitting APDU...");

            curIDCardState = "T4";
            new TransmitTask().execute(param);
    }

    private void DataTransmitT4_FNEN(){
        TransmitParams param = new TransmitParams();
            param.slotNum = slotNumSelected;
            param.controlCode = -1;
            param.commandString = "00c0000064";

            logMsg("Slot " + slotNumSelected + ": Transmitting APDU...");

            curIDCardState = "T4D";
            new TransmitTask().execute(param);
    }

    /**
     * The reply is checked under T5; the follow-up reply supplies the 8 bytes kept as bd.
     */
    private void CallTransmitT5_BODY(){
        TransmitParams param = new TransmitParams();
            param.slotNum = slotNumSelected;
            param.controlCode = -1;
            param.commandString = "80b000d9020008";

            logMsg("Slot " + slotNumSelected + ": Transmitting APDU...");

            curIDCardState = "T5";
            new TransmitTask().execute(param);
    }

    private void DataTransmitT5_BODY(){
        TransmitParams param = new TransmitParams();
            param.slotNum = slotNumSelected;
            param.controlCode = -1;
            param.commandString = "00c0000008";

            logMsg("Slot " + slotNumSelected + ": Transmitting APDU...");

            curIDCardState = "T5D";
            new TransmitTask().execute(param);
    }

    /**
     * The reply is checked under T6; the single byte fetched next becomes gender, and then the
     * image loop begins.
     */
    private void CallTransmitT6_GEND(){
        TransmitParams param = new TransmitParams();
            param.slotNum = slotNumSelected;
            param.controlCode = -1;
            param.commandString = "80b000e1020001";

            logMsg("Slot " + slotNumSelected + ": Transmitting APDU...");

            curIDCardState = "T6";
            new TransmitTask().execute(param);
    }

    private void DataTransmitT6_GEND(){
        TransmitParams param = new TransmitParams();
            param.slotNum = slotNumSelected;
            param.controlCode = -1;
            param.commandString = "00c0000001";

            logMsg("Slot " + slotNumSelected + ": Transmitting APDU...");

            curIDCardState = "T6D";
            new TransmitTask().execute(param);
    }

    /**
     * Number of image block commands already sent. It is 1 after the first send and 21 after the
     * last, and the T7D step branches on it.
     */
    private int xBlockRun = 0;
    /**
     * Twenty-one read commands are issued in order, one per image block, and only the last entry
     * differs from the rest. The counts 20 and 21 used in DataTransmitT7I_IMG and in the T7D step
     * depend on this length.
     */
    private String[] xBlockImg = {
            "80b0017b0200ff",
            "80b0027a0200ff",
            "80b003790200ff",
            "80b004780200ff",
            "80b005770200ff",
            "80b006760200ff",
            "80b007750200ff",
            "80b008740200ff",
            "80b009730200ff",
            "80b00a720200ff",
            "80b00b710200ff",
            "80b00c700200ff",
            "80b00d6f0200ff",
            "80b00e6e0200ff",
            "80b00f6d0200ff",
            "80b0106c0200ff",
            "80b0116b0200ff",
            "80b0126a0200ff",
            "80b013690200ff",
            "80b014680200ff",
            "80b01567020014"
    };
    /**
     * Collects block data from CallTransmitT7_IMG_START until the final T7D step, which takes the
     * bytes, closes the stream and nulls it.
     */
    ByteArrayOutputStream imgStream;

    /**
     * Discards any buffer left from an earlier read, so blocks from two reads are never mixed.
     */
    private void CallTransmitT7_IMG_START(){
        try {
            if(imgStream!= null){
                imgStream.close();
                imgStream = null;
            }
            imgStream = new ByteArrayOutputStream( );
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The counter must restart at 0 because NEXT uses it as the array index; a leftover value
        // of 21 would index past xBlockImg.
        xBlockRun = 0;
        CallTransmitT7_IMG_NEXT();
    }

    private void CallTransmitT7_IMG_NEXT(){
        TransmitParams param = new TransmitParams();
            param.slotNum = slotNumSelected;
            param.controlCode = -1;
            // Post-increment sends the entry at the old value: with a counter of 0, xBlockImg[0]
            // is sent and the counter becomes 1, which is the number logged below.
            param.commandString = xBlockImg[xBlockRun++];

            logMsg("Slot " + slotNumSelected + ": Transmitting APDU... " + xBlockRun);

            curIDCardState = "T7I";
            new TransmitTask().execute(param);
    }

    /**
     * Called by the T7D step when the counter is 20, so it sends xBlockImg[20], the last entry,
     * and leaves the counter at 21.
     */
    private void CallTransmitT7_IMG_DONE(){
        CallTransmitT7_IMG_NEXT();
    }

    private void DataTransmitT7I_IMG(){
        TransmitParams param = new TransmitParams();
            param.slotNum = slotNumSelected;
            param.controlCode = -1;
            // A counter of 21 means the last block command was sent, so the shorter request is
            // used; its trailing byte equals the one the final xBlockImg entry ends with. Every
            // other block uses the 0xFF form.
            param.commandString = (xBlockRun==21) ? "00c0000014" : "00c00000FF" ;

            logMsg("Slot " + slotNumSelected + ": Transmitting APDU...");

            curIDCardState = "T7D";
            new TransmitTask().execute(param);
    }

    /**
     * Filled along the chain: cid at T1D, fnTh at T2D, addr at T3D, fnEn at T4D, bd at T5D and
     * gender at T6D. They keep their values between reads until overwritten.
     */
    String cid;
    String fnTh;
    String fnEn;
    String addr;
    String bd;
    String gender;

    /**
     * In maintenance mode, a missing or empty cid sends the "rpypermit" error event and then
     * closes the reader. A present cid goes to Netcore.SendPermit2 and returns before CloseTask,
     * so the reader stays open on that path until the timeout. Otherwise the card fields are
     * published and the reader is closed.
     */
    private void TransmitEnd(String cid, String addr,String fnen,String fnth,String gen, String bd){
        if(JNIAppIsMaintenance() == 1){
            if((cid==null)||(cid.length()<=0)){
                IntentCore.SendNativeEvent("rpypermit","error");
            }else{
                if(cid.length()==13) {
                    // For a 13-character number, substring(9) keeps characters 9 to 12, so only
                    // the last four appear in the log.
                    Log.d(TAG,"GOT CID >> XXXXXXXXX" + cid.substring(9));
                }else{
                    Log.d(TAG,"GOT CID >> LEN?");
                }
                Netcore.SendPermit2(cid);
                return;
            }
        }else {
            // The three status variables are set first, then the six card fields through
            // SendVarStrHidden, and EventIDCard is evaluated last.
            IntentCore.SendVarStr("IDCardStatus", "OK");
            IntentCore.SendVarStr("IDCardReady", "OK");
            IntentCore.SendVarStr("IDCardData", "DONE");

            IntentCore.SendVarStrHidden("IDNum", cid);
            IntentCore.SendVarStrHidden("IDAddress", addr);
            IntentCore.SendVarStrHidden("IDFullNameEng", fnen);
            IntentCore.SendVarStrHidden("IDFullNameThai", fnth);
            IntentCore.SendVarStrHidden("IDGender", gen);
            IntentCore.SendVarStrHidden("IDBirthdate", bd);

            IntentCore.SendEventEvaluate("EventIDCard");
        }

        new CloseTask().execute();
    }

    /**
     * Sent once a card is seen, before any command; IDCardData moves from START to DONE or ERROR
     * later.
     */
    private void IntentCore_Start(){
        IntentCore.SendVarStr("IDCardStatus", "OK");
        IntentCore.SendVarStr("IDCardReady", "OK");
        IntentCore.SendVarStr("IDCardData", "START");
        IntentCore.SendEventEvaluate("EventIDCard");
    }

    /**
     * Sent for every reader state change other than Present, including a card leaving the slot;
     * all three status variables become ERROR.
     */
    private void IntentCore_ErrorHw(){
        IntentCore.SendVarStr("IDCardStatus", "ERROR");
        IntentCore.SendVarStr("IDCardReady", "ERROR");
        IntentCore.SendVarStr("IDCardData", "ERROR");
        IntentCore.SendEventEvaluate("EventIDCard");
    }

    /**
     * Sent when a reply does not match or the image cannot be stored. Status and Ready stay OK,
     * and the chain stops because no next command is started.
     */
    private void IntentCore_ErrorData(){
        IntentCore.SendVarStr("IDCardStatus", "OK");
        IntentCore.SendVarStr("IDCardReady", "OK");
        IntentCore.SendVarStr("IDCardData", "ERROR");
        IntentCore.SendEventEvaluate("EventIDCard");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The application context is kept for toasts raised from the image step and handed to
        // IntentCore.
        CTX  = getApplicationContext();
        IntentCore.OWN = "USBEXT";
        IntentCore.setCTX(CTX);

        buildNum = JNIGetBuildNum();
        showToast = JNIReadShowToast();
        showAccept = JNIReadShowAccept();

        // The early exit happens only when showAccept is 0 and buildNum is below 33. For example,
        // 32 exits and 33 continues, and a nonzero showAccept always continues.
        if(showAccept==0){
            if(buildNum<33) {
                if (showToast != 0) Toast.makeText(this, " ไม่รองรับ (" + buildNum + ")", Toast.LENGTH_LONG).show();
                // Releases an earlier read's receiver and reader if one is still registered.
                // START_NOT_STICKY tells the system not to recreate the service for this start.
                onDestroy();
                return START_NOT_STICKY;
            }
        }else{
            if(showToast != 0) Toast.makeText(this, " กดใช้งาน (" + buildNum + ") ครั้งแรก", Toast.LENGTH_LONG).show();
        }

        if(showToast != 0) Toast.makeText(this, "เริ่มอ่านบัตรประชาชน ... ("+showToast+")", Toast.LENGTH_LONG).show();

        mManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        IntentCore.SendVarStr("IDCardState", "OPEN");

        // A start while an earlier read is still open ends that read first.
        if (mRegistered) {
            onDestroy();
        }

        // The listener is attached before OpenTask opens the reader, so state changes reported
        // after opening reach it.
        mReader = new Reader(mManager);
        mReader.setOnStateChangeListener(new Reader.OnStateChangeListener() {

            @Override
            public void onStateChange(int slotNum, int prevState, int currState) {
                // Any state outside CARD_UNKNOWN..CARD_SPECIFIC is treated as CARD_UNKNOWN before
                // it is used as an index into stateStrings.
                if (prevState < Reader.CARD_UNKNOWN
                        || prevState > Reader.CARD_SPECIFIC) {
                    prevState = Reader.CARD_UNKNOWN;
                }

                if (currState < Reader.CARD_UNKNOWN
                        || currState > Reader.CARD_SPECIFIC) {
                    currState = Reader.CARD_UNKNOWN;
                }

                logMsg("Slot " + slotNum + ": "
                        + stateStrings[prevState] + " -> "
                        + stateStrings[currState]);

                // Only a change into Present starts a read; its slot becomes slotNumSelected so
                // every later command targets the same slot.
                if(stateStrings[currState].equals("Present")){
                    IntentCore.SendVarStr("IDCardState", "PRESENT");
                    IntentCore_Start();

                    PowerParams param = new PowerParams();
                    param.slotNum = slotNum;
                    param.action = Reader.CARD_WARM_RESET;
                    slotNumSelected = slotNum;
                    logMsg("Slot " + slotNum + ": "
                            + powerActionStrings[param.action] + "...");
                    new PowerTask().execute(param);
                }else {
                    // This does not cancel a chain already running; it only reports the hardware
                    // error event.
                    IntentCore_ErrorHw();
                }
            }

        });

        // Only logs which attached devices the reader supports; nothing is opened here.
        for (UsbDevice device : mManager.getDeviceList().values()) {
            if (mReader.isSupported(device)) {
                logMsg(device.getDeviceName() + ", SUPPORTED");
            } else {
                logMsg("" + device.getDeviceName());
            }
        }

        // Uses the same action constant as the filter below, so the system's permission answer
        // comes back to mReceiver.
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(
                ACTION_USB_PERMISSION), 0);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Registration and mRegistered are set together; onDestroy undoes both only while the flag
        // is true, so a second call releases nothing.
        registerReceiver(mReceiver, filter);
        mRegistered = true;

        // The permission request and the timeout run in onPostExecute on the main thread, after an
        // empty background step.
        new MyToast().execute();

        return START_STICKY;
    }

    /**
     * doInBackground does nothing, so this task only defers work to onPostExecute.
     */
    private class MyToast extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            for (UsbDevice device : mManager.getDeviceList().values()) {
                if (mReader.isSupported(device)) {
                    // Permission is requested for the first supported device only; the answer
                    // arrives later as an ACTION_USB_PERMISSION broadcast.
                    mManager.requestPermission(device, mPermissionIntent);
                    break;
                }
            }

            // give up after 10 seconds
            final Handler handler = new Handler();
            // The timer is never cancelled, so it fires 10 seconds after each start even when the
            // read already finished. By then mRegistered is false and onDestroy only shows its
            // toast.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(showToast != 0) Toast.makeText(getApplicationContext(), "ไม่สามารถอ่านข้อมูลได้ (10 วิ) ("+showToast+")", Toast.LENGTH_SHORT).show();
                    onDestroy();
                }
            }, 10000);
        }
    }

    @Override
    public void onDestroy() {
        // Shows a toast when enabled and ends the read: the receiver goes and the reader closes,
        // once. It is also called directly from the timeout, from CloseTask, from the early exit
        // and from a new start, and such a direct call does not stop the service by itself.
        if(showToast != 0) Toast.makeText(this, "สิ้นสุดการอ่านบัตรประชาชน... ("+showToast+")", Toast.LENGTH_LONG).show();
        // The guard makes repeated calls from the timer, CloseTask and new starts release the
        // receiver and reader just once per registration.
        if (mRegistered) {
            mRegistered = false;
            unregisterReceiver(mReceiver);
            mReader.close();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service only does work through onStartCommand.
        return null;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a granted answer with a device present opens the reader; OpenTask does the
            // opening off the main thread.
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks on the receiver object itself, since this refers to the anonymous
                // BroadcastReceiver.
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if(device != null){
                            logMsg("Opening reader: " + device.getDeviceName() + " ...");
                            new OpenTask().execute(device);
                        }
                    } else {
                        logMsg("Permission denied for device " + device.getDeviceName());
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action) || UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                synchronized (this) {
                    // On attach or detach the device list is only logged again; the reader is
                    // neither reopened nor closed here.
                    for (UsbDevice listed : mManager.getDeviceList().values()) {
                        if (mReader.isSupported(listed)) {
                            logMsg(listed.getDeviceName() + ", SUPPORTED");
                        } else {
                            logMsg("" + listed.getDeviceName());
                        }
                    }

                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null && device.equals(mReader.getDevice())) {
                    }
                }
            }
        }
    };

    /**
     * Holders that pass inputs into the AsyncTasks and carry results back. Each result holds an
     * Exception instead of throwing it, so the main-thread callback can log it.
     */
    private class SetProtocolParams {
        public int slotNum;
        public int preferredProtocols;
    }

    private class SetProtocolResult {
        public int activeProtocol;
        public Exception e;
    }

    private class TransmitParams {
        public int slotNum;
        public int controlCode;
        public String commandString;
    }

    /**
     * On a failed exchange, command and response are null, the lengths are 0, and e holds the
     * cause.
     */
    private class TransmitProgress {
        public int controlCode;
        public byte[] command;
        public int commandLength;
        public byte[] response;
        public int responseLength;
        public Exception e;
    }

    private class PowerParams {
        public int slotNum;
        public int action;
    }

    private class PowerResult {
        public byte[] atr;
        public Exception e;
    }

    /**
     * On success the result is null and the reader name and slot count are logged. Card state
     * changes reported after this reach the listener set in onStartCommand.
     */
    private class OpenTask extends AsyncTask<UsbDevice, Void, Exception> {
        @Override
        protected Exception doInBackground(UsbDevice... params) {
            Exception result = null;

            try {
                mReader.open(params[0]);
            } catch (Exception e) {
                result = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Exception result) {
            if (result != null) {
                logMsg(result.toString());
            } else {
                logMsg("Reader name: " + mReader.getReaderName());

                logMsg("Number of slots: " + mReader.getNumSlots());

            }
        }
    }

    private class CloseTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Closes the reader in the background, then onPostExecute calls onDestroy on the main
            // thread to unregister the receiver.
            mReader.close();
            logMsg("Closing reader:  ...");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            IDCardReader.this.onDestroy();
        }
    }

    private class PowerTask extends AsyncTask<PowerParams, Void, PowerResult> {
        @Override
        protected PowerResult doInBackground(PowerParams... params) {
            PowerResult result = new PowerResult();

            try {
                result.atr = mReader.power(params[0].slotNum, params[0].action);
            } catch (Exception e) {
                result.e = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(PowerResult result) {
            // An exception or a missing ATR only logs a message; no event is sent and the chain
            // stops there.
            if (result.e != null) {
                logMsg(result.e.toString());
            } else {
                if (result.atr != null) {
                    logMsg("ATR:");
                    logBuffer(result.atr, result.atr.length);

                    // Offering both T=0 and T=1 lets the reader pick whichever the card accepts;
                    // the chosen one is logged by SetProtocolTask.
                    int preferredProtocols = Reader.PROTOCOL_T0
                            | Reader.PROTOCOL_T1;
                    final String preferredProtocolsString = "T=0/T=1";

                    SetProtocolParams param = new SetProtocolParams();
                    param.slotNum = slotNumSelected;
                    param.preferredProtocols = preferredProtocols;
                    logMsg("Slot " + slotNumSelected + ": "
                            + "Setting protocol to " + preferredProtocolsString
                            + "...");

                    new SetProtocolTask().execute(param);
                } else {
                    logMsg("ATR: None");
                }
            }
        }
    }

    /**
     * Once a protocol is active, the first read command is sent; an exception only logs a message
     * and the chain does not start.
     */
    private class SetProtocolTask extends
            AsyncTask<SetProtocolParams, Void, SetProtocolResult> {
        @Override
        protected SetProtocolResult doInBackground(SetProtocolParams... params) {
            SetProtocolResult result = new SetProtocolResult();

            try {
                result.activeProtocol = mReader.setProtocol(params[0].slotNum,
                        params[0].preferredProtocols);
            } catch (Exception e) {
                result.e = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(SetProtocolResult result) {
            if (result.e != null) {
                logMsg(result.e.toString());
            } else {
                String activeProtocolString = "Active Protocol: ";

                switch (result.activeProtocol) {
                    case Reader.PROTOCOL_T0:
                        activeProtocolString += "T=0";
                        break;
                    case Reader.PROTOCOL_T1:
                        activeProtocolString += "T=1";
                        break;
                    default:
                        activeProtocolString += "Unknown";
                        break;
                }

                logMsg(activeProtocolString);

                CallTransmitT1_CID();//Start First
            }
        }
    }

    private class TransmitTask extends
            AsyncTask<TransmitParams, TransmitProgress, Void> {
        @Override
        protected Void doInBackground(TransmitParams... params) {
            // Offset of the next command within commandString.
            int cur = 0;

            do {
                // A commandString may hold several commands separated by '\n'; each piece is sent
                // and published in turn. The commands built here have no newline, so each task
                // makes one exchange.
                int index = params[0].commandString.indexOf('\n',cur);

                byte[] command;

                if (index >= 0) {
                    command = toByteArray(params[0].commandString.substring(
                            cur, index));
                } else {
                    command = toByteArray(params[0].commandString.substring(cur));
                }

                // With no newline, index is -1 and cur becomes 0, which ends the loop. For
                // example, "A\nB" gives index 1 and cur 2, then index -1 and cur 0.
                cur = index + 1;

                // The whole 65538-byte buffer is offered as the reply limit, and responseLength
                // tells how much the reader filled.
                byte[] response = new byte[65538];
                TransmitProgress progress = new TransmitProgress();

                progress.controlCode = params[0].controlCode;

                try {
                    int responseLength;

                    // Every builder here passes -1, so transmit is always used; control is reached
                    // only with a nonnegative code.
                    if (params[0].controlCode < 0) {
                        responseLength = mReader.transmit(params[0].slotNum, command,
                                command.length, response, response.length);
                    } else {
                        responseLength = mReader.control(params[0].slotNum,
                                params[0].controlCode, command, command.length,
                                response, response.length);
                    }

                    progress.command = command;
                    progress.commandLength = command.length;
                    progress.response = response;
                    progress.responseLength = responseLength;
                    progress.e = null;
                } catch (Exception e) {
                    progress.command = null;
                    progress.commandLength = 0;
                    progress.response = null;
                    progress.responseLength = 0;
                    progress.e = e;
                }

                // The progress object is handed to onProgressUpdate on the main thread, where the
                // next step is chosen.
                publishProgress(progress);
            } while (cur > 0 );

            return null;
        }

        @Override
        protected void onProgressUpdate(TransmitProgress... progress) {
            // A failed exchange only logs the error; no next command and no event follow, so the
            // read ends only through the timer.
            if (progress[0].e != null) {
                logMsg(progress[0].e.toString());
            } else {
                logMsg("Command: " + curIDCardState + " " + progress[0].commandLength);

                // Logs only the reply length and its first two bytes, not the card data.
                logMsg("Response: XXXX "+ progress[0].responseLength + " " + String.format("0x%02X", progress[0].response[0]) + "," + String.format("0x%02X", progress[0].response[1]));

                if(curIDCardState.equals("T1")){
                    // Each check step compares the first two reply bytes with a fixed pair. On a
                    // match it sends the matching Data command; otherwise it reports ErrorData.
                    if((progress[0].response[0]==0x61)&&(progress[0].response[1]==0x0A)){
                        GetTransmitT1_CID();
                    }else{
                        IntentCore_ErrorData();
                    }
                }else if(curIDCardState.equals("T1R")){
                    // From here on, the second byte checked equals the trailing byte of the Data
                    // command that follows it, for example 0x0D here and "00c000000d".
                    if((progress[0].response[0]==0x61)&&(progress[0].response[1]==0x0D)){
                        DataTransmitT1_CID();
                    }else{
                        IntentCore_ErrorData();
                    }
                }else if(curIDCardState.equals("T1D")){
                    // Takes the first 13 bytes in the platform's default charset, turns each run
                    // of '#' into one space and trims the result. For example, "12##" becomes "12
                    // " and then "12".
                    cid = new String(Arrays.copyOfRange(progress[0].response, 0, 13));
                    if (cid != null) {
                        cid = cid.replaceAll("[#]+", " ");
                        cid = cid.trim();
                    }

                    CallTransmitT2_FNTH();
                }else if(curIDCardState.equals("T1X")){
                    Log.d("TEST"," >> " + progress[0].response[0] + "," + progress[0].response[1]);
                }else if(curIDCardState.equals("T2")){
                    if((progress[0].response[0]==0x61)&&(progress[0].response[1]==0x64)){
                        DataTransmitT2_FNTH();
                    }else{
                        IntentCore_ErrorData();
                    }
                }else if(curIDCardState.equals("T2D")){
                    fnTh = null;
                    try {
                        // Decodes with the TIS-620 charset. If the charset is unsupported, fnTh
                        // stays null, the cleanup is skipped and the chain still continues.
                        fnTh = new String(Arrays.copyOfRange(progress[0].response, 0, 100),"TIS-620");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (fnTh != null) {
                        fnTh = fnTh.replaceAll("[#]+", " ");
                        fnTh = fnTh.trim();
                    }

                    CallTransmitT3_ADDR();
                }else if(curIDCardState.equals("T3")){
                    if((progress[0].response[0]==0x61)&&(progress[0].response[1]==0x7E)){
                        DataTransmitT3_ADDR();
                    }else{
                        IntentCore_ErrorData();
                    }
                }else if(curIDCardState.equals("T3D")){
                    addr = null;
                    try {
                        // Uses the same decode-and-clean steps as fnTh, but over the first 126
                        // bytes.
                        addr = new String(Arrays.copyOfRange(progress[0].response, 0, 126),"TIS-620");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (addr != null) {
                        addr = addr.replaceAll("[#]+", " ");
                        addr = addr.trim();
                    }

                    CallTransmitT4_FNEN();
                }else if(curIDCardState.equals("T4")){
                    if((progress[0].response[0]==0x61)&&(progress[0].response[1]==0x64)){
                        DataTransmitT4_FNEN();
                    }else{
                        IntentCore_ErrorData();
                    }
                }else if(curIDCardState.equals("T4D")){
                    fnEn = null;
                    try {
                        // Also decoded as TIS-620 over 100 bytes, with the same '#' cleanup.
                        fnEn = new String(Arrays.copyOfRange(progress[0].response, 0, 100),"TIS-620");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (fnEn != null) {
                        fnEn = fnEn.replaceAll("[#]+", " ");
                        fnEn = fnEn.trim();
                    }

                    CallTransmitT5_BODY();
                }else if(curIDCardState.equals("T5")){
                    if((progress[0].response[0]==0x61)&&(progress[0].response[1]==0x08)){
                        DataTransmitT5_BODY();
                    }else{
                        IntentCore_ErrorData();
                    }
                }else if(curIDCardState.equals("T5D")){
                    // Uses 8 bytes in the default charset, with no '#' cleanup or trimming.
                    bd = new String(Arrays.copyOfRange(progress[0].response, 0, 8));

                    CallTransmitT6_GEND();
                }else if(curIDCardState.equals("T6")){
                    if((progress[0].response[0]==0x61)&&(progress[0].response[1]==0x01)){
                        DataTransmitT6_GEND();
                    }else{
                        IntentCore_ErrorData();
                    }
                }else if(curIDCardState.equals("T6D")){
                    // A single byte in the default charset, kept as is; the image loop starts
                    // next.
                    gender = new String(Arrays.copyOfRange(progress[0].response, 0, 1));

                    CallTransmitT7_IMG_START();
                }else if(curIDCardState.equals("T7I")){
                    if((progress[0].response[0]==0x61)&&(progress[0].response[1]==-1)){ //-1 = 0xFF
                        DataTransmitT7I_IMG();
                    }else if((progress[0].response[0]==0x61)&&(progress[0].response[1]==20)){
                        DataTransmitT7I_IMG();
                    }else{
                        logMsg("ERROR: xBlockImg @" + xBlockRun);
                        IntentCore_ErrorData();
                    }
                }else if(curIDCardState.equals("T7D")){
                     try {
                         if(imgStream != null){
                            // Drops the last two bytes of each reply. For example, a reply of 257
                            // bytes adds 255 bytes to the image.
                            imgStream.write(Arrays.copyOfRange(progress[0].response, 0, progress[0].responseLength-2));
                         }else{
                            logMsg("ERROR: imgStream @" + imgStream);
                            IntentCore_ErrorData();
                         }

                         // With a counter from 1 to 19 the next block is requested, with 20 the
                         // last block is requested, and with 21 the image is complete. This gives
                         // 21 data writes in all.
                         if(xBlockRun<20){
                             CallTransmitT7_IMG_NEXT();
                         }else if(xBlockRun==20){
                             CallTransmitT7_IMG_DONE();
                         }else{
                             // Takes all collected bytes and then releases the stream, so the next
                             // read's START begins empty.
                             byte[] imageBA = imgStream.toByteArray();
                             imgStream.close();
                             imgStream = null;

                             logMsg("READ IMAGE LEN=" + imageBA.length);
                             logMsg("HEAD IMAGE ... " + String.format("0x%02X", imageBA[0]) + " " + String.format("0x%02X", imageBA[1])+ " " + String.format("0x%02X", imageBA[2]));
                             logMsg("TAIL IMAGE ... " + String.format("0x%02X", imageBA[imageBA.length-2]) + " " + String.format("0x%02X", imageBA[imageBA.length-1]));

                             // Overwrites the same file on every read; try-with-resources closes
                             // the stream even if the write fails.
                             File imgFile = new File("/sdcard/coffeevending/cam/idcard.tmp");
                             try (FileOutputStream fout = new FileOutputStream(imgFile)) {
                                 fout.write(imageBA);
                             }

                             if(showToast != 0) Toast.makeText(CTX, "อ่านบัตรเรียบร้อย... ("+showToast+")", Toast.LENGTH_LONG).show();

                             // Reached only after the image is saved. Note the argument order:
                             // addr comes before the two names, and gender before bd.
                             TransmitEnd(cid, addr, fnEn, fnTh, gender, bd);
                         }

                    } catch (IOException e) {
                        // A failure to write the image or the file reports ErrorData, and
                        // TransmitEnd is never reached.
                        e.printStackTrace();
                        IntentCore_ErrorData();
                    }
                }
            }

            if (progress[0].response != null) {
                final int responseLength = progress[0].responseLength;
            }
        }
    }

    private void logMsg(String msg) {
        // A new formatter is built on each call, and every line is prefixed with the time. The log
        // tag differs from TAG.
        DateFormat dateFormat = new SimpleDateFormat("[dd-MM-yyyy HH:mm:ss]: ");
        Log.d("NC/USBEXT", dateFormat.format(new Date()) + msg + "\r\n");
    }

    private void logBuffer(byte[] buffer, int bufferLength) {
        String bufferString = "";

        // Each byte becomes two uppercase hex digits and a space.
        for (int i = 0; i < bufferLength; i++) {
            String hexChar = Integer.toHexString(buffer[i] & 0xFF);
            if (hexChar.length() == 1) {
                hexChar = "0" + hexChar;
            }

            // A line is flushed before every 16th byte, so a 20-byte buffer logs one line of 16
            // bytes and then one line of 4.
            if (i % 16 == 0) {
                if (bufferString != "") {
                    logMsg(bufferString);
                    bufferString = "";
                }
            }

            bufferString += hexChar.toUpperCase() + " ";
        }

        if (bufferString != "") {
            logMsg(bufferString);
        }
    }

    private byte[] toByteArray(String hexString) {
        int hexStringLength = hexString.length();
        byte[] byteArray = null;
        int count = 0;
        char c;
        int i;

        // First pass counts hex digits only, so spaces or other separators in the string are
        // skipped.
        for (i = 0; i < hexStringLength; i++) {
            c = hexString.charAt(i);
            if (c >= '0' && c <= '9' || c >= 'A' && c <= 'F' || c >= 'a'
                    && c <= 'f') {
                count++;
            }
        }

        // Rounds up, so an odd digit count still gets room for its last nibble.
        byteArray = new byte[(count + 1) / 2];
        boolean first = true;
        int len = 0;
        int value;

        for (i = 0; i < hexStringLength; i++) {
            c = hexString.charAt(i);
            if (c >= '0' && c <= '9') {
                value = c - '0';
            } else if (c >= 'A' && c <= 'F') {
                value = c - 'A' + 10;
            } else if (c >= 'a' && c <= 'f') {
                value = c - 'a' + 10;
            } else {
                value = -1;
            }

            if (value >= 0) {
                // Alternates between the high and low nibble. For example, "abc" gives {0xAB,
                // 0xC0}: the final 'c' fills only the high half and len stays at 1.
                if (first) {
                    byteArray[len] = (byte) (value << 4);
                } else {
                    byteArray[len] |= value;
                    len++;
                }

                first = !first;
            }
        }

        return byteArray;
    }

    /**
     * Pads to an even digit count and uppercases, so 0xA gives "0A" and 0x123 gives "0123".
     */
    private String toHexString(int value) {
        String string = Integer.toHexString(value);
        if (string.length() % 2 != 0) {
            string = "0" + string;
        }

        return string.toUpperCase();
    }

    /**
     * Each byte becomes two uppercase digits plus a space, so {0x0A, 0xFF} gives "0A FF " with a
     * trailing space.
     */
    private String toHexString(byte[] buffer) {
        String bufferString = "";

        for (int i = 0; i < buffer.length; i++) {
            String hexChar = Integer.toHexString(buffer[i] & 0xFF);
            if (hexChar.length() == 1) {
                hexChar = "0" + hexChar;
            }

            bufferString += hexChar.toUpperCase() + " ";
        }

        return bufferString;
    }
}
