// Stands for the GIF and sticker API and the hosts the app downloads from (sticker packs, chat wallpapers, site logos,
// the emoji prediction model's parts); the one stand-in host, MessagingServer, hands it these paths.
package com.group.chat.message.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Answers GETs from the placeholder files in files/ beside it, each GIF named by its words (cat_kitty.gif):
 * v1/gifs|stickers/trending lists every GIF and v1/gifs|stickers/search?q= those with a word starting with each word
 * of q, in the JSON the giphy library reads; media/&lt;id&gt;/&lt;size&gt;.gif is that GIF; stickers/&lt;pack&gt;.zip
 * holds the GIFs as &lt;pack&gt;/&lt;pack&gt;_&lt;n&gt;.png; Wallpapers/&lt;name&gt;.jpg is the app's bundled
 * wallpaper of that name; &lt;dir&gt;/&lt;file&gt;_part.aa, ab, ... are files/&lt;file&gt;.pb in parts; a site's host
 * name is its logo.
 */
public class ContentServer {
    private static final File FILES = new File("stubs/com/group/chat/message/stub/files");
    private static final int PART_SIZE = 64;
    private static final Pattern API = Pattern.compile("v1/(gif|sticker)s/(trending|search)");
    private static final Pattern Q = Pattern.compile("(?:^|&)q=([^&]*)");
    private static final Pattern MEDIA = Pattern.compile("media/(\\w+)/\\w+\\.gif");
    private static final Pattern PACK = Pattern.compile("stickers/(\\w+)\\.zip");
    private static final Pattern WALLPAPER = Pattern.compile("Wallpapers/(\\w+)\\.jpg");
    private static final Pattern PART = Pattern.compile("\\w+/(\\w+)_part\\.([a-z])([a-z])");
    private static final Pattern SITE = Pattern.compile("[\\w-]+(\\.[\\w-]+)+");

    /** The answer to a GET of path with its query, or null where there is nothing. */
    byte[] answer(String path, String query) throws IOException {
        Matcher match;
        if ((match = API.matcher(path)).matches()) {
            Matcher q = Q.matcher(query == null ? "" : query);
            String words = match.group(2).equals("search") && q.find() ? URLDecoder.decode(q.group(1), "UTF-8") : "";
            return search(match.group(1), words).toString().getBytes(StandardCharsets.UTF_8);
        } else if ((match = MEDIA.matcher(path)).matches()) {
            return read(new File(FILES, match.group(1) + ".gif"));
        } else if ((match = PACK.matcher(path)).matches()) {
            return pack(match.group(1));
        } else if ((match = WALLPAPER.matcher(path)).matches()) {
            File png = new File("src/main/res/drawable", match.group(1) + ".png");
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            return png.exists() && ImageIO.write(ImageIO.read(png), "jpg", jpeg) ? jpeg.toByteArray() : null;
        } else if ((match = PART.matcher(path)).matches()) {
            byte[] file = read(new File(FILES, match.group(1) + ".pb"));
            int from = ((match.group(2).charAt(0) - 'a') * 26 + match.group(3).charAt(0) - 'a') * PART_SIZE;
            return file == null || from >= file.length ? null : Arrays.copyOfRange(file, from, Math.min(file.length, from + PART_SIZE));
        } else if (SITE.matcher(path).matches()) {
            return read(new File(FILES, "logo.png"));
        }
        return null;
    }

    /** The GIFs' ids (their file names less .gif), in name order. */
    private static List<String> gifs() {
        List<String> ids = new ArrayList<>();
        for (String name : FILES.list()) {
            if (name.endsWith(".gif")) ids.add(name.substring(0, name.length() - 4));
        }
        ids.sort(null);
        return ids;
    }

    private static JsonObject search(String type, String q) {
        JsonArray data = new JsonArray();
        for (String id : gifs()) {
            boolean found = true;
            for (String word : q.toLowerCase().split("\\W+")) {
                found &= word.isEmpty() || Arrays.stream(id.split("_")).anyMatch(own -> own.startsWith(word));
            }
            if (!found) continue;
            JsonObject images = new JsonObject();
            images.add("fixed_width_downsampled", image(id, "200w_d"));
            images.add("fixed_width_small", image(id, "100w"));
            JsonObject media = new JsonObject();
            media.addProperty("type", type);
            media.addProperty("id", id);
            media.addProperty("title", id.replace('_', ' '));
            media.add("images", images);
            data.add(media);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private static JsonObject image(String id, String size) {
        JsonObject image = new JsonObject();
        image.addProperty("url", System.getProperty("app.host") + "media/" + id + "/" + size + ".gif");
        return image;
    }

    /** The pack's folder with every GIF in it as a PNG, as the app unpacks it into its stickers directory. */
    private static byte[] pack(String name) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(name + "/"));
            List<String> gifs = gifs();
            for (int i = 0; i < gifs.size(); i++) {
                out.putNextEntry(new ZipEntry(name + "/" + name + "_" + (i + 1) + ".png"));
                ImageIO.write(ImageIO.read(new File(FILES, gifs.get(i) + ".gif")), "png", out);
            }
        }
        return zip.toByteArray();
    }

    private static byte[] read(File file) throws IOException {
        return file.exists() ? Files.readAllBytes(file.toPath()) : null;
    }
}
