package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the VOD part of the API (method 1-1-13, from stubs/data/vod.json) and for the CR
 * VOD server (GET /cr/api/<get>?<query>, from stubs/data/cr_vod.json): "category" gives the kind
 * tree, "tag" the areas and languages, "list" a page of movies filtered by category (a kind or
 * its parent; 0 or less for all), title, letter (initials), area, language and year, with
 * totalCount, and "detail" one movie with its episode URLs (CR VOD: "vurl" objects). A VOD
 * request with no query at all asks for the hot list; for CR VOD, whose hot search and overall
 * count both send an empty category, that is every movie. "series" entries stand for many
 * numbered movies.
 */
final class Vod {
    private Vod() {
    }

    static JsonObject data(String file) throws IOException {
        return JsonParser.parseString(Files.readString(StandIns.DATA.resolve(file))).getAsJsonObject();
    }

    /** A CR VOD GET: the path names the query, its parameters come in the URL. */
    static String answer(String get, java.util.Map<String, String> query) throws IOException {
        JsonObject params = new JsonObject();
        query.forEach(params::addProperty);
        params.addProperty("get", get);
        return answer(data("cr_vod.json"), params, true);
    }

    static int number(JsonObject obj, String key, int def) {
        try {
            return Integer.parseInt(Api.text(obj, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The movies of the file, series expanded, newest (highest ctime) first. */
    static List<JsonObject> movies(JsonObject data) {
        List<JsonObject> movies = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("movies")) movies.add(e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject();
            for (int i = 1; i <= s.get("count").getAsInt(); i++) {
                JsonObject m = new JsonObject();
                for (String key : s.keySet()) {
                    JsonElement v = s.get(key);
                    if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) m.addProperty(key, String.format(v.getAsString(), i));
                    else m.add(key, v);
                }
                m.addProperty("id", s.get("id").getAsInt() + i - 1);
                m.addProperty("ctime", -i);
                movies.add(m);
            }
        }
        movies.sort(Comparator.comparingInt((JsonObject m) -> m.get("ctime").getAsInt()).reversed());
        return movies;
    }

    static String answer(JsonObject params) throws IOException {
        return answer(data("vod.json"), params, false);
    }

    static String answer(JsonObject data, JsonObject params, boolean cr) throws IOException {
        JsonObject out = new JsonObject();
        switch (Api.text(params, "get")) {
            case "category":
                out.add("category", data.get("category"));
                break;
            case "tag":
                out.add("area", data.get("area"));
                out.add("language", data.get("language"));
                break;
            case "list":
                list(data, params, out, cr);
                break;
            case "detail":
                for (JsonObject m : movies(data)) {
                    if (m.get("id").getAsString().equals(Api.text(params, "id"))) out.add("detail", detail(m, cr));
                }
                break;
            default:
                return "{\"code\":-1,\"msg\":\"unknown get\"}";
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("data", out);
        return answer.toString();
    }

    private static void list(JsonObject data, JsonObject params, JsonObject out, boolean cr) {
        int category = Math.max(0, number(params, "category", 0));
        String title = Api.text(params, "title").toLowerCase(Locale.ROOT);
        String letter = Api.text(params, "letter").toLowerCase(Locale.ROOT);
        String area = Api.text(params, "area"), language = Api.text(params, "language"), year = Api.text(params, "year");
        boolean hot = !cr && category == 0 && (title + letter + area + language + year).isEmpty();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : movies(data)) {
            int kind = m.get("category").getAsInt();
            if (category > 0 && kind != category && parentOf(data, kind) != category) continue;
            if (!m.get("title").getAsString().toLowerCase(Locale.ROOT).contains(title)) continue;
            if (!m.get("initials").getAsString().contains(letter)) continue;
            if (!area.isEmpty() && !area.equals(m.get("area").getAsString())) continue;
            if (!language.isEmpty() && !language.equals(m.get("language").getAsString())) continue;
            if (!year.isEmpty() && !year.equals(m.get("year").getAsString())) continue;
            if (hot && !(m.has("hot") && m.get("hot").getAsBoolean())) continue;
            found.add(m);
        }
        int page = Math.max(1, number(params, "page", 1)), number = Math.max(1, number(params, "number", 10));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * number; i < Math.min(found.size(), page * number); i++) {
            JsonObject m = found.get(i), item = new JsonObject();
            item.addProperty("id", m.get("id").getAsInt());
            item.addProperty("title", m.get("title").getAsString());
            item.addProperty("img", "/img/" + m.get("id").getAsInt() + ".png");
            list.add(item);
        }
        out.addProperty("totalCount", found.size());
        out.add("list", list);
    }

    private static int parentOf(JsonObject data, int kid) {
        for (JsonElement e : data.getAsJsonArray("category")) {
            JsonObject k = e.getAsJsonObject();
            if (k.get("id").getAsInt() == kid) return k.has("pid") ? k.get("pid").getAsInt() : -1;
        }
        return -1;
    }

    private static JsonObject detail(JsonObject m, boolean cr) {
        JsonObject d = new JsonObject();
        for (String key : new String[]{"title", "area", "language", "year", "director", "actor", "content"}) d.add(key, m.get(key));
        d.addProperty("long", m.get("long").getAsInt());
        d.addProperty("img", "/img/" + m.get("id").getAsInt() + ".png");
        int episodes = m.has("episodes") ? m.get("episodes").getAsInt() : 0;
        if (episodes == 0) {
            d.addProperty("url", "/vod/" + m.get("id").getAsInt() + "/1.m3u8?long=" + m.get("long").getAsInt());
        } else {
            JsonArray urls = new JsonArray();
            for (int i = 1; i <= episodes; i++) {
                String url = "/vod/" + m.get("id").getAsInt() + "/" + i + ".m3u8?long=" + m.get("long").getAsInt();
                JsonObject item = new JsonObject();
                item.addProperty("url", url);
                if (cr) urls.add(item);
                else urls.add(url);
            }
            d.add(cr ? "vurl" : "url", urls);
        }
        return d;
    }
}
