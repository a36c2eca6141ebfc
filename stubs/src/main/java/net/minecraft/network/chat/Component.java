// Stand-in for Minecraft's Component: literal or translated text; keys come from the lang files on the class path.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Translation loads only the lang files of the namespaces named by the key's dot-separated parts
 * and minecraft. Arguments are filled in with String.format, while Minecraft's language holds
 * every namespace and parses %s itself.
 */
public final class Component {
    private static final Map<String, Map<String, String>> LANG_FILES = new HashMap<>();
    private final String text;
    private final boolean translate;
    private final Object[] args;

    private Component(String text, boolean translate, Object[] args) {
        this.text = text;
        this.translate = translate;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, false, new Object[0]);
    }

    public static Component empty() {
        return literal("");
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, true, args);
    }

    public String getString() {
        if (!translate) {
            return text;
        }
        String template = translation(text);
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            resolved[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        }
        try {
            return String.format(template, resolved);
        } catch (java.util.IllegalFormatException e) {
            return template;
        }
    }

    /** Looks the key up in assets/NAMESPACE/lang/en_us.json for each part of the key, then minecraft's; the key itself when missing. */
    private static synchronized String translation(String key) {
        String[] parts = (key + ".minecraft").split("\\.");
        for (String namespace : parts) {
            String value = LANG_FILES.computeIfAbsent(namespace, Component::load).get(key);
            if (value != null) {
                return value;
            }
        }
        return key;
    }

    private static Map<String, String> load(String namespace) {
        try (InputStream in = Component.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) {
                return Map.of();
            }
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}
