/*
 * Builds the VPN screen from view bindings, loads the server list from the app's assets and links
 * the parts together. The list adapter reports taps back here through NavItemClickListener, and
 * this activity hands the chosen Server to MainFragment through its ChangeServer interface. The
 * first server is chosen at start; later choices come from taps in the drawer.
 */
package com.calmeria.rd.kiosk.engine.netcore.vpn.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calmeria.rd.kiosk.engine.netcore.R;
import com.calmeria.rd.kiosk.engine.netcore.databinding.VpnActivityMainBinding;
import com.calmeria.rd.kiosk.engine.netcore.databinding.VpnAppBarMainBinding;
import com.calmeria.rd.kiosk.engine.netcore.databinding.VpnLayoutRightNavigationBinding;
import com.calmeria.rd.kiosk.engine.netcore.databinding.VpnToolBarBinding;
import com.calmeria.rd.kiosk.engine.netcore.vpn.adapter.ServerListRVAdapter;
import com.calmeria.rd.kiosk.engine.netcore.vpn.interfaces.ChangeServer;
import com.calmeria.rd.kiosk.engine.netcore.vpn.interfaces.NavItemClickListener;
import com.calmeria.rd.kiosk.engine.netcore.vpn.model.Server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The VPN screen: the tool bar, the server list in the right-hand drawer and MainFragment, which
 * connects to the server chosen in the list.
 */
public class MainActivity extends AppCompatActivity implements NavItemClickListener {
    private final static String TAG = "NETCORE/VPN";
    private VpnActivityMainBinding binding;
    private ArrayList<Server> serverList;
    private ChangeServer changeServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = VpnActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The drawer's content: the tool bar above the fragment's container.
        VpnAppBarMainBinding appBar = VpnAppBarMainBinding.inflate(getLayoutInflater(), binding.drawerLayout, false);
        // Index 0 makes the app bar the drawer layout's first child, because DrawerLayout treats
        // the first child as its main content and later children as drawers.
        binding.drawerLayout.addView(appBar.getRoot(), 0);
        VpnToolBarBinding toolBar = VpnToolBarBinding.inflate(getLayoutInflater(), appBar.getRoot(), false);
        // Index 0 places the tool bar above the fragment container inside the app bar.
        appBar.getRoot().addView(toolBar.getRoot(), 0);
        toolBar.navbarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.drawerLayout.openDrawer(GravityCompat.END);
            }
        });

        serverList = getServerList();
        // With true, the inflated list layout is added straight into navViewRight, so no addView
        // call is needed.
        VpnLayoutRightNavigationBinding rightNav = VpnLayoutRightNavigationBinding.inflate(getLayoutInflater(), binding.navViewRight, true);
        rightNav.serverListRv.setLayoutManager(new LinearLayoutManager(this));
        rightNav.serverListRv.setAdapter(new ServerListRVAdapter(serverList, this));

        MainFragment fragment = new MainFragment();
        // The fragment is kept as ChangeServer so that the first server and every later tap reach
        // it.
        changeServer = fragment;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
        // commit() runs the transaction later, so newServer is called before the fragment's view
        // exists. MainFragment only stores the server then and shows it in onCreateView. An empty
        // list leaves no server chosen.
        if (!serverList.isEmpty()) {
            changeServer.newServer(serverList.get(0));
        }
    }

    /**
     * Reads the asset servers.json: an array of {"country", "flag" (a drawable's name), "ovpn" (the
     * OpenVPN profile)}.
     */
    private ArrayList<Server> getServerList() {
        ArrayList<Server> servers = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open("servers.json")))) {
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            JSONArray array = new JSONArray(text.toString());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // getIdentifier returns 0 when no drawable has that name, so such a server gets
                // flag 0.
                int flag = getResources().getIdentifier(item.getString("flag"), "drawable", getPackageName());
                servers.add(new Server(item.getString("country"), flag, item.getString("ovpn")));
            }
        } catch (IOException | JSONException e) {
            // An error stops the loop, and the servers added before it are kept. For example, if
            // the third item lacks "ovpn", the list holds the first two.
            Log.e(TAG, "servers.json: " + e);
        }
        return servers;
    }

    @Override
    public void clickedItem(int position) {
        binding.drawerLayout.closeDrawer(GravityCompat.END);
        // The position comes from the adapter, which was given this same serverList, so it indexes
        // the same entries.
        changeServer.newServer(serverList.get(position));
    }
}
