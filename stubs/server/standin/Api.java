package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the app's API endpoint: one JSON POST URL whose "method" picks the job.
 * 1-1-2, 1-1-3 and 1-1-9 are the licence check and always refuse (an account it is sent is unknown,
 * a device without one must pay); 1-1-6 is billing and answers
 * unpaid unless a test registered the card; 1-1-4, 1-1-8 and 1-1-13 answer the live and
 * catch-up lists and the VOD queries from stubs/data to a request that carries a token.
 */
final class Api {
    static final String REFUSED = "{\"code\":10016,\"msg\":\"must pay\"}";
    static final String UNKNOWN_ACCOUNT = "{\"code\":10013,\"msg\":\"unknown account\"}";

    private Api() {
    }

    static String answer(JsonObject request) throws IOException {
        String method = request.get("method").getAsString();
        JsonObject params = request.has("params") ? request.getAsJsonObject("params") : new JsonObject();
        switch (method) {
            case "1-1-2":
            case "1-1-3":
            case "1-1-9":
                return text(params, "client_id").isEmpty() ? REFUSED : UNKNOWN_ACCOUNT;
            case "1-1-6":
                Integer days = StandIns.paidDays(text(params, "card_sn"), text(params, "card_pwd"));
                return days == null ? "{\"code\":10016,\"msg\":\"unpaid\"}"
                        : "{\"code\":0,\"msg\":\"\u6210\u529f\",\"data\":{\"client\":{\"recharge_days\":\"" + days + "\"}}}";
            case "1-1-4":
                return list(params, "live.json");
            case "1-1-8":
                return list(params, "playback.json");
            case "1-1-13":
                return text(params, "token").isEmpty() ? REFUSED : Vod.answer(params);
            default:
                return "{\"code\":-1,\"msg\":\"unknown method\"}";
        }
    }

    private static String list(JsonObject params, String file) throws IOException {
        if (text(params, "token").isEmpty()) return REFUSED;
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        answer.add("data", JsonParser.parseString(Files.readString(StandIns.DATA.resolve(file))));
        return answer.toString();
    }

    static String text(JsonObject obj, String key) {
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : "";
    }
}
