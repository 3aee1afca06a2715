/*
 * Serves the pay form from an in-process JDK HttpServer on a free loopback port; handler threads
 * and test threads meet only in the synchronized answer and credit methods and in the
 * copy-on-write log.
 */
package com.galrodex.payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's pay server (the URL that doSdkPay and DealMessage 17 hand in), on
 * 127.0.0.1 at a free port. It keeps a coin balance for each openid, the opening balance at first,
 * and answers the form that DodRequest posts: getblance=1 gives {"ret":0,"isneed":balance-amt};
 * getblance=0 delivers cpOrderid and takes amt off when the balance covers it, else ret 1. A
 * request without an openid gets ret 1. What it did is kept in log.
 */
public class PayServer {
    public final List<String> log = new CopyOnWriteArrayList<String>();
    private final Map<String, Double> balances = new HashMap<String, Double>();
    private final double openingBalance;
    private final HttpServer server;

    public PayServer(double openingBalance) throws IOException {
        this.openingBalance = openingBalance;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                Map<String, String> form = new HashMap<String, String>();
                for (String field : body.toString("UTF-8").split("&")) {
                    String[] kv = field.split("=", 2);
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                byte[] answer = answer(form).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pay";
    }

    /** Adds coins to an openid's balance, as a paid recharge does. */
    public synchronized void credit(String openid, double coins) {
        balances.put(openid, balance(openid) + coins);
        log.add("credited " + coins + " to " + openid);
    }

    public void stop() {
        server.stop(0);
    }

    private double balance(String openid) {
        Double balance = balances.get(openid);
        return balance == null ? openingBalance : balance;
    }

    private synchronized String answer(Map<String, String> form) {
        String openid = form.get("openid");
        if (openid == null || openid.isEmpty()) {
            log.add("refused a request without openid");
            return "{\"ret\":1,\"msg\":\"no openid\"}";
        }
        double amt = Double.parseDouble(form.get("amt"));
        double balance = balance(openid);
        if ("1".equals(form.get("getblance"))) {
            log.add("balance of " + openid + " is " + balance + ", asked " + amt);
            return "{\"ret\":0,\"isneed\":" + (balance - amt) + "}";
        }
        if (balance < amt) {
            log.add("refused order " + form.get("cpOrderid") + ": balance " + balance + " < " + amt);
            return "{\"ret\":1,\"msg\":\"balance too low\"}";
        }
        balances.put(openid, balance - amt);
        log.add("delivered order " + form.get("cpOrderid") + " for " + amt + " to " + openid);
        return "{\"ret\":0}";
    }
}
