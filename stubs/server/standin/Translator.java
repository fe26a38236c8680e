package standin;

import com.google.gson.JsonArray;

import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the web translator: answers /translate_a/single in its JSON shape, one sentence
 * segment [translation, source] per line of q. Lines come from the word list
 * stubs/data/translations.txt ("source=English" per line) when the target language is English;
 * any other text passes through unchanged.
 */
final class Translator {
    private Translator() {
    }

    static String answer(Map<String, String> query) throws IOException {
        Map<String, String> words = new HashMap<>();
        for (String line : Files.readAllLines(StandIns.DATA.resolve("translations.txt"))) {
            int eq = line.indexOf('=');
            if (eq > 0) words.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        boolean toEnglish = "en".equals(query.get("tl"));
        String[] lines = query.getOrDefault("q", "").split("\n");
        JsonArray segments = new JsonArray();
        for (int i = 0; i < lines.length; i++) {
            String end = i < lines.length - 1 ? "\n" : "";
            String src = lines[i].trim();
            JsonArray segment = new JsonArray();
            // Only whole lines found in the word list change, where a real translator translates
            // any text.
            segment.add((toEnglish ? words.getOrDefault(src, src) : src) + end);
            segment.add(src + end);
            segments.add(segment);
        }
        JsonArray answer = new JsonArray();
        answer.add(segments);
        answer.add(query.getOrDefault("sl", "auto"));
        return answer.toString();
    }
}
