// Stands for the tile backend (finds what a message is about and answers its tiles, referenced tiles, short links); the
// one stand-in host, MessagingServer, hands it these paths.
package com.group.chat.message.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers POST tiles, POST tiles/referenced, POST shortenurl and GET &lt;short id&gt;. A message's text gets a tile per
 * phone number, email address and code in it, a shop tile per item wanted on amazon ("running shoes on amazon"), and a
 * provider request per link (a page preview) and per place ("at Blue Bottle Coffee").
 */
public class TileServer {
    private static final Pattern LINK = Pattern.compile("https?://\\S+");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+\\.[\\w.]+");
    private static final Pattern PHONE = Pattern.compile("\\+?\\d[\\d -]{6,}\\d");
    private static final Pattern CODE = Pattern.compile("\\bcode:? (\\d{4,8})\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern PLACE = Pattern.compile("\\bat ((?:[A-Z][\\w']*\\s?)+)");
    /** An item wanted on amazon, the one shop among the app's ad sources whose ad needs no more than the item. */
    private static final Pattern SHOP = Pattern.compile("\\b(?:for|buy|get|order) (?:an? |the |some )?([\\w' -]+?) (?:on|at|from) amazon\\b",
            Pattern.CASE_INSENSITIVE);

    private final Map<String, String> shortLinks = new ConcurrentHashMap<>();

    /** The answer to a request for path with its body, or null where the path isn't the tile backend's. */
    byte[] answer(String path, String body) throws UnsupportedEncodingException {
        JsonElement answer;
        if (path.equals("tiles")) {
            answer = tiles(JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("messages"));
        } else if (path.equals("tiles/referenced")) {
            // References are only handed out by this server, and it gives none.
            answer = JsonParser.parseString("{status:200,data:[]}");
        } else if (path.equals("shortenurl")) {
            String id = Integer.toHexString(shortLinks.size() + 1);
            shortLinks.put(id, URLDecoder.decode(body.substring(body.indexOf('=') + 1), "UTF-8"));
            answer = new Gson().toJsonTree(Map.of("url", System.getProperty("app.host") + id));
        } else if (shortLinks.containsKey(path)) {
            answer = shared(URI.create(shortLinks.get(path)));
        } else {
            return null;
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The tiles of the latest message, with the entities and intents found in it. */
    private JsonObject tiles(JsonArray messages) {
        String text = "";
        long date = 0;
        for (JsonElement message : messages) {
            JsonObject object = message.getAsJsonObject();
            if (object.has("type") && "latest".equals(object.get("type").getAsString())) {
                text = object.get("content").getAsString();
                date = object.get("timestamp").getAsLong();
            }
        }
        JsonArray data = new JsonArray();
        JsonArray providers = new JsonArray();
        JsonArray intents = new JsonArray();
        JsonArray entities = new JsonArray();
        Matcher link = LINK.matcher(text);
        while (link.find()) {
            providers.add(provider("custom_provider", "href", link.group(), "url", "website"));
            intents.add("website");
        }
        String rest = LINK.matcher(text).replaceAll(" ");
        Matcher email = EMAIL.matcher(rest);
        while (email.find()) {
            data.add(tile("ub_email", "Send an email", email.group()));
            intents.add("email");
        }
        rest = EMAIL.matcher(rest).replaceAll(" ");
        Matcher code = CODE.matcher(rest);
        while (code.find()) {
            data.add(tile("copy_code", "Copy code", code.group(1)));
            intents.add("code");
        }
        rest = CODE.matcher(rest).replaceAll(" ");
        Matcher phone = PHONE.matcher(rest);
        while (phone.find()) {
            String number = phone.group().replaceAll("[ -]", "");
            data.add(tile("ub_phone", "Call", number));
            data.add(tile("add_contact", "Add to contacts", number));
            intents.add("call");
        }
        Matcher shop = SHOP.matcher(rest);
        while (shop.find()) {
            data.add(shop(shop.group(1), date));
            intents.add("shopping");
        }
        Matcher place = PLACE.matcher(rest);
        while (place.find()) {
            JsonObject request = provider("googlemaps", "keywords", place.group(1).trim(), "location");
            providers.add(request);
            entities.add(request.get("entity"));
            intents.add("place");
        }
        if (intents.size() == 0) {
            intents.add("no intent");
        }
        JsonObject intent = new JsonObject();
        intent.add("intents", intents);
        intent.add("entities", entities);
        JsonObject ner = new JsonObject();
        ner.add("intent", intent);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.add("data", data);
        answer.add("providers", providers);
        answer.add("nerOutput", ner);
        return answer;
    }

    private static JsonObject tile(String source, String title, String link) {
        JsonObject tile = new JsonObject();
        tile.addProperty("source", source);
        tile.addProperty("title", title);
        tile.addProperty("href", link);
        return tile;
    }

    /** The shop's search for an item, with the request it answers (its use case and the item) and the message's date. */
    private static JsonObject shop(String item, long date) {
        JsonObject tile = tile("amazon", item, "https://www.amazon.com/s?k=" + URLEncoder.encode(item, StandardCharsets.UTF_8));
        tile.addProperty("messageDate", date);
        JsonObject request = JsonParser.parseString("{useCase:'ecommerce',entities:[{type:['item']}]}").getAsJsonObject();
        request.getAsJsonArray("entities").get(0).getAsJsonObject().addProperty("name", item);
        tile.add("requestCreationInformation", request);
        return tile;
    }

    private static JsonObject provider(String name, String key, String value, String... types) {
        JsonObject entity = new JsonObject();
        JsonArray typeArray = new JsonArray();
        for (String type : types) {
            typeArray.add(type);
        }
        entity.add("type", typeArray);
        entity.addProperty("value", value);
        JsonObject provider = new JsonObject();
        provider.addProperty("provider", name);
        provider.addProperty("call_type", "web");
        provider.addProperty(key, value);
        provider.add("entity", entity);
        return provider;
    }

    /** The tile a short link was made for: a call or mail tile, or the tile carried in its u_q parameter. */
    private static JsonElement shared(URI link) {
        String query = link.getRawQuery() == null ? "" : link.getRawQuery();
        String value = URLDecoder.decode(query.replaceFirst(".*\\bu_q=([^&]*).*", "$1"), StandardCharsets.UTF_8);
        if (link.getPath().endsWith("/phone")) {
            return tile("ub_phone", "Call", value);
        } else if (link.getPath().endsWith("/email")) {
            return tile("ub_email", "Send an email", value);
        }
        return JsonParser.parseString(value);
    }
}
