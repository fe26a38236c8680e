package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in media on the data host: posters (/img/<name>.png, a plain rectangle whose colour comes
 * from the name) and HLS playlists naming no real segments: live channels (/live/...) never end,
 * VOD episodes (/vod/...?long=<minutes>) and catch-up programmes (/dvr/...?starttime=&endtime=,
 * epoch seconds) end after their length.
 */
final class Media {
    private Media() {
    }

    static byte[] poster(String name) throws IOException {
        BufferedImage img = new BufferedImage(120, 168, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(0x404040 | (name.hashCode() & 0x7F7F7F));
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String playlist(String path, Map<String, String> query) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        long seconds;
        if (path.startsWith("/live/")) {
            // Unlike a real live stream, this playlist never gains segments when it is reloaded.
            return sb.append("#EXTINF:10,\nsegment0.ts\n").toString();
        } else if (query.containsKey("long")) {
            seconds = Long.parseLong(query.get("long")) * 60;
        } else {
            seconds = Long.parseLong(query.getOrDefault("endtime", "600")) - Long.parseLong(query.getOrDefault("starttime", "0"));
        }
        for (long t = 0; t < seconds; t += 10) sb.append("#EXTINF:").append(Math.min(10, seconds - t)).append(",\nsegment").append(t / 10).append(".ts\n");
        return sb.append("#EXT-X-ENDLIST\n").toString();
    }
}
