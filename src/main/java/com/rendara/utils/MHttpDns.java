/*
 * Supplies host resolution for OkHttp through a DnsManager that queries two configured DNS servers
 * and the device resolver. Each IP string it returns is turned into InetAddress objects and
 * collected; when the manager is missing, the answer is empty or the lookup fails with an
 * IOException, resolution goes to Dns.SYSTEM. release() drops the manager, so later lookups use
 * the system resolver.
 */
package com.rendara.utils;

import android.content.Context;

import com.qiniu.android.dns.DnsManager;
import com.rendara.R;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;

import okhttp3.Dns;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MHttpDns implements Dns {
    public static final String TAG = "MHttpDns";
    /**
     * Null means either the constructor's setup failed or release() was called.
     */
    public DnsManager dnsManager;

    /**
     * Resolvers are given in order: the two DNS servers of the settings, then the device resolver. If setup
     * throws, dnsManager stays null and every lookup goes to Dns.SYSTEM.
     */
    public MHttpDns(Context ctx){
        try {
            Resolver dns1 = new Resolver(InetAddress.getByName(ctx.getString(R.string.dns_server_1)));
            Resolver dns2 = new Resolver(InetAddress.getByName(ctx.getString(R.string.dns_server_2)));
            IResolver dns3 = AndroidDnsServer.defaultResolver(ctx);
            dnsManager = new DnsManager(NetworkInfo.normal, new IResolver[]{dns1, dns2, dns3});
        } catch (Exception e) {
            e.printStackTrace();
            dnsManager = null;
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if(dnsManager == null){
            //默认dns
            return Dns.SYSTEM.lookup(hostname);
        }
        try{
            // Returns IP strings; none at all skips straight to the system resolver.
            String[] ips = dnsManager.query(hostname);
            int num = ips == null ? 0 : ips.length;
            if(num > 0){
                List<InetAddress> addrs = new ArrayList<>();
                for(int i = 0; i < num; i++){
                    // For a literal IP this makes no network query; an UnknownHostException here
                    // is an IOException, so it leads to the system fallback.
                    InetAddress[] tmp = InetAddress.getAllByName(ips[i]);
                    addrs.addAll(Arrays.asList(tmp));
                }
                // An empty result, or an IOException, falls back to Dns.SYSTEM.
                if(addrs.size() > 0)    return addrs;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        //默认dns
        return Dns.SYSTEM.lookup(hostname);
    }

    /**
     * Later lookups take the null branch and use Dns.SYSTEM.
     */
    public void release(){
        dnsManager = null;
    }
}
