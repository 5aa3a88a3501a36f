// Part of the stand-in for the app's backend (see BackendStub): the little JSON it writes and reads.
package com.talviren.sleepdetector.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    private Json() {
    }

    /** Writes maps, lists, int arrays, strings, numbers, booleans and null. */
    static String write(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof List || o instanceof int[]) {
            List<Object> list = new ArrayList<>();
            if (o instanceof int[]) {
                for (int v : (int[]) o) list.add(v);
            } else {
                list.addAll((List<?>) o);
            }
            sb.append('[');
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) sb.append(',');
                write(sb, list.get(i));
            }
            sb.append(']');
        } else {
            String s = o.toString();
            sb.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    /** Reads a JSON text into maps, lists, strings, doubles, booleans and null. */
    static Object parse(String text) {
        int[] pos = {0};
        return value(text, pos);
    }

    private static Object value(String s, int[] p) {
        skip(s, p);
        char c = s.charAt(p[0]);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            p[0]++;
            skip(s, p);
            if (s.charAt(p[0]) == '}') {
                p[0]++;
                return map;
            }
            while (true) {
                String key = (String) value(s, p);
                skip(s, p);
                p[0]++; // ':'
                map.put(key, value(s, p));
                skip(s, p);
                if (s.charAt(p[0]++) == '}') return map;
            }
        } else if (c == '[') {
            List<Object> list = new ArrayList<>();
            p[0]++;
            skip(s, p);
            if (s.charAt(p[0]) == ']') {
                p[0]++;
                return list;
            }
            while (true) {
                list.add(value(s, p));
                skip(s, p);
                if (s.charAt(p[0]++) == ']') return list;
            }
        } else if (c == '"') {
            StringBuilder sb = new StringBuilder();
            p[0]++;
            while ((c = s.charAt(p[0]++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(p[0]++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16);
                        p[0] += 4;
                    } else if (c == 'n') {
                        c = '\n';
                    } else if (c == 't') {
                        c = '\t';
                    } else if (c == 'r') {
                        c = '\r';
                    }
                }
                sb.append(c);
            }
            return sb.toString();
        }
        int start = p[0];
        while (p[0] < s.length() && ",}] \n\r\t".indexOf(s.charAt(p[0])) < 0) p[0]++;
        String word = s.substring(start, p[0]);
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        if (word.equals("null")) return null;
        return Double.valueOf(word);
    }

    private static void skip(String s, int[] p) {
        while (Character.isWhitespace(s.charAt(p[0]))) p[0]++;
    }
}
