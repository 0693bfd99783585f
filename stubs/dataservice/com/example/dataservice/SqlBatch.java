// Part of the stand-in for the company's data service: turns the app's T-SQL batch into H2 statements.
package com.example.dataservice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One statement of a batch ready for H2: its SQL with ? marks and the values to bind, in order. */
class SqlBatch {
    final String sql;
    final List<Object> params;

    private SqlBatch(String sql, List<Object> params) {
        this.sql = sql;
        this.params = params;
    }

    private static final Pattern LITERAL = Pattern.compile("'[^']*(?:''[^']*)*'");
    private static final Pattern MARK = Pattern.compile("'\u0001(\\d+)'");
    private static final Pattern KEYWORD = Pattern.compile("(?i)(INSERT|UPDATE|DELETE|DECLARE|SELECT)(?![\\w@#$])");
    private static final Pattern DECLARE = Pattern.compile("(?is)\\s*DECLARE\\s+@(\\w+)\\s+TABLE\\s*(\\(.*\\))\\s*");
    private static final Pattern OUTPUT = Pattern.compile(
            "(?is)\\s*(INSERT\\s+INTO\\s+.*?)\\s+OUTPUT\\s+inserted\\.(\\w+)\\s+INTO\\s+(@\\w+)\\s+(VALUES.*)");
    private static final Pattern NAME = Pattern.compile("@(\\w+)");

    /** Splits and rewrites a batch; params maps lower-case names without '@' to their values. */
    static List<SqlBatch> parse(String batch, Map<String, Object> params) {
        // hide string literals (user text is inlined) behind marks, restored at the end
        List<String> literals = new ArrayList<>();
        Matcher lm = LITERAL.matcher(batch);
        StringBuffer sb = new StringBuffer();
        while (lm.find()) {
            literals.add(lm.group());
            lm.appendReplacement(sb, "'\u0001" + (literals.size() - 1) + "'");
        }
        lm.appendTail(sb);
        List<SqlBatch> out = new ArrayList<>();
        Set<String> tables = new HashSet<>();
        for (String stmt : split(sb.toString())) {
            Matcher d = DECLARE.matcher(stmt);
            if (d.matches()) {
                tables.add(d.group(1).toLowerCase());
                out.add(new SqlBatch("CREATE LOCAL TEMPORARY TABLE [@" + d.group(1) + "]" + d.group(2)
                        + " ON COMMIT DROP TRANSACTIONAL", new ArrayList<>()));
                continue;
            }
            Matcher o = OUTPUT.matcher(stmt);
            if (o.matches()) {
                stmt = "INSERT INTO " + o.group(3) + " SELECT inserted." + o.group(2) + " FROM FINAL TABLE ("
                        + o.group(1) + " " + o.group(4) + ") inserted";
            }
            List<Object> values = new ArrayList<>();
            Matcher n = NAME.matcher(stmt);
            StringBuffer s2 = new StringBuffer();
            while (n.find()) {
                String key = n.group(1).toLowerCase();
                String rep = n.group();
                if (tables.contains(key)) {
                    rep = "[@" + n.group(1) + "]";
                } else if (params.containsKey(key)) {
                    rep = "?";
                    values.add(params.get(key));
                }
                n.appendReplacement(s2, Matcher.quoteReplacement(rep));
            }
            n.appendTail(s2);
            Matcher m = MARK.matcher(s2.toString());
            StringBuffer s3 = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(s3, Matcher.quoteReplacement(literals.get(Integer.parseInt(m.group(1)))));
            }
            m.appendTail(s3);
            out.add(new SqlBatch(s3.toString(), values));
        }
        return out;
    }

    /** Cuts before each top-level statement keyword outside brackets and parentheses. */
    private static List<String> split(String s) {
        List<String> parts = new ArrayList<>();
        int depth = 0, start = 0;
        boolean bracket = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (bracket) {
                bracket = c != ']';
            } else if (c == '[') {
                bracket = true;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (depth == 0 && i > start && (i == 0 || !isWordChar(s.charAt(i - 1)))) {
                Matcher k = KEYWORD.matcher(s).region(i, s.length());
                if (k.lookingAt() && !(k.group(1).equalsIgnoreCase("SELECT")
                        && s.substring(start, i).trim().toUpperCase().startsWith("INSERT"))) {
                    if (!s.substring(start, i).trim().isEmpty()) {
                        parts.add(s.substring(start, i));
                    }
                    start = i;
                }
            }
        }
        if (!s.substring(start).trim().isEmpty()) {
            parts.add(s.substring(start));
        }
        return parts;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '#' || c == '$' || c == '.';
    }
}
