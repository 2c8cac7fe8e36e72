package com.acs.smartcard;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the ACS smart-card reader SDK (com.acs.smartcard.Reader), which no registry serves,
 * with only what IDCardReader uses. It is an ACS USB reader (vendor id 0x072F) with one slot. The
 * card in the slot is the file named by the system property acs.card.file (default
 * /sdcard/acs/card.bin): the card is there while the file exists, and the file is the card's data,
 * byte for byte at the offsets READ BINARY names. Opening the reader reports the card Present (or
 * Absent) to the state listener; a card whose file is gone is reported Absent at the next call on
 * the slot, which then fails.
 * APDUs: SELECT by name answers 61 xx for its FCI (84, length, name); READ BINARY (offset P1 P2,
 * length in its two data bytes) answers 61 xx, or 6B 00 past the card's end; GET RESPONSE gives
 * up to Le waiting bytes then 90 00 (or 61 xx while more wait); any other command 6D 00.
 */
public class Reader {

    public static final int CARD_UNKNOWN = 0;
    public static final int CARD_SPECIFIC = 6;
    public static final int CARD_WARM_RESET = 2;
    public static final int PROTOCOL_T0 = 1;
    public static final int PROTOCOL_T1 = 2;

    private static final int CARD_ABSENT = 1;
    private static final int CARD_PRESENT = 2;
    private static final int CARD_POWER_DOWN = 0;

    public interface OnStateChangeListener {
        void onStateChange(int slotNum, int prevState, int currState);
    }

    private final UsbManager mManager;
    private OnStateChangeListener mListener;
    private UsbDevice mDevice;
    private int mState = CARD_UNKNOWN;
    private byte[] mCard;
    private boolean mSelected;
    private byte[] mWaiting = new byte[0];

    public Reader(UsbManager manager) {
        mManager = manager;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    public boolean isSupported(UsbDevice device) {
        return device.getVendorId() == 0x072F;
    }

    public void open(UsbDevice device) {
        if (!isSupported(device)) {
            throw new IllegalArgumentException("Not an ACS reader: " + device.getDeviceName());
        }
        if (!mManager.hasPermission(device)) {
            throw new SecurityException("No permission for " + device.getDeviceName());
        }
        mDevice = device;
        setState(cardFile().exists() ? CARD_PRESENT : CARD_ABSENT);
    }

    public void close() {
        mDevice = null;
        mCard = null;
        mState = CARD_UNKNOWN;
    }

    public UsbDevice getDevice() {
        return mDevice;
    }

    public String getReaderName() {
        return mDevice.getProductName();
    }

    public int getNumSlots() {
        return 1;
    }

    /** Cold or warm reset reads the card and answers the ATR 3B 00 (direct convention, T=0 only). */
    public byte[] power(int slotNum, int action) throws IOException {
        checkCard(slotNum);
        mCard = null;
        mSelected = false;
        mWaiting = new byte[0];
        if (action == CARD_POWER_DOWN) {
            return null;
        }
        mCard = Files.readAllBytes(cardFile().toPath());
        return new byte[] { 0x3B, 0x00 };
    }

    public int setProtocol(int slotNum, int preferredProtocols) throws IOException {
        checkCard(slotNum);
        if (mCard == null || (preferredProtocols & PROTOCOL_T0) == 0) {
            throw new IOException("Protocol not available: " + preferredProtocols);
        }
        return PROTOCOL_T0;
    }

    public int transmit(int slotNum, byte[] command, int commandLength, byte[] response,
            int responseLength) throws IOException {
        checkCard(slotNum);
        if (mCard == null) {
            throw new IOException("Card not powered");
        }
        byte[] answer = answer(Arrays.copyOf(command, commandLength));
        if (answer.length > responseLength) {
            throw new IOException("Response buffer too small");
        }
        System.arraycopy(answer, 0, response, 0, answer.length);
        return answer.length;
    }

    public int control(int slotNum, int controlCode, byte[] command, int commandLength,
            byte[] response, int responseLength) throws IOException {
        throw new IOException("Control code not supported: " + controlCode);
    }

    private byte[] answer(byte[] apdu) {
        int ins = (apdu.length >= 5) ? (apdu[1] & 0xFF) : -1;
        if (ins == 0xA4 && apdu[2] == 0x04 && apdu.length == 5 + (apdu[4] & 0xFF)) {
            byte[] fci = new byte[apdu.length - 3];
            fci[0] = (byte) 0x84;
            System.arraycopy(apdu, 4, fci, 1, apdu.length - 4);
            mSelected = true;
            return waiting(fci);
        }
        if (ins == 0xB0 && apdu.length == 7 && apdu[4] == 2) {
            if (!mSelected) {
                return new byte[] { 0x69, (byte) 0x86 };
            }
            int offset = ((apdu[2] & 0xFF) << 8) | (apdu[3] & 0xFF);
            int length = ((apdu[5] & 0xFF) << 8) | (apdu[6] & 0xFF);
            if (offset + length > mCard.length) {
                return new byte[] { 0x6B, 0x00 };
            }
            return waiting(Arrays.copyOfRange(mCard, offset, offset + length));
        }
        if (ins == 0xC0 && apdu.length == 5) {
            if (mWaiting.length == 0) {
                return new byte[] { 0x69, (byte) 0x85 };
            }
            int n = Math.min((apdu[4] == 0) ? 256 : (apdu[4] & 0xFF), mWaiting.length);
            byte[] out = Arrays.copyOf(mWaiting, n + 2);
            mWaiting = Arrays.copyOfRange(mWaiting, n, mWaiting.length);
            out[n] = (byte) ((mWaiting.length == 0) ? 0x90 : 0x61);
            out[n + 1] = (byte) Math.min(mWaiting.length, 256);
            return out;
        }
        return new byte[] { 0x6D, 0x00 };
    }

    /** Holds data for GET RESPONSE and answers 61 and its length (00 for 256 or more). */
    private byte[] waiting(byte[] data) {
        mWaiting = data;
        return new byte[] { 0x61, (byte) Math.min(data.length, 256) };
    }

    private void checkCard(int slotNum) throws IOException {
        if (mDevice == null || slotNum != 0) {
            throw new IOException("No slot " + slotNum);
        }
        if (mState == CARD_PRESENT && !cardFile().exists()) {
            setState(CARD_ABSENT);
        }
        if (mState != CARD_PRESENT) {
            throw new IOException("No card in slot " + slotNum);
        }
    }

    private void setState(int state) {
        int prev = mState;
        mState = state;
        if (mListener != null) {
            mListener.onStateChange(0, prev, state);
        }
    }

    private static File cardFile() {
        return new File(System.getProperty("acs.card.file", "/sdcard/acs/card.bin"));
    }
}
