package com.qualevex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Twilio's (Authy) phone verification REST API used by api/twilio/TwilioAPIService:
 * POST start (via, code_length, locale, country_code, phone_number) makes a code for the number
 * and "sends" it, that is writes it to the server's log; GET check (phone_number,
 * verification_code, country_code) compares it. A wrong code is answered 401 and a number with no
 * pending code 404, each with a JSON body holding "message", as the real service does.
 */
class Twilio implements HttpHandler {

    private static final int SECONDS_TO_EXPIRE = 599;

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    /** key: country code digits + "-" + number digits. */
    private final Map<String, Pending> pending = new ConcurrentHashMap<>();

    private static final class Pending {
        final String code;
        final long expires;

        Pending(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    Twilio(StubServer server) {
        this.server = server;
    }

    void reset() {
        pending.clear();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/twilio/protected/json/phones/verification/".length());
        Map<String, String> f = StubServer.form(ex);
        String cc = StubServer.digits(f.get("country_code"));
        String number = StubServer.digits(f.get("phone_number"));
        if ("start".equals(path)) {
            int length = (int) StubServer.num(f.get("code_length"), 4);
            if (number.length() < 7 || number.length() > 13 || cc.isEmpty() || length < 4 || length > 10) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("error_code", "60033");
                m.put("message", "Phone number is invalid");
                m.put("success", false);
                StubServer.sendJson(ex, 200, m);
                return;
            }
            start(cc, number, length);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("carrier", "Stand-in Mobile");
            m.put("is_cellphone", true);
            m.put("message", "Text message sent to +" + cc + " " + number + ".");
            m.put("seconds_to_expire", SECONDS_TO_EXPIRE);
            m.put("uuid", UUID.randomUUID().toString());
            m.put("success", true);
            StubServer.sendJson(ex, 200, m);
        } else if ("check".equals(path)) {
            Pending p = pending.get(cc + "-" + number);
            Map<String, Object> m = new LinkedHashMap<>();
            int status;
            if (p == null || p.expires < System.currentTimeMillis()) {
                status = 404;
                m.put("error_code", "60023");
                m.put("message", "No pending verifications for +" + cc + " " + number + " found.");
            } else if (!p.code.equals(StubServer.digits(f.get("verification_code")))) {
                status = 401;
                m.put("error_code", "60022");
                m.put("message", "Verification code is incorrect");
            } else {
                pending.remove(cc + "-" + number);
                m.put("message", "Verification code is correct.");
                m.put("success", true);
                StubServer.sendJson(ex, 200, m);
                return;
            }
            m.put("errors", StubServer.GSON.toJsonTree(java.util.Collections.singletonMap("message", m.get("message"))));
            m.put("success", false);
            StubServer.sendJson(ex, status, m);
        } else {
            StubServer.sendJson(ex, 404, StubServer.error("404", "unknown path " + path));
        }
    }

    /** Makes a code for the number, logs it as the SMS, and returns it. */
    String start(String cc, String number, int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) code.append(random.nextInt(10));
        pending.put(cc + "-" + number, new Pending(code.toString(), System.currentTimeMillis() + SECONDS_TO_EXPIRE * 1000L));
        server.sendCode(code.toString(), "SMS to +" + cc + " " + number + ": Your QualeVex verification code is " + code,
                number, cc + number);
        return code.toString();
    }
}
