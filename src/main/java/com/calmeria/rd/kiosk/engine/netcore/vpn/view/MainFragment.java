/*
 * Keeps the chosen Server and the VPN state reported by OpenVpnApi, and draws both on
 * fragment_main's views. MainActivity passes servers in through ChangeServer. The VPN button
 * either starts the VPN with the server's profile, registering this fragment as the
 * StatusListener, or asks before stopping it. OpenVpnApi then reports back through updateState and
 * updateByteCount, which only redraw the views.
 */
package com.calmeria.rd.kiosk.engine.netcore.vpn.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.calmeria.rd.kiosk.engine.netcore.R;
import com.calmeria.rd.kiosk.engine.netcore.vpn.CheckInternetConnection;
import com.calmeria.rd.kiosk.engine.netcore.vpn.interfaces.ChangeServer;
import com.calmeria.rd.kiosk.engine.netcore.vpn.model.Server;

import de.blinkt.openvpn.OpenVpnApi;

/**
 * Shows fragment_main: the chosen server, the connect button and what the VPN engine reports
 * (status, duration, last packet, bytes in and out).
 */
public class MainFragment extends Fragment implements View.OnClickListener, ChangeServer, OpenVpnApi.StatusListener {
    private Server server;
    /**
     * The fragment starts as DISCONNECTED, so the button shows connect and a tap starts the VPN
     * until the first report comes in.
     */
    private String state = OpenVpnApi.DISCONNECTED;
    private TextView connectionStatus, durationTv, lastPacketReceiveTv, byteInTv, byteOutTv, logTv;
    private Button vpnBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        connectionStatus = view.findViewById(R.id.connectionStatus);
        durationTv = view.findViewById(R.id.durationTv);
        lastPacketReceiveTv = view.findViewById(R.id.lastPacketReceiveTv);
        byteInTv = view.findViewById(R.id.byteInTv);
        byteOutTv = view.findViewById(R.id.byteOutTv);
        logTv = view.findViewById(R.id.logTv);
        vpnBtn = view.findViewById(R.id.vpnBtn);
        vpnBtn.setOnClickListener(this);
        view.findViewById(R.id.homeBtn).setOnClickListener(this);
        // This shows a server that newServer stored before the view existed.
        showServer();
        showState();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.homeBtn) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (state.equals(OpenVpnApi.DISCONNECTED)) {
            if (new CheckInternetConnection().netCheck(getContext())) {
                // Passing this as the listener is what makes updateState and updateByteCount get
                // called later.
                OpenVpnApi.startVpn(server.getOvpn(), this);
            } else {
                Toast.makeText(getContext(), "No internet connection", Toast.LENGTH_SHORT).show();
            }
        } else {
            new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.connection_close_confirm)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The state is not changed here; the button changes only when the
                            // engine reports the new state through updateState.
                            OpenVpnApi.stopVpn();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
    }

    @Override
    public void newServer(Server server) {
        this.server = server;
        // logTv is null before onCreateView, and then only the server is stored.
        if (logTv != null) {
            showServer();
        }
    }

    private void showServer() {
        if (server != null) {
            logTv.setText(server.getCountry());
            // The flag is drawn as the left drawable; a flag of 0 means no drawable is shown.
            logTv.setCompoundDrawablesWithIntrinsicBounds(server.getFlag(), 0, 0, 0);
        }
    }

    @Override
    public void updateState(String state, String message) {
        // The stored state decides what the next tap on the button does in onClick.
        this.state = state;
        connectionStatus.setText(message);
        showState();
    }

    private void showState() {
        if (state.equals(OpenVpnApi.CONNECTED)) {
            vpnBtn.setText(R.string.disconnect);
            vpnBtn.setBackgroundResource(R.drawable.button_connected);
        } else if (state.equals(OpenVpnApi.CONNECTING)) {
            vpnBtn.setText(R.string.connecting);
            vpnBtn.setBackgroundResource(R.drawable.button_connecting);
        } else {
            vpnBtn.setText(R.string.connect);
            vpnBtn.setBackgroundResource(R.drawable.button);
        }
    }

    @Override
    public void updateByteCount(long duration, long lastPacket, long byteIn, long byteOut) {
        // duration is treated as seconds, and the hours do not wrap. For example, 3725 gives
        // 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 % 60 = 5, shown as 01:02:05.
        durationTv.setText(String.format("Duration: %02d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60));
        lastPacketReceiveTv.setText("Packet Received: " + lastPacket + " second ago");
        byteInTv.setText("Bytes In: " + byteIn);
        byteOutTv.setText("Bytes Out: " + byteOut);
    }
}
